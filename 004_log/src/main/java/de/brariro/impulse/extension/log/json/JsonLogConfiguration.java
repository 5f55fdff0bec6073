/*
 * Declares a log configuration cell that applies only to the JSON log serializer, and builds the
 * editor controls for that cell. The nested control provider adds a content detection group to the
 * container. The group holds a text field for the number of bytes to sniff. It also holds a combo
 * that chooses a log option cell, whose empty choice is labelled to use the first element.
 */
package de.brariro.impulse.extension.log.json;

import de.brariro.impulse.cells.serializer.Serializer;
import de.brariro.impulse.extension.log.abstrac.AbstractLogConfiguration;
import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.impulse.extension.log.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.ui.controller.base.CellComboController;
import de.brariro.toolkits.ui.controller.base.TextController;

@CellAnnotation(type = JsonLogConfiguration.TYPE, dynamicChildOf = "impulse.serializer")
public class JsonLogConfiguration extends AbstractLogConfiguration {

       public final static String TYPE = "impulse.serializer.configuration.log.json";

       @Override
       public boolean supports(Serializer serializer) {
              // Matching is an exact, case-sensitive comparison of the serializer id, so a
              // serializer with any other id gets no JSON configuration.
              return "de.brariro.impulse.serializer.log.json".equals(serializer.id);
       }

       public static class JsonLogConfigurationControlProvider extends AbstractLogConfigurationControlProvider {
              public String getHelpContext() {
                     return "de.brariro.impulse.extension.log.jsonlog_dialog";
              }

              @Override
              protected void fillAdditional(Object container) throws NoSuchFieldException, SecurityException {
                     Object contentType = tlk().addGroup(container(), null, cols(), cols(), 0, I18n.General_ContentDetection, null);
                     // The field is looked up by name through reflection, so renaming
                     // detectSniffSize without updating this string makes getField throw
                     // NoSuchFieldException from fillAdditional.
                     tlk().addText(contentType, new TextController(editor(), clazz().getField("detectSniffSize")), cols(), 1, I18n.LogConfigurationDialog_SniffBytes_);
                     tlk().addCombo(contentType,
                                  new CellComboController(editor(), clazz().getField("match"), AbstractLogOption.class) {

                                         @Override
                                         public boolean needsUpdate() {
                                                return true;
                                         }

                                         @Override
                                         public boolean isAffected(ElementModifierEvent evt) {
                                                return true;
                                         }

                                  }.setNullItem(I18n.JsonConfigurationDialog_UseFirstElement), cols(), 8193, I18n.LogConfigurationDialog_Detect_);
              }
       }
}
