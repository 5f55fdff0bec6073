package de.brariro.impulse.extension.chartJs;

import de.brariro.impulse.cells.diagram.AbstractChartCell;
import de.brariro.impulse.paint.ITheme;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the Chart.js chart cells: the options edited in ChartJsDialog, and the data they
 * gather from samples for their Chart.js configuration.
 */
public abstract class AbstractChartJsCell extends AbstractChartCell {

	/** The titles showTitle picks: none, the chart's name, the name of the charted samples. */
	public static final String[] titleOptions = { "None", "Chart name", "Data name" };

	public int showTitle = 1;
	public boolean log10, stacked, transposed, inner, explode, showLegend = true;
	public int maxSeries = 10, maxCategories = 100;

	/**
	 * The Chart.js configuration (a script object literal) of the series over the categories; a
	 * null title shows none.
	 */
	public abstract String createChart(ITheme theme, String title, int rgb, List<String> categories, HashMap<String, double[]> series);

	/**
	 * The Chart.js configuration of the samples, named name and drawn in rgb: the positions of the
	 * first maxCategories samples (none skipped) are the categories; their values are one series
	 * named name, or for struct samples one series per member (the first maxSeries members).
	 */
	public String createChart(ITheme theme, String name, int rgb, IReadableSamples samples) {
		List<String> categories = new ArrayList<>();
		List<IReadableSample> values = new ArrayList<>();
		for (int i = 0; i < samples.getCount() && values.size() < maxCategories; i++)
			if (!samples.isNoneAt(i)) {
				values.add(samples.compoundAt(i));
				categories.add(samples.positionAt(i).toString());
			}
		HashMap<String, double[]> series = new HashMap<>();
		for (int n = 0; n < values.size(); n++) {
			IReadableSample s = values.get(n);
			for (int m = 0; m < Math.max(1, s.noOfMembers()); m++) {
				String key = s.noOfMembers() > 0 ? s.nameOfIdx(m) : name;
				if (series.size() < maxSeries || series.containsKey(key)) {
					Object v = s.noOfMembers() > 0 ? s.valueOf(s.idOfIdx(m)) : s.numberValue();
					series.computeIfAbsent(key, k -> nans(values.size()))[n] = v instanceof Number ? ((Number) v).doubleValue() : Double.NaN;
				}
			}
		}
		return createChart(theme, showTitle == 1 ? getName() : showTitle == 2 ? name : null, rgb, categories, series);
	}

	private static double[] nans(int size) {
		double[] a = new double[size];
		Arrays.fill(a, Double.NaN);
		return a;
	}

	/**
	 * The rgb colour with alpha (0..255) as a quoted Chart.js colour literal, e.g. 'rgba(217,76,76,0.2)'.
	 */
	protected String color(int rgb, int alpha) {
		return "'rgba(" + (rgb >> 16 & 0xff) + "," + (rgb >> 8 & 0xff) + "," + (rgb & 0xff) + "," + Math.round(alpha / 2.55) / 100.0 + ")'";
	}
}
