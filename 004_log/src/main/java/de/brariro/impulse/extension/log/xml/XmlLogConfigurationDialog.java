/*
 * Dialog that edits an XmlLogConfiguration cell with the control composite built by the static
 * getControls.
 */
package de.brariro.impulse.extension.log.xml;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.ui.part.dialog.ControlProviderElementDialog;
import de.brariro.toolkits.ui.provider.control.NameDescriptionEnableProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

public class XmlLogConfigurationDialog extends ControlProviderElementDialog {

   public XmlLogConfigurationDialog(ITlkPartContainer container, int style) {
      super(container, getControls(), style);
   }

   public XmlLogConfigurationDialog(){
      super();
   }
   
   public static IControlProvider getControls() {
      // An empty anonymous subclass of the nested provider gets name, description and enable
      // controls inserted before its own. The result is then cast so the cell class can be set.
      ITlkControlProvider composite = (ITlkControlProvider) new XmlLogConfiguration.XmlLogConfigurationControlProvider() {
      }
            .insertBefore(new NameDescriptionEnableProvider());
      // Sets XmlLogConfiguration as the cell class that the composite edits.
      composite.setCellClass(XmlLogConfiguration.class);
      return composite;
   }

}
