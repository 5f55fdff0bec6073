/*
 * Source selector enabled only when "mode" is 2 and the "name2Mode" cell, not "nameMode", is
 * nonzero.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.part.ITlkPart;

class NameSourceController extends SourceSelectController {

	NameSourceController(ITlkPart part, Object key) throws NoSuchFieldException, SecurityException {
		super(part, key);
	}

	public boolean enabled() {
		if (super.enabled() && getCellValueAsInt("name2Mode") != 0 && getCellValueAsInt("mode") == 2)
			return true;
		return false;
	}

	public void doUpdateControl() {
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}

}
