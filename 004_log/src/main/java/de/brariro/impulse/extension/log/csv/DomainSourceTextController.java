/*
 * Text field enabled only when "domainSource" is nonzero and "domainMode" is 3, the mode that the
 * domain combo's enabled check excludes.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.part.ITlkPart;

class DomainSourceTextController extends TextController {


	DomainSourceTextController(ITlkPart part, Object key) {
		super(part, key);
	}
	
	public boolean enabled() {
		if (super.enabled() && getCellValueAsInt("domainSource")!=0 && getCellValueAsInt("domainMode")==3)
			return true;
		return false;
	}

	public void doUpdateControl() {
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}

}
