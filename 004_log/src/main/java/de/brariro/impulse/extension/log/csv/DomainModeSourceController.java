/*
 * Source selector enabled when the base check passes and "domainMode" is 1, 2 or 3, then passed to
 * tlk().showControl after each base update.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.part.ITlkPart;

class DomainModeSourceController extends SourceSelectController {

	DomainModeSourceController(ITlkPart part, Object key) throws NoSuchFieldException, SecurityException {
		super(part, key);
	}

	public boolean enabled() {
		// Mode 0, or any value outside 1 to 3, yields false.
		if (super.enabled() && (getCellValueAsInt("domainMode") == 1 || getCellValueAsInt("domainMode") == 2|| getCellValueAsInt("domainMode") == 3))
			return true;
		return false;
	}

	public void doUpdateControl() {
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}

}
