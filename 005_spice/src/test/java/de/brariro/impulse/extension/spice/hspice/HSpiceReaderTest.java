/*
 * Checks the reader registered under ID on data built in memory. The cases are a binary file of
 * length-framed blocks, an ASCII file read from a stream whose available() is always 0, and a
 * header with an unknown version. header() produces the header text for all three. Each test reads
 * through the registered serializer id and inspects the record with the Records helpers.
 */
package de.brariro.impulse.extension.spice.hspice;

import static de.brariro.impulse.extension.spice.Records.message;
import static de.brariro.impulse.extension.spice.Records.read;
import static de.brariro.impulse.extension.spice.Records.samples;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class HSpiceReaderTest {

	private static final String ID = "de.brariro.impulse.serializer.hspice";

	/** The header: counts, version, title, the output types and names, the end mark. */
	private static String header(String version, int sweeps, String... names) {
		// For header("9601", 0, "TIME", "v(out)") the counts give 0002 and 0000, followed by the
		// version, the title padded to 92 characters, and fixed blank fields.
		StringBuilder b = new StringBuilder(String.format("%04d0000%04d0000%s%-92s%72s   1%72s", names.length - sweeps, sweeps, version, "rc test", "", ""));
		// One type field of 8 characters per non-sweep name: 1 for the first, 2 for the rest, so
		// TIME gets 1 and v(out) gets 2.
		for (int i = sweeps; i < names.length; i++)
			b.append(String.format("%-8d", i == sweeps ? 1 : 2));
		b.append("    ");
		for (int i = sweeps; i < names.length; i++)
			b.append(String.format("%-16s", names[i]));
		// Sweep names come after all the others.
		for (int i = 0; i < sweeps; i++)
			b.append(String.format("%-16s", names[i]));
		return b.append("$&%#    ").toString();
	}

	/**
	 * A binary file: a header block, then blocks of floats between their byte counts.
	 */
	@Test
	void readsBinaryBlocks() {
		byte[] head = header("9601", 0, "TIME", "v(out)").getBytes(StandardCharsets.ISO_8859_1);
		float[] data = { 0, 0, 1e-9f, 0.5f, 1e30f };
		// Each block is three ints, its byte count, the payload and the count again: 16 + head + 4
		// for the header block, then 16 + 20 + 4 for five floats.
		ByteBuffer b = ByteBuffer.allocate(16 + head.length + 4 + 16 + data.length * 4 + 4).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(4).putInt(0).putInt(4).putInt(head.length).put(head).putInt(head.length);
		b.putInt(4).putInt(0).putInt(4).putInt(data.length * 4);
		for (float f : data)
			b.putFloat(f);
		b.putInt(data.length * 4);
		ICell record = read(ID, "rc.tr0", b.array());
		assertNull(message(record));
		// The floats pair up as (0, 0) and (1e-9, 0.5), so the second sample of v(out) is 0.5.
		assertEquals(0.5, samples(record, "v(out)").doubleValueAt(1), 1e-6);
	}

	/**
	 * An ASCII file of fields of 11 characters, read from a stream that reports no bytes available, keeps all its points.
	 */
	@Test
	void readsAsciiToTheEndOfAStreamWithoutAvailableBytes() {
		StringBuilder b = new StringBuilder(header("9601", 0, "TIME", "v(out)")).append('\n');
		// two points a line of 45 characters; a line ends where the reader's third buffer of 8192 does
		for (int i = 0; i < 2000; i++)
			b.append(String.format(Locale.ROOT, "%11.4E%11.4E", i * 1e-9, (double) i)).append(i % 2 == 1 ? "\n" : "");
		b.append(String.format(Locale.ROOT, "%11.4E", 1e30)).append('\n');
		// available() always answers 0, so all 2000 points are read only if the reader keeps
		// reading until read reports the end of the stream.
		InputStream in = new FilterInputStream(new ByteArrayInputStream(b.toString().getBytes(StandardCharsets.ISO_8859_1))) {
			@Override
			public int available() {
				return 0;
			}
		};
		ICell record = Elements.serializers.newInstance(ID, "rc.tr0", null, null, null, in).run(null, null, 0).getCell();
		assertNull(message(record));
		assertEquals(2000, samples(record, "v(out)").getCount());
		assertEquals(1999, samples(record, "v(out)").doubleValueAt(1999), 1e-6);
	}

	@Test
	void refusesAnUnknownVersion() {
		ICell record = read(ID, "x.tr0", (header("9999", 0, "TIME", "v(out)") + "\n").getBytes());
		assertTrue(message(record).contains("Unknown Version number"), message(record));
	}
}
