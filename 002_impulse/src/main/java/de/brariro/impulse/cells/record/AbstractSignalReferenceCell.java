/*
 * Provides a signal by reference. The signal field holds a path that is resolved against the
 * enclosing record, and chains of reference cells are followed until an actual RecordSignal is
 * reached. getSignal is final, so every characteristic getter inherited from the signal provider
 * reads through this resolution. Controls let the user pick the referenced samples with a URI
 * selector or by dropping a samples provider.
 */
package de.brariro.impulse.cells.record;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.ui.controller.source.FieldSource;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbstractSignalReferenceCell extends AbstractSignalProviderCell {

	public @FieldAnnotation(annotation = signal.class) String signal;

	@Override
	final public RecordSignal getSignal() {
		return getReferencedSignal(null);
	}

	// follows chained references; the exclude set guards against reference cycles
	public RecordSignal getReferencedSignal(HashSet<AbstractSignalReferenceCell> exclude) {
		if (exclude!=null && exclude.contains(this) )
			return null;
		IRecord.RecordCell s = get(signal, baseListener, null, IRecord.RecordCell.class);
		if (s instanceof RecordSignal)
			return (RecordSignal) s;
		// A cell that refers to itself ends with null instead of recursing.
		if (s == this)
			return null;
		// Example: A refers to B and B refers to A. A adds itself to the set, B adds itself, and
		// B's lookup reaches A, which finds itself excluded and returns null.
		if (s instanceof AbstractSignalReferenceCell) {
			if (exclude==null)
				exclude = new HashSet<>();
			exclude.add(this);
			RecordSignal r= ((AbstractSignalReferenceCell) s).getReferencedSignal(exclude);
			// Removing itself after the call keeps the set limited to the current chain.
			exclude.remove(this);
			return r;
		}
		return null;
	}

	static class signal {
		final public static String label = I18n.Record_SignalReference;
		final public static String description = I18n.Record_SignalReference_Description;
	}

	public static ITlkControlProvider getControls() {
		return new Controls(AbstractSignalReferenceCell.class);
	}

	protected static class Controls extends AbstractSignalProviderCell.Controls {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		public void fillSection2() {
			super.fillSection2();
			Map<String, String> options = new LinkedHashMap<String, String>();
			// An empty key mapped to null is the first option, and LinkedHashMap keeps it first.
			options.put("", null);
			AbstractControlProvider.DropHandler handler = new AbstractControlProvider.DropHandler() {

				@Override
				public String getValue(ICell cell, Object source) {
					if (source instanceof ISamplesProvider)
						return ((ISamplesProvider)source).getSamplesUri();
					return null;
				}
			};
			fillUriSelector(container(), new FieldSource(null, field("signal")), baseListener, options, false, null, ISamplesProvider.FolderCell.class, ISamplesProvider.Cell.class, cols(),
					33554433, I18n.Record_SignalReference_NoSignalSelected, null, defaultOnEdit, defaultOnClear,handler, new String[] { I18n.Record_SignalReference, null, I18n.Record_SignalReference_Description });
		}
	}

}
