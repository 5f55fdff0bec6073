// A scripted diagram. thiz is the diagram preference; the script is the definition of the
// diagram.
