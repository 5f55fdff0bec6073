/*
 * Checks that the reader registered as matlab refuses data whose header is not level 5, and that
 * it says so in the record's message.
 */
package de.brariro.impulse.extension.spice.matlab;

import static de.brariro.impulse.extension.spice.Records.message;
import static de.brariro.impulse.extension.spice.Records.read;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.toolkits.pattern.element.ICell;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MatReaderTest {

	private static final String ID = "de.brariro.impulse.serializer.matlab";

	@Test
	void refusesOtherHeaders() {
		// Arrays.copyOf pads the text with zero bytes to 128 bytes.
		ICell record = read(ID, "x.mat", Arrays.copyOf("MATLAB 4 ".getBytes(), 128));
		assertTrue(message(record).contains("No level 5 MAT-file header"), message(record));
	}
}
