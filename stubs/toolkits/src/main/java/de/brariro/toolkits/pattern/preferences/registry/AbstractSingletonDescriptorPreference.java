// Stand-in for the toolkits' singleton descriptor preference (de.brariro.toolkits.pattern.preferences.registry), written from the project's callers.
package de.brariro.toolkits.pattern.preferences.registry;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;

import java.util.List;

/**
 * The preference cell of a registered descriptor; it stands in for the descriptor, so what it
 * creates gets the preference's properties and configurations.
 */
public abstract class AbstractSingletonDescriptorPreference<T> extends AbstractSingletonPreference implements IRegistryDescriptor.SingletonPreference<T> {

	@SuppressWarnings("unchecked")
	public Class<? extends T> getClazz() {
		return registryObject instanceof IRegistryDescriptor ? ((IRegistryDescriptor<T>) registryObject).getClazz() : null;
	}

	public List<IInformationGroup> getGroups() {
		return registryObject instanceof IRegistryDescriptor ? ((IRegistryDescriptor<?>) registryObject).getGroups() : null;
	}

	/** Configurations may be removed. */
	public boolean canBeRemoved(ICell cell) {
		return true;
	}
}
