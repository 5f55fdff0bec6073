/*
 * Source selector enabled when the base check passes and "domain2Mode" is 1, 2 or 3, and passed to
 * tlk().showControl after each base update.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.part.ITlkPart;

class Domain2ModeSourceController extends SourceSelectController {

	Domain2ModeSourceController(ITlkPart part, Object key) throws NoSuchFieldException, SecurityException {
		super(part, key);
	}

	public boolean enabled() {
		// Mode 0, or any value outside 1 to 3, yields false.
		if (super.enabled() && (getCellValueAsInt("domain2Mode") == 1 || getCellValueAsInt("domain2Mode") == 2|| getCellValueAsInt("domain2Mode") == 3))
			return true;
		return false;
	}

	public void doUpdateControl() {
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}

}
