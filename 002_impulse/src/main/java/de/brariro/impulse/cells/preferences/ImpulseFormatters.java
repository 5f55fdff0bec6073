package de.brariro.impulse.cells.preferences;

import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;

/**
 * The preference root of the samples formatters: one preference cell per registered formatter.
 */
@CellAnnotation(annotation = ImpulseFormatters.Annotation.class, dynamicChildren = {})
public class ImpulseFormatters extends AbstractPreferencesCell {

	public static final String TYPE = "formatters";

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = "Formatters";
	}
}
