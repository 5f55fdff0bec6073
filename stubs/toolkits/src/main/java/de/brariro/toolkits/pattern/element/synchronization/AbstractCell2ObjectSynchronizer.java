// Stand-in for the toolkits' cell synchronizer (de.brariro.toolkits.pattern.element.synchronization), written from the project's callers.
package de.brariro.toolkits.pattern.element.synchronization;

import de.brariro.toolkits.pattern.element.ICell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps objects of a target (items of a view) in step with cells: each cell of the given classes
 * gets a matching object, which is added if missing and updated by sync; with removeOthers,
 * objects without a cell are removed.
 */
public abstract class AbstractCell2ObjectSynchronizer<T> {

	@SuppressWarnings("rawtypes")
	protected static final Iterable EMPTY = Collections.EMPTY_LIST;

	private final boolean deep;
	private final boolean removeOthers;
	private final Class<?>[] classes;
	private final Map<ICell, T> synchronizedObjects = new IdentityHashMap<>();

	/** Cells are the children (all descendants if deep) of the given classes. */
	public AbstractCell2ObjectSynchronizer(boolean deep, boolean removeOthers, Class<?>[] classes) {
		this.deep = deep;
		this.removeOthers = removeOthers;
		this.classes = classes;
	}

	/** The target's objects to compare with the cells. */
	protected abstract Iterable<T> getTargetChildren(Object cell, Object target);

	protected abstract boolean matches(ICell cell, T object, int index);

	/** A new object for the cell in the target, or null. */
	protected abstract T add(ICell cell, Object target, int index);

	protected abstract boolean remove(T object);

	/** Updates the object from the cell; true if it changed. */
	public boolean sync(ICell cell, T object, int index) {
		return false;
	}

	/** Prepares the target after a synchronization; true if it did something. */
	public boolean initialize() {
		return false;
	}

	/** Forgets which cells were synchronized, so all are synchronized again. */
	public void clearSynchronized() {
		synchronizedObjects.clear();
	}

	private boolean accepted(ICell c) {
		if (classes == null || classes.length == 0)
			return true;
		for (Class<?> cl : classes)
			if (cl.isInstance(c))
				return true;
		return false;
	}

	/** Brings the target's objects in step with the cells of the cell; true if anything changed. */
	public boolean synchronize(ICell cell, Object target) {
		if (cell == null)
			return false;
		List<T> objects = new ArrayList<>();
		for (T o : getTargetChildren(cell, target))
			objects.add(o);
		List<T> kept = new ArrayList<>();
		boolean changed = false;
		int index = 0;
		for (ICell c : deep ? cell.getTribe(false) : cell.getChildren()) {
			if (!accepted(c))
				continue;
			T object = null;
			for (T o : objects)
				if (matches(c, o, index)) {
					object = o;
					break;
				}
			if (object == null) {
				object = add(c, target, index);
				changed |= object != null;
			}
			if (object != null) {
				if (synchronizedObjects.get(c) != object)
					changed |= sync(c, object, index);
				kept.add(object);
				synchronizedObjects.put(c, object);
			}
			index++;
		}
		if (removeOthers)
			for (T o : objects)
				if (!kept.contains(o))
					changed |= remove(o);
		return changed;
	}
}
