// Stand-in for the toolkits' preference cell (de.brariro.toolkits.pattern.preferences), written from the project's callers.
package de.brariro.toolkits.pattern.preferences;

import de.brariro.toolkits.pattern.element.cells.EnableDescriptionCell;

/**
 * A cell of the preference tree, kept in the workspace by {@link Preferences}.
 */
public abstract class AbstractPreferenceCell extends EnableDescriptionCell {

	public String[][] properties;

	public String[][] getProperties() {
		return properties;
	}
}
