/*
 * Declares the commands preferences cell, with metadata supplied by the nested Annotation class
 * named in its CellAnnotation and no dynamicChildren setting.
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;

@CellAnnotation(annotation = ImpulseCommands.Annotation.class)
public class ImpulseCommands extends AbstractPreferencesCell {

    public static final String TYPE = "commands";

    /**
     * Metadata constants for the CellAnnotation: the id is tied to TYPE, and the remaining entries
     * are General_Commands I18n keys.
     */
    static class Annotation {
        public static final String id = TYPE;
        public static final String label = I18n.General_Commands;
        public static final String description = I18n.General_Commands_Description;
        public static final String iconId = I18n.General_Commands_IconId;
        public static final String helpURL = I18n.General_Commands_HelpURL;
    }

	
}
