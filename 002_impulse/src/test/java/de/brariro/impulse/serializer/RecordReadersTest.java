package de.brariro.impulse.serializer;

import static de.brariro.impulse.TestData.read;
import static de.brariro.impulse.TestData.values;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.cells.record.Record;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The readers of the core part, made by the registry's descriptors as the program makes them.
 */
class RecordReadersTest {

	@TempDir
	static Path workspace;

	@BeforeAll
	static void workspace() {
		System.setProperty("impulse.workspace", workspace.toString());
	}

	/** R7: each line that is not blank becomes a text sample of the signal "Lines". */
	@Test
	void readsLines() {
		Record record = read("de.brariro.impulse.reader.line", "log.txt", "first\n\n  \nsecond\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("Lines", record.getName());
		assertEquals(List.of("first", "second"), values(record.getChild("Lines")));
	}

	/** R8: the input is cut into blocks of 16 bytes, the last block shorter. */
	@Test
	void readsByteBlocks() {
		byte[] content = new byte[20];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) i;
		List<Object> blocks = values(read("de.brariro.impulse.reader.bytes", "data.bin", content).getChild("Bytes"));
		assertEquals(2, blocks.size());
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 }, (byte[]) blocks.get(0));
		assertArrayEquals(new byte[] { 16, 17, 18, 19 }, (byte[]) blocks.get(1));
	}

	/** R10: the file is an expression that builds the record through the reader as producer. */
	@Test
	void readsRecJxExpressions() {
		String expression = "producer.initRecord(\"Counter\", TimeBase.ms); s = producer.addSignal(null, \"count\", null, null, 2, -1, null); producer.open(0); "
				+ "producer.getWriter(s).write(0, false, 7); producer.getWriter(s).write(5, false, 9); producer.changed(3, 5)";
		Record record = read("de.brariro.impulse.reader.recjx", "counter.recJx", expression.getBytes(StandardCharsets.UTF_8));
		assertEquals("Counter", record.getName());
		assertEquals(List.of(7L, 9L), values(record.getChild("count")).stream().map(v -> ((Number) v).longValue()).toList());
	}

	/** R11: a scripted reader made by its preference's instancer runs the default script. */
	@Test
	void readsWithScriptedReader() {
		ICell preference = Elements.instancers.get("de.brariro.instancer.reader.scripted.record").createOne(null, ImpulsePreferences.serializerPreferences);
		preference.setName("lines");
		ImpulsePreferences.serializerPreferences.addChild(preference);
		String id = ((ISerializerDescriptor) preference).getId();
		assertEquals(List.of("one", "two"), values(read(id, "any.txt", "one\ntwo\n".getBytes(StandardCharsets.UTF_8)).getChild("Lines")));
	}

	/** R12: a failing parse leaves an error message on the record; a reader that does not apply refuses. */
	@Test
	void reportsParseErrorsAndRefuses() {
		Record record = read("de.brariro.impulse.reader.recjx", "broken.recJx", "producer.initRecord(".getBytes(StandardCharsets.UTF_8));
		CellProducerMessage message = (CellProducerMessage) record.getChildren().get(0);
		assertEquals(4, message.getSeverity());

		ICellSerializer.ICellReader lines = Elements.serializers.get("de.brariro.impulse.reader.line").newInstance(new ByteArrayInputStream(new byte[0]));
		assertEquals(-1, lines.isApplicable("log.txt", null, null, null));
		ISerializerDescriptor best = Elements.serializers.getApplicable("log.txt", "text".getBytes(StandardCharsets.UTF_8));
		assertTrue(best == null || !best.getId().equals("de.brariro.impulse.reader.line"));
	}
}
