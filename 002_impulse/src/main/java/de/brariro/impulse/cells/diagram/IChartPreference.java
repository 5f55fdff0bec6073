package de.brariro.impulse.cells.diagram;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.properties.IPropertyModel;

public interface IChartPreference extends IGroupedInformation, ICell {

	/**
	 * Whether this preference supports the given feature in the given context.
	 */
	public boolean supports(Object feature, Object context);

	/**
	 * May return null, as the base chart cell does.
	 */
	public IPropertyModel getPropertyModel();

}
