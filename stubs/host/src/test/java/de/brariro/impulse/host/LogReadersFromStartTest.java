package de.brariro.impulse.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.parts.viewer.RecordViewer;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.ui.controller.base.ComboController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log readers, each reading a file from the start with a configuration made as the
 * preferences editor makes it: by the configuration's instancer below the serializers root (with
 * options made by theirs).
 */
class LogReadersFromStartTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() {
		System.setProperty("impulse.workspace", dir.resolve("workspace").toString());
		Main.start();
	}

	/** Opens the file from the start with the reader and asserts that the screen shows each of the parts. */
	static void shows(String name, String content, String reader, String... parts) throws IOException {
		String screen = Main.screen(Main.open(Files.writeString(dir.resolve(name), content).toFile(), reader));
		for (String part : parts)
			assertTrue(screen.contains(part), screen);
	}

	/** A new cell of the instancer below the parent, its fields set from name and value pairs. */
	static ICell create(ICell parent, String instancer, Object... values) {
		ICell cell = parent.addChild(Elements.instancers.get(instancer).createOne(null, parent));
		for (int i = 0; i < values.length; i += 2)
			cell.setValue((String) values[i], values[i + 1]);
		return cell;
	}

	/** A configuration named app below the serializers root, for the reader. */
	static ICell configuration(String reader, Object... values) {
		ICell c = create(ImpulsePreferences.serializerPreferences, "de.brariro.instancer.impulse.serializer.configuration." + (reader.equals("csv") ? "csv" : "log." + reader), values);
		c.setName("app");
		return c;
	}

	static final String OPTION = "de.brariro.instancer.impulse.serializer.configuration.log.";

	/**
	 * JSON records, the configuration detected by its match option within its sniff size of 4096 bytes; a file it does not
	 * match ends in a message.
	 */
	@Test
	void readsJson() throws IOException {
		ICell c = configuration("json", "domainBase", "ms", "relativeDomainValue", true, "detectSniffSize", 4096);
		create(c, OPTION + "json.option", "matchKey", "level", "sources", "ts, level, logger, msg", "action", 1, "member2", "Level", "member4", "Message", "nameMode", 2,
				"name1Source", 3, "domainMode", 3, "domainSource", 1, "tagSource", 2);
		String json = "de.brariro.impulse.serializer.log.json";
		shows("app.json", "{\"ts\":\"2024-01-01 10:00:00,000\",\"level\":\"INFO\",\"logger\":\"app.web\",\"msg\":\"started\"}\n"
				+ "{\"ts\":\"2024-01-01 10:00:00,250\",\"level\":\"ERROR\",\"logger\":\"app.db\",\"msg\":\"lost\"}\n"
				+ "{\"ts\":\"2024-01-01 10:00:01,500\",\"level\":\"INFO\",\"logger\":\"app.web\",\"msg\":\"done\"}\n", json, "Serializer: JSON Log Reader\n",
				"app\n  app\n    web: struct, 2 samples, first 0ms Message:started; Level:INFO; RecPos:1, last 1500ms Message:done;", "    db: struct, 1 samples, first 250ms Message:lost; Level:ERROR;");
		shows("other.json", "{\"ts\":1}\n", json, "Record\n  Error: Configuration required\n");
	}

	/** XML records, attributes and child elements as sources, integer positions in a unit. */
	@Test
	void readsXml() throws IOException {
		ICell c = configuration("xml", "domainBase", "ms");
		create(c, OPTION + "xml.option", "element", "record", "sources", "millis,level,logger,message,@thread", "action", 1, "member2", "Level", "member4", "Message",
				"member5", "Thread", "nameMode", 1, "name1Source", 3, "domainMode", 2, "domainSource", 1, "domainUnit", "s");
		shows("app.xml", "<log>\n<record thread=\"main\"><millis>1</millis><level>INFO</level><logger>app.web</logger><message>started</message></record>\n"
				+ "<record thread=\"db\"><millis>2</millis><level>SEVERE</level><logger>app.db</logger><message>lost</message></record>\n</log>\n",
				"de.brariro.impulse.serializer.log.xml#app", "Serializer configuration: app\n",
				"  app.web: struct, 1 samples, first 1s Message:started; Level:INFO; Thread:main;", "  app.db: struct, 1 samples, first 2s Message:lost; Level:SEVERE; Thread:db;");
	}

	/** YAML documents, float positions, an explicit signal name. */
	@Test
	void readsYaml() throws IOException {
		ICell c = configuration("yaml", "domainBase", "ms");
		create(c, OPTION + "yaml.option", "sources", "ts, level, msg", "action", 1, "member2", "Level", "member3", "Message", "nameMode", 3, "name0", "service",
				"domainMode", 1, "domainSource", 1, "domainUnit", "s");
		shows("app.yaml", "ts: 0.5\nlevel: INFO\nmsg: started\n---\nts: 1.5\nlevel: ERROR\nmsg: lost\n", "de.brariro.impulse.serializer.log.yaml#app",
				"  service: struct, 2 samples, first 500ms Message:started; Level:INFO; RecPos:1, last 1500ms Message:lost; Level:ERROR;");
	}

	/** Lines of a pattern: a start option and an add option that adds the lines that follow to the message. */
	@Test
	void readsPattern() throws IOException {
		ICell c = configuration("pattern", "domainBase", "ms", "relativeDomainValue", true);
		create(c, OPTION + "pattern.option", "pattern", "(\\S+ \\S+) (\\w+)\\s+\\[(.*)\\] (\\S+) - (.*)", "action", 1, "member2", "Level", "member3", "Thread", "member5",
				"Message", "nameMode", 2, "name1Source", 4, "domainMode", 3, "domainSource", 1, "tagSource", 2);
		create(c, OPTION + "pattern.option", "pattern", "\\s+(.+)", "action", 2, "member1", "Message");
		shows("app.log", "2024-01-01 10:00:00,000 INFO  [main] app.web - started\n2024-01-01 10:00:00,250 ERROR [db-1] app.db - lost\n  java.io.IOException: reset\n"
				+ "2024-01-01 10:00:01,000 INFO  [main] app.web - done\n", "de.brariro.impulse.serializer.log.pattern#app",
				"    web: struct, 2 samples, first 0ms Message:started; Level:INFO; Thread:main; RecPos:1, last 1s Message:done;",
				"    db: struct, 1 samples, first 250ms Message:lost\njava.io.IOException: reset; Level:ERROR; Thread:db-1;");
	}

	/**
	 * CSV rows from the first row on, the columns as signals of their types, read with the first enabled configuration; the
	 * viewer's selector lists it, and it opens in its dialog.
	 */
	@Test
	void readsCsv() throws IOException {
		configuration("csv", "separator", ";", "firstRow", 1, "noOfColumns", 3, "column1", "time", "type1", 0, "column2", "level", "column3", "count", "type3", 1,
				"domainBase", "ms", "domainMode", 1, "domainSource", 1, "domainUnit", "s");
		String csv = "de.brariro.impulse.serializer.log.csv";
		RecordViewer viewer = Main.open(Files.writeString(dir.resolve("app.csv"), "time;level;count\n0.5;INFO;3\n1.5;ERROR;4\n").toFile(), csv);
		assertTrue(Main.screen(viewer).contains("app\n  level: text, 2 samples, first 500ms INFO, last 1500ms ERROR\n  count: integer, 2 samples, first 500ms 3, last 1500ms 4\n"),
				Main.screen(viewer));
		ComboController selector = (ComboController) viewer.tlk().find(I18n.General_SerializerConfiguration);
		assertTrue(selector.itemValues.contains(csv + "#app"), selector.itemValues.toString());
		selector.setValue(csv + "#app");
		assertTrue(viewer.tlk().press("Edit"));
	}
}
