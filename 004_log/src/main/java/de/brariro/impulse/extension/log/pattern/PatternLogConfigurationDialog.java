/*
 * Builds an editing dialog for pattern log configuration cells from the control chain assembled in
 * getControls.
 */
package de.brariro.impulse.extension.log.pattern;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.ui.part.dialog.ControlProviderElementDialog;
import de.brariro.toolkits.ui.provider.control.NameDescriptionEnableProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

public class PatternLogConfigurationDialog extends ControlProviderElementDialog {

    public PatternLogConfigurationDialog(ITlkPartContainer parent, int style) {
        // getControls is static, so the chain exists before the superclass constructor receives
        // it.
        super(parent, getControls(), style);
    }

    public PatternLogConfigurationDialog() {
    }
    
    public static IControlProvider getControls() {
        // An anonymous subclass of the nested provider gets the name, description and enable
        // controls chained in front of it. The cast assumes the chained result is a tlk provider.
        ITlkControlProvider p = (ITlkControlProvider) 
                new PatternLogConfiguration.PatternLogConfigurationControlProvider(){}.
                insertBefore(new NameDescriptionEnableProvider());
        p.setCellClass(PatternLogConfiguration.class);
        return p;
    }
}
