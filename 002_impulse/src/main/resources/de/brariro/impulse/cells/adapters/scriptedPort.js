// A scripted port. After the script ran, adapt(progress) fills base, the record interface, with
// what the port receives: here a counter signal of ten samples, one each millisecond.
var RecordSignal = Java.type("de.brariro.impulse.cells.record.RecordSignal");
var PackedSamples = Java.type("de.brariro.impulse.samples.base.PackedSamples");
var TimeBase = Java.type("de.brariro.impulse.samples.domain.TimeBase");

function adapt(progress) {
	var signal = base.addChild(new RecordSignal());
	signal.setName("Counter");
	var writer = PackedSamples.createWriter(signal.getCellUri(), "Counter", null, null, 2, -1, null, TimeBase.ms, false);
	writer.open(0);
	for (var n = 0; n < 10 && !(progress && progress.isCanceled()); n++)
		writer["write(long,boolean,long)"](n, false, n);
	writer.close(10);
	signal.update(writer);
}
