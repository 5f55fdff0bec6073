// Stand-in for the toolkits' preference cell (de.brariro.toolkits.pattern.preferences), written from the project's callers.
package de.brariro.toolkits.pattern.preferences;

import de.brariro.toolkits.pattern.element.cells.EnableDescriptionCell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;

/**
 * A cell of the preference tree, kept in the workspace by {@link Preferences}.
 */
public abstract class AbstractPreferenceCell extends EnableDescriptionCell {

	public String[][] properties;

	/**
	 * The model of a String[][] field (e.g. "properties") holding the field's values, or null
	 * when the cell gives no model for it.
	 */
	public IPropertyModel getValueAsPropertyModel(String name) {
		IPropertyModel model = getPropertyModel(this, name);
		return model != null ? model.setTotal(getValue(name, String[][].class)) : null;
	}

	public String[][] getProperties() {
		return properties;
	}
}
