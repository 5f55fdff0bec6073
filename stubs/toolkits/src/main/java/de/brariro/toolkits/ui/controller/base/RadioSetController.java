// Stand-in for the toolkits' radio set controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.util.Arrays;

/**
 * A set of radio buttons over an int: the index of the chosen item. An item label may be set
 * as value.
 */
public class RadioSetController extends AbstractController {

	public RadioSetController(ITlkPart part, Object binding) {
		super(part, binding);
	}

	String[] items() {
		return control != null && control.options instanceof String[] ? (String[]) control.options : new String[0];
	}

	@Override
	public void setValue(Object value) {
		int i = Arrays.asList(items()).indexOf(value);
		super.setValue(i >= 0 ? (Object) i : value);
	}

	@Override
	public String getText() {
		int i = getValue() != null ? getValueAsInt() : -1;
		return i >= 0 && i < items().length ? items()[i] : super.getText();
	}
}
