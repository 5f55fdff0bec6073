/*
 * Dialog that edits a YamlLogOption, assembled the same way as the configuration dialog but from
 * the option's own control provider.
 */
package de.brariro.impulse.extension.log.yaml;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.ui.part.dialog.ControlProviderElementDialog;
import de.brariro.toolkits.ui.provider.control.NameDescriptionEnableProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

public class YamlLogOptionDialog extends ControlProviderElementDialog {

  public YamlLogOptionDialog( ITlkPartContainer parentPart, int style ) {
    super( parentPart, getControls(), style );
  }
  
  public YamlLogOptionDialog(  ) {
    super( );
  }
  
  public static IControlProvider getControls(  ) {
    // The cast is what allows setCellClass, which binds the provider to YamlLogOption.
    ITlkControlProvider c = (ITlkControlProvider) new YamlLogOption.YamlLogOptionControlProvider() {}.insertBefore(new NameDescriptionEnableProvider()); 
    c.setCellClass( YamlLogOption.class );
    return c;
  }

}
