/*
 * Defines a record-producing cell that writes one output signal with one sample per signal found
 * in its input cells. The sample value is that input signal's count. The static supports and
 * getPropertyModel methods describe the producer without an instance, and the constructor passes
 * the default property model to the superclass. produce reads the mode and name properties,
 * creates the record and its signal, and walks the collected input signals. It writes through the
 * signal's float writer, reports progress every 1000 samples, and closes the record in a finally
 * block.
 */
package de.brariro.impulse.samples.cellProducer.templeates;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.samples.IFloatSamplesWriter;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.cellProducer.AbstractSingleDomainRecordProducer;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.producer.ICellProducerDescriptor;
import de.brariro.toolkits.pattern.element.producer.ProducerException;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * The template of a producer of an IRecord.
 * 
 */
public class RecordProducerTemplate extends AbstractSingleDomainRecordProducer {

	public RecordProducerTemplate() {
	}

	/****************************************************************************************************
	 * Instance Construction
	 */

	public RecordProducerTemplate(ICellProducerDescriptor descriptor, String icon, String label, String[][] constraints,
			List<ICell> in) {
		// The property model is built with null arguments, which is harmless because
		// getPropertyModel does not read its parameters.
		super(descriptor, icon, label, constraints, getPropertyModel(null, null), in);
	}

	/****************************************************************************************************
	 * Description Construction Logic. Better you use the abstract super class.
	 */

	public static boolean supports(Object producerId, Object outputConstraints) {
		// A non-Integer id becomes -1, and -1 & 0x3000 is 0x3000, not -1, so it is rejected.
		// 0x1000 and 0x3000 pass, 0x1001 fails because bit 0 lies outside the mask, and 0 passes.
		int producer = (producerId instanceof Integer) ? (Integer) producerId : -1;
		// only producer ids within the supported bit mask
		return producer == (producer & 0x3000);
	}

	/****************************************************************************************************
	 * Default Property Model
	 */

	@SuppressWarnings("unused")
	public static IPropertyModel getPropertyModel(ICellProducerDescriptor descriptor, Object object) {
		PropertyModel model = new PropertyModel();
		// Declares two properties: mode, defaulting to "m1" with the choices "m1" and "m2", and
		// name, defaulting to "unnamed".
		model.add("mode", "m1", new String[] { "m1", "m2" }, null, new String[] { "Mode", null, "Specific Mode" })
				.add("name", "unnamed", null, null, new String[] { "Name", null, null });
		return model;
	}

	/****************************************************************************************************
	 * Producing Logic
	 */

	@Override
	protected void produce(IProgress progress) throws ProducerException {
		long index = 0;
		try {
			int mode = (Integer) getTypedProperty("mode", Integer.class);
			String name = (String) getTypedProperty("name", String.class);

			initRecord("Producer", IndexBase.n);
			// The property value name becomes the name of the single output signal that every
			// input signal is written into.
			IRecord.Signal signal = addSignal(base, name, null, null, 3, -1,
					ISamples.FORMAT_DEFAULT);

			changed(4);
			open(0);
			changed(2, current);
			List<IRecord.Signal> signals = new ArrayList<>();
			// The collector returns 1 only for IRecord.Signal elements, and the loop below relies
			// on the list holding nothing but signals.
			for (ICell cell : in)
				cell.collectTribe(signals,
						(IElement.ElementCollector) element -> (element instanceof IRecord.Signal) ? 1 : 0);

			for (IRecord.Signal input : signals) {

				// Returning here still runs the finally block, so a cancelled run closes the
				// record after the last written sample.
				if (progress != null && progress.isCanceled())
					return;

				// Post-increment: the first signal is written at position 0 while index becomes 1,
				// so index counts the samples written so far.
				long actual = index++;
				current = actual;

				IFloatSamplesWriter writer = (IFloatSamplesWriter) getWriter(signal);
				// Each sample's value is the number of samples in the matching input signal.
				writer.write(current(), false, input.getCount());
				changed(3);
				// After the 1000th sample the progress value is 1000 / 10000.0 = 0.1, after the
				// 2000th it is 0.2, and so on.
				if ((index % 1000) == 0)
					flushAndSetProgress(progress, index / 10000.0, true);
			}
		} finally {
			// Close is skipped while current is null. Otherwise the record is closed one past the
			// current position, on normal end, cancel and exception alike.
			if (this.current != null)
				close(current() + 1);
		}

	}

}
