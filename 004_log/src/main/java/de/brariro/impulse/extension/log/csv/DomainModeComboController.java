/*
 * Combo for the domain unit that filters items by the unit family of the parsed "domainBase". It
 * is enabled only when "domainSource" is nonzero and "domainMode" is 1 or 2, and is handed to
 * tlk().showControl after each update; it mirrors Domain2ComboController for the first domain.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.impulse.samples.domain.DateBase;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.part.ITlkPart;

class DomainModeComboController extends ComboController {

	DomainModeComboController(ITlkPart part, Object key, String[] labels, Object[] values) {
		super(part, key, labels, values);
	}

	
	/**
	 * A null item returns false, as does any item parsing to a unit of the same class as the base,
	 * or any parsed unit when the base does not parse; unparseable items and other classes return
	 * true. A DateBase base is compared as TimeBase.
	 */
	protected boolean filterItem(String label, Object item) {
		IDomainBase currentUnit = DomainBases.parse(getCellValue("domainBase",String.class));
		Class clazz = currentUnit!=null? currentUnit.getClass() : null;
		if (clazz==DateBase.class) //date domains list time units
			clazz=TimeBase.class;
		if (item ==null)
			return false;
		IDomainBase unit = DomainBases.parse((String) item);
		if (unit!=null && (clazz==null || unit.getClass().equals(clazz)))
			return false;

		return true;
	}


	public boolean enabled() {

		// Example: source 1 with mode 2 gives true, and source 0 gives false whatever the mode.
		if (super.enabled() && getCellValueAsInt("domainSource")!=0 && ((getCellValueAsInt("domainMode") == 2)||(getCellValueAsInt("domainMode") == 1)))
			return true;
		return false;
	}


	public void doUpdateControl() {
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}

}
