package de.brariro.impulse.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.cells.diagram.ScriptedDiagramPreference;
import de.brariro.impulse.cells.preferences.ImpulseDiagrams;
import de.brariro.impulse.painttree.ITlkPaintTreeAxis;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.impulse.painttree.diagrams.base.AreaDiagram;
import de.brariro.impulse.painttree.diagrams.base.BarChartDiagram;
import de.brariro.impulse.painttree.diagrams.base.EventDiagram;
import de.brariro.impulse.painttree.diagrams.base.GanttDiagram;
import de.brariro.impulse.painttree.diagrams.base.ImageDiagram;
import de.brariro.impulse.painttree.diagrams.base.LineChartDiagram;
import de.brariro.impulse.painttree.diagrams.base.LineDiagram;
import de.brariro.impulse.painttree.diagrams.base.LogicDiagram;
import de.brariro.impulse.painttree.diagrams.base.PieChartDiagram;
import de.brariro.impulse.painttree.diagrams.base.RadarChartDiagram;
import de.brariro.impulse.painttree.diagrams.base.TableDiagram;
import de.brariro.impulse.painttree.diagrams.base.VectorDiagram;
import de.brariro.impulse.painttree.plan.PaintPlanProvision;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;
import de.brariro.impulse.samples.raw.StructMember;
import de.brariro.impulse.samples.writer.StructSamplesWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Each diagram paints a row of samples written here (positions in ns, 0..200 over 400
 * pixels); its pixels have the signal's colour where the samples lie.
 */
class DiagramsPaintTest {

	static final int COLOR = 2, TOP = PaintTree.AXIS_HEIGHT + 2, BOTTOM = PaintTree.AXIS_HEIGHT + PaintTree.ROW_HEIGHT - 3;
	final PaintTree tree = new PaintTree(PaintTree.NAMES_WIDTH + 400);

	@SuppressWarnings("unchecked")
	static ISamplesReader samples(int type, Object... positionsAndValues) {
		ISamplesWriter<Object> writer = PackedSamples.createWriter("s", "s", null, null, type, type == 5 ? 1 : -1, ISample.FORMAT_DEFAULT, TimeBase.ns, false);
		writer.open(0);
		for (int i = 0; i < positionsAndValues.length; i += 2)
			writer.writeSample(((Number) positionsAndValues[i]).longValue(), false, positionsAndValues[i + 1]);
		writer.close(200);
		return PackedSamples.createReader(writer);
	}

	/**
	 * The painted tree with one row of the samples in the diagram.
	 */
	BufferedImage paint(String diagram, ISamplesReader samples) {
		return paint(diagram, "s", samples);
	}

	/**
	 * The painted tree with one row of the name, holding the samples in the diagram.
	 */
	BufferedImage paint(String diagram, String name, ISamplesReader samples) {
		PaintTree.Row row = (PaintTree.Row) tree.create(ITlkPaintTreeSamples.class, null, -1);
		row.setText(name);
		row.setSamples(samples);
		row.setColorIdx(COLOR);
		row.setPaintStyle(new PropertyPaintStyle(diagram, null));
		tree.setActiveAxis((ITlkPaintTreeAxis) tree.create(ITlkPaintTreeAxis.class, 0), TimeBase.DOMAIN_CLASS);
		tree.showAll(false);
		return tree.toImage();
	}

	/** The image x of a position in ns. */
	int x(long ns) {
		return PaintTree.NAMES_WIDTH + (int) Math.round(tree.getActiveDomainAxis().pixels(DomainValue.valueOf(TimeBase.ns, ns)));
	}

	/** True if a pixel within x0..x1, y0..y1 has the colour. */
	static boolean has(BufferedImage image, int x0, int x1, int y0, int y1, int rgb) {
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				if ((image.getRGB(x, y) & 0xffffff) == rgb)
					return true;
		return false;
	}

	static int signal(int idx) {
		return ImpulseRegistry.signalRgbInt(idx);
	}

	@Test
	void logicHighAndLow() {
		BufferedImage image = paint(LogicDiagram.Annotation.id, samples(5, 0, Logic.parse("0b0"), 50, Logic.parse("0b1"), 100, Logic.parse("0b0")));
		assertTrue(has(image, x(60), x(90), TOP, TOP, signal(COLOR)));
		assertTrue(has(image, x(10), x(40), BOTTOM, BOTTOM, signal(COLOR)));
		assertFalse(has(image, x(10), x(40), TOP, TOP, signal(COLOR)));
	}

