/*
 * Instancer that ties bar chart cells to the bar chart's type key.
 */
package de.brariro.impulse.extension.chartJs.bar;

import de.brariro.impulse.extension.chartJs.AbstractChartJsInstancer;

public class BarChartInstancer extends AbstractChartJsInstancer {

	@Override
	public String getCellType() {
		return BarChart.TYPE;
	}

}
