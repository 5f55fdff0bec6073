/*
 * Declares the serializer preferences cell with dynamicChildren set to "serializer.java". Its
 * metadata keys come from the toolkits I18n class, not the impulse one, so they resolve there.
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;

@CellAnnotation(annotation = ImpulseSerializers.Annotation.class, dynamicChildren = "serializer.java")
public class ImpulseSerializers extends AbstractPreferencesCell {

	public static final String TYPE = "impulse.serializer";

	/**
	 * Metadata constants for the CellAnnotation: the id is tied to TYPE ("impulse.serializer"),
	 * and the remaining entries use General_Serializers keys.
	 */
	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.General_Serializers;
		public static final String description = I18n.General_Serializers_Description;
        public static final String iconId = I18n.General_Serializers_IconId;
        public static final String helpURL = I18n.General_Serializers_HelpURL;
	}

	
}
