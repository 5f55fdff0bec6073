// Stand-in for the toolkits' registered objects (de.brariro.toolkits.pattern.registry), written from the project's callers.
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects of one extension point, each created once from its class (no-arg constructor).
 */
public abstract class RegisteredObjects<T extends IRegistryObject> implements IRegisteredObjects<T> {

	private static final List<RegisteredObjects<?>> all = new ArrayList<>();

	protected final String point;
	protected Preferences preferences;
	protected boolean shadowMode;
	private Map<String, T> objects;

	/**
	 * @param load load the objects now, else on first use or by {@link #loadObjects()}
	 */
	public RegisteredObjects(String point, boolean load, boolean shadowMode) {
		this.point = point;
		this.shadowMode = shadowMode;
		synchronized (all) {
			all.add(this);
		}
		if (load)
			loadObjects();
	}

	public synchronized void loadObjects() {
		Map<String, T> map = new LinkedHashMap<>();
		for (IRegistry r : Registry.getContributions(point)) {
			T o = create(r);
			if (o != null && o.getId() != null)
				map.put(o.getId(), o);
		}
		objects = map;
	}

	@SuppressWarnings("unchecked")
	protected T create(IRegistry registry) {
		Object o = Registry.construct(registry.getClazz(), new Class<?>[0], new Object[0]);
		if (o instanceof AbstractRegistryObject)
			((AbstractRegistryObject) o).init(registry, this);
		return o instanceof IRegistryObject ? (T) o : null;
	}

	private synchronized Map<String, T> objects() {
		if (objects == null)
			loadObjects();
		return objects;
	}

	public T get(String id) {
		return id != null ? objects().get(id) : null;
	}

	public List<T> getAll() {
		return new ArrayList<>(objects().values());
	}

	public Object[] getAllIds() {
		return objects().keySet().toArray();
	}

	/**
	 * Attaches the preference root: one preference cell of the given type is kept per object.
	 */
	public void setPreferences(ICell root, String preferenceType) {
		if (preferenceType != null)
			new RegistryObjectCellSynchronizer(this, null, new String[] { preferenceType }).init(true, false, true).initializeFromRegistryObjects(root);
		preferences = new Preferences(root);
		shadowMode = true;
	}

	/**
	 * Tells every registered object whose preference root holds the modified element.
	 */
	public static void preferencesModified(IElementEvent event) {
		List<RegisteredObjects<?>> list;
		synchronized (all) {
			list = new ArrayList<>(all);
		}
		for (RegisteredObjects<?> r : list)
			if (r.preferences != null && r.objects != null && (event == null || event.hasModificationOf(r.preferences.root)))
				for (IRegistryObject o : r.objects.values())
					if (o instanceof AbstractRegistryObject)
						((AbstractRegistryObject) o).preferenceModified(event);
	}

	/**
	 * The preference cells below a root, found by the id of the registry object they stand for.
	 */
	public static class Preferences {
		final ICell root;

		Preferences(ICell root) {
			this.root = root;
		}

		/** The first cell below the root of that class whose registry id is id, or null. */
		public <P> P get(String id, Class<P> type) {
			for (P p : getAll(type))
				if (p instanceof IRegistryObject && id != null && id.equals(((IRegistryObject) p).getId()))
					return p;
			return null;
		}

		/** All cells below the root of that class. */
		public <P> List<P> getAll(Class<P> type) {
			List<P> list = new ArrayList<>();
			for (ICell c : root.getTribe(false))
				if (type.isInstance(c))
					list.add(type.cast(c));
			return list;
		}
	}
}
