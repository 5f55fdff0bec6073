package de.brariro.impulse.extension.log.csv;

import de.brariro.impulse.extension.log.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * Combo choosing a source: 0 for none, else a column up to noOfColumns, shown by its number and
 * name.
 */
class SourceSelectController extends ComboController {

	SourceSelectController(ITlkPart part, Object key) throws NoSuchFieldException, SecurityException {
		super(part, key);
	}

	@Override
	public void populate() {
		addItem(I18n.General_None, 0);
		for (int i = 1; i <= getCellValueAsInt("noOfColumns"); i++) {
			String name = getCellValueAsString("column" + i);
			addItem(Utils.isEmpty(name) ? String.valueOf(i) : i + ": " + name, i);
		}
	}
}
