// Stand-in for the toolkits' check set controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of checks over an int: each check sets the bits of its option.
 */
public class CheckSetController extends AbstractController {
	Object[] options = new Object[0];

	public CheckSetController(ITlkPart part, Object binding) {
		super(part, binding);
	}

	/** The bit values of the checks, in order. */
	public CheckSetController initOptions(Object... options) {
		this.options = options;
		return this;
	}

	@Override
	public String getText() {
		String[] items = control != null && control.options instanceof String[] ? (String[]) control.options : new String[0];
		List<String> l = new ArrayList<>();
		int v = getValue() != null ? getValueAsInt() : 0;
		for (int i = 0; i < options.length; i++)
			if ((v & (Integer) options[i]) != 0)
				l.add(i < items.length ? items[i] : String.valueOf(options[i]));
		return String.join(", ", l);
	}
}
