package de.brariro.impulse.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.cells.processor.JavaSamplesProcessorPreference;
import de.brariro.impulse.cells.view.View;
import de.brariro.impulse.cells.view.ViewSignal;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.impulse.cell.parts.RecordViewerConfiguration;
import de.brariro.impulse.dialog.FindDialog;
import de.brariro.impulse.parts.viewer.RecordViewer;
import de.brariro.impulse.parts.views.SampleView;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.ui.controller.base.AbstractTableController;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.TLK;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreensTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() {
		System.setProperty("impulse.workspace", dir.resolve("workspace").toString());
		Main.start();
	}

	static RecordViewer open(String name, String content, String reader) throws IOException {
		return Main.open(Files.write(dir.resolve(name), content.getBytes()).toFile(), reader);
	}

	@SuppressWarnings("unchecked")
	static <T> T part(String id, Object container) {
		return (T) Registry.construct(Registry.classOf(id), new Class<?>[] { ITlkPartContainer.class, int.class }, new Object[] { container, 0 });
	}

	static final String SCRIPT = "function parse(progress, input) {\n"
			+ " thiz.initRecord('Rec', TimeBase.ms);\n"
			+ " var n = thiz.addSignal(null, 'number', null, null, 2, -1, ISample.FORMAT_DEFAULT);\n"
			+ " var b = thiz.addSignal(null, 'image', null, null, 6, -1, ISample.FORMAT_DEFAULT);\n"
			+ " var s = thiz.addSignal(null, 'pair', null, null, 7, -1, ISample.FORMAT_DEFAULT);\n"
			+ " thiz.open(0);\n"
			+ " var w = thiz.getWriter(n); w.write(0, false, 7); w.write(5, false, 9); w.attachRelation(0, '/image', null, 5); w.write(10, false, 11);\n"
			+ " thiz.getWriter(b).write(5, false, Java.to([1, 2, 3], 'byte[]'));\n"
			+ " var sw = thiz.getWriter(s); var m = sw.createMembers(2);\n"
			+ " m[0] = sw.createMember(null, 'text', null, null, null, 4, -1, null); m[0].setValue('x');\n"
			+ " m[1] = sw.createMember(null, 'count', null, null, null, 2, -1, null); m[1].setValue(3); sw.write(5, false, m);\n"
			+ " thiz.changed(3, 10); thiz.close(15);\n"
			+ "}\n";

	static String reader() {
		return StartTest.scriptedReader("screens", SCRIPT);
	}

	static AbstractTableController<?, ?> table(TLK tlk) {
		return (AbstractTableController<?, ?>) tlk.controllers.stream().filter(c -> c instanceof AbstractTableController).findFirst().get();
	}

	static Object goTo(SampleView view, String where, int mode) {
		return view.command("de.brariro.impulse.commands.goto", where, null, mode, null);
	}

	/** The sample view shows the sample at the viewer's cursor, goes to other samples, follows anchors, shows members and images. */
	@Test
	void sampleViewShowsTheSampleAtTheCursor() throws IOException {
		RecordViewer viewer = open("rec.txt", "", reader());
		viewer.selection.add((ISamplesProvider) viewer.getView().getChild("number"));
		SampleView view = part(SampleView.Annotation.id, viewer);
		view.open();
		viewer.moveActiveCursor(DomainValue.parse("5ms"), null);
		String shown = view.tlk().print();
		assertTrue(shown.contains("| Position | 5ms") && shown.contains("| Value | 9") && shown.contains("| Relation | <a href=\"/image@"), shown);

		AbstractTableController<?, ?> table = table(view.tlk());
		table.anchorSelected("/image@10ms", 0);
		assertTrue(viewer.highlighted instanceof IAttachment.IAttachedRelation);
		table.anchorSelected("/image@10ms", 1);
		assertEquals("/image@10ms", viewer.visible);

		assertEquals(true, goTo(view, "next", 0));
		assertTrue(view.tlk().print().contains("| Value | 11"));
		assertEquals(false, goTo(view, "end", 1));
		assertEquals(true, goTo(view, "pos1", 0));
		assertTrue(view.tlk().print().contains("| Value | 7"));
		assertEquals(false, goTo(view, "prev", 1));
		Actives.runFinallyInMain(p -> {
		}, 200, true);
		assertEquals(0, viewer.getActiveCursorPosition().longMultiple());

		viewer.selection.set(0, (ISamplesProvider) viewer.getView().getChild("pair"));
		view.selectionChanged(null, viewer);
		viewer.moveActiveCursor(DomainValue.parse("5ms"), null);
		shown = view.tlk().print();
		assertTrue(shown.contains("| .text | x") && shown.contains("| .count | 3") && !shown.contains("| Value |"), shown);

		viewer.selection.set(0, (ISamplesProvider) viewer.getView().getChild("image"));
		view.selectionChanged(null, viewer);
		table = table(view.tlk());
		table.selectRow(List.of(table.getText().split("\n")).indexOf("| Value | 3 bytes starting with: 010203") - 1, true);
		assertTrue(view.tlk().print().contains("image: image of 3 bytes"), view.tlk().print());
	}

	static void waitFor(BooleanSupplier condition) {
		for (long until = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Actives.sleep(20))
			assertTrue(System.currentTimeMillis() < until);
	}

	/** The find dialog searches the selected signals by an expression (the expression search) and moves the viewer's cursor to the match. */
	@Test
	void findMovesTheCursorToTheNextMatch() throws IOException {
		RecordViewer viewer = open("find.txt", "", reader());
		viewer.selection.add((ISamplesProvider) viewer.getView().getChild("number"));
		viewer.moveActiveCursor(DomainValue.parse("0ms"), null);
		RecordViewerConfiguration configuration = (RecordViewerConfiguration) viewer.getActiveConfiguration();
		ControlProviderDialog find = Dialogs.open(FindDialog.Annotation.id, viewer, List.of(configuration), false);
		assertTrue(find.print().contains("| number | /number"), find.print());

		find.find("expression").setValue("*s0 == 9");
		assertTrue(find.press(I18n.Part_FindDialog_FindNext));
		waitFor(() -> "5ms".equals(String.valueOf(viewer.getActiveCursorPosition())));
		assertEquals("expression", configuration.searchProperties[0][0]);
		assertEquals("*s0 == 9", configuration.searchProperties[0][1]);

		find.find("expression").setValue("*s0 == 7");
		waitFor(() -> find.press(I18n.Part_FindDialog_FindPrev));
		waitFor(() -> "0ms".equals(String.valueOf(viewer.getActiveCursorPosition())));
		assertTrue(find.print().contains("| 0ms") && find.print().contains("| 5ms"), find.print());
	}

	static ICell create(String instancer, ICell parent) {
		return parent.addChild(Elements.instancers.get(instancer).createOne(null, parent));
	}

	static ControlProviderDialog edit(ICell cell) {
		return Dialogs.open(Dialogs.getForElements(List.of(cell)), null, List.of(cell), false);
	}

	/** The values of a signal of the viewer's view over the record's number signal, induced by the processor, once it has three. */
	static List<Object> induced(RecordViewer viewer, String processor) {
		ViewSignal signal = viewer.getView().addChild(new ViewSignal());
		signal.setName(viewer.getView().uniqueChildName("induced"));
		signal.primarySource = "/number";
		signal.induceProducer = processor;
		IReadableSamples samples = signal.getSamples(viewer);
		waitFor(() -> samples.getCount() == 3);
		List<Object> values = new ArrayList<>();
		for (int i = 0; i < samples.getCount(); i++)
			values.add(((Number) samples.valueAt(i)).longValue());
		return values;
	}

	/** Scripted and Java processors made by their instancers and edited in their dialogs run in the viewer's view. */
	@Test
	void processorPreferencesRunInAView() throws IOException {
		RecordViewer viewer = open("processed.txt", "", reader());
		ICell scripted = create("de.brariro.instancer.processor.scripted", ImpulsePreferences.processorPreferences);
		ControlProviderDialog dialog = edit(scripted);
		dialog.find("script").setValue("while (iter.hasNext()) { var t = iter.next(out); out.write(t, false, in0.longValue() * 2); }");
		dialog.ok();
		assertEquals(List.of(14L, 18L, 22L), induced(viewer, ((IRegistryObject) scripted).getId()));

		JavaSamplesProcessorPreference java = (JavaSamplesProcessorPreference) create("de.brariro.instancer.processor.java", ImpulsePreferences.processorPreferences);
		dialog = edit(java);
		dialog.find("impl").setValue(java.impl.replace("writeSample(input)", "writeSample(input.getPositionAsMultiple(), false, ((Number) input.val()).longValue() + 1)"));
		dialog.ok();
		assertEquals(List.of(8L, 10L, 12L), induced(viewer, java.getId()));
	}

	/** A search configuration made by its instancer and edited in its dialog is the search the find dialog runs. */
	@Test
	void searchConfigurationIsUsedByFind() throws IOException {
		RecordViewer viewer = open("configured.txt", "", reader());
		viewer.selection.add((ISamplesProvider) viewer.getView().getChild("number"));
		viewer.moveActiveCursor(DomainValue.parse("0ms"), null);
		ICell configuration = create("de.brariro.instancer.samplesSearch.configuration.default",
				ImpulsePreferences.samplesSearchPreferences.getChild("de.brariro.impulse.samplesSearch.expression"));
		ControlProviderDialog dialog = edit(configuration);
		dialog.find("expression").setValue("*s0 > 10");
		dialog.ok();

		ControlProviderDialog find = Dialogs.open(FindDialog.Annotation.id, viewer, List.of((ICell) viewer.getActiveConfiguration()), false);
		find.find(I18n.SamplesSearch_SearchConfiguration).setValue("de.brariro.impulse.samplesSearch.expression#" + configuration.getName());
		assertTrue(find.press(I18n.Part_FindDialog_FindNext));
		waitFor(() -> "10ms".equals(String.valueOf(viewer.getActiveCursorPosition())));
	}

	/** A scripted diagram made by its instancer and edited in its dialog paints a signal of the viewer's view. */
	@Test
	void scriptedDiagramPaintsInTheView() throws IOException {
		RecordViewer viewer = open("painted.txt", "", reader());
		ICell diagram = create("de.brariro.instancer.diagram.scripted", ImpulsePreferences.diagramPreferences);
		ControlProviderDialog dialog = edit(diagram);
		dialog.find("script").setValue("java.lang.System.setProperty('screens.diagram', '' + thiz.getItem().getSamples().getCount());");
		dialog.ok();
		((ViewSignal) viewer.getView().getChild("number")).diagram = ((IRegistryObject) diagram).getId();
		ViewPainter.paint((View) viewer.getView(), viewer, 400, dir.resolve("painted.png").toFile());
		assertEquals("3", System.getProperty("screens.diagram"));
	}

	/** A reader configuration made by its instancer and named in its dialog gives the viewer's reader its properties. */
	@Test
	void readerConfigurationReadsTheRecord() throws IOException {
		ICell reader = create("de.brariro.instancer.reader.scripted.record", ImpulsePreferences.serializerPreferences);
		reader.setValue("script", "function parse(progress, input) { thiz.initRecord('T', TimeBase.ms); var s = thiz.addSignal(null, 'timeout', null, null, 2, -1, null);"
				+ " thiz.open(0); thiz.getWriter(s).write(0, false, thiz.getTypedProperty('timeout', java.lang.Integer.class)); thiz.close(1); }");
		ICell configuration = create("de.brariro.instancer.reader.configuration.scripted.record", reader);
		configuration.setValue("properties", new String[][] { { "timeout", "3" } });
		ControlProviderDialog dialog = edit(configuration);
		dialog.find("Name").setValue("fast");
		dialog.ok();
		RecordViewer viewer = open("configured.bin", "", ((ISerializerDescriptor) reader).getId() + "#fast");
		assertTrue(Main.screen(viewer).contains("timeout: integer, 1 samples, first 0ms 3"), Main.screen(viewer));
	}

	/** Scripted parts and ports made by their instancers get their default scripts, which their dialogs edit. */
	@Test
	void scriptedPartsAndPortsAreEdited() {
		for (String[] kind : new String[][] { { "de.brariro.instancer.part.scripted", "parts" }, { "de.brariro.instancer.cellAdaptor.scripted.record", "adaptors" } }) {
			ICell root = kind[1].equals("parts") ? ImpulsePreferences.partPreferences : ImpulsePreferences.adaptorPreferences;
			ICell cell = create(kind[0], root);
			assertTrue(cell.getValue("script", String.class).length() > 0);
			ControlProviderDialog dialog = edit(cell);
			dialog.find("script").setValue("// edited");
			dialog.ok();
			assertEquals("// edited", cell.getValue("script", String.class));
		}
	}
}
