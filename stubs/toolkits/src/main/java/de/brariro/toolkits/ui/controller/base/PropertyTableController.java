// Stand-in for the toolkits' property table controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * A table of the properties of a model, with their values from the bound String[][] field.
 */
public abstract class PropertyTableController extends AbstractController {
	IPropertyModel model;

	public PropertyTableController(ITlkPart part, Object binding) {
		super(part, binding);
	}

	public void setModel(IPropertyModel model) {
		this.model = model;
	}

	@Override
	public String getText() {
		if (model == null)
			return "";
		model.setTotal(getValue());
		StringBuilder b = new StringBuilder();
		for (String name : model.getNames())
			b.append("\n").append(name).append(" = ").append(model.getVal(name));
		return b.toString();
	}
}
