/*
 * Dialog that edits a JSON log configuration cell. It uses the configuration's control provider,
 * chained after a name, description and enable provider.
 */
package de.brariro.impulse.extension.log.json;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.ui.part.dialog.ControlProviderElementDialog;
import de.brariro.toolkits.ui.provider.control.NameDescriptionEnableProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

public class JsonLogConfigurationDialog extends ControlProviderElementDialog {

       public JsonLogConfigurationDialog(ITlkPartContainer parent, int style) {
              // The controls are built by the static factory before the superclass constructor
              // runs, so they cannot depend on instance state.
              super(parent, getControls(), style);
       }

       public JsonLogConfigurationDialog() {
       }

       public static IControlProvider getControls() {
              // An anonymous subclass is created; insertBefore returns the chain, which is cast
              // back to ITlkControlProvider so that the cell class can be set on it.
              ITlkControlProvider c = (ITlkControlProvider) new JsonLogConfiguration.JsonLogConfigurationControlProvider() {
              }.insertBefore(new NameDescriptionEnableProvider());
              c.setCellClass(JsonLogConfiguration.class);
              return c;
       }
}
