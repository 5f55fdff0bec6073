/*
 * Declares the diagrams preferences cell, with metadata supplied by the nested Annotation class
 * named in its CellAnnotation and no dynamicChildren setting.
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;

@CellAnnotation(annotation = ImpulseDiagrams.Annotation.class)
public class ImpulseDiagrams extends AbstractPreferencesCell {

    public static final String TYPE = "diagrams";

    /**
     * Metadata constants for the CellAnnotation: the id is tied to TYPE, and the remaining entries
     * are Diagram_Diagrams I18n keys.
     */
    static class Annotation {
        public static final String id = TYPE;
        public static final String label = I18n.Diagram_Diagrams;
        public static final String description = I18n.Diagram_Diagrams_Description;
        public static final String iconId = I18n.Diagram_Diagrams_IconId;
        public static final String helpURL = I18n.Diagram_Diagrams_HelpURL;
    }

	
}
