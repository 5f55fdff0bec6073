// Stand-in for the toolkits' registered objects (de.brariro.toolkits.pattern.registry), written from the project's callers.
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.information.GroupedInformations;

import java.util.List;

/**
 * A collection of registry objects of one extension point.
 */
public interface IRegisteredObjects<T extends IRegistryObject> {

	T get(String id);

	List<T> getAll();

	/**
	 * The objects offered for selection, grouped.
	 */
	public static class ContentInformation extends GroupedInformations {
	}
}
