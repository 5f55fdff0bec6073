package de.brariro.impulse.cells.record;

import static de.brariro.impulse.TestData.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.threading.Progress;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of includes: the reader's properties, its configuration or the include's properties
 * given to it, the messages when the source or reader is missing, environment variables.
 */
class RecordIncludeTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void workspace() {
		System.setProperty("impulse.workspace", dir.toString());
	}

	/** A new include of the record, read from the file by the serializer, run as the viewer runs it. */
	static RecordInclude include(String file, String serializer, String[][] properties) {
		Record record = new Record();
		RecordInclude include = (RecordInclude) Elements.instancers.get("de.brariro.instancer.record.include").createOne(null, record);
		record.addChild(include);
		include.source = file;
		include.serializer = serializer;
		include.properties = properties;
		include.clean(new Progress("clean"));
		include.execute(new Progress("run"));
		return include;
	}

	/** The properties of an include are those of its reader. */
	@Test
	void takesThePropertiesOfItsReader() {
		RecordInclude include = new RecordInclude();
		include.serializer = "de.brariro.impulse.reader.line";
		assertTrue(include.getPropertyModel(null, "properties").getNames().contains("logging"));
	}

	/**
	 * A scripted reader writes its timeout property (plus scale, which it does not declare) as a
	 * sample: they come from the configuration the serializer names, or from the properties of the
	 * include.
	 */
	@Test
	void readsWithTheChosenConfigurationAndProperties() throws Exception {
		ICell reader = Elements.instancers.get("de.brariro.instancer.reader.scripted.record").createOne(null, ImpulsePreferences.serializerPreferences);
		reader.setName("timeout");
		reader.setValue("script", "function parse(progress, input) { thiz.initRecord(\"T\", TimeBase.ms); var s = thiz.addSignal(null, \"timeout\", null, null, 2, -1, null);"
				+ " thiz.open(0); thiz.getWriter(s)[\"write(long,boolean,long)\"](0, false, thiz.getTypedProperty(\"timeout\", java.lang.Integer.class) + thiz.getTypedProperty(\"scale\", java.lang.Integer.class)); thiz.close(1); }");
		ImpulsePreferences.serializerPreferences.addChild(reader);
		ICell fast = Elements.instancers.get("de.brariro.instancer.reader.configuration.scripted.record").createOne(null, reader);
		fast.setName("fast");
		fast.setValue("properties", new String[][] { { "timeout", "3" } });
		reader.addChild(fast);
		String id = ((ISerializerDescriptor) reader).getId();
		Path file = Files.writeString(dir.resolve("any.txt"), "x\n");

		assertEquals(3L, ((Number) values(include(file.toString(), id + "#fast", null).getChild("timeout")).get(0)).longValue());
		assertEquals(12L, ((Number) values(include(file.toString(), id, new String[][] { { "timeout", "7" }, { "scale", "5" } }).getChild("timeout")).get(0)).longValue());
	}

	/** A source that does not resolve or a reader that does not exist is told by a message. */
	@Test
	void tellsWhatItCouldNotInclude() throws Exception {
		RecordInclude missing = include(dir.resolve("missing.txt").toString(), "de.brariro.impulse.reader.line", null);
		assertEquals(I18n.Record_Include_CouldNotResolveElement, ((CellProducerMessage) missing.getChildren().get(0)).getName());
		Path file = Files.writeString(dir.resolve("some.txt"), "x\n");
		RecordInclude unknown = include(file.toString(), "no.such.reader", null);
		assertEquals(I18n.Record_Include_CouldNotCreateReader, ((CellProducerMessage) unknown.getChildren().get(0)).getName());
	}

	/** ${NAME} in a source is the environment variable, and stays as it is when there is none. */
	@Test
	void replacesEnvironmentVariables() {
		String home = System.getenv("HOME");
		assertTrue(home == null || RecordInclude.replaceEnv("${HOME}/a.txt").equals(home + "/a.txt"));
		assertEquals("${NO_SUCH_VARIABLE_HERE}/a.txt", RecordInclude.replaceEnv("${NO_SUCH_VARIABLE_HERE}/a.txt"));
	}
}
