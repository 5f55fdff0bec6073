/*
 * Declares the templates preferences cell with dynamicChildren set to "any". Its metadata keys
 * come from the toolkits I18n class.
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;

@CellAnnotation(annotation = ImpulseTemplates.Annotation.class, dynamicChildren = "any")
public class ImpulseTemplates extends AbstractPreferencesCell {

	public static final String TYPE = "templates";

	/**
	 * Metadata constants for the CellAnnotation: the id is tied to TYPE ("templates"), and the
	 * remaining entries use General_Templates keys.
	 */
	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.General_Templates;
		public static final String description = I18n.General_Templates_Description;
		public static final String iconId = I18n.General_Templates_IconId;
        public static final String helpURL = I18n.General_Templates_HelpURL;
	}

	
}
