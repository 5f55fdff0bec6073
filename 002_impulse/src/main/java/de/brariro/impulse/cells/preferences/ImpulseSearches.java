/*
 * Declares the searches preferences cell, with metadata supplied by the nested Annotation class
 * named in its CellAnnotation and no dynamicChildren setting.
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;

@CellAnnotation(annotation = ImpulseSearches.Annotation.class)
public class ImpulseSearches extends AbstractPreferencesCell {

    public static final String TYPE = "searches";

    /**
     * Metadata constants for the CellAnnotation: the id is tied to TYPE ("searches"), and the
     * other entries use SamplesSearch_Searches keys.
     */
    static class Annotation {
        public static final String id = TYPE;
        public static final String label = I18n.SamplesSearch_Searches;
        public static final String description = I18n.SamplesSearch_Searches_Description;
        public static final String iconId = I18n.SamplesSearch_Searches_IconId;
        public static final String helpURL = I18n.SamplesSearch_Searches_HelpURL;
    }

	
}
