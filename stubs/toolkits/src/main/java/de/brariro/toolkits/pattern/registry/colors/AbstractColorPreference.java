// Stand-in for the toolkits' colour preference (de.brariro.toolkits.pattern.registry.colors), written from the project's callers.
package de.brariro.toolkits.pattern.registry.colors;

import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.Registry;

/**
 * The preference cell of a registered colour; a new one starts with the colour's value.
 */
public abstract class AbstractColorPreference extends AbstractSingletonPreference {

	public int colorRgb;

	@Override
	public void bind(IRegistryObject object, boolean created) {
		super.bind(object, created);
		if (created && object instanceof Registry.Color)
			colorRgb = ((Registry.Color) object).rgb;
	}

	/** A cell that holds colour preferences: a colour set, or the root choosing the active set. */
	public interface ColorPreferenceHolder {

		/** The holder whose colour preferences are in use; a set is its own. */
		default ColorPreferenceHolder assertActiveColorSet() {
			return this;
		}
	}
}
