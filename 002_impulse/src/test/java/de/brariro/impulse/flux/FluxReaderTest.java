package de.brariro.impulse.flux;

import static de.brariro.impulse.TestData.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.TestData;
import de.brariro.impulse.cells.record.Record;
import de.brariro.impulse.serializer.base.FluxReader;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Flux traces read by the registry's flux reader.
 */
class FluxReaderTest {

	@TempDir
	static Path workspace;

	@BeforeAll
	static void workspace() {
		System.setProperty("impulse.workspace", workspace.toString());
		ImpulsePreferences.require();
	}

	/** Bytes of a trace: numbers as plus varints, texts with their length, byte arrays as they are. */
	static byte[] flux(Object... items) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object item : items)
			if (item instanceof byte[])
				out.writeBytes((byte[]) item);
			else if (item instanceof String) {
				byte[] text = ((String) item).getBytes(StandardCharsets.UTF_8);
				out.writeBytes(flux(text.length, text));
			} else
				for (long v = ((Number) item).longValue();; v >>>= 7)
					if (v < 0x80) {
						out.write((int) v);
						break;
					} else
						out.write((int) v | 0x80);
		return out.toByteArray();
	}

	static Record read(String id, byte[] content) {
		return TestData.read(id, "trace.flux", content);
	}

	/** Bytes before the sync are skipped, a sync may come again between entries; without a sync nothing is read. */
	@Test
	void synchronizes() {
		byte[] noise = { 0x33, FluxParser.SYNC[0], FluxParser.SYNC[1] };
		Record record = read(FluxReader.Annotation.id, flux(noise, FluxParser.SYNC, 3, 1, 0, "a", "", 2, 1, "ns", FluxParser.SYNC, 4, 1, 7, 2));
		assertEquals(List.of(1L), values(record.getChild("a")).stream().map(v -> ((Number) v).longValue()).toList());
		assertTrue(read(FluxReader.Annotation.id, flux(noise, 3, 1, 0, "a", "", 2, 1, "ns")).getChildren().isEmpty());
	}

	/** The entries of a compressed block (here two-stage LZ4) are read like the entries around it. */
	@Test
	void readsCompressedBlock() {
		byte[] entries = flux(4, 1, 1, 2, 4, 1, 2, 4, 4, 1, 3, 6);
		LZ4Compressor lz4 = LZ4Factory.fastestInstance().fastCompressor();
		byte[] block = lz4.compress(lz4.compress(entries));
		Record record = read(FluxReader.Annotation.id, flux(FluxParser.SYNC, 3, 1, 0, "a", "", 2, 1, "ns", 5, 4, block.length, entries.length, block, 4, 1, 4, 8));
		assertEquals(List.of(1L, 2L, 3L, 4L), values(record.getChild("a")).stream().map(v -> ((Number) v).longValue()).toList());
	}

	/** A two-stage LZ4 block whose first stage compresses better than 4:1 is read as well. */
	@Test
	void readsHighlyCompressedBlock() {
		byte[] entries = flux(Collections.nCopies(5000, flux(4, 1, 2, 4)).toArray());
		LZ4Compressor lz4 = LZ4Factory.fastestInstance().fastCompressor();
		byte[] block = lz4.compress(lz4.compress(entries));
		Record record = read(FluxReader.Annotation.id, flux(FluxParser.SYNC, 3, 1, 0, "a", "", 2, 1, "ns", 5, 4, block.length, entries.length, block, 4, 1, 4, 8));
		assertTrue(record.getChildren().stream().noneMatch(CellProducerMessage.class::isInstance));
		assertEquals(5001, values(record.getChild("a")).size());
	}

	/** An unknown entry stops the parse with a message on the record; what came before stays. */
	@Test
	void reportsUnknownEntry() {
		Record record = read(FluxReader.Annotation.id, flux(FluxParser.SYNC, 3, 1, 0, "a", "", 2, 1, "ns", 4, 1, 0, 2, 9, 4, 1, 1, 2));
		CellProducerMessage message = (CellProducerMessage) record.getChildren().get(0);
		assertEquals(4, message.getSeverity());
		assertEquals("Unknown flux entry 9", message.failure.getMessage());
		assertEquals(List.of(1L), values(record.getChild("a")).stream().map(v -> ((Number) v).longValue()).toList());
	}
}
