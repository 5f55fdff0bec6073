/*
 * Declares the views preferences cell, with metadata from its nested Annotation class and
 * dynamicChildren set to "view".
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;

@CellAnnotation(annotation = ImpulseViews.Annotation.class, dynamicChildren = "view")
public class ImpulseViews extends AbstractPreferencesCell {

	public static final String TYPE = "views";

	/**
	 * Metadata constants for the CellAnnotation: the id is tied to TYPE ("views"), and the
	 * remaining entries use View_Views I18n keys.
	 */
	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.View_Views;
		public static final String description = I18n.View_Views_Description;
        public static final String iconId = I18n.View_Views_IconId;
        public static final String helpURL = I18n.View_Views_HelpURL;
	}

	
}
