/*
 * Dialog that edits a JSON log option cell. Its controls come from the option's control provider,
 * placed after a name, description and enable provider.
 */
package de.brariro.impulse.extension.log.json;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.ui.part.dialog.ControlProviderElementDialog;
import de.brariro.toolkits.ui.provider.control.NameDescriptionEnableProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

public class JsonLogOptionDialog extends ControlProviderElementDialog {

       public JsonLogOptionDialog(ITlkPartContainer parent, int style) {
              super(parent, getControls(), style);
       }

       public JsonLogOptionDialog() {
       }

       public static IControlProvider getControls() {
              // The result of insertBefore is cast so that setCellClass can bind the chain to
              // JsonLogOption before it is handed to the dialog.
              ITlkControlProvider c = (ITlkControlProvider) new JsonLogOption.JsonLogOptionControlProvider() {
              }.insertBefore(new NameDescriptionEnableProvider());
              c.setCellClass(JsonLogOption.class);
              return c;
       }
}
