// Stand-in for the toolkits' cell with enable flag and description (de.brariro.toolkits.pattern.element.cells), written from the project's callers.
package de.brariro.toolkits.pattern.element.cells;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.general.IEnabled;

/**
 * A cell that can be disabled and carries its own description.
 */
public abstract class EnableDescriptionCell extends Cell implements IEnabled {

	public boolean enabled = true;
	public String description;

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String getDescription() {
		return description != null ? description : super.getDescription();
	}
}
