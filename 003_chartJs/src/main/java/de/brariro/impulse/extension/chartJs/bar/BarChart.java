/*
 * Turns a list of category labels and a map from series name to values into a Chart.js bar chart
 * configuration, written as a JavaScript object literal in a string. Labels, series names and the
 * title pass through escape before they are quoted. The inherited flags log10, stacked, transposed
 * and showLegend decide which option keys are appended.
 */
package de.brariro.impulse.extension.chartJs.bar;

import de.brariro.impulse.extension.chartJs.AbstractChartJsCell;
import de.brariro.impulse.paint.ITheme;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.registry.Registration;

import java.util.HashMap;
import java.util.List;

@CellAnnotation(type = BarChart.TYPE, dynamicChildOf = "preferences.impulse.charts")
public class BarChart extends AbstractChartJsCell {

	public static final String TYPE = "chart.birt.bar";

	@Override
	public String createChart(ITheme theme, String title, int color, List<String> categories, HashMap<String, double[]> unitList) {
		StringBuilder sb = new StringBuilder();

		sb.append("{type: 'bar',");

		sb.append("data: {");

		sb.append("labels: [");
		boolean first = true;
		for (String k : categories) {
			if (!first)
				sb.append(",");
			sb.append("'" + escape(k) + "'");
			first = false;
		}
		sb.append("],");

		// Series order follows the HashMap's key iteration order, not the order in which the
		// series were put into the map.
		String[] units = unitList.keySet().toArray(new String[unitList.keySet().size()]);
		sb.append("datasets: [");
		for (int i = 0; i < units.length; i++) {
			String name = units[i];
			double[] set = unitList.get(name);
			if (i > 0)
				sb.append(",");
			sb.append("{label: '" + escape(name) + "',");
			sb.append("data: [");
			for (int d = 0; d < set.length; d++) {
				if (d > 0)
					sb.append(",");
				sb.append(set[d]);
			}

			sb.append("],");

			sb.append("backgroundColor:");
			// A single series gets one fill colour per bar, cycling through ten sample colours, so
			// the eleventh bar reuses sample 0; with several series, each series gets one colour
			// chosen by its index.
			if (units.length == 1) {
				sb.append("[");
				for (int d = 0; d < set.length; d++) {
					if (d > 0)
						sb.append(",");
					sb.append(color(Registration.colors.getRgbInt("de.brariro.impulse.color.sample." + d % 10), 51));
				}
				sb.append("],");
			} else {
				sb.append(color(Registration.colors.getRgbInt("de.brariro.impulse.color.sample." + i % 10), 51) + ",");
			}

			sb.append("borderColor:");
			sb.append(color(color, 128) + ",");

			sb.append("borderWidth: 1}");
		}

		sb.append("],");// end dataset
		sb.append("},");// end data

		sb.append("options:{");

		sb.append("scales: {y: {beginAtZero: false,");
		// The logarithmic scale goes on y only when the chart is not transposed, since with
		// indexAxis 'y' the y axis holds the categories.
		sb.append((log10 & !transposed) ? "type: 'logarithmic'," : "");
		sb.append(stacked ? "stacked: true," : "");

		sb.append("},");
		sb.append(stacked ? "x: {stacked: true,}," : "");
		sb.append("},");// end scales

		sb.append(transposed ? "indexAxis: 'y'," : "");

		// No animation, a fixed size and no event handling make the rendered chart static.
		sb.append("animation: {duration: 0},");
		sb.append("responsive: false,");
		sb.append("events: [],");

		sb.append("plugins: {");
		if (title != null)
			sb.append("title: {display: true,text: '" + escape(title) + "'},");
		sb.append("legend: { display:" + (showLegend ? "true" : "false") + "},");
		sb.append("}}}");// end plugins, end options, end chart

		return sb.toString();
	}

	// escapes text for use inside a single-quoted script string
	private static String escape(String s) {
		if (s == null)
			return null;
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

}
