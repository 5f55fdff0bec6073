/*
 * Generates a synthetic record as a sample adaptor. adapt reads the "mode" and "name" properties,
 * initializes a nanosecond record and adds one floating point signal named after "name". It then
 * writes one sine sample about every millisecond for up to 10000 samples, flushing with progress
 * every 1000 samples. The finally block closes the record even when writing fails or is cancelled.
 */
package de.brariro.impulse.samples.adaptors.templates;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.samples.IFloatSamplesWriter;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.adaptors.AbstractSingleDomainRecordAdaptor;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.toolkits.pattern.element.adaptor.AdaptorException;
import de.brariro.toolkits.pattern.element.adaptor.ICellAdaptorDescriptor;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IProgress;

public class RecordAdaptorTemplate extends AbstractSingleDomainRecordAdaptor {

	// ----------------------------------------------------------------------------------------------------------------------------------
	public RecordAdaptorTemplate() {
		super();
	}

	public RecordAdaptorTemplate(ICellAdaptorDescriptor source, String id, String type, String[][] metas) {
		// The property model is built with null descriptor and context, which getPropertyModel
		// does not read.
		super(source, id, type, metas, getPropertyModel(null, null));
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	/** Supported formats */
	public static boolean supports(Object dsType, Object source) {
		int sourceType = dsType instanceof Integer ? ((Integer) dsType).intValue() : -1;
		// A non-Integer type becomes -1, and -1 & 0x3000 is not -1, so it is rejected. An Integer
		// is accepted only if it has no bits outside 0x3000: 0x1000 and 0 pass, 0x1001 fails.
		return sourceType == (sourceType & 0x3000);
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	public static IPropertyModel getPropertyModel(ICellAdaptorDescriptor source, Object context) {
		// Defines "mode" with default "m1" out of "m1" and "m2", and "name" with default
		// "unnamed", which adapt uses as the signal name.
		return new PropertyModel().add("mode", "m1", new String[] { "m1", "m2" }, null, new String[] { "Mode", null, "Specific Mode" }).add("name", "unnamed", null, null,
				new String[] { "Name", null, null });
	}

	// ----------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void adapt(IProgress monitor) throws AdaptorException {

		try {

			int mode = getTypedProperty("mode", Integer.class);

			String name = getTypedProperty("name", String.class);

			// The record must exist before addSignal and open are called.
			initRecord("Adapted", TimeBase.ns);

			// floating point signal
			IRecord.Signal signal = addSignal(base, name, null, null, 3, -1, ISamples.FORMAT_DEFAULT);

			// signals changed
			changed(4);

			long index = 0;
			open(index);

			changed(2, index);

			// Stops after 10000 samples or on cancellation; a null monitor never cancels.
			while (index < 10000 && (monitor == null || !monitor.isCanceled())) {

				// one ms
				Actives.sleep(1);

				((IFloatSamplesWriter) getWriter(signal)).write(index, false, Math.sin(index / 3333d));
				changed(3, index);

				index++;
				// The increment comes before the check, so progress fires after each 1000th
				// sample, e.g. index 3000 reports 0.3.
				if (index % 1000 == 0)
					flushAndSetProgress(monitor, index / (double) 10000, true);

			}

		} finally {

			// Closes only when a record is current, including after an exception or cancellation.
			if (current != null)
				close(current() + 1);
		}

	}

	// ----------------------------------------------------------------------------------------------------------------------------------

}
