package de.brariro.impulse.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.cells.preferences.ImpulseCharts;
import de.brariro.impulse.extension.chartJs.AbstractChartJsCell;
import de.brariro.impulse.extension.chartJs.ChartJsDialog;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.Preferences;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.part.dialog.Dialogs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A bar, line, pie and radar chart cell, each created by its instancer below the charts
 * preferences, edited in the chart dialog and shown by the host as a page drawn by chart.js.
 */
class ChartsTest {

	@TempDir
	Path dir;

	@Test
	void createEditAndShowEachChart() throws Exception {
		System.setProperty("impulse.workspace", dir.toString());
		ICell charts = Preferences.getRoot(ImpulseCharts.TYPE);
		// instancer, the option only this kind offers, what it writes into the configuration
		String[][] kinds = { { "bar", "Stacked", "x: {stacked: true,}" }, { "line", "Log10", "type: 'logarithmic'" }, { "pie", "Inner", "{type:'doughnut'" },
				{ "radar", null, "{type: 'radar'" } };
		for (String[] kind : kinds) {
			AbstractChartJsCell chart = charts.addChild((AbstractChartJsCell) Elements.instancers.get("de.brariro.instancer.chart." + kind[0]).createOne(null, charts));
			ControlProviderDialog dialog = Dialogs.open(Dialogs.getForElements(List.of(chart)), null, List.of(chart), false);
			assertTrue(dialog instanceof ChartJsDialog);
			assertEquals(kind[0].equals("pie"), ((AbstractController) dialog.find("Explode")).isEnabled(), kind[0]);
			dialog.find("Name").setValue("Load " + kind[0]);
			dialog.find("Title:").setValue("Chart name");
			dialog.find("Max categories:").setValue("2");
			if (kind[1] != null)
				dialog.find(kind[1]).setValue(true);
			dialog.ok();
			assertEquals(2, chart.maxCategories);

			File html = ViewPainter.showChart(chart, "rate", 0x336699, DiagramsPaintTest.samples(3, 0, 1.5, 10, 2.5, 20, 4.0), dir.resolve(kind[0] + ".html").toFile());
			String page = Files.readString(html.toPath());
			assertTrue(page.contains("<script src=\"chart.umd.js\"></script>"), page);
			assertTrue(new File(html.getParentFile(), "chart.umd.js").length() > 100000);
			assertTrue(page.contains("labels: ['0ns','10ns']"), page);
			assertTrue(page.contains("{label: 'rate',data: [1.5,2.5]"), page);
			assertTrue(page.contains("text: 'Load " + kind[0] + "'"), page);
			assertTrue(page.contains(kind[2]), page);
		}
		assertEquals(4, charts.getChildren(AbstractChartJsCell.class).size());
	}
}
