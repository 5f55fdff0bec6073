/*
 * Radio set controller that answers true to every needsUpdate query and otherwise behaves like
 * RadioSetController.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.controller.base.RadioSetController;
import de.brariro.toolkits.ui.part.ITlkPart;

class ModeRadioController extends RadioSetController {

	ModeRadioController(ITlkPart part, Object key) {
		super(part, key);
	}

	public boolean needsUpdate() {
		return true;
	}
}
