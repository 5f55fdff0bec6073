// Stand-in for the toolkits' button controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * A push button; pressing it runs {@link #execute(String, Object)}.
 */
public class ButtonController extends AbstractController {

	public ButtonController(ITlkPart part, Object binding) {
		super(part, binding);
	}

	@Override
	public String getText() {
		return source != null ? super.getText() : "";
	}
}
