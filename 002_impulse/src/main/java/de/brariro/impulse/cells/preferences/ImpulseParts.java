/*
 * Declares the parts preferences cell with metadata from its nested Annotation. Its Controls
 * override filterCells so that only cells which are ITlkPartDescriptor and report isDialog as true
 * pass. getControls hands out a fresh Controls for this class.
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;
import de.brariro.toolkits.ui.part.ITlkPartDescriptor;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

@CellAnnotation(annotation = ImpulseParts.Annotation.class)
public class ImpulseParts extends AbstractPreferencesCell {

    public static final String TYPE = "parts";

    /**
     * Metadata constants for the CellAnnotation: the id is tied to TYPE, and the remaining entries
     * are Part_Parts I18n keys.
     */
    static class Annotation {
        public static final String id = TYPE;
        public static final String label = I18n.Part_Parts;
        public static final String description = I18n.Part_Parts_Description;
        public static final String iconId = I18n.Part_Parts_IconId;
        public static final String helpURL = I18n.Part_Parts_HelpURL;
    }

    /**
     * Creates a new Controls bound to ImpulseParts on every call.
     */
    public static ITlkControlProvider getControls() {
        return new Controls(ImpulseParts.class);
    }

    public static class Controls extends AbstractPreferencesCell.Controls {

        public Controls(Class<? extends ICell> cellClass) {
            super((Class) cellClass);
        }

        @Override
        protected boolean filterCells(ICell parent, ICell cell) {
            // A cell passes only when both checks hold. A part descriptor whose isDialog is false
            // gives false, and any non-descriptor gives false. The parent argument is not
            // consulted.
            return (cell instanceof ITlkPartDescriptor)
                    && ((ITlkPartDescriptor) cell).isDialog();
        }
    }

}
