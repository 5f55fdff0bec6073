/*
 * Renders numbers in decimal, either plainly through Utils.toString or through a
 * java.text.DecimalFormat pattern given after "dec" and the separator. Each pattern's
 * DecimalFormat is built once and kept in the formatters map.
 */
package de.brariro.impulse.samples.formatter.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

@RegistryAnnotation(annotation = DecFormatter.Annotation.class)
public class DecFormatter extends AbstractRegistryObject implements ISamplesFormatter {

	public final static String FORMAT = "dec";

	/**
	 * Keyed by the full format string; only patterns that parsed successfully are stored.
	 */
	private Map<String, DecimalFormat> formatters = new HashMap<String, DecimalFormat>();

	@Override
	public boolean supports(Object value, Object property) {
		if (value instanceof Integer) {
			int v = ((Integer) value);
			return v == (v & 0x2000);
		} else if (value instanceof String) {
			return ((String) value).equals(FORMAT) || ((String) value).startsWith(FORMAT + IElement.PATH_SEPERATOR_CHAR);
		} else
			return false;
	}

	@Override
	public IPropertyModel getPropertyModel(ICell cell, Object property) {
		PropertyModel model = new PropertyModel();
		return model;
	}

	@Override
	public String doFormat(Object value, String format) {

		// Logic values are converted with numberValue even when they are Numbers; all other
		// non-numbers are converted the same way.
		if (!(value instanceof Number) || value instanceof Logic)
			value = numberValue(value);
		try {
			// A length above four means something follows "dec" and the separator, and
			// substring(4) takes that as the pattern; e.g. pattern "0.00" turns 3.14159 into
			// "3.14".
			if (format != null && format.length() > 4) {
				DecimalFormat f = formatters.get(format);
				if (f == null)
					formatters.put(format, f = new DecimalFormat(format.substring(4)));
				// A null value with a valid pattern returns null straight away.
				return f != null && value != null ? f.format((Number) value) : null;
			}

		} catch (Throwable t) {
			// invalid pattern: fall back to plain formatting
		}
		// This line is reached for a bare "dec", a null format, or a pattern that failed to parse.
		return value != null ? Utils.toString(value) : null;
	}

	public static class Annotation {
		public final static String id = FORMAT;
		public final static String label = I18n.SamplesFormatter_DecFormatter;
		public final static String iconId = I18n.SamplesFormatter_DecFormatter_IconId;
		public final static String description = I18n.SamplesFormatter_DecFormatter_Description;
		public final static String helpURL = I18n.SamplesFormatter_DecFormatter_HelpURL;
	}

}
