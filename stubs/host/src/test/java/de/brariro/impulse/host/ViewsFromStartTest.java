package de.brariro.impulse.host;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.cells.view.View;
import de.brariro.impulse.cells.view.ViewAxis;
import de.brariro.impulse.cells.view.ViewCursor;
import de.brariro.impulse.cells.view.ViewDeducedSignal;
import de.brariro.impulse.cells.view.ViewFolder;
import de.brariro.impulse.cells.view.ViewSignal;
import de.brariro.impulse.cells.view.ViewSource;
import de.brariro.impulse.parts.viewer.RecordViewer;
import de.brariro.impulse.samples.IHierarchicalSamples;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.Preferences;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The view of the record in the viewer and the processors its signals induce, read in the
 * viewer's context. (V3, the expression search from the find dialog, is ScreensTest's U3.)
 */
class ViewsFromStartTest {

	@TempDir
	static Path dir;

	/** Integers a and b, the struct s, the logic l and the integer arrays arr, positions in ns. */
	static final String SCRIPT = "function parse(progress, input) {\n"
			+ " var Logic = Java.type('de.brariro.impulse.samples.raw.Logic');\n"
			+ " thiz.initRecord('Rec', TimeBase.ns);\n"
			+ " var top = thiz.addScope(null, 'top');\n"
			+ " var a = thiz.getWriter(thiz.addSignal(top, 'a', null, null, 2, -1, null)), s = thiz.getWriter(thiz.addSignal(top, 's', null, null, 7, -1, null));\n"
			+ " var b = thiz.getWriter(thiz.addSignal(null, 'b', null, null, 2, -1, null)), l = thiz.getWriter(thiz.addSignal(null, 'l', null, null, 5, 4, null));\n"
			+ " var arr = thiz.getWriter(thiz.addSignal(null, 'arr', null, null, 9, 2, null));\n"
			+ " thiz.open(0);\n"
			+ " [[0, 5, 8, '0b1010', 'x'], [10, 7, 7, '0b0110', 'y'], [20, 1, 4]].forEach(function (r) {\n"
			+ "  a.writeSample(r[0], false, r[1]); b.writeSample(r[0], false, r[2]);\n"
			+ "  if (r.length < 4) return;\n"
			+ "  l.writeSample(r[0], false, Logic.parse(r[3])); arr.writeSample(r[0], false, Java.to([r[1], r[2]], 'long[]'));\n"
			+ "  var m = s.createMembers(2);\n"
			+ "  m[0] = s.createMember(null, 'text', null, null, null, 4, -1, null); m[0].setValue(r[4]);\n"
			+ "  m[1] = s.createMember(null, 'number', null, null, null, 2, -1, null); m[1].setValue(r[1]); s.write(r[0], false, m);\n"
			+ " });\n"
			+ " thiz.close(30);\n"
			+ "}\n";

	static RecordViewer viewer;

	@BeforeAll
	static void start() throws IOException {
		System.setProperty("impulse.workspace", dir.resolve("workspace").toString());
		Main.start();
		viewer = Main.open(Files.write(dir.resolve("views.txt"), new byte[0]).toFile(), StartTest.scriptedReader("views", SCRIPT));
	}

	/**
	 * Position and value of each sample, once produced (reading produces them), as text; of each
	 * child, between bars, where the samples split into children.
	 */
	static String values(IReadableSamples samples) {
		List<IReadableSamples> split = samples instanceof IHierarchicalSamples && ((IHierarchicalSamples) samples).hasChildren() ? ((IHierarchicalSamples) samples).getChildren()
				: List.of(samples);
		ScreensTest.waitFor(() -> split.stream().allMatch(c -> c.getCount() >= 0 && c.isFinal()));
		List<String> texts = new ArrayList<>();
		for (IReadableSamples c : split) {
			List<String> values = new ArrayList<>();
			for (int i = 0; i < c.getCount(); i++)
				values.add(c.positionAt(i) + " " + c.formatAt(i, null));
			texts.add(String.join(", ", values));
		}
		return String.join(" | ", texts);
	}

	/** The viewer's view of the record: folders and signals after its scopes and signals, a cursor, two axes; a deduced signal. */
	@Test
	void viewsTheRecord() {
		ICell view = viewer.getView();
		StringBuilder tree = new StringBuilder();
		Main.print(tree, view, "");
		assertTrue(tree.toString().startsWith("views\n  top\n    a\n    s\n  b\n  l\n  arr\n  A\n  Primary\n  Secondary\n"), tree.toString());
		assertTrue(view.getChild("top") instanceof ViewFolder && view.getChild("A") instanceof ViewCursor && view.getChild("Secondary") instanceof ViewAxis);
		assertEquals("0ns 5, 10ns 7, 20ns 1", values(((ViewSignal) view.getChild("top").getChild("a")).getSamples(viewer)));
		ViewSignal s = (ViewSignal) view.getChild("top").getChild("s");
		ViewDeducedSignal number = s.addChild((ViewDeducedSignal) Elements.instancers.get("de.brariro.instancer.view.deduced").createOne(null, s));
		number.primarySource = "#number";
		assertEquals("0ns 5, 10ns 7", values(number.getSamples(viewer)));
	}

