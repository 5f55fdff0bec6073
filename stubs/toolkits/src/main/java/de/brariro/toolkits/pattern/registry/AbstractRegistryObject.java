// Stand-in for the toolkits' registry object base (de.brariro.toolkits.pattern.registry), written from the project's callers.
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;


/**
 * A registered object created once by its {@link RegisteredObjects}; id, label, ... come from its
 * annotation holder, else from the plugin.xml attributes.
 */
public abstract class AbstractRegistryObject implements IRegistryObject {

	private String id, label, description, iconId;
	private RegisteredObjects<?> owner;

	void init(IRegistry registry, RegisteredObjects<?> owner) {
		this.owner = owner;
		id = value(registry, "id");
		label = value(registry, "label");
		description = value(registry, "description");
		iconId = value(registry, "iconId");
	}

	private String value(IRegistry registry, String name) {
		Object v = Registry.annotation(getClass(), name);
		return v != null ? v.toString() : registry.getAttribute(name);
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

	public abstract boolean supports(Object value, Object context);

	/** The model of the preference properties; none by default. */
	public IPropertyModel getPropertyModel(ICell cell, Object context) {
		return new PropertyModel();
	}

	/** Called when the preference cell of this object has changed. */
	public void preferenceModified(IElementEvent event) {
	}

	/** The preference cell of this object, or null while no preferences are attached. */
	public IRegistryObject.Preference getPreferences() {
		return owner != null && owner.preferences != null ? owner.preferences.get(id, IRegistryObject.Preference.class) : null;
	}

	/** The properties set in the preference cell, or null. */
	public Object getProperties() {
		IRegistryObject.Preference p = getPreferences();
		return p != null ? p.getProperties() : null;
	}
}
