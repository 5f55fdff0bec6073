/*
 * Builds integer sample series at given positions and drives the merging pointer iterator over
 * them forward, backward and by moving to a position. Each sample's value is its index and every
 * series closes at 100, so the pointer indexes in the asserts can be read straight from the
 * position lists.
 */
package de.brariro.impulse.samples.iterator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.samples.IIntegerSamplesWriter;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.TimeBase;

import org.junit.jupiter.api.Test;

class DefaultSamplePointerIteratorTest {

	private static ISamplesReader samples(TimeBase base, long... positions) {
		// The integer writer is opened at 0 before any write and closed at 100 before the reader
		// is made.
		IIntegerSamplesWriter writer = (IIntegerSamplesWriter) PackedSamples.createWriter("s", "s", null, null, 2, -1, ISample.FORMAT_DEFAULT, base, false);
		writer.open(0);
		for (int i = 0; i < positions.length; i++)
			writer.write(positions[i], false, i);
		writer.close(100);
		return PackedSamples.createReader(writer);
	}

	/**
	 * Merges the positions of all pointers; samples at equal positions are visited one by one and
	 * pointers without a sample yet have none.
	 */
	@Test
	void mergesSamplePositions() {
		SamplePointer a = new SamplePointer(samples(TimeBase.ns, 10, 20, 20));
		SamplePointer b = new SamplePointer(samples(TimeBase.us, 0, 0)); // at 0 and 0 ns
		SamplePointer c = new SamplePointer(samples(TimeBase.ns, 15));
		// The null pointer among the arguments is passed over; b's two 0us samples come first at
		// position 0, then a and c interleave by position.
		DefaultSamplePointerIterator iterator = new DefaultSamplePointerIterator(a, null, b, c);
		long[] expected = { 0, 0, 10, 15, 20, 20 };
		for (long position : expected)
			assertEquals(position, iterator.next());
		assertFalse(iterator.hasNext());
		// After the last step each pointer stays on its last sample: index 2 for a, index 1 for b.
		assertEquals(2, a.getPoint());
		assertEquals(1, b.getPoint());

		SamplePointer late = new SamplePointer(samples(TimeBase.ns, 30));
		DefaultSamplePointerIterator two = new DefaultSamplePointerIterator(new SamplePointer(samples(TimeBase.ns, 5)), late);
		assertEquals(5, two.next());
		// A pointer whose only sample lies after the iterator's position has no current sample.
		assertNull(late.compound());
	}

	/**
	 * Searching moves to a position and steps to the neighbouring sample positions.
	 */
	@Test
	void movesAndStepsBothWays() {
		SamplePointer a = new SamplePointer(samples(TimeBase.ns, 10, 20, 20, 40));
		SamplePointer b = new SamplePointer(samples(TimeBase.ns, 30));
		DefaultSamplePointerIterator iterator = new DefaultSamplePointerIterator(a, b);
		// Moving to 20ns lands a on the later of its two samples there, index 2.
		iterator.move(new DomainLongValue(TimeBase.ns, 20), false);
		assertEquals(2, a.getPoint());
		assertEquals(30, iterator.next());
		assertEquals(30, iterator.getPosition().longMultiple());
		// Stepping back from 30 visits 20 once and leaves a on index 2; the next step back reaches
		// 10, with nothing before it.
		assertEquals(20, iterator.prev());
		assertEquals(2, a.getPoint());
		assertEquals(10, iterator.prev());
		assertFalse(iterator.hasPrev());
		// After moving to the start with the flag true, next yields the first sample at 10; moving
		// to the end with false leaves 40 as the previous position.
		iterator.move(iterator.getStart(), true);
		assertEquals(10, iterator.next());
		iterator.move(iterator.getEnd(), false);
		assertTrue(iterator.hasPrev());
		assertEquals(40, iterator.prev());
	}
}
