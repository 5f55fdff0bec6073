/*
 * Defines the configuration cell for the YAML log serializer and the controls that edit it. The
 * cell accepts only the serializer whose id equals a fixed string. The nested control provider
 * adds a content-detection group holding a sniff-size text field and a combo for picking the
 * matching option.
 */
package de.brariro.impulse.extension.log.yaml;

import de.brariro.impulse.cells.serializer.Serializer;
import de.brariro.impulse.extension.log.abstrac.AbstractLogConfiguration;
import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.impulse.extension.log.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.ui.controller.base.CellComboController;
import de.brariro.toolkits.ui.controller.base.TextController;

/**
 * The Class YamlLogConfiguration.
 * 
 */
@CellAnnotation(type = YamlLogConfiguration.TYPE, dynamicChildOf = "impulse.serializer")
public class YamlLogConfiguration extends AbstractLogConfiguration {
  /** The Constant TYPE. */
  public final static String TYPE = "impulse.serializer.configuration.log.yaml";

  @Override
  public boolean supports(Serializer serializer) {
    // Compares from the literal, so a serializer whose id is null is simply rejected rather than
    // causing a NullPointerException.
    return "de.brariro.impulse.serializer.log.yaml".equals(serializer.id);
  }

  public static class YamlLogConfigurationControlProvider extends AbstractLogConfigurationControlProvider {

    public String getHelpContext() {
      return "de.brariro.impulse.extension.log.yamllog_dialog";
    }
    
    /**
     * getField finds only public fields of the class returned by clazz(), so a missing
     * detectSniffSize or match field throws NoSuchFieldException out of this method.
     */
    @Override
    protected void fillAdditional( Object container)
        throws NoSuchFieldException, SecurityException {
              
          // The group is attached to container() instead of the container parameter, and both of
          // the following controls are placed inside it.
          Object detection = tlk().addGroup(
              container(),
              null,
              cols(),
              cols(),
              0,
              I18n.General_ContentDetection,
              null);
          tlk().addText(detection, new TextController(editor(), clazz()
              .getField("detectSniffSize")), cols(), 1,
              I18n.LogConfigurationDialog_SniffBytes_);
          
          // combo always refreshes so the option list follows changes of the configuration
          tlk().addCombo( detection, 
              new CellComboController( editor(), clazz().getField("match"), AbstractLogOption.class ){
                // Returning true from both overrides makes the combo rebuild on every modifier
                // event, whichever element changed.
                public boolean needsUpdate() {
                  return true;
                }
                public boolean isAffected( ElementModifierEvent evt ) {
                  return true;
                }
              }.setNullItem( I18n.YamlConfigurationDialog_UseFirstElement ),
              cols(), 
              8193, 
              I18n.LogConfigurationDialog_Detect_);
    }
  }
  
}
