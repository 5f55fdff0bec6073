// Stand-in for the toolkits' registry-to-cell synchronizer (de.brariro.toolkits.pattern.registry), written from the project's callers.
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one preference cell per registry object below a container: the cell is named by the
 * object's id and bound to the object. Objects that are preference cells stand for themselves.
 */
public class RegistryObjectCellSynchronizer {

	private final IRegisteredObjects<?> objects;
	private final String containerType;
	private final List<String> cellTypes;
	private boolean add, remove, update;

	/**
	 * @param containerType the cell type of containers to synchronize, null for any
	 * @param cellTypes the types of the cells standing for objects; new cells get the first
	 */
	public RegistryObjectCellSynchronizer(IRegisteredObjects<?> objects, String containerType, String[] cellTypes) {
		this.objects = objects;
		this.containerType = containerType;
		this.cellTypes = Arrays.asList(cellTypes);
	}

	/**
	 * @param add create cells for objects that have none
	 * @param remove remove cells whose object is gone
	 * @param update bind existing cells to their objects again
	 */
	public RegistryObjectCellSynchronizer init(boolean add, boolean remove, boolean update) {
		this.add = add;
		this.remove = remove;
		this.update = update;
		return this;
	}

	public void initializeFromRegistryObjects(ICell container) {
		if (container == null || containerType != null && !containerType.equals(container.getType()))
			return;
		Map<String, ICell> present = new LinkedHashMap<>();
		for (ICell c : container.getChildren())
			if (cellTypes.contains(c.getType()))
				present.put(c.getName(), c);
		for (IRegistryObject o : objects.getAll()) {
			if (o instanceof IRegistryObject.Preference)
				continue;
			ICell cell = present.remove(o.getId());
			boolean created = cell == null && add;
			if (created) {
				cell = Elements.cells.newInstance(cellTypes.get(0));
				cell.setName(o.getId());
				container.addChild(cell);
			}
			if (cell instanceof AbstractSingletonPreference && (created || update))
				((AbstractSingletonPreference) cell).bind(o, created);
		}
		if (remove)
			for (ICell cell : present.values())
				container.extractChild(cell);
	}
}
