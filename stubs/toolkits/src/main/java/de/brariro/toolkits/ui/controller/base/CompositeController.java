// Stand-in for the toolkits' CompositeController (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * Controls a composite: its enablement and visibility.
 */
public abstract class CompositeController extends AbstractController {

	public CompositeController(ITlkPart part, Object binding) {
		super(part, binding);
	}
}
