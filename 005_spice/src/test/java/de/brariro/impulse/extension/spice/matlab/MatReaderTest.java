package de.brariro.impulse.extension.spice.matlab;

import static de.brariro.impulse.extension.spice.Records.applicable;
import static de.brariro.impulse.extension.spice.Records.message;
import static de.brariro.impulse.extension.spice.Records.read;
import static de.brariro.impulse.extension.spice.Records.samples;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.toolkits.pattern.element.ICell;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;

class MatReaderTest {

	private static final String ID = "de.brariro.impulse.serializer.matlab";

	/** A data element: type, size, data padded to 8 bytes. */
	private static byte[] element(int type, byte[] data) {
		return ByteBuffer.allocate(8 + (data.length + 7 & ~7)).order(ByteOrder.LITTLE_ENDIAN).putInt(type).putInt(data.length).put(data).array();
	}

	/** A numeric matrix of class 6 (double) whose data have the given type. */
	private static byte[] matrix(String name, int rows, int cols, int type, byte[] data) {
		ByteBuffer head = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(6).putInt(0).putInt(rows).putInt(cols);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(element(6, Arrays.copyOf(head.array(), 8)));
		b.writeBytes(element(5, Arrays.copyOfRange(head.array(), 8, 16)));
		b.writeBytes(element(1, name.getBytes()));
		b.writeBytes(element(type, data));
		return element(14, b.toByteArray());
	}

	private static byte[] file(byte[]... elements) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(String.format("%-124s", "MATLAB 5.0 MAT-file, Platform: test").getBytes());
		b.writeBytes(new byte[] { 0, 1, 'I', 'M' });
		for (byte[] e : elements)
			b.writeBytes(e);
		return b.toByteArray();
	}

	/**
	 * R4: a matrix of doubles gives a float signal per column; a compressed row vector of bytes
	 * gives one signal; positions are the row indices.
	 */
	@Test
	void readsMatricesAndCompressedElements() throws Exception {
		ByteBuffer doubles = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
		for (double d : new double[] { 1.5, 3, 5, 2, 4, 6.25 })
			doubles.putDouble(d);
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
			z.write(matrix("v", 1, 4, 2, new byte[] { 1, 2, 3, (byte) 250 }));
		}
		ByteBuffer compressed = ByteBuffer.allocate(8 + packed.size()).order(ByteOrder.LITTLE_ENDIAN).putInt(15).putInt(packed.size()).put(packed.toByteArray());

		byte[] data = file(matrix("m", 3, 2, 9, doubles.array()), compressed.array());
		assertEquals(ID, applicable("x.mat", data));
		ICell record = read(ID, "x.mat", data);
		assertNull(message(record));
		ISamplesReader m1 = samples(record, "m[1]");
		assertEquals(IndexBase.n, m1.getDomainBase());
		assertEquals(3, m1.getCount());
		assertEquals(6.25, m1.doubleValueAt(2));
		assertEquals(5, samples(record, "m[0]").doubleValueAt(2));
		ISamplesReader v = samples(record, "v");
		assertEquals(3, v.multPosAt(3));
		assertEquals(250, v.doubleValueAt(3));
	}

	@Test
	void refusesOtherHeaders() {
		ICell record = read(ID, "x.mat", Arrays.copyOf("MATLAB 4 ".getBytes(), 128));
		assertTrue(message(record).contains("No level 5 MAT-file header"), message(record));
	}
}
