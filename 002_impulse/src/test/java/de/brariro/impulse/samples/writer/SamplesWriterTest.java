/*
 * Writes samples through the packed writers and reads them back through readers, pointers and
 * iterators: every value type, array members, legends, position storage across fragments,
 * continuous rates, groups, tags, none samples and attached relations. Most tests open a writer,
 * write, close and only then create a reader; the fragment test takes its reader before writing
 * and has the writer update it. Struct values must be built from the writer that stores them,
 * since that writer creates their members.
 */
package de.brariro.impulse.samples.writer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISampleIterator;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.attachments.AttachedRelation;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.samples.domain.VoltsBase;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.iterator.GroupPointer;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.impulse.samples.legend.MemberDescriptor;
import de.brariro.impulse.samples.legend.SamplesLegend;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;
import de.brariro.impulse.samples.raw.StructMember;
import de.brariro.toolkits.pattern.pageable.BytesPageable;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

class SamplesWriterTest {

	/**
	 * Opens the writer at position 0, leaving only writing and closing to the caller.
	 */
	private static ISamplesWriter writer(int type, int scale, IDomainBase base) {
		ISamplesWriter writer = PackedSamples.createWriter("s", "s", null, null, type, scale, ISample.FORMAT_DEFAULT, base, false);
		writer.open(0);
		return writer;
	}

	/**
	 * Builds a struct of a text member (type 4) and a number member (type 2), both created by the
	 * given writer.
	 */
	private static Struct struct(StructSamplesWriter writer, String text, long number) {
		StructMember[] members = writer.createMembers(2);
		members[0] = writer.createMember(null, "text", null, null, null, 4, -1, ISample.FORMAT_DEFAULT);
		members[1] = writer.createMember(null, "number", null, null, null, 2, -1, ISample.FORMAT_DEFAULT);
		members[0].setValue(text);
		members[1].setValue(number);
		return new Struct(members);
	}

	/**
	 * Samples of every type, written and read back by pointer and by iterator, in two domain
	 * bases.
	 */
	@Test
	void writesAndReadsEveryType() {
		for (IDomainBase base : new IDomainBase[] { TimeBase.ns, VoltsBase.mV }) {
			// One struct writer per base is made before the cases because the struct values inside
			// them are built from it.
			StructSamplesWriter structs = (StructSamplesWriter) writer(7, -1, base);
			// Each case is type, scale, first value, second value; second values may use another
			// form than the first, such as a label for an enumeration or strings for an enum
			// array.
			Object[][] cases = { { 5, 4, Logic.parse("0b1z0x"), Logic.parse("0b0001") }, { 3, -1, 2.5, new BigDecimal("-1.25") }, { 2, -1, -70000L, 3L },
					{ 4, -1, "text", "" }, { 6, -1, new byte[] { 1, 2, 3 }, new byte[0] }, { 1, -1, new Enumeration(0, 7, "Begin"), "End" },
					{ 8, 2, new Enumeration[] { new Enumeration(0, 1, "a"), new Enumeration(0, 2, "b") }, new String[] { "b", "c" } }, { 7, -1, struct(structs, "x", 5), struct(structs, "y", -6) } };
			for (Object[] c : cases) {
				ISamplesWriter writer = (Integer) c[0] == 7 ? structs : writer((Integer) c[0], (Integer) c[1], base);
				// The first sample sits untagged at 10, the second tagged at 25, and closing at 30
				// sets the end the reader reports.
				assertTrue(writer.writeSample(10, false, c[2]));
				assertTrue(writer.writeSample(25, true, c[3]));
				writer.close(30);
				ISamplesReader reader = PackedSamples.createReader(writer);
				assertEquals(2, reader.getCount());
				assertEquals(30, reader.getEndAsMultiple());

				// A pointer at 12 sits on the sample at 10 (index 0), 12 - 10 = 2 past it.
				SamplePointer pointer = new SamplePointer(reader, new DomainLongValue(base, 12));
				assertEquals(0, pointer.getPoint());
				assertEquals(2, pointer.getDelta());
				assertFalse(pointer.isTagged());
				DefaultSamplePointerIterator iterator = new DefaultSamplePointerIterator(new SamplePointer(reader));
				assertEquals(10, iterator.next());
				assertEquals(25, iterator.next());
				assertFalse(iterator.hasNext());
				IReadableSample second = iterator.pointers()[0].compound();
				assertTrue(second.isTagged());

				// Enumerations, integers, byte arrays, structs and enum arrays are checked through
				// accessors; logic, float and text values compare val with the written value by
				// equals.
				switch ((Integer) c[0]) {
				case 1:
					assertEquals("Begin", pointer.enumValue().label);
					assertEquals(7, pointer.enumValue().value);
					assertEquals("End", second.enumValue().label);
					break;
				case 2:
					assertEquals(-70000, pointer.longValue());
					assertEquals(3, second.longValue());
					break;
				case 6:
					assertArrayEquals((byte[]) c[2], pointer.bytesValue());
					assertArrayEquals((byte[]) c[3], second.bytesValue());
					break;
				case 7:
					assertEquals("x", pointer.valueOf("text"));
					assertEquals(-6, second.longValueOf("number"));
					break;
				case 8:
					assertEquals("b", ((Enumeration[]) pointer.val())[1].label);
					assertEquals("c", second.enumValueOf(1).label);
					break;
				default:
					assertEquals(c[2], pointer.val());
					assertEquals(c[3], second.val());
				}
			}
		}
	}

