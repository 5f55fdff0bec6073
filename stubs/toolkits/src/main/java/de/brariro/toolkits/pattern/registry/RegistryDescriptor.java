// Stand-in for the toolkits' registry descriptor base (de.brariro.toolkits.pattern.registry), written from the project's callers.
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.properties.IPropertyModel;

import java.util.List;

/**
 * Descriptor of a class contributed in a plugin.xml; its values come from the class's
 * annotation holder, else from the element's attributes.
 */
public abstract class RegistryDescriptor<T> implements IRegistryDescriptor<T> {

	protected Class<? extends T> clazz;
	protected IRegistry registry;
	RegisteredObjects<?> owner;
	private String id, label, description, iconId, helpURL;

	/** Reads the contribution; false when it names no loadable class or no id. */
	@SuppressWarnings("unchecked")
	public boolean init(IRegistry registry) {
		this.registry = registry;
		this.clazz = (Class<? extends T>) registry.getClazz();
		if (clazz == null)
			return false;
		id = getAnnotation("id");
		label = getAnnotation("label");
		description = getAnnotation("description");
		iconId = getAnnotation("iconId");
		helpURL = getAnnotation("helpURL");
		return id != null;
	}

	/** A value of the annotation holder (e.g. cellType, formatType), else the attribute. */
	@SuppressWarnings("unchecked")
	public <R> R getAnnotation(String name) {
		Object v = Registry.annotation(clazz, name);
		return (R) (v != null ? v : registry != null ? registry.getAttribute(name) : null);
	}

	public Class<? extends T> getClazz() {
		return clazz;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public String getIconId() {
		return iconId;
	}

	public String getHelpURL() {
		return helpURL;
	}

	public List<IInformationGroup> getGroups() {
		return null;
	}

	public IRegistryObject.Preference getPreferences() {
		return owner != null && owner.preferences != null ? owner.preferences.get(id, IRegistryObject.Preference.class) : null;
	}

	public IPropertyModel getPropertyModel(ICell cell, Object context) {
		return getPropertyModel(cell, context, null);
	}
}
