/*
 * Declares the adaptors preferences cell. Its id, label, description, icon and help entries come
 * from the nested Annotation class named in the CellAnnotation. That annotation also sets
 * dynamicChildren to "cellAdaptor.java".
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;

@CellAnnotation(annotation = ImpulseAdaptors.Annotation.class, dynamicChildren = "cellAdaptor.java")
public class ImpulseAdaptors extends AbstractPreferencesCell {

    public static final String TYPE = "adaptors";

    /**
     * Constants read through the CellAnnotation. The id reuses TYPE, so the cell id and the public
     * type constant stay equal; the other four entries are I18n keys for the cell adaptors.
     */
    static class Annotation {
        public static final String id = TYPE;
        public static final String label = I18n.General_CellAdaptors;
        public static final String description = I18n.General_CellAdaptors_Description;
        public static final String iconId = I18n.General_CellAdaptors_IconId;
        public static final String helpURL = I18n.General_CellAdaptors_HelpURL;
    }

	
}
