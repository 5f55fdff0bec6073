package de.brariro.impulse.painttree.diagrams.base;

import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.ITlkPaintTreeTheme;
import de.brariro.impulse.painttree.diagrams.IDiagram;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.impulse.painttree.plan.AbstractChartPaintPlanner;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the chart diagrams: the visible samples of the row become the domain labels (their
 * positions) and the entries (one per struct member, else one named by the row) that createChart
 * turns into a Chart.js configuration, planned as one chart entry.
 */
public abstract class AbstractBaseChartDiagram extends AbstractChartPaintPlanner implements IDiagram {

	protected int scaleType;
	protected boolean transposed, stacked, legend, filled, cutout;

	protected AbstractBaseChartDiagram(IDiagramDescriptor descriptor, ITlkPaintTreeSamples samples) {
		super(descriptor, samples);
		scheme = SCHEME_CHART_DEFAULT;
	}

	/**
	 * Properties, configuration and value axis.
	 */
	public static boolean supports(Object caps, Object hints) {
		int caps2 = caps instanceof Integer ? ((Integer) caps).intValue() : -1;
		return caps2 == (caps2 & 0xa2);
	}

	/**
	 * The chart properties, each offered if its flag is set; without the legend property the
	 * legend is shown.
	 */
	public static PropertyModel getPropertyModel(IDiagramDescriptor descriptor, Object target, boolean withScaleType, boolean withStacked, boolean withTransposed,
			boolean withLegend, boolean withCutout, boolean withFilled) {
		return new PropertyModel()
				.addIf(withScaleType, PROP_ID_SCALE_TYPE, 0, VALUE_AXIS_OPTION_LABELS, null, null, new String[] { "Scale type" })
				.addIf(withStacked, "stacked", false, null, new String[] { "Stacked" })
				.addIf(withTransposed, "transposed", false, null, new String[] { "Transposed" })
				.addIf(withLegend, "legend", true, null, new String[] { "Show legend" })
				.addIf(withCutout, "cutout", false, null, new String[] { "Doughnut" })
				.addIf(withFilled, "filled", false, null, new String[] { "Filled" });
	}

	public static boolean extractStyles(PropertyPaintStyle style) {
		style.diagramType = 8;
		return true;
	}

	/**
	 * The Chart.js configuration (a script object literal) of the entries over the domain labels.
	 */
	public abstract String createChart(ITlkPaintTreeTheme theme, String title, int colorIdx, List<String> domain, HashMap<String, double[]> entries);

	@Override
	protected void createPlan(IProgress progress, boolean done) {
		PropertyModel model = getPropertyModel(descriptor, null, true, true, true, true, true, true);
		if (paintStyle instanceof PropertyPaintStyle)
			model.setDefaults(((PropertyPaintStyle) paintStyle).defaultProperties).setTotal(((PropertyPaintStyle) paintStyle).properties);
		scaleType = model.getTyped(PROP_ID_SCALE_TYPE, Integer.class);
		stacked = model.getTyped("stacked", Boolean.class);
		transposed = model.getTyped("transposed", Boolean.class);
		legend = model.getTyped("legend", Boolean.class);
		cutout = model.getTyped("cutout", Boolean.class);
		filled = model.getTyped("filled", Boolean.class);

		IDomainAxis.DomainBaseConverter converter = axis.getConverter(samples.getDomainBase());
		generator.setEndX((int) converter.pixels(samples.getEndAsMultiple()));
		int first = Math.max(0, samples.indexAt((long) converter.units(area.x)));
		int last = samples.getCount() > 0 ? samples.indexAt((long) converter.units(area.x + area.width)) : -1;
		List<IReadableSample> visible = new ArrayList<>();
		for (int i = first; i <= last && !progress.isCanceled(); i++)
			if (!samples.isNoneAt(i))
				visible.add(samples.compoundAt(i));
		List<String> domain = new ArrayList<>();
		HashMap<String, double[]> entries = new HashMap<>();
		for (int n = 0; n < visible.size(); n++) {
			IReadableSample s = visible.get(n);
			domain.add(s.getPosition().toString());
			if (s.noOfMembers() > 0)
				for (int m = 0; m < s.noOfMembers(); m++)
					entry(entries, s.nameOfIdx(m), visible.size())[n] = number(s.valueOf(s.idOfIdx(m)));
			else
				entry(entries, item.getLabel(), visible.size())[n] = number(s.numberValue());
		}
		generator.add(0x8000, area.x, first, createChart(theme, null, item.getColorIdx(), domain, entries));
	}

	private static double[] entry(HashMap<String, double[]> entries, String name, int size) {
		return entries.computeIfAbsent(name, k -> {
			double[] values = new double[size];
			Arrays.fill(values, Double.NaN);
			return values;
		});
	}

	private static double number(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
	}

	/**
	 * The rgb color with alpha (0..255) as a Chart.js color string.
	 */
	protected String color(int rgb, int alpha) {
		return "'rgba(" + (rgb >> 16 & 0xff) + "," + (rgb >> 8 & 0xff) + "," + (rgb & 0xff) + "," + Math.round(alpha / 2.55) / 100.0 + ")'";
	}

	/**
	 * The text with backslashes and single quotes escaped, to go between single quotes.
	 */
	protected static String esc(String s) {
		return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'");
	}
}
