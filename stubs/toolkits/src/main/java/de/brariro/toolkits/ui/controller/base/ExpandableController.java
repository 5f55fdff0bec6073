// Stand-in for the toolkits' expandable controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * Controls an expandable composite, expanded or not; the id names the state.
 */
public class ExpandableController extends AbstractController {
	public final String id;
	public boolean expanded;

	public ExpandableController(ITlkPart part, String id, boolean expanded) {
		super(part, null);
		this.id = id;
		this.expanded = expanded;
	}
}
