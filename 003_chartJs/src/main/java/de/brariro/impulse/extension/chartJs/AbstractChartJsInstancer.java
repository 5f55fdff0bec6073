/*
 * Common instancer base for the chart cells; its per-cell initialisation hook overrides the
 * default one and performs no work for any cell.
 */
package de.brariro.impulse.extension.chartJs;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.ui.instancer.AbstractDefaultInstancer;

public class AbstractChartJsInstancer extends AbstractDefaultInstancer {

	@Override
	protected void initOne(String id, ICell cell, IElement preferences) {

		if (cell instanceof AbstractChartJsCell) {
		}

	}

}
