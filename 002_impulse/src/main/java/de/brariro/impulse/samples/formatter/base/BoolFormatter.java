/*
 * Renders a sample value as "true" or "false". Numbers are used as they are, anything else is
 * first converted with numberValue, and the result is false only when the int value is 0.
 */
package de.brariro.impulse.samples.formatter.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

@RegistryAnnotation(annotation = BoolFormatter.Annotation.class)
public class BoolFormatter extends AbstractRegistryObject implements ISamplesFormatter {

	public final static String FORMAT = "bool";

	@Override
	public boolean supports(Object value, Object property) {
		// Uses the same acceptance rule as the other base formatters: an Integer of 0 or 0x2000,
		// or the string "bool" alone or followed by the path separator.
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

		if (!(value instanceof Number))
			value = numberValue(value);
		// intValue truncates, so 0.5 counts as 0 and gives "false", while -1 gives "true". A value
		// that is null after conversion gives null.
		return value != null ? ((Number) value).intValue() == 0 ? Boolean.FALSE.toString() : Boolean.TRUE.toString() : null;
	}

	public static class Annotation {
		public final static String id = FORMAT;
		public final static String label = I18n.SamplesFormatter_DecFormatter;
		public final static String iconId = I18n.SamplesFormatter_DecFormatter_IconId;
		public final static String description = I18n.SamplesFormatter_DecFormatter_Description;
		public final static String helpURL = I18n.SamplesFormatter_DecFormatter_HelpURL;
	}

}
