// A scripted part. thiz is the part preference; the script is the definition of the part.
