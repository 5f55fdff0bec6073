/*
 * Checks the reader registered as spice3 on text built by header(). The cases are a falling sweep
 * scale, 2500 points, and values given before any variables. header() writes the title, plot name,
 * flags and counts, then one tab-separated index and name line per variable.
 */
package de.brariro.impulse.extension.spice.spice3;

import static de.brariro.impulse.extension.spice.Records.message;
import static de.brariro.impulse.extension.spice.Records.read;
import static de.brariro.impulse.extension.spice.Records.samples;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.toolkits.pattern.element.ICell;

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

	/**
	 * Without a rising scale the positions are the point indices.
	 */
	@Test
	void fallsBackToIndexWhenTheScaleFalls() {
		// Points (scale, current) are (2, 1), (1, 2) and (0, 3): the scale falls, so point 2 sits
		// at index 2 with value 3.
		ICell record = read(ID, "sweep.raw", (header("DC", "real", 3, "v-sweep\tvoltage", "i(v1)\tcurrent") + "Values:\n0\t2\n\t1\n1\t1\n\t2\n2\t0\n\t3\n").getBytes());
		// The signal path is the plot name followed by the variable name.
		ISamplesReader i = samples(record, "DC/i(v1)");
		assertEquals(IndexBase.n, i.getDomainBase());
		assertEquals(2, i.multPosAt(2));
		assertEquals(3, i.doubleValueAt(2));
	}

	/**
	 * In index mode the point indices run on over all points, also beyond the first thousand.
	 */
	@Test
	void countsIndicesOverAllPoints() {
		StringBuilder b = new StringBuilder(header("DC", "real", 2500, "v-sweep\tvoltage", "i(v1)\tcurrent")).append("Values:\n");
		for (int i = 0; i < 2500; i++)
			b.append(i).append('\t').append(2500 - i).append("\n\t").append(i).append('\n');
		ISamplesReader i = samples(read(ID, "sweep.raw", b.toString().getBytes()), "DC/i(v1)");
		assertEquals(2500, i.getCount());
		assertEquals(1500, i.multPosAt(1500));
		assertEquals(1500, i.doubleValueAt(1500));
	}

	/**
	 * Values before the variables end the read with a message on the record.
	 */
	@Test
	void reportsValuesBeforeTheVariables() {
		// A Values line arrives with no Variables section before it.
		ICell record = read(ID, "bad.raw", "Title: x\nNo. Variables: 1\nValues:\n0\t1\n".getBytes());
		assertTrue(message(record).contains("Invalid header!"), message(record));
	}
}
