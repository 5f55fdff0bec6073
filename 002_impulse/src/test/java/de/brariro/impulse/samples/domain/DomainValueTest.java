/*
 * Checks parsing, formatting, conversion, comparison and rounding of domain values across time,
 * voltage, frequency, current and date bases, and which base is chosen for a smallest step.
 */
package de.brariro.impulse.samples.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class DomainValueTest {

	@Test
	void parsesAndFormatsInTheSiPrefixedBase() {
		DomainValue v = DomainValue.parse("5ms");
		assertSame(TimeBase.ms, v.base());
		assertEquals(new BigDecimal("5"), v.multiple());
		// Formatting may pick another base than the stored one: 5000us prints as 5ms, and 12.5 in
		// ns10 prints as 125ns.
		assertEquals("5ms", new DomainLongValue(TimeBase.us, 5000).toString());
		assertEquals("125ns", new DomainBigValue(TimeBase.ns10, new BigDecimal("12.5")).toString());
		assertEquals("3.3mV", DomainValue.parse("3.3mV").toString());
		// A number without a unit parses to null.
		assertNull(DomainValue.parse("5"));
		// trailing zeros are kept when no larger base exists
		DomainValue mega = DomainValue.valueOf(TimeBase.Ms, 1000L);
		assertEquals("1000Ms", mega.toString());
		assertTrue(mega.eq(DomainValue.parse(mega.toString())));
		// The ten-fold bases are not offered among the options: ms is, ms10 is not.
		assertTrue(DomainBases.ALL_OPTIONS.contains("ms") && !DomainBases.ALL_OPTIONS.contains("ms10"));
	}

	@Test
	void convertsWithinADomainOnly() {
		assertEquals(5000, new DomainLongValue(TimeBase.ms, 5).convertTo(TimeBase.us).longMultiple());
		assertEquals(2000, DomainValue.parse("2kHz").commonBaseMultiple(), 1e-9);
		DomainValue volts = DomainValue.parse("2V");
		// Converting to a base of another domain hands back the same value object.
		assertSame(volts, volts.convertTo(TimeBase.s));
	}

	@Test
	void comparesAcrossUnits() {
		assertTrue(DomainValue.parse("5ms").lt(DomainValue.parse("6000us")));
		assertTrue(DomainValue.parse("5ms").eq(DomainValue.parse("5000us")));
		assertTrue(new DomainDoubleValue(TimeBase.us, 1500.0).gt(new DomainLongValue(TimeBase.ms, 1)));
		assertFalse(DomainValue.parse("1s").ge(DomainValue.parse("1001ms")));
	}

	@Test
	void roundsToTheScale() {
		assertEquals(1.24, new DomainDoubleValue(TimeBase.us, 1.2365).round(2).doubleMultiple(), 1e-12);
	}

	@Test
	void relativeDatesParseFormatAndCompareWithTime() {
		// 2 days 01:02:03 is 172800 + 3723 = 176523 s, so 176523000 in the millisecond steps of
		// the date base; likewise 60000 in dateTime equals 60s.
		DomainValue d = DomainBases.parseDomainValue(DateBase.DOMAIN_CLASS, "2.01:02:03", IDomainBase.PARSE_ANY);
		assertEquals(176523000L, d.longValue());
		assertEquals("2.01:02:03", d.toString(IDomainBase.STYLE_DELTA));
		DomainValue minute = DomainValue.valueOf(DateBase.dateTime, 60000L);
		assertTrue(minute.eq(DomainValue.parse("60s")));
		assertTrue(DomainValue.parse("1s").lt(minute));
	}

	@Test
	void bestFitKeepsPositionsWellWithinTheSmallestStep() {
		// The chosen base keeps the step many units wide: 1e-9 s is a million fs, 2.5e-3 V is 2.5
		// million nV, 2162.28 Hz about 2.2 million mHz; even a step of 1e-20 A gets fA.
		assertSame(TimeBase.fs, DomainBases.bestFit(TimeBase.class, 1e-9f));
		assertSame(VoltsBase.nV, DomainBases.bestFit(VoltsBase.class, 2.5e-3));
		assertSame(FrequencyBase.mHz, DomainBases.bestFit(FrequencyBase.class, 2162.28));
		assertSame(AmpsBase.fA, DomainBases.bestFit(AmpsBase.class, 1e-20));
		// 2.5e-6 s counted in ns quanta is 2500.
		assertEquals(2500, DomainBases.toUnits(2.5e-6f, TimeBase.ns.getQuantum()));
	}

}
