// Stand-in for the toolkits' text box controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * A multi-line text input.
 */
public class TextBoxController extends TextController {

	public TextBoxController(ITlkPart part, Object binding) {
		super(part, binding);
	}
}
