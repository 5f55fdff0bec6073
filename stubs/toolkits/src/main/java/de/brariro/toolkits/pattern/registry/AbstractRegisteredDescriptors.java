// Stand-in for the toolkits' descriptor registry (de.brariro.toolkits.pattern.registry), written from the project's callers.
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.general.IEnabled;
import de.brariro.toolkits.pattern.information.GroupedInformation;
import de.brariro.toolkits.pattern.information.GroupedInformations;
import de.brariro.toolkits.pattern.information.IGroupedInformations;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * The descriptors of one extension point. Once preferences are attached (shadow mode), the
 * multiton preference cells below the root count as descriptors too, by ids that are not valid
 * names, and a descriptor whose preference is disabled is not enabled.
 */
public abstract class AbstractRegisteredDescriptors<D extends IRegistryDescriptor<T>, T> extends RegisteredObjects<D> {

	private final Class<?> descriptorClass;
	private final List<String> elements;

	/**
	 * @param elements the element names taken from the point; null or empty for all
	 */
	public AbstractRegisteredDescriptors(String point, Class<?> descriptorClass, boolean load, boolean shadowMode, String[] elements) {
		super(point, false, shadowMode);
		this.descriptorClass = descriptorClass;
		this.elements = elements != null && elements.length > 0 ? Arrays.asList(elements) : null;
		if (load)
			loadObjects();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected D create(IRegistry registry) {
		if (elements != null && !elements.contains(registry.getName()))
			return null;
		Object d = Registry.construct(descriptorClass, new Class<?>[0], new Object[0]);
		if (d instanceof RegistryDescriptor) {
			if (!((RegistryDescriptor<?>) d).init(registry))
				return null;
			((RegistryDescriptor<?>) d).owner = this;
		}
		return (D) d;
	}

	/** The registered descriptor; in shadow mode an id that is no valid name is a preference's. */
	@Override
	@SuppressWarnings("unchecked")
	public D get(String id) {
		id = IElement.purgeFragment(id);
		if (id != null && preferences != null && shadowMode && !IElement.isValidName(id))
			return (D) preferences.get(id, IRegistryDescriptor.class);
		return super.get(id);
	}

	/** The registered descriptors, then in shadow mode the multiton preferences. */
	@Override
	@SuppressWarnings("unchecked")
	public List<D> getAll() {
		List<D> all = super.getAll();
		if (preferences != null && shadowMode)
			for (Object p : preferences.getAll(IRegistryDescriptor.class))
				if (!(p instanceof IRegistryDescriptor.SingletonPreference))
					all.add((D) p);
		return all;
	}

	public List<D> getAllEnabled() {
		List<D> all = getAll();
		all.removeIf(d -> !isEnabled(d));
		return all;
	}

	protected boolean isEnabled(D d) {
		Object p = d.getPreferences();
		return !(p instanceof IEnabled) || ((IEnabled) p).isEnabled();
	}

	/**
	 * The descriptors for a selector: first an entry of id null labelled none (if given), then
	 * the (enabled) descriptors that support type/context (if a type is given) and whose class
	 * is a clazz (if given).
	 */
	public IRegisteredObjects.ContentInformation select(String none, boolean enabledOnly, Object type, Object context, Class<?> clazz) {
		IRegisteredObjects.ContentInformation info = new IRegisteredObjects.ContentInformation();
		fill(info, none, enabledOnly, d -> (type == null || d.supports(type, context)) && (clazz == null || d.getClazz() != null && clazz.isAssignableFrom(d.getClazz())));
		return info;
	}

	/** Adds the none entry (if given), then the (enabled) descriptors that pass the filter. */
	protected void fill(GroupedInformations info, String none, boolean enabledOnly, Predicate<D> filter) {
		if (none != null)
			info.add(new GroupedInformation(IGroupedInformations.DEFAULT_GROUP, null, new String[] { none, null }));
		for (D d : enabledOnly ? getAllEnabled() : getAll())
			if (filter.test(d))
				info.add(d);
	}
}
