// A scripted reader. The script runs once, then parse(progress, input) reads the input stream into
// the record through thiz, the reader: each line of text becomes a sample of the signal "Lines",
// one position each.
function parse(progress, input) {
	thiz.initRecord("Lines", TimeBase.ms);
	var signal = thiz.addSignal(null, "Lines", null, null, 4, -1, ISample.FORMAT_DEFAULT);
	var reader = new java.io.BufferedReader(new java.io.InputStreamReader(input, "UTF-8"));
	var position = 0;
	thiz.open(position);
	for (var line = reader.readLine(); line != null && (progress == null || !progress.isCanceled()); line = reader.readLine()) {
		thiz.getWriter(signal).writeString(position, false, line);
		thiz.changed(3, position++);
	}
	thiz.close(position);
}
