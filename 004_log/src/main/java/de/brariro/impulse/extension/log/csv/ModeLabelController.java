/*
 * Group controller whose value is a localized heading chosen by "mode".
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.impulse.extension.log.i18n.I18n;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.ui.controller.base.GroupController;
import de.brariro.toolkits.ui.part.ITlkPart;

class ModeLabelController extends GroupController {

	ModeLabelController(ITlkPart part, Object key) {
		super(part, key);
	}

	/**
	 * Treats every modifier event as affecting it, whichever cell the event concerns.
	 */
	public boolean isAffected(ElementModifierEvent e) {
		return true;
	}

	public Object value() {
		// Mode 0 gives General_Signals, modes 1 and 2 share Samples_Members, and any other value
		// gives an empty string.
		switch (getCellValueAsInt("mode")) {
		case 0:
			return I18n.General_Signals;
		case 1:
			return I18n.Samples_Members;
		case 2:
			return I18n.Samples_Members;
		default:
			return "";
		}
	}

}
