/*
 * Name text field enabled in "mode" 1 whatever "nameMode" is, or in "mode" 2 when "nameMode" is 3
 * or 4.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.part.ITlkPart;

class NameModeTextController extends TextController {

	NameModeTextController(ITlkPart part, Object key) {
		super(part, key);
	}

	public boolean enabled() {
		if (super.enabled()
				&& (((getCellValueAsInt("nameMode") == 3 || getCellValueAsInt("nameMode") == 4) && getCellValueAsInt("mode") == 2) || getCellValueAsInt("mode") == 1))
			return true;
		return false;
	}

	public void doUpdateControl() {
		// The null text is set to "s" before the base update runs, so that update already uses it.
		setNullText("s");
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}
}
