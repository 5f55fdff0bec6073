package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * Combo controller whose enabled() override only returns the base result, so it behaves like a
 * plain ComboController.
 */
class PlainThirdComboController extends ComboController {

	PlainThirdComboController(ITlkPart part, Object key, String[] labels, Object[] values) {
		super(part, key, labels, values);
	}

	public boolean enabled() {
		return super.enabled();

	}

}
