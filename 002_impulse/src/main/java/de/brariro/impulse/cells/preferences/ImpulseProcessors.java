/*
 * Declares the processors preferences cell, with metadata supplied by the nested Annotation class
 * named in its CellAnnotation and no dynamicChildren setting.
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;

@CellAnnotation(annotation = ImpulseProcessors.Annotation.class)
public class ImpulseProcessors extends AbstractPreferencesCell {

    public static final String TYPE = "processors";

    /**
     * Metadata constants for the CellAnnotation: the id is tied to TYPE ("processors"), and the
     * label, description, icon and help entries use SamplesProcessor_Producers keys.
     */
    static class Annotation {
        public static final String id = TYPE;
        public static final String label = I18n.SamplesProcessor_Producers;
        public static final String description = I18n.SamplesProcessor_Producers_Description;
        public static final String iconId = I18n.SamplesProcessor_Producers_IconId;
        public static final String helpURL = I18n.SamplesProcessor_Producers_HelpURL;
    }

	
}
