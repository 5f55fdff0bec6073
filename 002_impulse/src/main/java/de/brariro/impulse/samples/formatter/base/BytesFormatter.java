/*
 * Summarises a byte array as its total length followed by its leading bytes in two-digit lowercase
 * hex. The number of bytes shown defaults to 16 and can be set by text after "bytes" and the
 * separator, where "all" shows the whole array. Any value that is not a byte array gives null.
 */
package de.brariro.impulse.samples.formatter.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

@RegistryAnnotation(annotation = BytesFormatter.Annotation.class)
public class BytesFormatter extends AbstractRegistryObject implements ISamplesFormatter {

	public final static String FORMAT = "bytes";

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

		if (!(value instanceof byte[]))
			return null;

		// Format strings longer than five characters carry an option; the substring skips "bytes"
		// and the one separator character.
		String hexCount = format != null && format.length() > 5 ? format.substring("bytes".length() + 1) : null;
		int count = 16;
		// "all" sets the count to the array length, so nothing is cut off.
		if ("all".equals(hexCount))
			count = ((byte[]) value).length;
		else if (hexCount != null)
			count = Utils.parseInt(hexCount, 16);

		StringBuilder b = new StringBuilder();
		for (byte bb : (byte[]) value) {

			b.append(String.format("%02x", bb & 0xff));

			// The count is checked after appending, so a count of 0 or below still shows the first
			// byte. Example: with count 2 and bytes {0x0a, 0xff, 0x01}, the result is "3 bytes
			// starting with: 0aff".
			count--;
			if (count <= 0)
				break;
		}
		// An empty array gives "0 bytes starting with: " with nothing after it.
		return ((byte[]) value).length + " bytes starting with: " + b.toString();
	}

	public static class Annotation {
		public final static String id = FORMAT;
		public final static String label = I18n.SamplesFormatter_BytesFormatter;
		public final static String iconId = I18n.SamplesFormatter_BytesFormatter_IconId;
		public final static String description = I18n.SamplesFormatter_BytesFormatter_Description;
		public final static String helpURL = I18n.SamplesFormatter_BytesFormatter_HelpURL;
	}

}
