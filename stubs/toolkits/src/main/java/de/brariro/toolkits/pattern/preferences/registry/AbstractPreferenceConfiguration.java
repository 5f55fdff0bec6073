// Stand-in for the toolkits' preference configuration (de.brariro.toolkits.pattern.preferences.registry), written from the project's callers.
package de.brariro.toolkits.pattern.preferences.registry;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.AbstractPreferenceCell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;

/**
 * A named set of properties below a preference; its model comes from the preference's
 * registry object (the configuration context).
 */
public abstract class AbstractPreferenceConfiguration extends AbstractPreferenceCell implements IRegistryObject.Configuration {

	@Override
	public IPropertyModel getPropertyModel(ICell cell, Object context) {
		ICell preference = getCellContainer();
		if ((cell == this || cell == null) && preference != null && ICell.IS_PROPERTYMODEL_CONTEXT(context, "properties"))
			return preference.getPropertyModel(this, context);
		return super.getPropertyModel(cell, context);
	}

	/**
	 * Sections: 1 name, description and enabled; 2 and 3 empty.
	 */
	public abstract static class Controls extends AbstractControlProvider {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		protected boolean fillThis() {
			fillSection1();
			fillSection2();
			fillSection3();
			return true;
		}

		protected void fillSection1() {
			fillNameDescriptionEnableIconGroupHelp(true, false, true, true, false, false, false);
		}

		protected void fillSection2() {
		}

		protected void fillSection3() {
		}

		/** The prefix of the hints that keep this configuration's control state. */
		protected String hintPrefix() {
			return Cell.typeOf(clazz());
		}
	}
}
