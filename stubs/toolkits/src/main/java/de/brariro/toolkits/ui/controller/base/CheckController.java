// Stand-in for the toolkits' check controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * A check box for a boolean value.
 */
public class CheckController extends AbstractController {

	public CheckController(ITlkPart part, Object binding) {
		super(part, binding);
	}

	@Override
	public String getText() {
		return String.valueOf(getValue() != null && getValueAsBoolean());
	}
}
