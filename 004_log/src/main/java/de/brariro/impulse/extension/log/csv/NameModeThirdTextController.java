/*
 * Text field enabled only when "mode" is 2 and "nameMode" is 2 or 4, then passed to
 * tlk().showControl after each base update.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.part.ITlkPart;

class NameModeThirdTextController extends TextController {

	NameModeThirdTextController(ITlkPart part, Object key) {
		super(part, key);
	}

	public boolean enabled() {
		// Example: nameMode 2 with mode 2 gives true, and nameMode 3 gives false.
		if (super.enabled() && (getCellValueAsInt("nameMode") == 4 || getCellValueAsInt("nameMode") == 2)
				&& getCellValueAsInt("mode") == 2)
			return true;
		return false;
	}

	public void doUpdateControl() {
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}
}
