package de.brariro.impulse.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.parts.viewer.RecordViewer;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.part.dialog.Dialogs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Active cells of the record in the viewer, run by the viewer's run command: includes, analyses
 * and interfaces, their results shown with the record.
 */
class ActiveCellsFromStartTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() {
		System.setProperty("impulse.workspace", dir.resolve("workspace").toString());
		Main.start();
	}

	static File file(String name, String content) throws IOException {
		return Files.writeString(dir.resolve(name), content).toFile();
	}

	/** A new active cell of the viewer's record made by the instancer, named, with the field values (name, value...). */
	static ICell add(RecordViewer viewer, String instancer, String name, Object... fields) {
		ICell cell = viewer.getRecord().addChild(Elements.instancers.get(instancer).createOne(null, viewer.getRecord()));
		cell.setName(name);
		for (int i = 0; i < fields.length; i += 2)
			cell.setValue((String) fields[i], fields[i + 1]);
		return cell;
	}

	/** Runs the record's active cells by the viewer's run command; the screen. */
	static String run(RecordViewer viewer) {
		viewer.command("de.brariro.impulse.commands.record.run", null, null, 0, null);
		return Main.screen(viewer);
	}

	/** An include reads its file into the record with the reader it names. */
	@Test
	void includesAFile() throws IOException {
		RecordViewer viewer = Main.open(file("main.txt", "a\n"), "de.brariro.impulse.reader.line");
		add(viewer, "de.brariro.instancer.record.include", "included", "source", file("included.txt", "x\ny\nz\n").toURI().toString(), "serializer",
				"de.brariro.impulse.reader.line");
		String screen = run(viewer);
		assertTrue(screen.contains("  included\n    Lines: text, 3 samples"), screen);
	}

	/** Scopes r1 and r2 of integers x and y (x differs), the scope noc of a FlexNoC message signal. */
	static final String RECORD = "function parse(progress, input) {\n"
			+ " thiz.initRecord('Rec', TimeBase.ns);\n"
			+ " var x = [], y = [];\n"
			+ " ['r1', 'r2'].forEach(function (name) {\n"
			+ "  var scope = thiz.addScope(null, name);\n"
			+ "  x.push(thiz.getWriter(thiz.addSignal(scope, 'x', null, null, 2, -1, null))); y.push(thiz.getWriter(thiz.addSignal(scope, 'y', null, null, 2, -1, null)));\n"
			+ " });\n"
			+ " var m = thiz.getWriter(thiz.addSignal(thiz.addScope(null, 'noc'), '_CP_m_I', null, null, 7, -1, null));\n"
			+ " thiz.open(0);\n"
			+ " [7, 8].forEach(function (v, i) { x[i].writeSample(0, false, 5); x[i].writeSample(10, false, v); y[i].writeSample(0, false, 1); y[i].writeSample(10, false, 2); });\n"
			+ " ['request incoming @1f00 RD len=16 a b c d e uid=7', 'got response end for @1f00 RD len=16 a b c d e uid=7 x 16'].forEach(function (message, i) {\n"
			+ "  var members = m.createMembers(1);\n"
			+ "  members[0] = m.createMember(null, 'Message', null, null, null, 4, -1, null); members[0].setValue(message); m.write(i * 10, false, members);\n"
			+ " });\n"
			+ " thiz.close(20);\n"
			+ "}\n";

	/** An analysis of the record by the producer over the sources (paths of the record). */
	static void analysis(RecordViewer viewer, String producer, String... sources) {
		ICell analysis = add(viewer, "de.brariro.instancer.record.analysis", producer.substring(producer.lastIndexOf('.') + 1), "producer", producer);
		for (String reference : sources) {
			ICell source = analysis.addChild((ICell) Elements.cells.newInstance(IRecord.Source.TYPE));
			source.setName(reference);
			source.setValue("reference", reference);
		}
	}

	/**
	 * Analyses of the record: the diff of two scopes, the FlexNoC analyzer and the transaction
	 * metrics, which find the transactions by the default deducer of the FlexNoC messages.
	 */
	@Test
	void analysesTheRecord() throws IOException {
		RecordViewer viewer = Main.open(file("analysed.txt", ""), StartTest.scriptedReader("analysed", RECORD));
		analysis(viewer, "de.brariro.impulse.cellProducer.recordDiff", "/r1", "/r2");
		analysis(viewer, "de.brariro.impulse.cellProducer.test", "/noc");
		analysis(viewer, "de.brariro.impulse.cellProducer.transactionMetrix", "/noc");
		String screen = run(viewer);
		assertTrue(screen.contains("  recordDiff\n    /r1\n    /r2\n    \u2248x: integer, 2 samples, first 0ns 5,") && screen.contains("    y: integer, 2 samples, first 0ns 1, last 10ns 2\n  test\n"),
				screen);
		String statistics = "    Statistics: struct, 1 samples, first 0n Label:_CP_m_I/RD; Location:/noc/_CP_m_I; Cmd:RD; Count:1; Begin:0.0ns; End:10.0ns;";
		assertTrue(screen.contains("  test\n    /noc\n" + statistics) && screen.contains("  transactionMetrix\n    /noc\n" + statistics), screen);
	}

	/** A port preference made by its instancer below the ports' root, named. */
	static ICell port(String instancer, String name) {
		ICell port = ImpulsePreferences.adaptorPreferences.addChild(Elements.instancers.get(instancer).createOne(null, ImpulsePreferences.adaptorPreferences));
		port.setName(name);
		return port;
	}

	/**
	 * Interfaces of the record: a TCP port, its reader chosen in its dialog, as client of a server on this machine, which its
	 * expression stimulates, and a scripted port, also with a configuration of its own.
	 */
	@Test
	void runsInterfaces() throws Exception {
		RecordViewer viewer = Main.open(file("ports.txt", "a\n"), "de.brariro.impulse.reader.line");
		ICell tcp = port("de.brariro.instancer.de.brariro.impulse.adapter.tcp", "lines"), scripted = port("de.brariro.instancer.cellAdaptor.scripted.record", "counter");
		ControlProviderDialog dialog = Dialogs.open(Dialogs.getForElements(List.of(tcp)), null, List.of(tcp), false);
		dialog.find("Reader").setValue("de.brariro.impulse.reader.line");
		dialog.ok();
		scripted.setValue("script", scripted.getValue("script", String.class).replace("n < 10", "n < (thiz.getProperty('count') || 10)"));
		ICell six = scripted.addChild(Elements.instancers.get("de.brariro.instancer.cellAdaptor.configuration.scripted.record").createOne(null, scripted));
		six.setName("six");
		six.setValue("properties", new String[][] { { "count", "6" } });
		Dialogs.open(Dialogs.getForElements(List.of(six)), null, List.of(six), false).ok();
		ServerSocket server = new ServerSocket(0);
		CompletableFuture<Integer> sent = CompletableFuture.supplyAsync(() -> {
			try (ServerSocket s = server; Socket client = s.accept(); OutputStream out = client.getOutputStream()) {
				out.write("one\ntwo\n".getBytes());
				client.setSoTimeout(10000);
				return client.getInputStream().read();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		add(viewer, "de.brariro.instancer.record.interface", "client", "adapter", ((IRegistryObject) tcp).getId(), "properties",
				new String[][] { { "mode", "0" }, { "server", "localhost" }, { "port", "" + server.getLocalPort() }, { "enableExpression", "true" }, { "expression", "out.write(81)" } });
		add(viewer, "de.brariro.instancer.record.interface", "counted", "adapter", ((IRegistryObject) scripted).getId());
		add(viewer, "de.brariro.instancer.record.interface", "six", "adapter", ((IRegistryObject) scripted).getId() + "#six");
		String screen = run(viewer);
		assertEquals(81, sent.get(10, TimeUnit.SECONDS));
		assertTrue(screen.matches("(?s).*  client\n    Lines: text, 2 samples, first \\S+ one, last \\S+ two\n  counted\n    Counter: integer, 10 samples, first 0ms 0, last 9ms 9\n"
				+ "  six\n    Counter: integer, 6 samples, first 0ms 0, last 5ms 5\n.*"), screen);
	}
}
