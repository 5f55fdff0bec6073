/*
 * Builds an editing dialog for pattern log option cells, chaining name, description and enable
 * controls ahead of the option's own provider.
 */
package de.brariro.impulse.extension.log.pattern;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.ui.part.dialog.ControlProviderElementDialog;
import de.brariro.toolkits.ui.provider.control.NameDescriptionEnableProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

public class PatternLogOptionDialog extends ControlProviderElementDialog {

    public PatternLogOptionDialog(ITlkPartContainer parent, int style) {
        // The control chain is built statically before the superclass constructor runs.
        super(parent, getControls(), style);
    }

    public PatternLogOptionDialog() {
   }
    
    public static IControlProvider getControls() {
        // The anonymous subclass makes a concrete instance of the nested provider. The cast
        // assumes insertBefore returns a tlk provider.
        ITlkControlProvider p = (ITlkControlProvider) 
                new PatternLogOption.PatternLogOptionControlProvider(){}.
                insertBefore(new NameDescriptionEnableProvider());
        // Ties the chain to the option cell class rather than the configuration class.
        p.setCellClass(PatternLogOption.class);
        return p;
    }
    
}
