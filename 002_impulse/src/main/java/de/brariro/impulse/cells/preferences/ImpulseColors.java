/*
 * Holds the color preferences: a persisted colorSet name and a cached activeColorSet resolved from
 * it. assertActiveColorSet picks the named ColorSet child if it is enabled. Otherwise it takes the
 * first enabled ColorSet child, and otherwise it creates and adds a new "color.set" cell. When the
 * pick differs from the cache, it synchronizes the set against Registry.colors before caching it.
 * The nested Controls add a combo bound to colorSet, with a null entry labeled as the default.
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.impulse.cells.color.ColorSet;
import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.general.IEnabled;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.registry.RegistryObjectCellSynchronizer;
import de.brariro.toolkits.pattern.registry.colors.AbstractColorPreference;
import de.brariro.toolkits.ui.controller.base.CellComboController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.Iterator;

@CellAnnotation(annotation = ImpulseColors.Annotation.class)
public class ImpulseColors extends AbstractPreferencesCell implements AbstractColorPreference.ColorPreferenceHolder {

    public static final String TYPE = "colors";

    /**
     * Name of the chosen ColorSet child, resolved with getChild; its label and description come
     * from the nested colorSet class.
     */
    @FieldAnnotation(annotation = colorSet.class)
    public String colorSet;

    /**
     * Cache of the last resolved set. Because it is transient, Java serialization skips it, so it
     * starts as null and is filled on the next assertActiveColorSet call.
     */
    transient ColorSet activeColorSet;

    public ColorSet assertActiveColorSet() {
        ColorSet colorSet = null;
        // An empty name skips the lookup entirely. A named set that exists but is disabled is
        // dropped, so the search below takes over.
        if (!Utils.isEmpty(this.colorSet) && getChild(this.colorSet, ColorSet.class) != null) {
            colorSet = (ColorSet) getChild(this.colorSet, ColorSet.class);
            if (colorSet != null && !colorSet.isEnabled())
                colorSet = null;
        }
        // Fallback is the first enabled ColorSet in child order. For example, with children [A
        // disabled, B enabled, C enabled] and no usable name, B is chosen.
        if (colorSet == null)
            for (Iterator<?> it = getChildren(ColorSet.class).iterator(); it
                    .hasNext();) {
                ColorSet cs = (ColorSet) it.next();
                if (cs.isEnabled()) {
                    colorSet = cs;
                    break;
                }
            }
        // With no ColorSet children, or only disabled ones, a new set is created and attached as a
        // child, so the caller still gets a set.
        if (colorSet == null) {
            colorSet = (ColorSet) Elements.cells.newInstance("color.set");
            addChild(colorSet);
        }
        // Synchronization runs only when the resolved set differs from the cached one. Repeated
        // calls that resolve the same set skip the registry work. The set is filled from
        // Registry.colors before it becomes the cache.
        if (colorSet != this.activeColorSet) {
            RegistryObjectCellSynchronizer synchronizer = new RegistryObjectCellSynchronizer(
                    Registry.colors, "color.set",
                    new String[] { "color.builtin" }).init(true, false, true);
            synchronizer.initializeFromRegistryObjects(colorSet);
            this.activeColorSet = colorSet;
        }
        return this.activeColorSet;
    }

    static class Annotation {
        public static final String id = TYPE;
        public static final String label = I18n.Color_Colors;
        public static final String description = I18n.Color_Colors_Description;
        public static final String iconId = I18n.Color_Colors_IconId;
        public static final String helpURL = I18n.Color_Colors_HelpURL;
    }

    static class Controls extends AbstractPreferencesCell.Controls {

        public Controls(Class<? extends ICell> cellClass) {
            super((Class) cellClass);
        }

        @Override
        protected boolean fillThis() {
            // The base controls are filled first so the combo is added after them; the base result
            // is ignored and true is returned.
            super.fillThis();
            tlk().addCombo(
                    container(),
                    new CellComboController(editor(), field("colorSet"),
                            ColorSet.class) {

                        @Override
                        protected boolean filter(ICell cell) {
                            // Returns true for cells that are not IEnabled or are disabled, and
                            // false for enabled ones.
                            return !(cell instanceof IEnabled)
                                    || !((IEnabled) cell).isEnabled();
                        }
                    }.initNullItem(I18n.General_Default), cols(), 1);
            return true;
        }
    }

    /**
     * Field metadata for colorSet; the lowercase class name matches the field and is referenced by
     * its FieldAnnotation.
     */
    static class colorSet {
        public static final String label = I18n.Color_CurrentColorSet;
        public static final String description = I18n.Color_CurrentColorSet_Description;
    }

    /**
     * Builds a new Controls instance bound to ImpulseColors on every call.
     */
    public static ITlkControlProvider getControls() {
        return new ImpulseColors.Controls(ImpulseColors.class);
    }
}
