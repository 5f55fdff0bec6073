// A scripted processor. iter walks through the positions of the inputs (in0, in1, ...); at each
// position where the first input has a sample, the sample is written to out.
while (iter.hasNext() && (progress == null || !progress.isCanceled())) {
	var position = iter.next();
	if (in0.getPositionAsMultiple() == position)
		out.writeSample(in0);
}
