/*
 * Base chart cell whose methods are default stubs: the no-argument property model and the group
 * list return null, and belongsTo and supports return false for any input. The boolean
 * getPropertyModel ignores its flag and delegates, so a subclass overriding the no-argument
 * version changes both.
 */
package de.brariro.impulse.cells.diagram;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.properties.IPropertyModel;

import java.util.List;

public class AbstractChartCell extends Cell implements IChartPreference {

	public boolean enabled = true;

	public String description;

	public String[][] parameters;

	@Override
	public IPropertyModel getPropertyModel() {
		return null;
	}

	/**
	 * The property model of the parameters, as the chart dialog asks for it (to edit them).
	 */
	public IPropertyModel getPropertyModel(boolean edit) {
		return getPropertyModel();
	}

	public List<IInformationGroup> getGroups() {
		return null;
	}

	public boolean belongsTo(IInformationGroup group) {
		return false;
	}

	@Override
	public boolean supports(Object feature, Object context) {
		return false;
	}
}
