/*
 * Renders integer-like sample values as binary digit strings behind a configurable prefix whose
 * default is "0b". The prefix is read from the preference model lazily, on the first doFormat call
 * and again after preferenceModified raises the volatile clearCache flag.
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

@RegistryAnnotation(annotation = BinFormatter.Annotation.class)
public class BinFormatter extends AbstractRegistryObject implements ISamplesFormatter {

	public final static String FORMAT = "bin";

	/**
	 * The flag is volatile so a reset from preferenceModified is seen by doFormat on other
	 * threads. The prefix is written before the flag is cleared, so a reader that sees false also
	 * sees the new prefix.
	 */
	private volatile boolean clearCache = true;

	private String prefix;

	@Override
	public boolean supports(Object value, Object property) {
		// An Integer is accepted only when it is 0 or exactly 0x2000, since any other set bit
		// makes the masked value differ. A String is accepted when it is "bin" or starts with
		// "bin" plus the path separator.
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
		model.add("prefix", "0b", null, null, new String[] { "Prexfix", null, null });

		return model;
	}

	@Override
	public void preferenceModified(IElementEvent event) {
		clearCache = true;
	}

	@Override
	public String doFormat(Object value, String format) {
		// Double-checked: the unlocked test skips locking once the prefix is loaded, and the
		// second test inside the lock stops two threads from both reloading.
		if (clearCache == true)
			synchronized (this) {
				if (clearCache == true) {
					prefix = (String) getPropertyModel(getPreferences(), null).setTotal(getProperties()).getTyped("prefix", String.class);
					clearCache = false;
				}
			}

		String result = null;
		if (value instanceof Logic) {
			result = ((Logic) value).toBinaryString();
		} else if (value instanceof Enumeration) {
			result = Integer.toBinaryString(((Enumeration) value).value);
		} else if (value instanceof Long) {
			result = Long.toBinaryString((Long) value);
		} else if (value instanceof BigInteger) {
			BigInteger b = (BigInteger) value;
			// A negative BigInteger is read back as the unsigned value of its two's-complement
			// bytes; e.g. -1 has the single byte 0xff and prints as 11111111.
			if (b.signum() < 0)
				b = new BigInteger(1, b.toByteArray());
			result = b.toString(2);
		} else if (value instanceof Number) {
			// Other numbers go through intValue, so 2.7 prints as 10 and negative values print all
			// 32 bits.
			result = Integer.toBinaryString(((Number) value).intValue());
		} else if (value instanceof byte[]) {
			StringBuilder b = new StringBuilder();
			for (byte bb : (byte[]) value)
				b.append(Integer.toBinaryString((bb & 0xff) | 0x100).substring(1));
			result = b.toString();
		}
		// Null or unhandled types give null rather than a bare prefix.
		return result != null ? prefix + result : null;
	}

	public static class Annotation {
		public final static String id = FORMAT;
		public final static String label = I18n.SamplesFormatter_BinFormatter;
		public final static String iconId = I18n.SamplesFormatter_BinFormatter_IconId;
		public final static String description = I18n.SamplesFormatter_BinFormatter_Description;
		public final static String helpURL = I18n.SamplesFormatter_BinFormatter_HelpURL;
	}

}
