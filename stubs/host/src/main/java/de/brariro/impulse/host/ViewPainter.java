// Plain stand-in of the workbench's paint-tree control: paints a view into a PNG file and writes
// its chart rows, and the chart cells it shows, as HTML pages with chart.js (from org.webjars:chartjs).
package de.brariro.impulse.host;

import de.brariro.impulse.cells.view.AbstractViewTreeCell;
import de.brariro.impulse.cells.view.IView;
import de.brariro.impulse.cells.view.View;
import de.brariro.impulse.cells.view.ViewCursor;
import de.brariro.impulse.extension.chartJs.AbstractChartJsCell;
import de.brariro.impulse.paint.controller.PaintTreeController;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeAxis;
import de.brariro.impulse.painttree.ITlkPaintTreeCursor;
import de.brariro.impulse.painttree.ITlkPaintTreeFolder;
import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.plan.PaintPlanProvision;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.pattern.provider.IContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paints views and writes chart pages.
 */
public final class ViewPainter {

	static final String CHART_JS = "META-INF/resources/webjars/chartjs/4.4.3/dist/chart.umd.js";

	private ViewPainter() {
	}

	/**
	 * Paints the rows of the view (its folders and signals with their samples in the context, each
	 * in its diagram, if any) over its axis, with its cursors, into the PNG file; each chart row is also
	 * written as an HTML page beside it (NAME-ROW.html). Returns the files written.
	 */
	public static List<File> paint(View view, IContext context, int width, File png) throws IOException {
		PaintTree tree = new PaintTree(width);
		Map<Object, ITlkPaintTreeRow> rows = new HashMap<>();
		for (AbstractViewTreeCell cell : view.getTribe(false, AbstractViewTreeCell.class)) {
			PaintTree.Row row = (PaintTree.Row) tree.create(cell instanceof IView.Folder ? ITlkPaintTreeFolder.class : ITlkPaintTreeSamples.class, rows.get(cell.getContainer()), -1);
			rows.put(cell, row);
			IReadableSamples samples = cell.getSamples(context);
			ITlkPaintTree.PaintStyle paintStyle = cell.getPaintStyle(samples);
			row.setData(cell);
			row.setText(cell.getName());
			row.setSamples(samples);
			row.setPaintStyle(paintStyle);
			row.setColorIdx(cell.getColorIdx(samples));
			int height = cell.getPreferedHeight(paintStyle);
			if (height > 0)
				row.height = height;
		}
		new PaintTreeController(null, tree.control).synchronize(0, null, view);
		if (tree.getActiveAxis() == null)
			for (ITlkPaintTreeRow row : tree.getAllTreeItems()) {
				IReadableSamples samples = ((PaintTree.Row) row).samples;
				if (samples != null && samples.getCount() > 0) {
					tree.setActiveAxis((ITlkPaintTreeAxis) tree.create(ITlkPaintTreeAxis.class, 0), samples.getDomainBase().getClazz());
					tree.showAll(false);
					break;
				}
			}
		IDomainAxis axis = tree.getActiveDomainAxis();
		for (ViewCursor cell : view.getTribe(false, ViewCursor.class)) {
			ITlkPaintTreeCursor cursor = (ITlkPaintTreeCursor) tree.create(ITlkPaintTreeCursor.class, 0);
			cursor.setText(cell.getName());
			cursor.setColorIdx(cell.colorIdx);
			if (axis != null && axis.getOffset() != null)
				cursor.setPosition(DomainValue.valueOf(axis.getOffset().base(), cell.initalTime));
		}
		List<File> files = new ArrayList<>();
		tree.writePng(png);
		files.add(png);
		String name = png.getName().replaceFirst("\\.png$", "");
		int i = 0;
		for (ITlkPaintTreeRow item : tree.getAllTreeItems()) {
			PaintTree.Row row = (PaintTree.Row) item;
			i++;
			if (row.provision instanceof PaintPlanProvision)
				for (PaintPlanProvision.Entry e : ((PaintPlanProvision) row.provision).entries)
					if (e.code == ITlkPaintTree.PAINT_CHART)
						files.add(writeChartPage((String) e.data, row.text, new File(png.getAbsoluteFile().getParentFile(), name + "-" + i + ".html")));
		}
		return files;
	}

	/**
	 * Shows the chart cell over the samples (named name, in the colour rgb): writes the page of
	 * the configuration that the cell makes of them.
	 */
	public static File showChart(AbstractChartJsCell chart, String name, int rgb, IReadableSamples samples, File html) throws IOException {
		return writeChartPage(chart.createChart(new PaintTree.Theme(), name, rgb, samples), chart.getLabel(), html);
	}

	/**
	 * Writes the chart configuration as an HTML page drawing it with chart.js, which is copied
	 * beside the page.
	 */
	public static File writeChartPage(String configuration, String title, File html) throws IOException {
		File js = new File(html.getAbsoluteFile().getParentFile(), "chart.umd.js");
		if (!js.exists())
			try (InputStream in = ViewPainter.class.getClassLoader().getResourceAsStream(CHART_JS)) {
				Files.copy(in, js.toPath());
			}
		String t = String.valueOf(title).replace("&", "&amp;").replace("<", "&lt;");
		Files.writeString(html.toPath(), "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + t + "</title><script src=\"chart.umd.js\"></script></head>\n"
				+ "<body><canvas id=\"chart\" width=\"800\" height=\"400\"></canvas>\n<script>new Chart(document.getElementById('chart'), " + configuration
				+ ");</script></body></html>\n");
		return html;
	}
}
