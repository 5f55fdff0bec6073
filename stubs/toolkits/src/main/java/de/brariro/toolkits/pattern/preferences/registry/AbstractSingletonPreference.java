// Stand-in for the toolkits' singleton preference (de.brariro.toolkits.pattern.preferences.registry), written from the project's callers.
package de.brariro.toolkits.pattern.preferences.registry;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.general.ISupports;
import de.brariro.toolkits.pattern.preferences.AbstractPreferenceCell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;

/**
 * The one preference cell of a registry object: named by the object's id and bound to it (see
 * RegistryObjectCellSynchronizer); it holds the enabled flag, the properties and configurations.
 */
public abstract class AbstractSingletonPreference extends AbstractPreferenceCell implements IRegistryObject, IRegistryObject.Preference {

	protected transient IRegistryObject registryObject;

	/** Binds the cell to its registry object; created is true for a new cell. */
	public void bind(IRegistryObject object, boolean created) {
		registryObject = object;
	}

	public String getId() {
		return registryObject != null ? registryObject.getId() : getName();
	}

	public String getLabel() {
		return registryObject != null ? registryObject.getLabel() : getName();
	}

	@Override
	public String getDescription() {
		return registryObject != null && registryObject.getDescription() != null ? registryObject.getDescription() : super.getDescription();
	}

	@Override
	public String getIconId() {
		return registryObject != null && registryObject.getIconId() != null ? registryObject.getIconId() : super.getIconId();
	}

	public boolean supports(Object type, Object context) {
		if (registryObject instanceof IRegistryDescriptor)
			return ((IRegistryDescriptor<?>) registryObject).supports(type, context);
		return registryObject instanceof ISupports && ((ISupports) registryObject).supports(type, context);
	}

	/** For "properties", the registry object's model of this cell's (or cell's) properties. */
	@Override
	public IPropertyModel getPropertyModel(ICell cell, Object context) {
		if (ICell.IS_PROPERTYMODEL_CONTEXT(context, "properties")) {
			if (registryObject instanceof IRegistryDescriptor)
				return ((IRegistryDescriptor<?>) registryObject).getPropertyModel(cell, context);
			if (registryObject instanceof AbstractRegistryObject)
				return ((AbstractRegistryObject) registryObject).getPropertyModel(cell, context);
		}
		return super.getPropertyModel(cell, context);
	}

	public IRegistryObject.Preference getPreferences() {
		return this;
	}

	/**
	 * Sections: 1 label, id, description, enabled and help; 3 the properties; 2, 4 and 5 empty.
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
			fillSection4();
			fillSection5();
			return true;
		}

		protected void fillSection1() {
			fillLabelIdDescriptionEnableHelp(true, true, true, true);
		}

		protected void fillSection2() {
		}

		protected void fillSection3() {
			fillPropertyTabFolder(container(), field("properties"), cols(), tlk().ld(cols(), 4, 0, 524288, 12), 8388608, new String[0]);
		}

		protected void fillSection4() {
		}

		protected void fillSection5() {
		}

		/** The rows of label, id, description and help; the enabled check is always there. */
		protected void fillLabelIdDescriptionEnableHelp(boolean label, boolean id, boolean description, boolean help) {
			fillNameDescriptionEnableIconGroupHelp(label || id, id, description, true, false, false, help);
		}

		/** The colour as 0xrrggbb, bound to field. */
		protected void fillColorInput(Object container, Object field, int cols, int style, String[] labels) {
			tlk().addText(container, new TextController(editor(), field), cols, style, labels);
		}
	}
}
