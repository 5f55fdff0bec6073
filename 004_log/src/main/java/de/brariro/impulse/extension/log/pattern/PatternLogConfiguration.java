/*
 * Defines the configuration cell for the pattern-based log serializer and the extra controls its
 * editing dialog shows. The cell claims only the serializer whose id matches exactly. The nested
 * provider adds a check box, then a content-detection group that holds a sniff-size text field and
 * a pattern combo.
 */
package de.brariro.impulse.extension.log.pattern;

import de.brariro.impulse.cells.serializer.Serializer;
import de.brariro.impulse.extension.log.abstrac.AbstractLogConfiguration;
import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.impulse.extension.log.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.ui.controller.base.CellComboController;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.TextController;

@CellAnnotation(type=PatternLogConfiguration.TYPE, dynamicChildOf="impulse.serializer")
public class PatternLogConfiguration extends AbstractLogConfiguration {
    
    /**
     * Cell type key shared by the annotation above and by the instancer, so all of them must agree
     * on this one string.
     */
    public static final String TYPE = "impulse.serializer.configuration.log.pattern";

    @Override
    public boolean supports(Serializer serializer) {
        // Calling equals on the literal means a null id yields false instead of throwing.
        return "de.brariro.impulse.serializer.log.pattern".equals(serializer.id);
    }

    /**
     * Each controller binds to a public field of the edited cell class that is looked up by name
     * through reflection. Renaming such a field fails here with NoSuchFieldException when the
     * dialog is built.
     */
    public static class PatternLogConfigurationControlProvider extends AbstractLogConfigurationControlProvider {

        @Override
        public String getHelpContext() {
          return "de.brariro.impulse.extension.log.patternlog_dialog";
        }

        @Override
        @SuppressWarnings("rawtypes")
        protected void fillAdditional(Object container) throws NoSuchFieldException,
                SecurityException {
            tlk().addButton(container(), new CheckController(editor(), clazz().getField("addRecPos")), cols(), 2048, I18n.LogConfigurationDialog_AddFilePosition,
                    null);
            // The sniff-size and detection controls below go into this group rather than the
            // top-level container.
            Object group = tlk().addGroup(container(), null, cols(), cols(), 0, I18n.General_ContentDetection, null);
            tlk().addText(group, new TextController(editor(), clazz().getField("detectSniffSize")), cols(), 1, I18n.LogConfigurationDialog_SniffBytes_);

            // always refresh the pattern choices, as the available options may change
            tlk().addCombo(group,
                    new CellComboController(editor(), clazz().getField("match"), AbstractLogOption.class) {
                        public boolean needsUpdate() {
                            return true;
                        }

                        // Returning true reacts to every modifier event, not only changes to
                        // match. An empty match is shown with the use-first-pattern label.
                        public boolean isAffected(ElementModifierEvent event) {
                            return true;
                        }
                    }.setNullItem(I18n.PatternConfigurationDialog_UseFirstPattern), cols(), 8193, I18n.LogConfigurationDialog_Detect_);

        }

    }

}
