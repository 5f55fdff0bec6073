/*
 * Combo controller that adds nothing to ComboController and only forwards part, key, labels and
 * values.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.part.ITlkPart;

class PlainComboController extends ComboController {

	PlainComboController(ITlkPart part, Object key, String[] labels, Object[] values) {
		super(part, key, labels, values);
	}

}
