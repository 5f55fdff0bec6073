/*
 * Dialog that edits an XmlLogOption cell with the control composite built by the static
 * getControls.
 */
package de.brariro.impulse.extension.log.xml;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.ui.part.dialog.ControlProviderElementDialog;
import de.brariro.toolkits.ui.provider.control.NameDescriptionEnableProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

public class XmlLogOptionDialog extends ControlProviderElementDialog {

   public XmlLogOptionDialog(ITlkPartContainer container, int style) {
      super(container, getControls(), style);
   }

   public XmlLogOptionDialog(){
      super();
   }
   
   public static IControlProvider getControls() {
      // As in the configuration dialog, name, description and enable controls are inserted ahead
      // of the option provider's own, and the result is cast to set the cell class.
      ITlkControlProvider composite = (ITlkControlProvider) new XmlLogOption.XmlLogOptionControlProvider() {
      }
            .insertBefore(new NameDescriptionEnableProvider());
      composite.setCellClass(XmlLogOption.class);
      return composite;
   }

}
