/*
 * Combo for the second domain's unit whose item filter depends on the unit family of the parsed
 * "domainBase". It is enabled only when "domain2Source" is nonzero and "domain2Mode" is 1 or 2,
 * and is handed to tlk().showControl after each update.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.impulse.samples.domain.DateBase;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.part.ITlkPart;

class Domain2ComboController extends ComboController {

	Domain2ComboController(ITlkPart part, Object key, String[] labels, Object[] values) {
		super(part, key, labels, values);
	}

	
	/**
	 * A null item returns false, and so does any item parsing to a unit of the same class as the
	 * parsed base, or any parsed unit when the base does not parse; other items return true. A
	 * DateBase base is compared as TimeBase, so time unit items match.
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

		// With a nonzero source, modes 1 and 2 give true, while mode 0 or 3 gives false.
		if (super.enabled() && getCellValueAsInt("domain2Source")!=0 && ((getCellValueAsInt("domain2Mode") == 2)||(getCellValueAsInt("domain2Mode") == 1)))
			return true;
		return false;
	}

	public void doUpdateControl() {
		super.doUpdateControl();
		tlk().showControl(enabled, this);
	}

}
