/*
 * Source selector enabled only when "mode" is 2; it has no doUpdateControl override, so nothing
 * here calls showControl.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.part.ITlkPart;

class ModeSourceController extends SourceSelectController {

	ModeSourceController(ITlkPart part, Object key) throws NoSuchFieldException, SecurityException {
		super(part, key);
	}

	public boolean enabled() {
		if (super.enabled() && getCellValueAsInt("mode") == 2)
			return true;
		return false;
	}


}
