// Stand-in for the toolkits' ValueController (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * An invisible controller, reacting to updates of its value.
 */
public abstract class ValueController extends AbstractController {

	public ValueController(ITlkPart part, Object binding) {
		super(part, binding);
	}
}
