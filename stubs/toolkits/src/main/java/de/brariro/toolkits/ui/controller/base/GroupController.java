// Stand-in for the toolkits' GroupController (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * Controls a group; its value is the caption.
 */
public abstract class GroupController extends AbstractController {

	public GroupController(ITlkPart part, Object binding) {
		super(part, binding);
	}
}
