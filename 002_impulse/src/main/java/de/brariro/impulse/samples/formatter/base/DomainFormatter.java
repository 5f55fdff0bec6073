/*
 * Renders numbers through domain bases. The text before the separator can name a source base, and
 * the text after it picks either a target base to convert into or one of the fixed modes
 * preffered, auto and raw. Each format string is parsed once into a two-slot settings array that
 * is cached in domainBases. The IReadableValue variant passes the value's own domain base, while
 * the Object variant passes none, so in that case a base comes only from a DomainValue or from the
 * format string.
 */
package de.brariro.impulse.samples.formatter.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableValue;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

import java.util.HashMap;
import java.util.Map;

@RegistryAnnotation(annotation = DomainFormatter.Annotation.class)
public class DomainFormatter extends AbstractRegistryObject implements ISamplesFormatter {

	public final static String FORMAT = "domain";

	public static final String FORMAT_PREFFERED = "preffered";
	public static final String FORMAT_AUTO = "auto";
	public static final String FORMAT_RAW = "raw";

	/**
	 * Maps each format string to its parsed settings: slot 0 holds the source-base override, and
	 * slot 1 holds a target IDomainBase, an Integer mode, or null.
	 */
	private Map<String, Object[]> domainBases = new HashMap<String, Object[]>();

	@Override
	public boolean supports(Object value, Object property) {
		if (value instanceof Integer) {
			int v = ((Integer) value);
			return v == (v & 0x2000);
		} else if (value instanceof String) {
			// Only the head before the first separator is tested, so any option after it is
			// accepted here and interpreted later in doFormat.
			int index = ((String) value).indexOf(IElement.PATH_SEPERATOR_CHAR);
			String subValue = index > 0 ? ((String) value).substring(0, index) : (String) value;
			return FORMAT.equals(subValue) || DomainBases.parse(subValue) != DomainBases.Unknown;
		} else
			return false;
	}

	@Override
	public IPropertyModel getPropertyModel(ICell cell, Object property) {
		PropertyModel model = new PropertyModel();

		return model;
	}

	@Override
	public String doFormat(IReadableValue value, String format) {
		return value != null ? doFormat(value.numberValue(), format, value.getDomainBase()) : null;
	}

	@Override
	public String doFormat(Object value, String format) {
		return doFormat(numberValue(value), format, null);
	}

	public String doFormat(Number value, String format, IDomainBase base) {
		if (value == null)
			return null;

		// settings[0]: source base (or null), settings[1]: target base or conversion flags
		Object[] settings = domainBases.get(format);

		if (settings == null) {
			settings = new Object[2];

			int index = format.indexOf(IElement.PATH_SEPERATOR_CHAR);
			String subValue = index > 0 ? format.substring(0, index) : format;
			// A head of "domain" leaves slot 0 null, so the value's own base is kept; any other
			// head is parsed as a base and replaces it.
			settings[0] = subValue != null && !FORMAT.equals(subValue) ? DomainBases.parse(subValue) : null;

			// Without a separator, slot 1 stays null, which later selects mode 6, the same as
			// preffered. Example: "domain" alone gives {null, null}.
			if (index > 0) {
				String subSubValue = format.substring(index + 1);
				if (FORMAT_PREFFERED.equals(subSubValue))
					settings[1] = 6;
				else if (FORMAT_AUTO.equals(subSubValue))
					settings[1] = 2;
				else if (FORMAT_RAW.equals(subSubValue))
					settings[1] = 0;
				else
					settings[1] = DomainBases.parse(subSubValue);
			}
			domainBases.put(format, settings);
		}

		IDomainBase dvb = base;
		if (value instanceof DomainValue) {
			dvb = ((DomainValue) value).base();
			value = ((DomainValue) value).multiple();
		}
		// Base precedence, weakest first: the base argument, then the base carried by a
		// DomainValue, then the base named in the format.
		if (settings[0] != null)
			dvb = (IDomainBase) settings[0];

		// With a target base, the number is converted with convertTo using 128 and printed by the
		// target with mode 0. An Integer mode is passed directly to the source base's toString.
		if (dvb != null)
			if (settings[1] instanceof IDomainBase) {
				Number v = dvb.convertTo((IDomainBase) settings[1], value, 128);
				return ((IDomainBase) settings[1]).toString(v, 0);
			} else if (settings[1] instanceof Integer)
				return dvb.toString(value, (Integer) settings[1]);
			else
				return dvb.toString(value, 6);

		// When no base comes from any source, the result is null.
		return null;
	}

	public static class Annotation {
		public final static String id = FORMAT;
		public final static String label = I18n.SamplesFormatter_DomainFormatter;
		public final static String iconId = I18n.SamplesFormatter_DomainFormatter_IconId;
		public final static String description = I18n.SamplesFormatter_DomainFormatter_Description;
		public final static String helpURL = I18n.SamplesFormatter_DomainFormatter_HelpURL;
	}

}
