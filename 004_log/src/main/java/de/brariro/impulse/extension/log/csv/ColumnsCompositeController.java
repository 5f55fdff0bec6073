/*
 * Ties a composite's enabled state to the "noOfColumns" cell reaching the threshold fixed at
 * construction, and passes the inherited enabled field to tlk().showControl after each base
 * update.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.controller.base.CompositeController;
import de.brariro.toolkits.ui.part.ITlkPart;

class ColumnsCompositeController extends CompositeController {

	private final int first;

	ColumnsCompositeController(ITlkPart part, Object key, int first) {
		super(part, key);
		this.first = first;
	}

	public void doUpdateControl() {
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}

	public boolean enabled() {
		// With first 3, a column count of 2 gives false, and 3 or more gives true if the base
		// check also passes.
		if (super.enabled() && getCellValueAsInt("noOfColumns") >= first)
			return true;
		return false;
	}

}
