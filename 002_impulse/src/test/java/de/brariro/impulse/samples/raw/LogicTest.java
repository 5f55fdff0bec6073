/*
 * Checks that four-state logic values parse, print, convert, invert, slice and pack without losing
 * their undefined bits.
 */
package de.brariro.impulse.samples.raw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LogicTest {

	@Test
	void parsesPrintsAndCountsOnlyDefinedBits() {
		Logic l = Logic.parse("0b111000zx");
		assertEquals("0b111000zx", l.toString());
		// The value 224 is 11100000, so z and x count as 0; undefined bits make the double NaN,
		// and 4-bit digits give e for 1110 and x for 00zx.
		assertEquals(224, l.intValue());
		assertTrue(Double.isNaN(l.doubleValue()));
		assertEquals("ex", l.toMultibitString(4));
		assertEquals("0b000111xx", l.not().toString());
		assertEquals("0b001110", l.extract(4, 6).toString());
		assertTrue(Logic.valueOf(34).eq(34L));
	}

	@Test
	void packedValuesExpandToTheSameLogic() {
		for (Logic l : new Logic[] { Logic.valueOf(34), Logic.parse("0b111000zx") }) {
			byte[] packed = l.pack();
			assertEquals(l, Logic.expand(l.toBinaryString().length(), l.format(), packed, 0, packed.length));
		}
		assertEquals(34f, Logic.expandToFloat(6, (byte) 0, new byte[] { 34 }, 0, 1));
	}

}
