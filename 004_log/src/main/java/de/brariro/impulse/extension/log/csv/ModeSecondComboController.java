/*
 * Second combo, enabled only when "mode" is 2, and passed to tlk().showControl after each base
 * update.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.part.ITlkPart;

class ModeSecondComboController extends ComboController {

	ModeSecondComboController(ITlkPart part, Object key, String[] labels, Object[] values) {
		super(part, key, labels, values);
	}

	public boolean enabled() {
		// Mode 0 or 1 yields false even when the base check passes.
		if (super.enabled() && getCellValueAsInt("mode") == 2)
			return true;
		return false;
	}

	public void doUpdateControl() {
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}

}
