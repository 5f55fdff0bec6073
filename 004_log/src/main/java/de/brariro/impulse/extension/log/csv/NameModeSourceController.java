/*
 * Source selector enabled only when "mode" is 2 and "nameMode" is 1 or 2, so nameMode 2 enables it
 * together with the second and third name text fields.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.part.ITlkPart;

class NameModeSourceController extends SourceSelectController {

	NameModeSourceController(ITlkPart part, Object key) throws NoSuchFieldException, SecurityException {
		super(part, key);
	}

	public boolean enabled() {
		if (super.enabled() && (getCellValueAsInt("nameMode") == 1 || getCellValueAsInt("nameMode") == 2) && getCellValueAsInt("mode") == 2)
			return true;
		return false;
	}

	public void doUpdateControl() {
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}

}
