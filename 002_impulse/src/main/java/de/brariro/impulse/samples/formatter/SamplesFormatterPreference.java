/*
 * Exposes a singleton preference cell that can act as a samples formatter. Both doFormat overrides
 * forward to the registry object held by the AbstractSingletonPreference base, and they return
 * null while none is set. The nested Annotation supplies the id and the localized label,
 * description, icon and help texts that the CellAnnotation points at. getControls builds the UI
 * controls for this class.
 */
package de.brariro.impulse.samples.formatter;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableValue;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

@CellAnnotation(annotation = SamplesFormatterPreference.Annotation.class, dynamicChildren = {})
public class SamplesFormatterPreference extends AbstractSingletonPreference implements ISamplesFormatter {

	public final static String TYPE = "samplesFormatter.builtin";

	@Override
	public String doFormat(IReadableValue value, String format) {
		// Forwarding the IReadableValue variant directly keeps the delegate's own handling of it,
		// such as DomainFormatter reading the value's domain base, instead of the interface
		// default, which unwraps first.
		return registryObject != null ? ((ISamplesFormatter) registryObject).doFormat(value, format) : null;
	}

	@Override
	public String doFormat(Object value, String format) {
		return registryObject != null ? ((ISamplesFormatter) registryObject).doFormat(value, format) : null;
	}

	public static ITlkControlProvider getControls() {
		return new Controls(SamplesFormatterPreference.class);
	}

	static class Controls extends AbstractSingletonPreference.Controls {
		public Controls(Class<? extends ICell> class1) {
			super(class1);
		}
	}

	static class Annotation {
		public final static String id = SamplesFormatterPreference.TYPE;
		public final static String label = I18n.SamplesFormatter_SamplesFormatter;
		public final static String description = I18n.SamplesFormatter_SamplesFormatter_Description;
		public final static String iconId = I18n.SamplesFormatter_SamplesFormatter_IconId;
		public final static String helpURL = I18n.SamplesFormatter_SamplesFormatter_HelpURL;
	}

}
