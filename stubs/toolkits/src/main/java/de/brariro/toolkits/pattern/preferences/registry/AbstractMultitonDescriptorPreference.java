// Stand-in for the toolkits' multiton descriptor preference (de.brariro.toolkits.pattern.preferences.registry), written from the project's callers.
package de.brariro.toolkits.pattern.preferences.registry;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;

import java.util.List;

/**
 * A multiton preference that is itself a descriptor: its class (getClazz) is given by the
 * subclass, e.g. compiled from its source or a scripted class.
 */
public abstract class AbstractMultitonDescriptorPreference<T> extends AbstractNonSingletonPreference implements IRegistryDescriptor.MultitonPreference<T> {

	public List<IInformationGroup> getGroups() {
		return null;
	}

	/** For "properties", the model the class gives for this descriptor and cell. */
	@Override
	public IPropertyModel getPropertyModel(ICell cell, Object context) {
		return ICell.IS_PROPERTYMODEL_CONTEXT(context, "properties") ? getPropertyModel(cell, context, null) : super.getPropertyModel(cell, context);
	}
}
