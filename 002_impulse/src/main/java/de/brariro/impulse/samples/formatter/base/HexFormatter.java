/*
 * Renders integer-like sample values as hexadecimal digits behind a configurable prefix, default
 * "0x", in upper case unless the lowerCase preference is set. Both settings are read from the
 * preference model on the first doFormat call and again after preferenceModified raises the
 * volatile clearCache flag. Byte arrays print two digits per byte, and negative BigIntegers print
 * as the unsigned value of their bytes.
 */
package de.brariro.impulse.samples.formatter.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

import java.math.BigInteger;

@RegistryAnnotation(annotation = HexFormatter.Annotation.class)
public class HexFormatter extends AbstractRegistryObject implements ISamplesFormatter {

	public final static String FORMAT = "hex";

	/**
	 * The flag is volatile so a reset from preferenceModified reaches other threads. lowerCase and
	 * prefix are written before the flag is cleared, so a thread that reads false also sees both.
	 */
	private volatile boolean clearCache = true;

	private boolean lowerCase;

	private String prefix;

	@Override
	public boolean supports(Object value, Object property) {
		// An Integer is accepted only when it is 0 or exactly 0x2000; a String is accepted when it
		// is "hex" or starts with "hex" plus the path separator.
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
		// The defaults give upper-case digits and the prefix "0x".
		model.add("lowerCase", false, null, new String[] { "Lowercase", null, null });
		model.add("prefix", "0x", null, null, new String[] { "Prexfix", null, null });
		return model;
	}

	@Override
	public void preferenceModified(IElementEvent event) {
		clearCache = true;
	}

	@Override
	public String doFormat(Object value, String format) {

		// Double-checked loading: the outer test avoids the lock once the settings are loaded, and
		// the inner test keeps a second waiting thread from reloading.
		if (clearCache == true)
			synchronized (this) {
				if (clearCache == true) {
					IPropertyModel model = getPropertyModel(getPreferences(), null).setTotal(getProperties());
					lowerCase = (Boolean) model.getTyped("lowerCase", Boolean.class);
					prefix = (String) model.getTyped("prefix", String.class);
					clearCache = false;
				}
			}

		String result = null;
		if (value instanceof Logic) {
			result = ((Logic) value).toMultibitString(4);
		} else if (value instanceof Enumeration) {
			result = Integer.toHexString(((Enumeration) value).value);
		} else if (value instanceof Long) {
			result = Long.toHexString((Long) value);
		} else if (value instanceof BigInteger) {
			BigInteger b = (BigInteger) value;
			// A negative BigInteger is reinterpreted from its two's-complement bytes; e.g. -256
			// has the bytes ff 00 and prints as ff00 before the case change.
			if (b.signum() < 0)
				b = new BigInteger(1, b.toByteArray());
			result = b.toString(16);
		} else if (value instanceof Number) {
			// Other numbers pass through intValue, so a Short of -1 prints as eight f digits.
			result = Integer.toHexString(((Number) value).intValue());
		} else if (value instanceof byte[]) {
			StringBuilder b = new StringBuilder();
			for (byte bb : (byte[]) value) {
				// Masking with 0xff makes a negative byte print as two digits; e.g. -1 prints as
				// ff instead of a sign-extended value.
				b.append(String.format("%02x", bb & 0xff));
			}
			result = b.toString();
		}

		// Only the converted digits change case; the prefix is never changed. Unhandled types,
		// including null, give null.
		return result != null ? prefix + (lowerCase ? result.toLowerCase() : result.toUpperCase()) : null;
	}

	public static class Annotation {
		public final static String id = FORMAT;
		public final static String label = I18n.SamplesFormatter_HexFormatter;
		public final static String iconId = I18n.SamplesFormatter_HexFormatter_IconId;
		public final static String description = I18n.SamplesFormatter_HexFormatter_Description;
		public final static String helpURL = I18n.SamplesFormatter_HexFormatter_HelpURL;
	}

}
