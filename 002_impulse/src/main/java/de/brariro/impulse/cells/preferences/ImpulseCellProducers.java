/*
 * Declares the producers preferences cell. Its metadata comes from the nested Annotation class
 * named in the CellAnnotation, and dynamicChildren is set to "producer.java". The class adds no
 * state or behavior beyond its superclass.
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;

@CellAnnotation(annotation = ImpulseCellProducers.Annotation.class, dynamicChildren = "producer.java")
public class ImpulseCellProducers extends AbstractPreferencesCell {

    public static final String TYPE = "producers";

    /**
     * Metadata constants for the CellAnnotation. The id is tied to TYPE ("producers"), and the
     * label, description, icon and help entries point at the General_CellProducers keys.
     */
    static class Annotation {
        public static final String id = TYPE;
        public static final String label = I18n.General_CellProducers;
        public static final String description = I18n.General_CellProducers_Description;
        public static final String iconId = I18n.General_CellProducers_IconId;
        public static final String helpURL = I18n.General_CellProducers_HelpURL;
    }

	
}