	/**
	 * A packed array member keeps its elements, and the member behind it is read from the right
	 * offset.
	 */
	@Test
	void readsMembersBehindAnArray() {
		StructSamplesWriter writer = (StructSamplesWriter) writer(7, -1, TimeBase.ns);
		StructMember[] members = writer.createMembers(2);
		// The first member holds an int array, so the text behind it has to be read from the
		// offset after the array's elements.
		members[0] = writer.createMember(null, "list", null, null, null, 0x19, -1, ISample.FORMAT_DEFAULT);
		members[1] = writer.createMember(null, "text", null, null, null, 4, -1, ISample.FORMAT_DEFAULT);
		members[0].setValue(new int[] { 1, 200, -3 });
		members[1].setValue("after");
		assertTrue(writer.writeSample(10, false, new Struct(members)));
		writer.close(20);
		IReadableSample sample = PackedSamples.createReader(writer).compoundAt(0);
		assertArrayEquals(new int[] { 1, 200, -3 }, (int[]) sample.valueOf("list"));
		assertEquals("after", sample.valueOf("text"));
	}

	/**
	 * A legend read back from its pageable keeps children, types with the high bit and enum values
	 * above 127.
	 */
	@Test
	void readsBackTheWrittenLegend() {
		BytesPageable pageable = new BytesPageable();
		SamplesLegend legend = new SamplesLegend();
		legend.open(pageable);
		MemberDescriptor parent = legend.addMember("parent", null, 7, null);
		// Member ids follow insertion order: parent 0, child 1, high 2; the child prints with its
		// parent's name in front.
		legend.addMember(parent.getNId(), "child", null, null, null, 2, -1, null);
		// 0x82 has the high bit of a byte set and 200 lies above the signed byte range; both are
		// expected to survive the round trip through the pageable.
		legend.addMember("high", null, 0x82, null);
		parent.setEnum(200, "two hundred");
		legend.close();
		SamplesLegend read = new SamplesLegend(pageable);
		assertEquals("parent.child", String.valueOf(read.getMember(1)));
		assertEquals("high", String.valueOf(read.getMember(2)));
		assertEquals(0x82, read.getMember(2).getSampleType());
		assertEquals(200, read.getMemberEnum("parent", "two hundred").value);
	}

	/**
	 * Positions are stored as 1, 2, 4 or 8 byte deltas, as a repeated delta or absolutely; samples
	 * fill several fragments and the reader follows the writer.
	 */
	@Test
	void storesPositionsAcrossFragments() {
		IntegerSamplesWriter writer = (IntegerSamplesWriter) writer(2, -1, TimeBase.ps);
		// The reader is taken before any write; the same instance is expected back from the second
		// flush, showing all 10000 samples.
		ISamplesReader reader = writer.flushAndUpdateReader(null);
		// The list mixes a repeated 0, small and large steps, a repeat of 5e9, a step back to -3
		// and two equal 7ps steps, so each way of storing a position is used.
		long[] positions = { 0, 0, 200, 400, 70000, 5_000_000_000L, 5_000_000_000L, -3, 10_000_000_000L, 10_000_000_007L, 10_000_000_014L };
		for (int i = 0; i < positions.length; i++)
			writer.write(positions[i], false, i);
		// Consecutive positions fill the count up to 10000 so several fragments are written; each
		// sample's value is its index.
		for (int i = positions.length; i < 10000; i++)
			writer.write(10_000_000_014L + i, false, i);
		assertSame(reader, writer.flushAndUpdateReader(reader));
		assertEquals(10000, reader.getCount());
		for (int i = 0; i < positions.length; i++)
			assertEquals(positions[i], reader.multPosAt(i));
		assertEquals(10_000_000_014L + 9999, reader.multPosAt(9999));
		assertEquals(4097, reader.longValueAt(4097));
		// Index 10 sits at 10_000_000_014 and each later index adds 1, so +4096 is index 4096; 401
		// falls after the sample at 400, index 3.
		assertEquals(4096, reader.indexAt(10_000_000_014L + 4096));
		assertEquals(3, reader.indexAt(401));
	}

