/*
 * Tests get the core readers through the serializer registry by id, the same way the program does,
 * with a temporary workspace set as a system property before any test runs. One test checks that
 * the line reader scores itself -1 and is never the registry's choice. The other feeds the line
 * reader and the byte block reader a stream that fails after four bytes. It checks that the
 * resulting record holds the failure as its first child and the data read before it as its second.
 */
package de.brariro.impulse.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.TestData;
import de.brariro.impulse.cells.record.IRecord.Record;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.threading.Progress;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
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
		// The property is set in @BeforeAll so that it is in place before the first registry
		// lookup; JUnit fills the static @TempDir field before this method runs.
		System.setProperty("impulse.workspace", workspace.toString());
	}

	/** The line reader applies to no file by itself: it reads only when named. */
	@Test
	void lineReaderIsNeverTheBest() {
		ICellSerializer.ICellReader lines = Elements.serializers.get("de.brariro.impulse.reader.line").newInstance(new ByteArrayInputStream(new byte[0]));
		// Even a plain text name with no further arguments scores -1, meaning not applicable.
		assertEquals(-1, lines.isApplicable("log.txt", null, null, null));
		ISerializerDescriptor best = Elements.serializers.getApplicable("log.txt", "text".getBytes(StandardCharsets.UTF_8));
		// getApplicable may find no reader at all, so null passes as well as any other reader.
		assertTrue(best == null || !best.getId().equals("de.brariro.impulse.reader.line"));
	}

	/** A read error ends the line and byte block readers with an error on the record; what came before stays. */
	@Test
	void readErrorIsReported() {
		for (String id : new String[] { "de.brariro.impulse.reader.line", "de.brariro.impulse.reader.bytes" }) {
			// The reader first gets the four bytes "a\nb\n", then the stream switches to the
			// second source, whose first read throws, so the failure comes after complete data.
			InputStream failing = new SequenceInputStream(new ByteArrayInputStream("a\nb\n".getBytes()), new InputStream() {
				public int read() throws IOException {
					throw new IOException("connection reset");
				}
			});
			Record record = (Record) Elements.serializers.newInstance(id, "in", null, "record", null, failing).run(new Progress("in"), null, 0).getCell();
			CellProducerMessage message = assertInstanceOf(CellProducerMessage.class, record.getChildren().get(0), id);
			assertEquals("connection reset", message.failure.getCause().getMessage());
			// The line reader keeps the lines "a" and "b"; the byte reader keeps one block of 4
			// bytes. Arrays are mapped to their lengths because byte[] equality is identity.
			assertEquals(id.endsWith("line") ? List.of("a", "b") : List.of(4), TestData.values(record.getChildren().get(1)).stream()
					.map(v -> v instanceof byte[] ? (Object) ((byte[]) v).length : v).toList());
		}
	}
}