	/** A signal of the viewer's view inducing the processor over the sources (paths of the record) with the properties. */
	static ViewSignal induced(String processor, String[][] properties, String... sources) {
		ViewSignal signal = viewer.getView().addChild(new ViewSignal());
		signal.setName(viewer.getView().uniqueChildName("induced"));
		signal.primarySource = sources[0];
		signal.induceProducer = processor;
		signal.induceProperties = properties;
		for (int i = 1; i < sources.length; i++)
			signal.addChild(new ViewSource()).reference = sources[i];
		return signal;
	}

	/** The id of a processor preference made by the instancer. */
	static String preference(String instancer) {
		ICell root = ImpulsePreferences.processorPreferences;
		return ((IRegistryObject) root.addChild(Elements.instancers.get(instancer).createOne(null, root))).getId();
	}

	/**
	 * Each processor induced by a signal of the viewer's view, read in the viewer's context;
	 * the scripted and Java ones with the code their instancers give (a copy of the input).
	 */
	@Test
	void inducesProcessors() {
		String[] ab = { "/top/a", "/b" }, a = { "/top/a" }, l = { "/l" }, s = { "/top/s" };
		Object[][] rows = { //
				{ "de.brariro.impulse.processor.delta", null, ab, "0ns 3, 10ns 0, 20ns 3" }, //
				{ "de.brariro.impulse.processor.expression", new String[][] { { "expression", "*s0 + *s1" } }, ab, "0ns 13, 10ns 14, 20ns 5" }, //
				{ "de.brariro.impulse.processor.expressionFilter", new String[][] { { "expression", "*s0 > 4" } }, a, "0ns 5, 10ns 7" }, //
				{ "de.brariro.impulse.processor.array", null, ab, "0ns a:5; b:8, 10ns a:7; b:7, 20ns a:1; b:4" }, //
				{ "de.brariro.impulse.processor.arraySplitter", null, new String[] { "/arr" }, "0ns 5, 10ns 7 | 0ns 8, 10ns 7" }, //
				{ "de.brariro.impulse.processor.logicExtract", new String[][] { { "bit", "1" }, { "count", "2" } }, l, "0ns 0x1, 10ns 0x3" }, //
				{ "de.brariro.impulse.processor.logicSplitter", null, l, "0ns 0b0 | 0ns 0b1 | 0ns 0b0, 10ns 0b1 | 0ns 0b1, 10ns 0b0" }, //
				{ "de.brariro.impulse.processor.memberExtract", new String[][] { { "member", "number" } }, s, "0ns 5, 10ns 7" }, //
				{ "de.brariro.impulse.processor.structSplitter", null, s, "0ns x, 10ns y | 0ns 5, 10ns 7" }, //
				{ preference("de.brariro.instancer.processor.scripted"), null, a, "0ns 5, 10ns 7, 20ns 1" }, //
				{ preference("de.brariro.instancer.processor.java"), null, a, "0ns 5, 10ns 7, 20ns 1" } };
		for (Object[] row : rows)
			assertEquals(row[3], values(induced((String) row[0], (String[][]) row[1], (String[]) row[2]).getSamples(viewer)), (String) row[0]);
	}

	/**
	 * A zoom of the painted view kept for the record (left in its axis's hints) is painted
	 * again when the view is reopened, and, the hints saved with the preferences, at the next start.
	 */
	@Test
	void keepsTheZoom() throws Exception {
		File file = Files.write(dir.resolve("zoomed.txt"), new byte[0]).toFile(), reopened = dir.resolve("reopened.png").toFile(), next = dir.resolve("next.png").toFile();
		String reader = StartTest.scriptedReader("zoomed", SCRIPT);
		RecordViewer zoomed = Main.open(file, reader);
		View view = ImpulsePreferences.viewPreferences.addChild((View) zoomed.getView());
		ViewPainter.paint(view, zoomed, 1000, reopened);
		ICell axis = view.getChild(view.getHint("ACTIVEAXIS"));
		axis.setHint("OFFSET.Time", "5ns");
		axis.setHint("FACTOR.Time", "0.1ns");
		ViewPainter.paint(view, zoomed, 1000, reopened);
		assertEquals(DomainValue.parse("0.1ns").toString(), axis.getHint("FACTOR.Time"));
		Preferences.save();
		assertEquals(0, new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"), "-D" + Preferences.WORKSPACE + "="
				+ System.getProperty(Preferences.WORKSPACE), Main.class.getName(), "--reader", reader, "--png", next.toString(), file.toString()).inheritIO().start().waitFor());
		assertArrayEquals(Files.readAllBytes(reopened.toPath()), Files.readAllBytes(next.toPath()));
	}
}
