/*
 * Combo enabled only when "mode" is 2, and passed to tlk().showControl with the inherited enabled
 * field after each base update.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.part.ITlkPart;

class ModeComboController extends ComboController {

	ModeComboController(ITlkPart part, Object key, String[] labels, Object[] values) {
		super(part, key, labels, values);
	}

	public boolean enabled() {
		// Modes 0 and 1 give false whatever the base check says.
		if (super.enabled() && getCellValueAsInt("mode") == 2)
			return true;
		return false;
	}

	public void doUpdateControl() {
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}

}
