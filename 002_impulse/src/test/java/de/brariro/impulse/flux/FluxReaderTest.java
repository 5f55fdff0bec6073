package de.brariro.impulse.flux;

import static de.brariro.impulse.TestData.values;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.TestData;
import de.brariro.impulse.cells.record.Record;
import de.brariro.impulse.cells.serializer.FluxReaderConfiguration;
import de.brariro.impulse.serializer.base.FluxReader;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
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

	/**
	 * R9: a trace read with a flux configuration made by its instancer; the configuration's script sees the entries
	 * (here it renames a signal) before the reader builds scopes, signals and samples of every flux type.
	 */
	@Test
	void readsTraceWithConfigurationScript() {
		ICell preference = (ICell) Elements.serializers.get(FluxReader.Annotation.id).getPreferences();
		FluxReaderConfiguration configuration = (FluxReaderConfiguration) Elements.instancers.get("de.brariro.instancer.impulse.serializer.configuration.flux")
				.createOne(null, preference);
		assertTrue(configuration.script.contains("function entry(producer, kind, fields)"));
		configuration.script += "\nfunction entry(producer, kind, fields) { if (kind == 3) fields[2] = fields[2].toUpperCase(); }";
		configuration.setName("upper");
		configuration.properties = new String[][] { { "upper", "true" } };
		preference.addChild(configuration);

		byte[] value = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(1.5).array();
		Record record = read(FluxReader.Annotation.id + "#upper", flux(FluxParser.SYNC, 1, "trace", 2, 1, 0, "cpu", //
				3, 1, 1, "count", "", 2, 1, "ns", 3, 2, 0, "volts", "", 3, 1, "ns", 3, 3, 0, "state", "", 4, 1, "ns", 3, 4, 0, "frame", "", 6, 1, "ns", //
				4, 1, 0, 6, 4, 2, 0, value, 4, 3, 5, "run", 4, 4, 5, new byte[] { 1, (byte) 0xAB }, 4, 1, 10, 5, 6, 20));

		assertEquals("trace", record.getName());
		assertEquals(List.of(3L, -3L), values(record.getChild("cpu").getChild("COUNT")).stream().map(v -> ((Number) v).longValue()).toList());
		assertEquals(List.of(1.5), values(record.getChild("VOLTS")).stream().map(v -> ((Number) v).doubleValue()).toList());
		assertEquals(List.of("run"), values(record.getChild("STATE")));
		assertArrayEquals(new byte[] { (byte) 0xAB }, (byte[]) values(record.getChild("FRAME")).get(0));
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