	@Test
	void vectorBoxes() {
		BufferedImage image = paint(VectorDiagram.Annotation.id, samples(2, 20, 5L, 120, 7L));
		assertTrue(has(image, x(40), x(100), TOP, TOP, signal(COLOR)));
		assertFalse(has(image, x(0), x(15), TOP, BOTTOM, signal(COLOR)));
	}

	@Test
	void eventTicksInTheColourOfTheirValue() {
		BufferedImage image = paint(EventDiagram.Annotation.id, samples(1, 50, new Enumeration(0, 3, "go"), 150, new Enumeration(0, 3, "go")));
		assertTrue(has(image, x(50), x(50), TOP + 6, BOTTOM, signal(3)));
		assertFalse(has(image, x(60), x(140), TOP + 6, BOTTOM, signal(3)));
	}

	@Test
	void lineValuesOverTheirRange() {
		BufferedImage image = paint(LineDiagram.Annotation.id, samples(3, 0, 0.0, 100, 10.0, 150, 5.0));
		assertTrue(has(image, x(110), x(140), TOP, TOP, signal(COLOR)));
		assertTrue(has(image, x(10), x(90), BOTTOM, BOTTOM, signal(COLOR)));
		assertFalse(has(image, x(10), x(90), TOP, TOP, signal(COLOR)));
	}

	@Test
	void areaFilledBelowItsValues() {
		BufferedImage image = paint(AreaDiagram.Annotation.id, samples(3, 0, 2.0, 100, 10.0, 150, 5.0));
		assertTrue(has(image, x(110), x(140), TOP, TOP, signal(COLOR)));
		assertFalse(has(image, x(10), x(90), TOP, TOP, signal(COLOR)));
	}

	@Test
	void tableCellsOfStructs() throws Exception {
		StructSamplesWriter writer = (StructSamplesWriter) PackedSamples.createWriter("s", "s", null, null, 7, -1, ISample.FORMAT_DEFAULT, TimeBase.ns, false);
		writer.open(0);
		StructMember[] members = writer.createMembers(1);
		members[0] = writer.createMember(null, "count", null, null, null, 2, -1, ISample.FORMAT_DEFAULT);
		members[0].setValue(4L);
		writer.writeSample(40, false, new Struct(members));
		writer.close(200);
		BufferedImage image = paint(TableDiagram.Annotation.id, PackedSamples.createReader(writer));
		assertTrue(has(image, x(60), x(180), TOP, TOP, signal(COLOR)));
		assertFalse(has(image, x(0), x(30), TOP, BOTTOM, signal(COLOR)));
	}

