package de.brariro.impulse.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.parts.viewer.RecordViewer;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.controller.commands.CommandButtonController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start: files opened in the record viewer as the program opens them, and shown as text.
 */
class StartTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() {
		System.setProperty("impulse.workspace", dir.resolve("workspace").toString());
		Main.start();
	}

	static File file(String name, byte[] content) throws IOException {
		return Files.write(dir.resolve(name), content).toFile();
	}

	static String open(String name, String content, String reader) throws IOException {
		return Main.screen(Main.open(file(name, content.getBytes()), reader));
	}

	/** A scripted reader of the preferences, named, running the script (its default one if null); its id. */
	static String scriptedReader(String name, String script) {
		ICell reader = Elements.instancers.get("de.brariro.instancer.reader.scripted.record").createOne(null, ImpulsePreferences.serializerPreferences);
		reader.setName(ImpulsePreferences.serializerPreferences.uniqueChildName(name));
		if (script != null)
			reader.setValue("script", script);
		ImpulsePreferences.serializerPreferences.addChild(reader);
		return ((ISerializerDescriptor) reader).getId();
	}

	/** A scripted reader writing its property timeout as a sample, with the configuration "fast" setting it to 3; its id. */
	static String timeoutReader() {
		String id = scriptedReader("timeout", "function parse(progress, input) { thiz.initRecord('T', TimeBase.ms); var s = thiz.addSignal(null, 'timeout', null, null, 2, -1, null);"
				+ " thiz.open(0); thiz.getWriter(s).write(0, false, thiz.getTypedProperty('timeout', java.lang.Integer.class)); thiz.close(1); }");
		ICell reader = (ICell) Elements.serializers.get(id), fast = Elements.instancers.get("de.brariro.instancer.reader.configuration.scripted.record").createOne(null, reader);
		fast.setName("fast");
		fast.setValue("properties", new String[][] { { "timeout", "3" } });
		reader.addChild(fast);
		return id;
	}

	static void reload(RecordViewer viewer) {
		viewer.tlk().controllers.stream().filter(c -> c instanceof CommandButtonController && ((CommandButtonController) c).commandId.endsWith(".reload")).findFirst()
				.get().execute(null, null);
	}

	/**
	 * Another reader, then a configuration of another one, chosen in the panel, ask for a reload, which then reads with them; the
	 * built-in reader opens in its dialog, and clearing the configuration keeps the reader.
	 */
	@Test
	void switchesReaderAndConfigurationAndReloads() throws IOException {
		RecordViewer viewer = Main.open(file("notes.txt", "alpha\nbeta\n".getBytes()), null);
		AbstractController serializer = (AbstractController) viewer.tlk().find(I18n.General_Serializer);
		assertEquals("de.brariro.impulse.reader.recjx", serializer.getValue());
		serializer.setValue("de.brariro.impulse.reader.line");
		assertEquals(I18n.Serializer_NeedToReload1, serializer.message.getMessage());
		assertTrue(viewer.tlk().press("Edit"));
		reload(viewer);
		assertTrue(Main.screen(viewer).contains("Lines: text, 2 samples"));
		assertEquals("Lines", viewer.getView().getChildren().get(0).getName());

		String reader = timeoutReader();
		serializer.setValue(reader);
		((AbstractController) viewer.tlk().find(I18n.General_SerializerConfiguration)).setValue(reader + "#fast");
		reload(viewer);
		assertTrue(Main.screen(viewer).contains("Serializer configuration: fast\n") && Main.screen(viewer).contains("timeout: integer, 1 samples, first 0ms 3"), Main.screen(viewer));
		assertTrue(viewer.tlk().press("Clear"));
		assertEquals(reader, serializer.getValue());
		assertTrue(Main.screen(viewer).contains("Serializer configuration: " + I18n.General_SerializerConfigurations_NoConfig + "\n"), Main.screen(viewer));
	}

	/** The lines of text, read by the line reader named on the command line. */
	@Test
	void readsLines() throws IOException {
		String screen = open("log.txt", "first\n\n  \nsecond\n", "de.brariro.impulse.reader.line");
		assertTrue(screen.matches("(?s).*Lines: text, 2 samples, first \\S+ first, last \\S+ second\n.*"), screen);
	}

	/** Byte blocks of 16 bytes, the last one shorter. */
	@Test
	void readsByteBlocks() throws IOException {
		byte[] content = new byte[20];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) i;
		String screen = Main.screen(Main.open(file("data.bin", content), "de.brariro.impulse.reader.bytes"));
		assertTrue(screen.matches("(?s).*Bytes: binary, 2 samples, first \\S+ 16 bytes starting with: 000102030405060708090a0b0c0d0e0f, last \\S+ 4 bytes starting with: 10111213\n.*"), screen);
	}

	/** A RecJx expression, taken by the reader that applies best. */
	@Test
	void readsRecJx() throws IOException {
		String screen = open("counter.recJx", "producer.initRecord(\"Counter\", TimeBase.ms); s = producer.addSignal(null, \"count\", null, null, 2, -1, null); "
				+ "producer.open(0); producer.getWriter(s).write(0, false, 7); producer.getWriter(s).write(5, false, 9); producer.changed(3, 5)", null);
		assertTrue(screen.contains("Counter\n  count: integer, 2 samples, first 0ms 7, last 5ms 9\n"), screen);
	}

	/** A scripted reader of the preferences, named by its id, or taken for a file its name pattern matches. */
	@Test
	void readsWithScriptedReader() throws IOException {
		assertTrue(open("any.txt", "one\ntwo\n", scriptedReader("scripted lines", null)).contains("Lines: text, 2 samples, first 0ms one, last 1ms two\n"));
		((ICell) Elements.serializers.get(scriptedReader("kv", null))).setValue("namePattern", "\\.kv$");
		claimAll(false);
		try {
			assertTrue(open("n.kv", "a=1\n", null).contains("Lines: text, 1 samples, first 0ms a=1"));
		} finally {
			claimAll(true);
		}
	}

	/** Enables or disables the readers that claim any file (RecJx, flux). */
	static void claimAll(boolean enabled) {
		for (String id : new String[] { "de.brariro.impulse.reader.recjx", "de.brariro.impulse.reader.flux" })
			((ICell) Elements.serializers.get(id).getPreferences()).setValue("enabled", enabled);
	}

	/** A parse error is a message on the record and the panel; a file no reader applies to, or a missing one, ends in a message. */
	@Test
	void reportsErrorsAsMessages() throws IOException {
		String screen = open("broken.recJx", "producer.initRecord(", null);
		assertTrue(screen.contains(" (Error: Unexpected end)\n") && screen.contains("Record\n  Error: Unexpected end\n"), screen);
		claimAll(false);
		try {
			File none = file("random.zzz", new byte[] { (byte) 0xfe, 1, 2, 3 });
			assertEquals("No reader applies to " + none, assertThrows(IllegalArgumentException.class, () -> Main.open(none, null)).getMessage());
		} finally {
			claimAll(true);
		}
		assertEquals("No such file: " + dir.resolve("missing.txt"), assertThrows(IllegalArgumentException.class, () -> Main.open(dir.resolve("missing.txt").toFile(), null)).getMessage());
	}
}