	/**
	 * Continuous samples store no positions; they sit at start + rate * index.
	 */
	@Test
	void placesContinuousSamplesByRate() {
		FloatSamplesWriter writer = (FloatSamplesWriter) PackedSamples.createWriter("s", "s", null, null, 3, -1, ISample.FORMAT_DEFAULT, IndexBase.n, false);
		// Sample 1 at 110 means the series starts at 100 with a rate of 10.
		writer.open(100, 100, 10, 0, null);
		// The positions passed to write are ignored; the index alone places each sample, so 115
		// falls in sample 1.
		writer.write(999, false, 1.5f);
		writer.write(0, false, 2.5);
		writer.close();
		ISamplesReader reader = PackedSamples.createReader(writer);
		assertEquals(110, reader.multPosAt(1));
		assertEquals(1.5f, reader.valueAt(0));
		assertEquals(1, reader.indexAt(115));
	}

	/**
	 * Groups open, continue and close on layers; tags and none samples keep their flags.
	 */
	@Test
	void keepsGroupsTagsAndNoneSamples() {
		StructSamplesWriter writer = (StructSamplesWriter) writer(7, -1, IndexBase.n);
		Struct value = struct(writer, "t", 1);
		// Opening a group takes the free layer, so the next free layer is one higher until that
		// group is done.
		int layer = writer.getFreeLayer();
		// Sample 0 is tagged 5 and opens a group; sample 1 opens a second group on the next layer
		// with order 3; samples 2 and 3 join the first group, after which its layer is free again.
		writer.write(0, 5, 0, layer, value.getArray());
		assertEquals(layer + 1, writer.getFreeLayer());
		writer.write(1, false, 3, writer.getFreeLayer(), value.getArray());
		writer.write(2, true, 1, layer, value.getArray());
		writer.write(3, false, 2, layer, value.getArray());
		assertEquals(layer, writer.getFreeLayer());
		// Both the none sample at 4 and the byte written at 5 come back as none and tagged; a none
		// sample has order -1.
		writer.writeNone(4, true);
		writer.writeSample(5, (byte) 1);
		writer.close();
		ISamplesReader reader = PackedSamples.createReader(writer);
		assertEquals(2, reader.getGroups());
		assertEquals(2, reader.getLayers());
		assertEquals(3, reader.compoundAtGroup(0).noOfSamples());
		assertEquals(1, reader.groupAt(1));
		assertEquals(5, reader.getTagAt(0));
		assertEquals(3, reader.orderAt(1));
		assertEquals(-1, reader.orderAt(4));
		assertTrue(reader.isNoneAt(4) && reader.isTaggedAt(4) && reader.isNoneAt(5) && reader.isTaggedAt(5));
		assertFalse(reader.isNoneAt(3));
		// A group pointer at position 2 points to the group's first sample, index 0, and the
		// group's three samples end at index 3.
		GroupPointer group = new GroupPointer(reader, 2L);
		assertEquals(0, group.getPoint());
		assertEquals(3, group.noOfSamples());
		assertEquals(3, group.getLastIndex());
		ISampleIterator samples = reader.sampleIterator(2, 4);
		assertEquals(2, samples.next());
		assertEquals(3, samples.next());
		assertEquals(4, samples.next());
		assertFalse(samples.hasNext());
	}

	/**
	 * Relations attach to the last sample, are inserted behind earlier ones and survive copying;
	 * their target is relative to the sample unless a base is given.
	 */
	@Test
	void attachesAndInsertsRelations() {
		TextSamplesWriter writer = (TextSamplesWriter) writer(4, -1, TimeBase.ns);
		writer.write(10, false, "a");
		writer.write(20, false, "b");
		// This relation goes to the last written sample at 20: offset -5 gives other@15ns, and the
		// text before the slash becomes its message.
		assertTrue(writer.attachRelation(0, "other", "Source/8", -5));
		// A null target takes the samples' own label s, and the us base makes 7 an absolute 7us
		// rather than an offset.
		assertTrue(writer.attachRelation(6, null, "Pending", 7, TimeBase.us, 1, 3));
		// Inserted at sample 0, which sits at 10, the offset 15 yields other@25ns.
		assertTrue(writer.insertRelationAt(0, 4, "other", null, 15, null, 1, 1));
		writer.close();
		ISamplesReader reader = PackedSamples.createReader(writer);
		List<IAttachment> first = reader.attachmentsAt(0);
		assertEquals(1, first.size());
		assertEquals("other@25ns", ((AttachedRelation) first.get(0)).getUri());
		List<IAttachment> second = reader.attachmentsAt(1);
		assertEquals("other@15ns", ((AttachedRelation) second.get(0)).getUri());
		assertEquals("Source", second.get(0).getMessage());
		assertEquals("s@7us", ((AttachedRelation) second.get(1)).getUri());
		assertEquals("b", reader.valueAt(1));

		TextSamplesWriter copy = (TextSamplesWriter) writer(4, -1, TimeBase.ns);
		// The copy writes b with its relations first and then a, so the two swap indexes; reading
		// past the two samples gives null.
		copy.writeSample(reader.compoundAt(1));
		copy.writeSample(reader.packedAt(0, 0));
		copy.close();
		ISamplesReader copied = PackedSamples.createReader(copy);
		assertEquals(second, copied.attachmentsAt(0));
		assertEquals("a", copied.valueAt(1));
		assertNull(copied.valueAt(2));
	}
}
