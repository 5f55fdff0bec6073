/*
 * Provides a dialog that selects which configuration a part uses and shows that configuration's
 * own controls below the selector. getControls combines a provider for the part's PartPreference
 * with the provider registered for the part's configuration cell type. That second provider is
 * marked with the shared configurationOwner tag. A value controller then refreshes the tagged
 * controls from the part's active configuration whenever the selection changes or an event affects
 * them.
 */
package de.brariro.impulse.dialog;

import de.brariro.impulse.cells.parts.PartPreference;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.IElementListener;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ValueController;
import de.brariro.toolkits.ui.controller.source.HintSource;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.dialog.ControlProviderElementDialog;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

@RegistryAnnotation(annotation=PartConfigurationDialog.Annotation.class)
public class PartConfigurationDialog extends ControlProviderElementDialog{
    
    /**
     * Registry metadata read through RegistryAnnotation for this dialog.
     */
    public static class Annotation {
        public static final String id = "de.brariro.impulse.dialog.partConfigurationSelect";
        public static final String label = I18n.Part_PartConfigurationDialog;
        public static final String description = I18n.Part_PartConfigurationDialog_Description;
        public static final String helpURL = I18n.Part_PartConfigurationDialog_HelpURL;
    }
    
    /**
     * Tag that marks the appended configuration controls so they can be matched and updated as a
     * group; one object serves every instance.
     */
    public static Object configurationOwner = new Object();
    public PartConfigurationDialog(ITlkPartContainer container, int style) {
        super(container,getControls(container),style==-1?65536:style);
    }

    public PartConfigurationDialog() {
    }
    
    public void partChanged() {
        // Refreshes all controls after the part changes.
        finallyUpdateControls();
    }
    
    public static ITlkControlProvider getControls(ITlkPartContainer container) {
        // Returns null when the container is not an ITlkPart; when no provider exists for the
        // configuration cell type, only the preference controls are used.
        Controls controls = null;
        if(container instanceof ITlkPart) {
            controls = new Controls(PartPreference.class,(ITlkPart)container);
            ITlkControlProvider cp = Dialogs.getControls(((ITlkPart)container).getConfigurationCellType());
            if(cp!=null){
                cp.initOwner(configurationOwner);
                controls.append(cp);
            }
        }
        return controls;
    }
    
    static class Controls extends AbstractControlProvider {
        ITlkPart container;
        
        public Controls(Class<PartPreference> cellType,ITlkPart container) {
            super(cellType);
            this.container = container;
        }
        
        @Override
        protected boolean fillThis() {
            String partId = container.getId();
            // This controller is the refresh hook: it reacts to its own events and to any event
            // affecting configurationOwner controls, always asks for an update, and then pushes
            // the part's active configuration into those controls.
            IController configurationController = tlk().addController(new ValueController(editor(), new HintSource(1,partId,I18n.General_Default)) {
                @Override
                public boolean isAffected(IElementEvent event) {
                    return super.isAffected(event) || tlk().areAffected(event, configurationOwner);
                }
                @Override
                public boolean needsUpdate(IElementEvent event) {
                    return true;
                }
                @Override
                protected void doUpdateExternal(IElementEvent event) {
                    tlk().update(container.getActiveConfiguration(), event, configurationOwner);
                    super.doUpdateExternal(event);
                }
            });
            
            
            fillConfigurationSelector(container(), new HintSource(1,partId,I18n.General_Default), 
                    tlk().ld(cols(), 524288, 0), cols(), 1, I18n.Part_PartPreferencesDialog_Configuration_NoConfig,
                    (selectorController,event,cell,otherCell)->{
                        // After a new selection, the configuration controls are reloaded and laid
                        // out again; when the dialog sits in a part container, a modifier event is
                        // also forwarded to the editor's container.
                        configurationController.update(true);
                        tlk().reflow();
                        if(editor().getPartContainer()!=null && event instanceof ElementModifierEvent) {
                            Elements.fireElementModified((ElementModifierEvent)event, Elements.getListener(new IElementListener[] { editor().getContainer() }));
                        }
                    } 
                    ,defaultOnEdit,null, new String[] { I18n.Part_PartPreferencesDialog_Configuration, null,I18n.Part_PartPreferencesDialog_Configuration_Description,I18n.Part_PartConfiguration_HelpURL });

            return true;
        }

    }
}
