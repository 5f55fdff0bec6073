/*
 * Builds the record viewer's control area: a serializer selector with a reload button, and a
 * selector for that serializer's configuration. Both selectors are filled from one set of grouped
 * serializer entries. A first controller refills that set when serializer preferences change. A
 * second controller shows or hides both selectors on every event, depending on the state of the
 * viewer's base element. getLoadMessage gives the serializer source the messages from the last
 * load.
 */
package de.brariro.impulse.parts.viewer;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.controller.commands.CommandButtonController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

class RecordViewerProvider extends AbstractControlProvider {
    final RecordViewer recordViewer;

    RecordViewerProvider(RecordViewer view) {
        this.recordViewer = view;
    }

    /**
     * Picks the most severe of the CellProducerMessage children under the base element's cell. It
     * returns null when there is no base element or it has no cell, and SerializerSource.validate
     * hands that null on unchanged.
     */
    final IValidationResult getLoadMessage() {
        if (this.recordViewer.baseElement != null && this.recordViewer.baseElement.hasCell()) {
            return ValidationResult.mostSevere(this.recordViewer.baseElement.getCell().getChildren(CellProducerMessage.class));
        }
        return null;
    }

    @Override
    protected boolean fillThis() {
        // Built once with a null first argument. The same object is passed back to select later,
        // where the return value is ignored, so both selectors keep working on this one set.
        IGroupedInformations informations = Elements.serializers.select(null, true, true, null, true, false);

        // Keeps the serializer list current: besides the default checks, it also reacts to changes
        // of the serializer preferences.
        tlk().addController(new AbstractController(editor(), null) {
            @Override
            public boolean isAffected(IElementEvent event) {
                return super.isAffected(event) || event.hasModificationOf(ImpulsePreferences.serializerPreferences);
            }

            @Override
            public boolean needsUpdate(IElementEvent event) {
                // Returning true means every event that passes isAffected leads to a refresh.
                return true;
            }

            @Override
            protected void doUpdateExternal(IElementEvent event) {
                // The set is refilled before the base update runs, so that update already works on
                // the new entries.
                Elements.serializers.select(informations, true, true, null, true, false);
                super.doUpdateExternal(event);
            }
        });


        // Serializer mode (configuration false). The extra callback adds a button next to the
        // combo that runs the record reload command.
        ITlkComposite combo = fillInformationSelector(container(), new SerializerSource(this, false), cols(), 0, informations, I18n.General_Serializer_NoSerializer, null, defaultOnEdit, (composite, source) -> {
            tlk().addButton(composite, new CommandButtonController(editor(), "de.brariro.impulse.commands.record.reload", null, false).initApplyCmd(false, true, false), 1, 4096, new String[]{"", "de-toem-toolkits-tlk-css-general-reload-image"});
        }, new String[]{I18n.General_Serializer, null, I18n.General_Serializer_Description, I18n.General_Serializer_HelpURL});

        // Configuration mode (configuration true). SerializerSource.validate always returns OK for
        // it, so this selector never reports a reload or load message.
        ITlkComposite configurationBox = fillInformationConfigurationSelector(container(), new SerializerSource(this, true), cols(), 0, informations, I18n.General_SerializerConfigurations_NoConfig, null, defaultOnEdit, defaultOnClear, new String[]{I18n.General_SerializerConfiguration, null, I18n.General_SerializerConfiguration_Description, I18n.General_SerializerConfiguration_HelpURL});

        tlk().addController(new AbstractController(editor(), null) {

            @Override
            public boolean isAffected(IElementEvent event) {
                // Reacts to every event, so visibility is checked again after any change.
                return true;
            }

            @Override
            public boolean needsUpdate(IElementEvent event) {
                return true;
            }

            @Override
            protected void doUpdateExternal(IElementEvent event) {
                // Both selectors are shown only when a base element exists, is bound and its
                // resource is valid; otherwise both are hidden.
                boolean canUse = recordViewer.baseElement != null && recordViewer.baseElement.isBound() && recordViewer.baseElement.isResourceValid();

                tlk.showControl(canUse, combo);
                tlk.showControl(canUse, configurationBox);

                super.doUpdateExternal(event);
            }
        });
        return true;
    }

}