	@Test
	void imagesOfBinarySamples() throws IOException {
		BufferedImage green = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16; i++)
			green.setRGB(i % 4, i / 4, 0x00ff00);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(green, "png", png);
		BufferedImage image = paint(ImageDiagram.Annotation.id, samples(6, 100, png.toByteArray()));
		assertTrue(has(image, x(100), x(100) + 5, TOP + 2, BOTTOM - 2, 0x00ff00));
		assertFalse(has(image, x(0), x(90), TOP, BOTTOM, 0x00ff00));
	}

	@Test
	void ganttTasksInTheColourOfTheirState() {
		BufferedImage image = paint(GanttDiagram.Annotation.id, samples(2, 0, 1L, 100, 0L, 150, 2L));
		assertTrue(has(image, x(10), x(90), TOP + 4, BOTTOM - 4, signal(COLOR + 1)));
		assertTrue(has(image, x(160), x(195), TOP + 4, BOTTOM - 4, signal(COLOR + 2)));
		assertFalse(has(image, x(110), x(140), TOP, BOTTOM, signal(COLOR + 1)));
	}

	/**
	 * A scripted diagram preference found by its id in the diagram preferences; its script plans
	 * vector boxes through thiz.
	 */
	@Test
	void scriptedDiagramRunsItsScript() {
		ImpulseDiagrams root = new ImpulseDiagrams();
		ScriptedDiagramPreference preference = root.addChild(new ScriptedDiagramPreference());
		preference.setName("boxes");
		preference.script = "var s = thiz.getItem().getSamples(), g = thiz.getGenerator(), c = thiz.getAxis().getConverter(s.getDomainBase());\n"
				+ "for (var i = 0; i < s.getCount(); i++) g.add(0x2000, c.pixels(s.multPosAt(i)) | 0, i, s.formatAt(i, null));\n"
				+ "g.setEndX(c.pixels(s.getEndAsMultiple()) | 0);\n";
		ImpulseRegistry.diagrams.setPreferences(root, null);
		BufferedImage image = paint(preference.getId(), samples(2, 20, 5L, 120, 7L));
		assertTrue(has(image, x(40), x(100), TOP, TOP, signal(COLOR)));
		assertFalse(has(image, x(0), x(15), TOP, BOTTOM, signal(COLOR)));
	}

	/**
	 * Samples appended while the plan is made (by the script, through the writer kept as the row's data, which the row's
	 * samples follow) make the planner plan anew.
	 */
	@Test
	@SuppressWarnings("unchecked")
	void samplesAppendedWhilePlanningArePlannedAnew() {
		ImpulseDiagrams root = new ImpulseDiagrams();
		ScriptedDiagramPreference preference = root.addChild(new ScriptedDiagramPreference());
		preference.setName("appending");
		preference.script = "var w = thiz.getItem().getData(); if (w.getCount() == 1) { w.writeSample(150, false, 9); w.flush(); thiz.getItem().getSamples().update(w); }";
		ImpulseRegistry.diagrams.setPreferences(root, null);
		ISamplesWriter<Object> writer = PackedSamples.createWriter("s", "s", null, null, 2, -1, ISample.FORMAT_DEFAULT, TimeBase.ns, false);
		writer.open(0);
		writer.writeSample(20, false, 5L);
		writer.flush();
		PaintTree.Row row = (PaintTree.Row) tree.create(ITlkPaintTreeSamples.class, null, -1);
		row.setData(writer);
		row.setSamples(PackedSamples.createReader(writer));
		row.setPaintStyle(new PropertyPaintStyle(preference.getId(), null));
		tree.setActiveAxis((ITlkPaintTreeAxis) tree.create(ITlkPaintTreeAxis.class, 0), TimeBase.DOMAIN_CLASS);
		row.plan();
		assertEquals(2, writer.getCount());
		assertEquals(0, row.planner.checkAndUpdate());
	}

	/**
	 * The chart diagrams plan one chart entry holding their Chart.js configuration: the samples'
	 * positions as labels, their values as the dataset named by the row.
	 */
	@ParameterizedTest
	@ValueSource(strings = { BarChartDiagram.Annotation.id, LineChartDiagram.Annotation.id, PieChartDiagram.Annotation.id, RadarChartDiagram.Annotation.id })
	void chartConfigurations(String diagram) {
		paint(diagram, samples(3, 0, 1.5, 10, 2.5, 20, 4.0));
		PaintPlanProvision.Entry chart = ((PaintPlanProvision) ((PaintTree.Row) tree.getAllTreeItems().get(0)).provision).entries.get(0);
		assertEquals(0x8000, chart.code);
		assertTrue(((String) chart.data).contains("labels: ['0ns','10ns','20ns']"), (String) chart.data);
		assertTrue(((String) chart.data).contains("{label: 's',data: [1.5,2.5,4.0]"), (String) chart.data);
	}

	/** A row name with a quote stays one string in the chart configuration, which parses as script. */
	@ParameterizedTest
	@ValueSource(strings = { BarChartDiagram.Annotation.id, LineChartDiagram.Annotation.id, PieChartDiagram.Annotation.id, RadarChartDiagram.Annotation.id })
	void chartConfigurationsQuoteNames(String diagram) throws ScriptException {
		paint(diagram, "it's", samples(3, 0, 1.5, 10, 2.5));
		String config = (String) ((PaintPlanProvision) ((PaintTree.Row) tree.getAllTreeItems().get(0)).provision).entries.get(0).data;
		assertEquals("it's", new ScriptEngineManager().getEngineByName("nashorn").eval("(" + config + ").data.datasets[0].label"), config);
	}
}
