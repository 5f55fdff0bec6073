/*
 * Text field enabled only when "tagSource" is nonzero and "mode" is 2, and passed to
 * tlk().showControl after each base update.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.part.ITlkPart;

class TagSourceTextController extends TextController {


	TagSourceTextController(ITlkPart part, Object key) {
		super(part, key);
	}
	
	public boolean enabled() {
		if (super.enabled() && getCellValueAsInt("tagSource")!=0 && getCellValueAsInt("mode")==2)
			return true;
		return false;
	}

	public void doUpdateControl() {
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}

}
