/*
 * Holds the settings cell for the XML log serializer and the control provider that builds its
 * editor controls. The annotation registers the cell as a dynamic child of the serializer type,
 * and supports() limits it to a single serializer id. fillAdditional() binds each control to a
 * field that it finds by name through reflection.
 */
package de.brariro.impulse.extension.log.xml;

import de.brariro.impulse.cells.serializer.Serializer;
import de.brariro.impulse.extension.log.abstrac.AbstractLogConfiguration;
import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.impulse.extension.log.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.ui.controller.base.CellComboController;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.TextController;

/**
 * The annotation and XmlLogConfigurationInstancer both use TYPE, so they share a single type
 * string.
 */
@CellAnnotation(type = XmlLogConfiguration.TYPE, dynamicChildOf = "impulse.serializer") //$NON-NLS-1$
public class XmlLogConfiguration extends AbstractLogConfiguration {

   public static final String TYPE = "impulse.serializer.configuration.log.xml"; //$NON-NLS-1$

   @Override
   public boolean supports(Serializer serializer) {
      // The match is on the exact id. Because the literal is the receiver of equals, a serializer
      // with a null id is simply unsupported.
      return "de.brariro.impulse.serializer.log.xml".equals(serializer.id); //$NON-NLS-1$
   }

   /**
    * This field must stay public. fillAdditional finds it with getField, which sees only public
    * fields, using the exact name "xmlFragment", so a rename fails with NoSuchFieldException.
    */
   public boolean xmlFragment;

   public static class XmlLogConfigurationControlProvider extends AbstractLogConfigurationControlProvider {

      @Override
      public String getHelpContext() {
         return "de.brariro.impulse.extension.log.xmllog_dialog"; //$NON-NLS-1$
      }

      @Override
      protected void fillAdditional(Object container) throws NoSuchFieldException, SecurityException {
         tlk().addButton(container, new CheckController(editor(), clazz().getField("xmlFragment")), cols(), 2048, I18n.XmlConfigurationDialog_AllowFragments, null); //$NON-NLS-1$
         // The sniff-size text and the match combo below go into this group, not directly into
         // container.
         Object parent = tlk().addGroup(container(), null, cols(), cols(), 0, I18n.General_ContentDetection, null);
         // detectSniffSize is not declared in this class, so it has to be a public field that
         // getField can still reach.
         tlk().addText(parent, new TextController(editor(), clazz().getField("detectSniffSize")), cols(), 1, I18n.LogConfigurationDialog_SniffBytes_); //$NON-NLS-1$
         // The combo offers AbstractLogOption cells for the match field, and its null entry is
         // labelled as using the first element.
         tlk().addCombo(parent, new CellComboController(editor(), clazz().getField("match"),AbstractLogOption.class) { //$NON-NLS-1$
            // Both overrides return true, so the combo refreshes on every modifier event instead
            // of filtering for relevant ones.
            @Override
            public boolean needsUpdate() {
               return true;
            }

            @Override
            public boolean isAffected(ElementModifierEvent event) {
               return true;
            }

         }.setNullItem(I18n.XmlConfigurationDialog_UseFirstElement), cols(), 8193, I18n.LogConfigurationDialog_Detect_);
      }
   }

}
