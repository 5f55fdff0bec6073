package de.brariro.impulse.extension.spice.spice3;

import static de.brariro.impulse.extension.spice.Records.applicable;
import static de.brariro.impulse.extension.spice.Records.message;
import static de.brariro.impulse.extension.spice.Records.read;
import static de.brariro.impulse.extension.spice.Records.samples;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.domain.FrequencyBase;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.toolkits.pattern.element.ICell;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Spice3ReaderTest {

	private static final String ID = "de.brariro.impulse.serializer.spice3";

	private static String header(String plot, String flags, int points, String... variables) {
		StringBuilder b = new StringBuilder("Title: rc test\nDate: Mon Jan  1 00:00:00 2024\nPlotname: " + plot + "\nFlags: " + flags + "\nNo. Variables: "
				+ variables.length + "\nNo. Points: " + points + "\nVariables:\n");
		for (int i = 0; i < variables.length; i++)
			b.append('\t').append(i).append('\t').append(variables[i]).append('\n');
		return b.toString();
	}

	private static byte[] doubles(double... values) {
		ByteBuffer b = ByteBuffer.allocate(values.length * 8).order(ByteOrder.LITTLE_ENDIAN);
		for (double v : values)
			b.putDouble(v);
		return b.array();
	}

	/**
	 * R1: an ascii transient plot, a binary complex AC plot and an operating point, each a scope
	 * of float signals in the domain the first variable gives, the operating point one struct.
	 */
	@Test
	void readsAsciiBinaryComplexPlotsAndOperatingPoint() throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write((header("Transient Analysis", "real", 3, "time\ttime", "v(out)\tvoltage") + "Values:\n0\t0.0e+00\n\t0.0e+00\n1\t1.0e-09\n\t5.0e-01\n2\t3.0e-09\n\t1.0e+00\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		file.write((header("AC Analysis", "complex", 2, "frequency\tfrequency", "v(out)\tvoltage") + "Binary:\n").getBytes(StandardCharsets.ISO_8859_1));
		file.write(doubles(1e3, 0, 1, -0.5, 1e4, 0, 0.25, -2));
		file.write((header("Operating Point", "real", 1, "v(in)\tvoltage", "v(out)\tvoltage") + "Values:\n0\t1.0e+00\n\t5.0e-01\n").getBytes(StandardCharsets.ISO_8859_1));

		assertEquals(ID, applicable("rc.raw", file.toByteArray()));
		ICell record = read(ID, "rc.raw", file.toByteArray());
		assertNull(message(record));
		assertEquals("rc test", record.getName());

		ISamplesReader out = samples(record, "Transient Analysis/v(out)");
		assertEquals(TimeBase.ns, out.getDomainBase());
		assertEquals(3, out.getCount());
		assertEquals(3, out.multPosAt(2));
		assertEquals(4, out.getEndAsMultiple());
		assertEquals(0.5, out.doubleValueAt(1));

		ISamplesReader re = samples(record, "AC Analysis/v(out).r"), im = samples(record, "AC Analysis/v(out).i");
		assertEquals(FrequencyBase.kHz, re.getDomainBase());
		assertEquals(10, im.multPosAt(1));
		assertEquals(0.25, re.doubleValueAt(1));
		assertEquals(-2, im.doubleValueAt(1));

		ISamplesReader op = samples(record, "Operating Point");
		assertEquals(1, op.getCount());
		assertEquals(0.5, ((Number) op.compoundAt(0).valueOf("v(out)")).doubleValue());
	}

	/**
	 * Without a rising scale the positions are the point indices.
	 */
	@Test
	void fallsBackToIndexWhenTheScaleFalls() {
		ICell record = read(ID, "sweep.raw", (header("DC", "real", 3, "v-sweep\tvoltage", "i(v1)\tcurrent") + "Values:\n0\t2\n\t1\n1\t1\n\t2\n2\t0\n\t3\n").getBytes());
		ISamplesReader i = samples(record, "DC/i(v1)");
		assertEquals(IndexBase.n, i.getDomainBase());
		assertEquals(2, i.multPosAt(2));
		assertEquals(3, i.doubleValueAt(2));
	}

	/**
	 * Values before the variables end the read with a message on the record.
	 */
	@Test
	void reportsValuesBeforeTheVariables() {
		ICell record = read(ID, "bad.raw", "Title: x\nNo. Variables: 1\nValues:\n0\t1\n".getBytes());
		assertTrue(message(record).contains("Invalid header!"), message(record));
	}
}
