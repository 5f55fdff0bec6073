/*
 * Holds the samples of a signal as packed byte records spread over pageable fragments, and
 * provides static helpers that pick a reader or writer and encode varints and fixed ints.
 * Fragments are decoded lazily. ParsedFragment.init checks a fragment header, and settle calls
 * parseBlock to walk records in 256-sample blocks, gathering positions, group and layer ranges and
 * statistics. find then rescans one block from a known sample to reach a wanted index, position,
 * group or layer. ParsedSample and ParsedBlock keep a record's offsets into the fragment bytes and
 * decode values and attachments on demand, ParsedGroup joins the samples of one group, and
 * Fragments keeps fragment objects in order and binary-searches them by index, position or group.
 * A sample taken from a fragment becomes invalid once that fragment is re-initialised or its
 * soft-cached bytes are dropped.
 */
package de.brariro.impulse.samples.base;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IBinarySamplesWriter;
import de.brariro.impulse.samples.IEventSamplesWriter;
import de.brariro.impulse.samples.IFloatSamplesWriter;
import de.brariro.impulse.samples.IGroupValueSupply;
import de.brariro.impulse.samples.IIntegerSamplesWriter;
import de.brariro.impulse.samples.ILogicSamplesWriter;
import de.brariro.impulse.samples.IPackedSamples;
import de.brariro.impulse.samples.IReadableGroup;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplePack;
import de.brariro.impulse.samples.ISampleValueSupply;
import de.brariro.impulse.samples.ISamplesCharacteristic;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.IStructSamplesWriter;
import de.brariro.impulse.samples.ITextSamplesWriter;
import de.brariro.impulse.samples.attachments.AttachedLabel;
import de.brariro.impulse.samples.attachments.AttachedRelation;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.compound.GroupCompound;
import de.brariro.impulse.samples.compound.PackedSample;
import de.brariro.impulse.samples.compound.SampleCompound;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.legend.SamplesLegend;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;
import de.brariro.impulse.samples.raw.StructMember;
import de.brariro.impulse.samples.reader.SamplesReader;
import de.brariro.impulse.samples.writer.BinarySamplesWriter;
import de.brariro.impulse.samples.writer.ConvergingLogicSamplesWriter;
import de.brariro.impulse.samples.writer.EventSamplesWriter;
import de.brariro.impulse.samples.writer.FloatSamplesWriter;
import de.brariro.impulse.samples.writer.IntegerSamplesWriter;
import de.brariro.impulse.samples.writer.LogicSamplesWriter;
import de.brariro.impulse.samples.writer.SamplesWriter;
import de.brariro.impulse.samples.writer.StructSamplesWriter;
import de.brariro.impulse.samples.writer.TextSamplesWriter;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.pageable.Pageable;
import de.brariro.toolkits.pattern.systemLog.SystemLog;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract sample container backed by a Pageable of fragment byte arrays (content 1) and an
 * optional legend (content 2). Its copy constructors take the storage of a record signal or of
 * another instance by reference, under that source's lock. update() later advances count, end and
 * tags when the same storage has grown.
 */
@SuppressWarnings("unchecked")
public abstract class PackedSamples extends Samples implements IPackedSamples {

	/**
	 * Kept only when the stored producer also implements ValueProducer; otherwise the constructors
	 * reset it to null.
	 */
	protected ISamplesReader.Producer producer;

	/**
	 * Fragment storage. WrittenFragment and ParsedFragment fetch their bytes from it by fragment
	 * id, and ParsedFragment.getBytes locks on it while reloading.
	 */
	protected Pageable<byte[]> samples;
	protected int flags;
	/**
	 * Fragment format version, taken from the first fragment that ParsedFragment.init reads while
	 * this is still 0. Attachments read a relation format byte only when it is 4 or more.
	 */
	protected int pversion;
	/**
	 * Null object for a missing sample: invalid and untagged, with index, layer, order and group
	 * -1, null values and lookups, empty attachment lists and the Unknown domain base.
	 */
	final protected static IParsedSample NONESAMPLE = new IParsedSample() {

		@Override
		public boolean isValid() {
			return false;
		}

		@Override
		public boolean isValid(int sample) {
			return false;
		}

		@Override
		public boolean isNone() {
			return true;
		}

		@Override
		public int getTag() {
			return 0;
		}

		@Override
		public boolean isTagged() {
			return false;
		}

		@Override
		public int getLayer() {
			return -1;
		}

		@Override
		public int getOrder() {
			return -1;
		}

		@Override
		public int getGroup() {
			return -1;
		}

		@Override
		public long getPositionAsMultiple() {
			return 0;
		}

		@Override
		public int getIndex() {
			return -1;
		}

		@Override
		public Object val(int valMode) {
			return null;
		}

		@Override
		public SampleCompound compound(int mode) {
			return null;
		}

		@Override
		public List<IAttachment> attachments(int mode) {
			return Collections.EMPTY_LIST;
		}

		@Override
		public IParsedSample resolveSample(int indexOn) {
			return null;
		}

		@Override
		public IParsedSample resolveSample(long units, long delta, boolean strict) {
			return null;
		}

		@Override
		public IParsedFragment getFragment() {
			return null;
		}

		@Override
		public IParsedSample resolveGroupSample(int groupOn, boolean onFirst, boolean includeMyself) {
			return null;
		}

		@Override
		public IParsedGroup toGroup() {
			return null;
		}

		@Override
		public ISamplePack packed(int valueMode) {
			return null;
		}

		@Override
		public byte getFormat0() {
			return 0;
		}

		@Override
		public byte[] getBytes() {
			return null;
		}

		@Override
		public int getValuePos() {
			return 0;
		}

		@Override
		public int getValueLength() {
			return 0;
		}

		@Override
		public int getAttachmentsPos() {
			return 0;
		}

		@Override
		public int getAttachmentsLength() {
			return 0;
		}

		@Override
		public IPackedSamples getSamples() {
			return null;
		}

		@Override
		public Object val() {
			return null;
		}

		@Override
		public List<IAttachment> attachments() {
			return Collections.EMPTY_LIST;
		}

		@Override
		public boolean isSample() {
			return false;
		}

		@Override
		public boolean isGroup() {
			return false;
		}

		@Override
		public int getIndexOrGroup() {
			return 0;
		}

		@Override
		public IParsedSample resolveLayerSample(int layer, boolean onFirst) {
			return null;
		}

		@Override
		public IParsedSample resolveLayerSample(int layer, long at, boolean includeMyself) {
			return null;
		}

		@Override
		public IDomainBase getDomainBase() {
			return DomainBases.Unknown;
		}

	};
	/**
	 * Null object for a missing group: it has no samples, per-sample lookups answer null, -1, 0 or
	 * an empty list, add ignores its argument, and the domain base is Unknown.
	 */
	final protected static IParsedGroup NONEGROUP = new IParsedGroup() {

		@Override
		public Object valueAtSample(int index, int mode) {
			return null;
		}

		@Override
		public List<IAttachment> attachmentsAtSample(int index, int mask) {
			return Collections.EMPTY_LIST;
		}

		@Override
		public IReadableSample compoundAtSample(int index, int mode) {
			return null;
		}

		@Override
		public List<IReadableSample> compounds(int mode) {
			return null;
		}

		@Override
		public IReadableGroup compound(int mode) {
			return null;
		}

		@Override
		public Object val(int mode) {
			return null;
		}

		@Override
		public List<IAttachment> attachments(int mask) {
			return Collections.EMPTY_LIST;
		}

		@Override
		public Object val() {
			return null;
		}

		@Override
		public List<IAttachment> attachments() {
			return Collections.EMPTY_LIST;
		}

		@Override
		public boolean isSample() {
			return false;
		}

		@Override
		public boolean isGroup() {
			return false;
		}

		@Override
		public int getIndexOrGroup() {
			return -1;
		}

		@Override
		public int getGroup() {
			return -1;
		}

		@Override
		public int getLayer() {
			return -1;
		}

		@Override
		public long getPositionAsMultiple() {
			return 0;
		}

		@Override
		public boolean isTagged() {
			return false;
		}

		@Override
		public int getTag() {
			return 0;
		}

		@Override
		public int noOfSamples() {
			return 0;
		}

		@Override
		public int indexAtSample(int sampleOn) {
			return -1;
		}

		@Override
		public long multPosAtSample(int sampleOn) {
			return 0;
		}

		@Override
		public int getTagAtSample(int sampleOn) {
			return 0;
		}

		@Override
		public long getLastAsMultiple() {
			return 0;
		}

		@Override
		public IPackedSamples getSamples() {
			return null;
		}

		@Override
		public boolean isValid() {
			return false;
		}

		@Override
		public boolean isValid(int sample) {
			return false;
		}

		@Override
		public void add(IParsedSample sample) {
		}

		@Override
		public IParsedSample parsedAt(int sampleOn) {
			return null;
		}

		@Override
		public boolean hasInitial() {
			return false;
		}

		@Override
		public boolean hasFinal() {
			return false;
		}

		@Override
		public int getFirstIndex() {
			return -1;
		}

		@Override
		public int getLastIndex() {
			return -1;
		}

		@Override
		public IDomainBase getDomainBase() {
			return DomainBases.Unknown;
		}

	};

	/**
	 * Both createReader overloads cast their argument to the concrete class, so they accept only
	 * RecordSignal or PackedSamples instances; any other implementation throws ClassCastException.
	 */
	public static ISamplesReader createReader(IRecord.Signal pcell) {
		return new SamplesReader((RecordSignal) pcell);
	}

	public static ISamplesReader createReader(IPackedSamples psamples) {
		return new SamplesReader((PackedSamples) psamples);
	}

	/**
	 * Copies identity, type, scale, format and domain base out of the record signal and delegates
	 * to the full createWriter.
	 */
	public static ISamplesWriter createWriter(IRecord.Signal pcell, boolean withSosChecks) {
		return PackedSamples.createWriter(pcell.getCellUri(), pcell.getName(), pcell.getDescription(), pcell.getTags(), pcell.getSampleType(), pcell.getScale(), pcell.getFormat(), pcell.getDomainBase(), withSosChecks);
	}

	public static ISamplesWriter createWriter(ISamplesCharacteristic char2, boolean withSosChecks) {
		return PackedSamples.createWriter(char2.getId(), char2.getLabel(), char2.getDescription(), char2.getTags(), char2.getSampleType(), char2.getScale(), char2.getFormat(), char2.getDomainBase(), withSosChecks);
	}

	/**
	 * Selects the writer by the low four bits of sampleType, so 0x29 picks case 9 and an
	 * IntegerSamplesWriter. Codes not listed, including 0 and 12 to 15, get the generic
	 * SamplesWriter. The full sampleType is still passed on unchanged.
	 */
	public static ISamplesWriter createWriter(String id, String label, String description, String tags, int sampleType, int scale, String format, IDomainBase base, boolean withSosChecks) {
		switch (sampleType & 0xf) {
		case 1:
		case 8:
			return new EventSamplesWriter(id, label, description, tags, sampleType, scale, format, base);
		case 2:
		case 9:
			return new IntegerSamplesWriter(id, label, description, tags, sampleType, scale, format, base);
		case 3:
		case 10:
			return new FloatSamplesWriter(id, label, description, tags, sampleType, scale, format, base);
		case 4:
		case 11:
			return new TextSamplesWriter(id, label, description, tags, sampleType, scale, format, base);
		case 5:
			// withSosChecks matters only for case 5, where it swaps in
			// ConvergingLogicSamplesWriter.
			if (withSosChecks)
				return new ConvergingLogicSamplesWriter(id, label, description, tags, sampleType, scale, format, base);
			return new LogicSamplesWriter(id, label, description, tags, sampleType, scale, format, base);
		case 6:
			return new BinarySamplesWriter(id, label, description, tags, sampleType, scale, format, base);
		case 7:
			return new StructSamplesWriter(id, label, description, tags, sampleType, scale, format, base);
		default:
			return new SamplesWriter(id, label, description, tags, sampleType, scale, format, base);
		}
	}

	/**
	 * Returns the writer interface for a type code, grouped as in createWriter. It switches on the
	 * whole sampletype, so a value with bits above the low four falls through to ISamplesWriter.
	 */
	@SuppressWarnings({ "unchecked" })
	public static Class<? extends ISamplesWriter> getWriterInterface(int sampletype) {
		switch (sampletype) {
		case 1:
		case 8:
			return IEventSamplesWriter.class;
		case 2:
		case 9:
			return IIntegerSamplesWriter.class;
		case 3:
		case 10:
			return IFloatSamplesWriter.class;
		case 4:
		case 11:
			return ITextSamplesWriter.class;
		case 5:
			return ILogicSamplesWriter.class;
		case 6:
			return IBinarySamplesWriter.class;
		case 7:
			return IStructSamplesWriter.class;
		default:
			return ISamplesWriter.class;
		}
	}

	public PackedSamples(String id, String label, String description, String tags, int sampletype, int scale, String format, IDomainBase base) {
		super(id, label, description, tags, sampletype, scale, format, base);
	}

	/**
	 * Builds a reader view over a record signal. Holding the signal's monitor makes the producer
	 * call and the capture of samples and legend one step, so both come from the same state of the
	 * signal.
	 */
	public PackedSamples(RecordSignal c) {
		super(c);
		synchronized (c) {
			producer = (ISamplesReader.Producer) c.getData("producer", ISamplesReader.Producer.class);
			// A SignalProducer gets the chance to fill the signal before its storage is captured
			// below.
			if (producer instanceof ISamplesReader.SignalProducer)
				((ISamplesReader.SignalProducer) producer).produceSignal(c);
			if (!(producer instanceof ISamplesReader.ValueProducer))
				producer = null;
			// The pageable is shared by reference. update() later relies on this identity to check
			// that the signal still uses the same storage.
			samples = c.samples;
			// The legend gets its own SamplesLegend wrapper around the signal's legend pageable,
			// so update() can refresh it independently.
			legend = c.legend != null ? new SamplesLegend(c.legend) : null;
		}
	}

	/**
	 * Same as the RecordSignal constructor but sourced from another PackedSamples. A
	 * SamplesProducer may first produce into the source; then contents 1 and 2 of getPageable are
	 * taken over.
	 */
	public PackedSamples(PackedSamples c) {
		super(c);
		synchronized (c) {
			producer = (ISamplesReader.Producer) c.getData("producer", ISamplesReader.Producer.class);
			if (producer instanceof ISamplesReader.SamplesProducer)
				((ISamplesReader.SamplesProducer) producer).produceSamples(c);
			if (!(producer instanceof ISamplesReader.ValueProducer))
				producer = null;
			samples = c.getPageable(1);
			Pageable l = c.getPageable(2);
			legend = l != null ? new SamplesLegend(l) : null;
		}
	}

	/**
	 * Leaves samples, legend and producer null; update() then returns -1 for any newer release,
	 * because samples is null.
	 */
	public PackedSamples() {
	}

	/**
	 * Advances this view to a later release of the same signal. Returns 0 when the release is
	 * unchanged and 1 after copying count, end and tags. Returns -1 when the view is final or has
	 * no storage, the release is not a monotonous successor, storage or characteristics differ, or
	 * the legend fails to refresh.
	 */
	public int update(RecordSignal sig) {
		if (getRelease() == sig.release)
			return 0;
		// A final view is never advanced, and a view built without storage has nothing to grow.
		if (isFinal() || this.samples == null)
			return -1;
		if (!ISamplesCharacteristic.isMonotonous(getRelease(), sig.release, true))
			return -1;
		// The pageables are compared by identity and the end may only stay equal or grow. A signal
		// that was rebuilt, rescaled or shortened is therefore rejected rather than merged.
		if (!(getPageable(1) == sig.samples && ((legend == null) || (getPageable(2) == sig.legend)) && getSampleType() == sig.getSampleType() && getScale() == sig.getScale() && getFormat() == sig.getFormat() && Utils.equals(getDomainBase(), sig.getDomainBase()) && getStartAsMultiple() == sig.getStartAsMultiple() && getEndAsMultiple() <= sig.getEndAsMultiple() && getRateAsMultiple() == sig.getRateAsMultiple())) {
			// Logs one boolean per condition, in the same order as the check above, so the log
			// shows which comparison failed.
			SystemLog.info(new Object[] { "Input is not monotonous", getPageable(1) != sig.samples, this.legend != null && getPageable(2) != sig.legend,
					getSampleType() != sig.getSampleType(), getScale() != sig.getScale(), getFormat() != sig.getFormat(),
					!Utils.equals(getDomainBase(), sig.getDomainBase()), getStartAsMultiple() != sig.getStartAsMultiple(),
					getEndAsMultiple() > sig.getEndAsMultiple(), getRateAsMultiple() != sig.getRateAsMultiple() });
			return -1;
		}
		// An existing legend refreshes itself from its own pageable. Without one, a legend that
		// appeared in the signal since construction is adopted.
		if (legend != null) {
			synchronized (legend) {
				if (legend.update() < 0)
					return -1;
			}
		} else {
			Pageable l = sig.legend;
			legend = l != null ? new SamplesLegend(l) : null;
		}
		// Only these three fields move forward; start, rate and type were shown equal above.
		this.count = sig.getCount();
		this.end = sig.getEndAsMultiple();
		this.tags = sig.getTags();
		return 1;
	}
	
	/**
	 * Same contract and result codes as update(RecordSignal), with storage and characteristics
	 * read through the IPackedSamples interface.
	 */
	public int update(IPackedSamples psamples) {
		if (getRelease() == psamples.getRelease())
			return 0;
		if (isFinal() || this.samples == null)
			return -1;
		if (!ISamplesCharacteristic.isMonotonous(getRelease(), psamples.getRelease(), true))
			return -1;
		if (!(getPageable(1) == psamples.getPageable(1) && ((legend == null) || (getPageable(2) == psamples.getPageable(2))) && Utils.equals(getSampleType(), psamples.getSampleType()) && getScale() == psamples.getScale() && getFormat() == psamples.getFormat() && Utils.equals(getDomainBase(), psamples.getDomainBase()) && getStartAsMultiple() == psamples.getStartAsMultiple() && getEndAsMultiple() <= psamples.getEndAsMultiple() && getRateAsMultiple() == psamples.getRateAsMultiple())) {
			SystemLog.info(new Object[] { "Input is not monotonous", getPageable(1) != psamples.getPageable(1), legend != null && getPageable(2) != psamples.getPageable(2),
					!Utils.equals(getSampleType(), psamples.getSampleType()), getScale() != psamples.getScale(), getFormat() != psamples.getFormat(),
					!Utils.equals(getDomainBase(), psamples.getDomainBase()), getStartAsMultiple() != psamples.getStartAsMultiple(),
					getEndAsMultiple() > psamples.getEndAsMultiple(), getRateAsMultiple() != psamples.getRateAsMultiple() });
			return -1;
		}
		if (legend != null) {
			synchronized (legend) {
				if (legend.update() < 0)
					return -1;
			}
		} else {
			Pageable l = psamples.getPageable(2);
			legend = l != null ? new SamplesLegend(l) : null;
		}
		this.count = psamples.getCount();
		this.end = psamples.getEndAsMultiple();
		this.tags = psamples.getTags();
		return 1;
	}

	/**
	 * Counts the 7-bit groups plusWrite needs, treating val as unsigned: 0 and 127 need 1, 128 and
	 * 300 need 2, any negative value needs 5. The len == 0 test forces one pass for zero.
	 */
	public static int plusLength(int val) {
		int len = 0;
		while (len == 0 || val != 0) {
			val >>>= 7;
			len++;
		}
		return len;
	}

	/**
	 * Writes val as an unsigned little-endian base-128 varint: each byte carries seven bits and
	 * 0x80 marks that another byte follows. For 300 it writes 0xAC then 0x02 and returns 2. The
	 * unsigned shift ends a negative value after five bytes. bytes must have room from pos on.
	 */
	public static int plusWrite(byte[] bytes, int pos, int val) {
		int bval;
		int len = 1;
		for (;;) {
			bval = val & 0x7f;
			if (val == bval) {
				bytes[pos++] = (byte) bval;
				break;
			}
			bytes[pos++] = (byte) (bval | 0x80);
			val >>>= 7;
			len++;
		}
		return len;
	}

	/**
	 * Long form of plusWrite with the same byte layout; a negative long takes ten bytes.
	 */
	public static int plusWrite(byte[] bytes, int pos, long val) {
		long bval;
		int len = 1;
		for (;;) {
			bval = val & 0x7f;
			if (val == bval) {
				bytes[pos++] = (byte) bval;
				break;
			}
			bytes[pos++] = (byte) (bval | 0x80);
			val >>>= 7;
			len++;
		}
		return len;
	}

	/**
	 * Writes exactly len varint bytes whatever the value, padding with continuation bytes, so a
	 * field can later be overwritten in place. For val 5 and len 3 it writes 0x85, 0x80, 0x00.
	 * Bits beyond 7 * len are dropped. len must be at least 1, and the return value equals len.
	 */
	public static int plusWriteFixed(byte[] bytes, int pos, int val, int len) {
		int i = 1;
		for (;;) {
			if (i == len) {
				bytes[pos++] = (byte) (val & 0x7f);
				break;
			}
			bytes[pos++] = (byte) (val & 0x7f | 0x80);
			val >>>= 7;
			i++;
		}
		return i;
	}

	/**
	 * Decodes a varint written by plusWrite or plusWriteFixed and returns {value, number of bytes
	 * read}; for 0xAC 0x02 it returns {300, 2}. Padding bytes from plusWriteFixed add nothing to
	 * the value but count in the length, so 0x85 0x80 0x00 gives {5, 3}.
	 */
	public static int[] plusRead(byte[] bytes, int pos) {
		int i = 0, shift = 0;
		int[] result = { 0, 1 };
		while (true) {
			i = bytes[pos++];
			result[0] |= ((i & 0x7f) << shift);
			shift += 7;
			if ((i & 0x80) == 0)
				break;
			result[1]++;
		}
		return result;
	}

	/**
	 * Allocation-free variant that fills result[0] with the value and result[1] with the byte
	 * count; result needs at least two slots.
	 */
	public static void plusRead(byte[] bytes, int pos, int[] result) {
		int i = 0, shift = 0;
		result[0] = 0;
		result[1] = 1;
		while (true) {
			i = bytes[pos++];
			result[0] |= ((i & 0x7f) << shift);
			shift += 7;
			if ((i & 0x80) == 0)
				break;
			result[1]++;
		}
	}

	/**
	 * Zigzag-encodes a signed int before writing it as a varint, so small magnitudes stay short: 0
	 * becomes 0, -1 becomes 1, 1 becomes 2, -2 becomes 3. The arithmetic runs in long, so
	 * Integer.MIN_VALUE becomes 0xFFFFFFFF and takes five bytes.
	 */
	public static int zigzagWrite(byte[] bytes, int pos, int val) {
		return plusWrite(bytes, pos, (long) val << 1 ^ (long) val >> 31);
	}

	/**
	 * Inverse of zigzagWrite, returning {signed value, byte count}.
	 */
	public static int[] zigzagRead(byte[] bytes, int pos) {
		int[] result = plusRead(bytes, pos);
		int val = result[0];
		// An odd stored value means negative: 3 gives 1 ^ -1 = -2, and 4 gives 2 ^ 0 = 2.
		result[0] = (val >>> 1) ^ -(val & 1);
		return result;
	}

	/**
	 * Stores lvalue as four little-endian bytes at pos to pos+3, so 0x01020304 is written 04 03 02
	 * 01; intRead reverses it.
	 */
	public static void intWrite(byte[] array, int pos, int lvalue) {
		array[pos++] = (byte) (lvalue & 0xFF);
		lvalue >>= 8;
		array[pos++] = (byte) (lvalue & 0xFF);
		lvalue >>= 8;
		array[pos++] = (byte) (lvalue & 0xFF);
		lvalue >>= 8;
		array[pos++] = (byte) (lvalue & 0xFF);
	}

	/**
	 * Masks each byte before shifting so sign extension of the Java byte cannot leak into higher
	 * bits.
	 */
	public static int intRead(byte[] array, int pos) {
		return 0 |
				(array[pos++] & 0xFF) << 0 |
				(array[pos++] & 0xFF) << 8 |
				(array[pos++] & 0xFF) << 16 |
				(array[pos++] & 0xFF) << 24;
	}

	/**
	 * Content 1 yields the sample fragments, content 2 the legend pageable when a legend exists,
	 * and any other code null.
	 */
	@Override
	public final Pageable<byte[]> getPageable(int content) {
		return content == 1 ? samples : (content == 2 && legend != null) ? (Pageable) legend.getPageable() : null;
	}

	/* --------------------------------------------- FRAGMENT ---------------------------------------------------- */

	public interface IFragment extends ISample {

		int getFragmentId();

		long getRelease();

		int getBlocksPerFragment();

		int getFirstIndex();

		int getCount();

		long getFirst();

		long getLast();

		int getFirstGroup();

		int getGroups();

		/**
		 * Position delta after the last parsed sample, carried on when a following record uses the
		 * repeat-last-delta code.
		 */
		long getLastDelta();

		/**
		 * Group number open on each layer after the last parsed sample, -1 where the layer is
		 * free; parseBlock continues from these.
		 */
		int[] getLastLayers();

		/**
		 * The four group bounds cover groups opened (First) and groups continued or closed (Other)
		 * inside the fragment; ParsedFragment uses -1 when none occurred.
		 */
		int getMinGroupFirst();

		int getMaxGroupFirst();

		int getMinGroupOther();

		int getMaxGroupOther();

		short getMinLayer();

		short getMaxLayer();
	}

	/**
	 * Lookups inside one parsed fragment. Each first tries to continue from the given sample when
	 * it lies in this fragment, then falls back to the fragment's 256-sample blocks, and answers
	 * null when nothing matches.
	 */
	public interface IParsedFragment extends IFragment {

		IParsedSample resolveSample(IParsedSample from, int indexOn);

		boolean isValid();

		IParsedSample resolveSample(IParsedSample from, long units, long delta, boolean inclusive);

		IParsedSample resolveGroupSample(IParsedSample from, int group, boolean onFirst);

		IParsedSample resolveLayerSample(IParsedSample sample, int layer);

		IParsedSample resolveLayerSample(IParsedSample sample, int layer, long units);
	}

	/**
	 * A group assembled from its parsed samples in the order initial, intermediates, final; add
	 * extends it as more samples are found.
	 */
	public interface IParsedGroup extends IGroupValueSupply {

		@Override
		IPackedSamples getSamples();

		IParsedSample parsedAt(int sampleOn);

		boolean isValid();

		boolean isValid(int group);

		void add(IParsedSample sample);
	}

	/**
	 * A sample decoded from a fragment record, able to find neighbouring samples by index,
	 * position, group or layer within its own block.
	 */
	public interface IParsedSample extends ISampleValueSupply, ISamplePack {

		IParsedFragment getFragment();

		@Override
		IPackedSamples getSamples();

		boolean isValid();

		boolean isValid(int index);

		IParsedSample resolveSample(int indexOn);

		IParsedSample resolveSample(long units, long delta, boolean strict);

		IParsedSample resolveGroupSample(int group, boolean firstOnly, boolean myself);

		IParsedSample resolveLayerSample(int layer, boolean onFirst);

		IParsedSample resolveLayerSample(int layer, long units, boolean myself);

		IParsedGroup toGroup();
	}

	/**
	 * Shared bookkeeping of a fragment: its storage id, its slot in Fragments, and the index,
	 * count, group and position range it covers. The binary searches in Fragments read these
	 * ranges.
	 */
	public abstract class AbstractFragment implements IFragment {
		protected final int id;
		/**
		 * Slot of this fragment in the Fragments array, set by Fragments.add and read back by
		 * indexOf.
		 */
		protected int indexOf;
		protected int firstIdx = Integer.MAX_VALUE; // First index in fragment
		protected int count; // Count of items in fragment
		protected int firstGroup = Integer.MAX_VALUE; // First written group
		protected int groups; // Count of groups in fragment
		protected long start;
		protected long first = Long.MAX_VALUE; // First written sample in fragment
		protected long last; // Last written sample in fragment

		public AbstractFragment(int id) {
			this.id = id;
		}

		@Override
		public final int getFragmentId() {
			return id;
		}

		@Override
		public final int getFirstIndex() {
			return firstIdx;
		}

		@Override
		public final int getCount() {
			return count;
		}

		@Override
		public final int getFirstGroup() {
			return firstGroup;
		}

		@Override
		public final int getGroups() {
			return groups;
		}

		@Override
		public final long getFirst() {
			return first;
		}

		@Override
		public final long getLast() {
			return last;
		}

	}

	/**
	 * Fragment view for the writing side. It tracks only the index it starts at, and every
	 * statistic getter answers 0 or null.
	 */
	public class WrittenFragment extends AbstractFragment {

		public WrittenFragment(int id, int index) {
			super(id);
			this.firstIdx = index;
		}

		@Override
		public long getRelease() {
			return 0;
		}

		@Override
		public long getLastDelta() {
			return 0;
		}

		@Override
		public int[] getLastLayers() {
			return null;
		}

		@Override
		public int getMinGroupFirst() {
			return 0;
		}

		@Override
		public int getMaxGroupFirst() {
			return 0;
		}

		@Override
		public int getMinGroupOther() {
			return 0;
		}

		@Override
		public int getMaxGroupOther() {
			return 0;
		}

		@Override
		public short getMinLayer() {
			return 0;
		}

		@Override
		public short getMaxLayer() {
			return 0;
		}

		@Override
		public int getBlocksPerFragment() {
			return 0;
		}

		/**
		 * Fetches the current bytes of this fragment id from storage on each call, without
		 * caching.
		 */
		public final byte[] getBytes() {
			return samples.get(id);
		}

		// Copies src to dest and inserts the code ranges listed in positions (from posc on) behind their sample index
		public boolean insert(byte[] src, byte[] code, int[][] positions, int posc, int marks, byte[] dest) {
			// Each row of positions is {index of the sample to insert after, offset in code,
			// length}. Rows from posc on must be sorted by index, marks is how many rows to
			// insert, and dest must hold src plus all inserted bytes. Returns true once all marks
			// are placed, false when the index is never reached or any exception occurs.
			try {
				int poss = 0, posd = 0;
				// pos walks the records from the six-byte header on, poss marks how much of src is
				// already copied, and posd is the write offset into dest.
				int pos = 6, len;
				// idx is the index of the record about to be read, so idx - 1 is the sample just
				// passed.
				int idx = firstIdx, pidx = positions[posc][0];
				while (pos < src.length) {
					byte format0 = src[pos];
					// Insertion happens only at the start of a sample record, never of an
					// attachment record. The attachments trailing sample pidx stay with it, and
					// the code lands before sample pidx + 1. Example: with firstIdx 100, a row for
					// 101 inserts right before the record of sample 102.
					if ((format0 & 0x21) != 0x20 && pidx == idx - 1) {
						System.arraycopy(src, poss, dest, posd, pos - poss);
						posd += pos - poss;
						poss = pos;
						// All rows for the same index are inserted back to back in row order.
						while (marks > 0 && pidx == positions[posc][0]) {
							len = positions[posc][2];
							System.arraycopy(code, positions[posc++][1], dest, posd, len);
							posd += len;
							marks--;
						}
						// With every mark placed, the rest of src is copied unchanged and parsing
						// stops early.
						if (marks == 0) {
							System.arraycopy(src, poss, dest, posd, src.length - poss);
							return true;
						}
						pidx = positions[posc][0];
					}
					pos++;
					byte format1 = src[pos++];
					// Bits 0x01 and 0x20 both set mean an explicit tag byte follows format1.
					if ((format0 & 0x21) == 0x21)
						pos++;
					int valueLen;
					// With 0x10 set the length continues: the low four bits of format1 are the low
					// bits and each following byte adds seven more. Example: format1 0x15 then
					// 0x03 gives 5 | 3 << 4 = 53.
					if ((format1 & 0x10) != 0) {
						valueLen = format1 & 0xf;
						int shift = 4;
						byte bval;
						do {
							bval = src[pos++];
							valueLen |= (bval & 0x7f) << shift;
							shift += 7;
						} while ((bval & 0x80) != 0);
					} else
						valueLen = format1 & 0xf;
					// An attachment record is just its payload and does not count as a sample.
					if ((format0 & 0x21) == 0x20) {
						pos += valueLen;
						continue;
					}
					// Skips the varint layer code that is present when format0 bit 0x02 is set.
					if ((format0 & 0x02) != 0)
						while ((src[pos++] & 0x80) != 0);
					pos += valueLen;
					// Discrete signals append a position delta whose size is given by the top
					// three bits of format1; code 4 repeats the previous delta and adds no bytes.
					// Continuous signals carry no position bytes.
					if (PackedSamples.this.isDiscrete()) {
						switch ((format1 & 0xe0) >> 5) {
						case 0: // 1-byte delta
							pos++;
							break;
						case 1: // 2-byte delta
							pos += 2;
							break;
						case 2: // 4-byte delta
							pos += 4;
							break;
						case 3: // 8-byte delta
						case 5: // absolute position
							pos += 8;
							break;
						default:
							break;
						}
					}
					idx++;
				}

				// Reaching the end without passing sample pidx means the index lies outside this
				// fragment.
				if (pidx != idx - 1)
					return false;

				// Remaining rows belong to the last sample, so they are appended after the whole
				// of src.
				System.arraycopy(src, poss, dest, posd, pos - poss);
				posd += pos - poss;
				while (marks > 0 && pidx == positions[posc][0]) {
					len = positions[posc][2];
					System.arraycopy(code, positions[posc++][1], dest, posd, len);
					posd += len;
					marks--;
				}
				return true;
			} catch (Throwable t) {
				return false;
			}
		}

	}

	/**
	 * Lazily parsed view of one stored fragment. init reads the header and prepares the block
	 * table, and settle parses 256-sample blocks up to a wanted index. The resolve and find
	 * methods reach single samples from the nearest parsed block. Each block's summary is merged
	 * into fragment-wide group, layer and value statistics as it is parsed.
	 */
	public class ParsedFragment extends AbstractFragment implements IParsedFragment {

		protected long release;

		/**
		 * Generation counter raised by every init. A ParsedSample copies it when created and
		 * counts as valid only while both still match.
		 */
		private int valid;

		/**
		 * Soft cache of the fragment bytes; once it is cleared, getBytes reloads them from storage
		 * if the release still fits.
		 */
		protected java.lang.ref.SoftReference<byte[]> localBytes;

		protected byte version;
		@SuppressWarnings({ "unused" })
		protected byte flags;
		/**
		 * Position delta at the start of the fragment (startdelta) and after the last parsed
		 * record (lastdelta), needed to decode the repeat-last-delta code.
		 */
		protected long startdelta;

		protected long lastdelta;
		/**
		 * startLayers is the open-group-per-layer table the fragment starts with, kept as passed
		 * in; lastLayers is the working copy that parsing advances.
		 */
		protected int[] startLayers;
		protected int[] lastLayers;

		/**
		 * Group ranges seen in opening samples (First) and in continuing or closing samples
		 * (Other), and the range of layers that opened groups; -1 means none yet. The resolve
		 * methods use them to skip the fragment quickly.
		 */
		int minGroupFirst, maxGroupFirst, minGroupOther, maxGroupOther;
		short minLayer, maxLayer;
		/**
		 * statFlags bits as set in parseBlock: 1 some tagged sample, 2 some untagged, 4 values
		 * differ, 8 some sample without value, 0x10 some sample with value, 0x20 min and max hold
		 * a number. statMaxTag keeps the lowest positive tag seen.
		 */
		byte statContent, statFlags, statMaxTag;
		float statMin, statMed, statMax;

		/**
		 * One entry per 256 samples; blocks[k] is created when parsing reaches local index k * 256
		 * and stays null until then.
		 */
		private ParsedBlock[] blocks;

		/**
		 * length is the byte length of the fragment and parsed the offset of the first record not
		 * yet parsed, starting at 6 just after the header.
		 */
		protected int length;
		protected int parsed;
		/**
		 * Message of the exception that stopped parsing; a non-null value makes settle return
		 * false.
		 */
		protected String error;

		/**
		 * Match modes for find: any sample, a local index, a group's opening sample, any sample of
		 * a group, a layer's opening sample, and the same but allowing the start sample itself.
		 */
		private static final int MODE_ANY = 0;
		private static final int MODE_IDX = 1;
		private static final int MODE_GROUP_FIRST = 2;
		private static final int MODE_GROUP_ANY = 3;
		private static final int MODE_LAYER_FIRST = 4;
		private static final int MODE_LAYER_FIRST_INCLUDING = 5;

		public ParsedFragment(int id) {
			super(id);
		}

		@Override
		public final long getRelease() {
			return release;
		}

		@Override
		public final int getBlocksPerFragment() {
			return blocks != null ? blocks.length : 0;
		}

		@Override
		public final long getLastDelta() {
			return lastdelta;
		}

		@Override
		public final int[] getLastLayers() {
			return lastLayers;
		}

		@Override
		public final int getMinGroupFirst() {
			return minGroupFirst;
		}

		@Override
		public final int getMaxGroupFirst() {
			return maxGroupFirst;
		}

		@Override
		public final int getMinGroupOther() {
			return minGroupOther;
		}

		@Override
		public final int getMaxGroupOther() {
			return maxGroupOther;
		}

		@Override
		public short getMinLayer() {
			return minLayer;
		}

		@Override
		public short getMaxLayer() {
			return maxLayer;
		}

		/**
		 * Returns the cached bytes or reloads them. Returns null once the stored fragment has
		 * moved to a release this parse cannot follow; callers treat null as no data and return
		 * null themselves.
		 */
		@SuppressWarnings({ "unchecked", "SynchronizationOnLocalVariableOrMethodParameter" })
		protected final byte[] getBytes() {
			// Reads the field once into a local so a concurrent reload cannot swap it between the
			// null check and get.
			java.lang.ref.SoftReference<byte[]> localBytes = this.localBytes;
			byte[] result = localBytes != null ? localBytes.get() : null;
			if (result == null) {
				synchronized (samples) {
					// only reload when the stored fragment is still compatible with the parsed release
					long fragmentRelease = samples.getFragmentRelease(id);
					if (ISamplesCharacteristic.isMonotonous(release, fragmentRelease, false)) {
						result = samples.get(id);
						if (result != null)
							this.localBytes = new java.lang.ref.SoftReference<byte[]>(result);
						return result;
					}
				}
				// The stored release is not compatible with the parsed one, so stale offsets must
				// not be applied to new bytes.
				return null;
			}
			return result;
		}

		/**
		 * Resets the fragment for parsing from a given global index, group number, position, delta
		 * and open-layer table, then checks the header. Returns false for missing, short, unmarked
		 * or unsupported-version bytes. The fields before the checks are reset either way, so even
		 * a failed init invalidates older samples.
		 */
		public boolean init(byte[] bytes, int index, int group, long pos, long delta, int[] layers) {
			// Bumps the generation first, so every ParsedSample handed out before now reports
			// invalid.
			valid++;
			firstIdx = index;
			count = 0;
			firstGroup = group;
			groups = 0;
			first = last = pos;
			startdelta = lastdelta = delta;
			startLayers = layers;
			// Cloned so parsing never writes into the caller's array, which stays referenced as
			// startLayers.
			lastLayers = layers != null ? layers.clone() : null;
			error = null;
			if (bytes == null || bytes.length < 6)
				return false;
			localBytes = new java.lang.ref.SoftReference<byte[]>(bytes);
			// fragment header magic
			if (bytes[0] != 21 || bytes[1] != 0x08)
				return false;
			version = bytes[2];
			if (pversion == 0)
				pversion = version;
			flags = bytes[3];
			// Only versions 3 to 6 are parsed.
			if (version > 6 || version < 3)
				return false;
			// Byte 4 holds the block count minus one, so 3 gives four blocks and at most 1024
			// samples. Block 0 begins at local index 0 with the starting group and layers.
			blocks = new ParsedBlock[(bytes[4] & 0xff) + 1];
			blocks[0] = new ParsedBlock(0, group, startLayers);
			parsed = 6;
			// -1 marks each range as empty until a block contributes to it.
			minGroupFirst = -1;
			maxGroupFirst = -1;
			minGroupOther = -1;
			maxGroupOther = -1;
			minLayer = -1;
			maxLayer = -1;
			statContent = 0;
			statFlags = 0;
			statMaxTag = 0;
			statMin = statMed = statMax = 0;
			return true;
		}

		/**
		 * Parses further blocks until max - firstIdx samples are parsed or the block table is
		 * full. Returns false when init never succeeded or a parse error was recorded.
		 */
		public boolean settle(byte[] bytes, int max) {
			if (parsed == 0)
				return false;
			length = bytes.length;
			// block1 stays the first block, the reference value for the differs flag. block2 is
			// the block being filled, found from the parsed count; with count 512, parsing
			// continues in blocks[2].
			ParsedBlock block1 = blocks.length > 0 ? blocks[0] : null;
			ParsedBlock bnext, block2 = (count / 256) < blocks.length ? blocks[count / 256] : null;
			while (block2 != null) {
				// parseBlock returns a fresh block only after filling block2 with 256 samples;
				// null means the wanted count or the end of the bytes was reached.
				bnext = parseBlock(bytes, block1, block2, max - firstIdx);
				if (bnext == null)
					break;
				// The new block is stored only while the table has room; otherwise the fragment is
				// complete and parsing stops.
				if ((count / 256) < blocks.length) {
					blocks[count / 256] = block2 = bnext;
					continue;
				} else
					break;
			}
			return error == null;
		}

		/**
		 * True while the fragment bytes are still held in memory.
		 */
		@Override
		public boolean isValid() {
			return this.localBytes != null && this.localBytes.get() != null;
		}

		public String getError() {
			return error;
		}

		// resolve
		@Override
		public IParsedSample resolveSample(IParsedSample from, int indexOn) {
			// try to resolve from sample
			if (from != null && from.getFragment() == this) {
				// Scanning on from a sample of this fragment reuses its decoding state, so this is
				// tried before starting again from a block head.
				IParsedSample sample = from.resolveSample(indexOn);
				if (sample != null)
					return sample;
			}
			// try to resolve in the block of the index
			int indexIn = indexOn - firstIdx;
			if (indexIn < 0 || indexIn >= count)
				return null;
			// Block k covers local indices k * 256 to k * 256 + 255, so local index 700 lands in
			// blocks[2].
			return blocks[indexIn / 256].resolveSample(indexOn);
		}

		/**
		 * Resolves the sample at a position: first from the given sample, then from the block
		 * whose position range holds units. The block found starts its own scan with inclusive
		 * true.
		 */
		@Override
		public IParsedSample resolveSample(IParsedSample from, long units, long delta, boolean inclusive) {
			// try to resolve from sample
			if (from != null && from.getFragment() == this) {
				IParsedSample sample = from.resolveSample(units, delta, inclusive);
				if (sample != null)
					return sample;
			}
			// try to resolve in other blocks of fragment
			ParsedBlock block = blockAtUnits(units, inclusive);
			return block != null ? block.resolveSample(units, delta, true) : null;
		}

		@Override
		public IParsedSample resolveGroupSample(IParsedSample from, final int group, boolean onFirst) {
			// The fragment-wide ranges let the search fail fast without touching any block.
			if (onFirst && (minGroupFirst > group || maxGroupFirst < group))
				return null;
			if (!onFirst && (minGroupOther > group || maxGroupOther < group))
				return null;
			if (from != null) {
				IParsedSample sample = from.resolveGroupSample(group, onFirst, false);
				if (sample != null)
					return sample;
			}
			// When from lies in this fragment, its own block was already scanned, so the loop
			// starts at the next block.
			int pos = 0;
			if (from != null && from.getFragment() == this) {
				pos = (from.getIndex() - firstIdx) / 256 + 1;
			}
			// (count - 1) / 256 is the last parsed block; count 600 gives blocks 0 to 2.
			while (pos <= (count - 1) / 256) {
				ParsedBlock block = blocks[pos++];
				// Blocks whose group range excludes the group are skipped without scanning.
				if (onFirst && (block.minGroupFirst > group || block.maxGroupFirst < group))
					continue;
				if (!onFirst && (block.minGroupOther > group || block.maxGroupOther < group))
					continue;
				IParsedSample sample = block.resolveGroupSample(group, onFirst, true);
				if (sample != null)
					return sample;
			}
			return null;
		}

		/**
		 * Finds the next sample that opens a group on the given layer: after sample when it lies
		 * in this fragment, otherwise from the fragment start.
		 */
		@Override
		public IParsedSample resolveLayerSample(IParsedSample sample, final int layer) {
			if (minLayer > layer || maxLayer < layer)
				return null;
			int pos = 0;
			if (sample != null && sample.getFragment() == this) {
				IParsedSample found = sample.resolveLayerSample(layer, false);
				if (found != null)
					return found;
				pos = (sample.getIndex() - firstIdx) / 256 + 1;

			}
			while (pos <= (count - 1) / 256) {
				ParsedBlock block = blocks[pos++];
				if (block.minLayer > layer || block.maxLayer < layer)
					continue;
				IParsedSample found = block.resolveLayerSample(layer, true);
				if (found != null)
					return found;
			}
			return null;
		}

		/**
		 * Finds the latest opening sample of the layer at or before units, searching blocks
		 * backwards from the one holding units. When sample is given, only a hit after it counts.
		 */
		@Override
		public IParsedSample resolveLayerSample(IParsedSample sample, final int layer, long units) {
			if (minLayer > layer || maxLayer < layer)
				return null;
			if (first > units)
				return null;
			ParsedBlock block = blockAtUnits(units, false);
			// Without a block covering units, the search starts at the last parsed block; lidx /
			// 256 gives a block's table slot.
			int pos = block == null ? (count - 1) / 256 : block.lidx / 256;
			while (pos >= 0) {
				ParsedBlock bl = blocks[pos--];
				// Once a block ends before sample, no earlier block can hold a hit after it.
				if (sample != null && bl.getIndex() + bl.count < sample.getIndex())
					break;
				if (bl.minLayer > layer || bl.maxLayer < layer)
					continue;
				IParsedSample found = bl.resolveLayerSample(layer, units, true);
				if (found != null) {
					// A hit at or before sample means nothing newer exists, so null is returned
					// rather than an older sample.
					return (sample != null && sample.getIndex() >= found.getIndex()) ? null : found;
				}
			}
			return null;
		}

		/**
		 * Binary search for the block covering units, where a block covers the positions after its
		 * first one up to its last one. A value between two blocks maps to the earlier one, and
		 * exl and exr say whether a miss beyond the left or right end gives null. Example: with
		 * blocks 10..50 and 60..100, units 55 returns the first block and units 60 the second.
		 */
		private final ParsedBlock blockAtUnits(long units, boolean inclusive) {
			// No parsed samples means no block.
			if (count == 0)
				return null;
			int bmax, bp, bmin = 0;
			bmax = (count - 1) / 256;
			bp = (bmax + bmin) / 2;
			boolean exl = !inclusive, exr = !inclusive;
			while (true) {
				ParsedBlock block = blocks[bp];
				long _units = block.units;
				long _last = block.last;
				if (units > _units && units <= _last)
					return block;
				if (units > _last) {
					if (bp == bmax) {
						return exr ? null : block;
					}
					if (units < blocks[bp + 1].units) {
						return block;
					}
					bmin = bp + 1;
					exl = false;
				} else {
					if (bp == bmin) {
						// At the left end a block is returned only for an exact hit on its first
						// position, and never while exl still holds.
						return exl ? null : (units == _units) ? block : null;
					}
					// An exact hit on a block's first position belongs to that block when the
					// previous block ends before it.
					if (units == _units && blocks[bp - 1].last < units) {
						return block;
					}
					bmax = bp - 1;
					exr = false;
				}
				bp = (bmax + bmin) / 2;
			}
		}

		// stat
		public final void fetchStat(SamplesStat stat) {
			// prepareStat is called when the request asks for content not yet gathered.
			if ((stat.request & statContent) != stat.request)
				prepareStat(stat.request);
			// When all values of the fragment are equal and the request has seen no differing
			// values, the first block's value bytes are passed on so stat can compare them with
			// its own.
			if ((statFlags & 4) == 0 && count > 0 && (stat.flags & 4) == 0) { // One beat is enough
				byte[] bytes = getBytes();
				int valPos = blocks[0].valuePos;
				int valLen = blocks[0].valueLen;
				byte frmt0 = blocks[0].format0;
				stat.apply(statFlags, statMaxTag, statMin, statMed, statMax, bytes, valPos, valLen, frmt0, count);
			} else
				stat.apply(statFlags, statMaxTag, statMin, statMed, statMax, count);
		}

		/**
		 * Applies statistics for the global index range first..last, clipped to this fragment. The
		 * whole fragment uses its summary; for a part, stat decides whether details are needed.
		 */
		public void fetchStat(SamplesStat stat, int first, int last) {
			if ((stat.request & statContent) != stat.request)
				prepareStat(stat.request);
			// Converted to local indices; a range entirely outside the fragment contributes
			// nothing.
			first -= firstIdx;
			last -= firstIdx;
			if (first >= count || last < 0)
				return;
			if (first < 0)
				first = 0;
			if (last >= count)
				last = count - 1;
			if (first == 0 && last == (count - 1))
				fetchStat(stat);
			else if (stat.needDetails(statFlags, statMaxTag, statMin, statMed, statMax, count)) {
				// Inner blocks are fully covered and use their summaries. Only the first and last
				// blocks are handled partly, and only once when they are the same block. Example:
				// local 100..700 uses blocks[1] whole and parts of blocks[0] and blocks[2].
				int i, min = first / 256, max = last / 256;
				for (i = min + 1; i <= max - 1; i++) {
					blocks[i].fetchStat(stat);
				}
				blocks[min].fetchStat(stat, first, last);
				if (min != max) {
					blocks[max].fetchStat(stat, first, last);
				}
			} else { // One beat is enough
				// stat needs no detail, so the fragment summary is applied with the size of the
				// sub-range.
				stat.apply(statFlags, statMaxTag, statMin, statMed, statMax, last - first + 1);
			}
		}

		private void prepareStat(int request) {

		}

		// parse
		public ParsedBlock parseBlock(byte[] bytes, ParsedBlock refBlock, ParsedBlock reqBlock, int reqCount) {
			// Parses records from this.parsed into reqBlock until reqBlock holds 256 samples or
			// reqCount samples are parsed in all, updating the block and then the fragment
			// summaries. Returns a new empty block for the next 256 samples when reqBlock filled
			// up, else null. On any exception it stores the message in error, drops count to 0 and
			// returns null.
			try {
				int pos = this.parsed, posend = this.length;
				// Decoding state resumes where the previous call stopped: position, delta, count,
				// groups and open layers.
				long units = this.last, delta = this.lastdelta;

				int count = this.count;
				int groups = this.groups;
				int layers[] = this.lastLayers;
				int nextGroup = this.groups + firstGroup;

				// reqBlock may be partly filled by an earlier call, so its counters and summaries
				// are continued rather than reset.
				int count2 = reqBlock.count;
				int groups2 = reqBlock.groups;
				int minGroupFirst1 = reqBlock.minGroupFirst;
				int maxGroupFirst1 = reqBlock.maxGroupFirst;
				int minGroupOther1 = reqBlock.minGroupOther;
				int maxGroupOther1 = reqBlock.maxGroupOther;
				short minLayer1 = reqBlock.minLayer;
				short maxLayer1 = reqBlock.maxLayer;
				byte statFlags1 = reqBlock.statFlags;
				byte statMaxTag1 = reqBlock.statMaxTag;
				float statMin1 = reqBlock.statMin;
				float statMed1 = reqBlock.statMed;
				float statMax1 = reqBlock.statMax;

				while (pos < posend) {
					int pos1 = pos;
					byte frmt0 = bytes[pos];
					// The stop test applies only at a sample record, so attachments trailing the
					// last parsed sample are consumed with it.
					if ((frmt0 & 0x21) != 0x20 && (count2 == 256 || count >= reqCount)) {
						break;
					}
					pos++;
					byte frmt1 = bytes[pos++];
					// A tagged sample without an explicit tag byte has tag 1.
					byte stag = (byte) ((frmt0 & 1) != 0 ? 1 : 0);
					if ((frmt0 & 0x21) == 0x21)
						stag = bytes[pos++];
					int valueLen;
					if ((frmt1 & 0x10) != 0) {
						valueLen = frmt1 & 0xf;
						int shift = 4;
						byte bval;
						do {
							bval = bytes[pos++];
							valueLen |= (bval & 0x7f) << shift;
							shift += 7;
						} while ((bval & 0x80) != 0);
					} else
						valueLen = frmt1 & 0xf;
					if ((frmt0 & 0x21) == 0x20) {
						pos += valueLen;
						// An attachment before any sample of the block cannot be placed, and ends
						// this call with null.
						if (count2 == 0)
							return null;
						// Attachments after the block's first sample count into its attachment
						// length, since the block doubles as that sample.
						if (count2 == 1)
							reqBlock.attachmentsLen += pos - pos1;
						continue;
					}
					byte order = -1;
					short layer = -1;
					int group = -1;
					// The layer code is a varint holding the order in its low two bits and the
					// layer above them; code 13 gives order 1 on layer 3.
					if ((frmt0 & 0x02) != 0) {
						byte bval = bytes[pos++];
						int code = bval & 0x7f;
						int shift = 0;
						while ((bval & 0x80) != 0) {
							shift += 7;
							bval = bytes[pos++];
							code |= (bval & 0x7f) << shift;
						}
						order = (byte) (code & 0x3);
						layer = (short) ((code >> 2) & 0xffff);
						// The open-layer table grows in steps of 16 with new slots free (-1);
						// layer 20 gives a table of 32.
						if (layers == null || layers.length <= layer) {
							int[] layers1 = new int[(layer / 16 + 1) * 16];
							Arrays.fill(layers1, -1);
							if (layers != null)
								System.arraycopy(layers, 0, layers1, 0, layers.length);
							layers = layers1;
						}
						// Orders 0 and 3 open a new group numbered nextGroup, but only on a free
						// layer; 0 keeps the layer open for later samples while 3 does not. Orders
						// 1 and 2 join the group open on that layer, and 2 frees the layer. A
						// sample that breaks these rules is treated as ungrouped, with order and
						// layer -1.
						switch (order) {
						case 0:
						case 3:
							if (layers[layer] != -1) {
								order = -1;
								layer = -1;
							} else {
								group = nextGroup++;
								groups++;
								if (order == 0)
									layers[layer] = group;
								// Only opening samples update the First group range and the layer
								// range.
								minGroupFirst1 = minGroupFirst1 != -1 && group >= minGroupFirst1 ? minGroupFirst1 : group;
								maxGroupFirst1 = maxGroupFirst1 != -1 && group <= maxGroupFirst1 ? maxGroupFirst1 : group;
								if (maxLayer1 == -1 || layer > maxLayer1)
									maxLayer1 = layer;
								if (minLayer1 == -1 || layer < minLayer1)
									minLayer1 = layer;
							}
							break;
						case 1:
						case 2:
							if (layers[layer] == -1) {
								order = -1;
								layer = -1;
							} else {
								group = layers[layer];
								if (order == 2)
									layers[layer] = -1;
								minGroupOther1 = minGroupOther1 != -1 && group >= minGroupOther1 ? minGroupOther1 : group;
								maxGroupOther1 = maxGroupOther1 != -1 && group <= maxGroupOther1 ? maxGroupOther1 : group;
							}
							break;
						default:
							break;
						}
					}
					int valpos = pos;
					pos += valueLen;
					// Position decoding for discrete signals. Example: units 1000 with delta code
					// 1 and bytes 0x10 0x02 give delta 528 and units 1528, and a following code 4
					// adds 528 again.
					if (PackedSamples.this.isDiscrete()) {
						switch ((frmt1 & 0xe0) >> 5) {
						case 0: // 1-byte delta
							delta = bytes[pos++] & 0xffL;
							units += delta;
							break;
						case 1: // 2-byte delta
							delta = (bytes[pos++] & 0xffL) | (bytes[pos++] & 0xffL) << 8;
							units += delta;
							break;
						case 2: // 4-byte delta
							delta = (bytes[pos++] & 0xffL) | (bytes[pos++] & 0xffL) << 8 | (bytes[pos++] & 0xffL) << 16 | (bytes[pos++] & 0xffL) << 24;
							units += delta;
							break;
						case 3: // 8-byte delta
							delta = (bytes[pos++] & 0xffL) | (bytes[pos++] & 0xffL) << 8 | (bytes[pos++] & 0xffL) << 16 | (bytes[pos++] & 0xffL) << 24 | (bytes[pos++] & 0xffL) << 32 | (bytes[pos++] & 0xffL) << 40 | (bytes[pos++] & 0xffL) << 48 | (bytes[pos++] & 0xffL) << 56;
							units += delta;
							break;
						case 4: // repeat last delta
							units += delta;
							break;
						// Code 5 stores an absolute position, which also becomes the delta reused
						// by a later code 4.
						case 5: // absolute position
							delta = (bytes[pos++] & 0xffL) | (bytes[pos++] & 0xffL) << 8 | (bytes[pos++] & 0xffL) << 16 | (bytes[pos++] & 0xffL) << 24 | (bytes[pos++] & 0xffL) << 32 | (bytes[pos++] & 0xffL) << 40 | (bytes[pos++] & 0xffL) << 48 | (bytes[pos++] & 0xffL) << 56;
							units = delta;
							break;
						default:
							break;
						}
					}

					// The block's first sample fills the block's own sample fields, including a
					// copy of the layer table, so find can restart scanning from the block head.
					if (count2++ == 0) {
						reqBlock.lidx = count;
						reqBlock.pos = pos1;
						reqBlock.len = pos - pos1;
						reqBlock.format0 = frmt0;
						reqBlock.tag = stag;
						reqBlock.valuePos = valpos;
						reqBlock.valueLen = valueLen;
						if (PackedSamples.this.isDiscrete()) {
							reqBlock.units = units;
							reqBlock.delta = delta;
						}
						reqBlock.order = order;
						reqBlock.group = group;
						reqBlock.layer = layer;
						reqBlock.layers = layers != null ? layers.clone() : null;
						reqBlock.nextGroup = nextGroup;
					}
					// The fragment's first position is set from its very first sample.
					if (count++ == 0)
						this.first = units;
					if ((statFlags1 & 1) == 0 && (frmt0 & 0x01) != 0) {
						statFlags1 |= 1;
					}
					if ((statFlags1 & 2) == 0 && (frmt0 & 0x01) == 0) {
						statFlags1 |= 2;
					}
					if ((statFlags1 & 8) == 0 && (frmt0 & 0xC0) == 0) {
						statFlags1 |= 8;
					}
					if ((statFlags1 & 0x10) == 0 && (frmt0 & 0xC0) != 0) {
						statFlags1 |= 0x10;
					}
					// Bit 4 is set once any sample differs in format or value bytes from the
					// block's first sample.
					if ((statFlags1 & 4) == 0 && count2 > 0) {
						if (valueLen == reqBlock.valueLen && frmt0 == reqBlock.format0) {
							for (int i = 0; i < valueLen; i++)
								if (bytes[valpos + i] != bytes[reqBlock.valuePos + i]) {
									statFlags1 |= 4;
									break;
								}
						} else
							statFlags1 |= 4;
					}
					// Keeps the lowest positive tag.
					if (stag > 0 && (statMaxTag1 == 0 || stag < statMaxTag1)) {
						statMaxTag1 = stag;
					}
					float val = Float.NaN;
					// Only these samples are converted to float for min and max: type 3 and type 2
					// samples with value kind 0x40, and type 5 samples. All others leave val NaN
					// and skip the statistics.
					if (PackedSamples.this.sampleType == 3 && (frmt0 & 0xc0) == 0x40) {
						int len2 = valueLen, pos2 = valpos;
						// 0x18 marks the decimal form: a two-byte little-endian scale, then the
						// unscaled value stored least significant byte first, which is reversed
						// here for BigInteger.
						if ((frmt0 & 0x18) == 0x18 && len2 > 2) {
							int scale = (bytes[pos2++] & 0xff) | (bytes[pos2++] << 8);
							byte[] bytes2 = new byte[len2 - 2];
							int i = 0;
							for (int j = pos2 + len2 - 1 - 2; j >= pos2; j--)
								bytes2[i++] = bytes[j];
							BigInteger bigint = new BigInteger(bytes2);
							val = new BigDecimal(bigint, scale).floatValue();
						} else if (len2 == 4) {
							int x = 0;
							for (int j = pos2 + 3; j >= pos2; j--)
								x = (x << 8) | (0xff & bytes[j]);
							val = Float.intBitsToFloat(x);
						} else if (len2 == 8) {
							long l = 0;
							for (int j = pos2 + 7; j >= pos2; j--)
								l = (l << 8) | (0xff & bytes[j]);
							val = (float) Double.longBitsToDouble(l);
						}
					} else if (PackedSamples.this.sampleType == 2 && (frmt0 & 0xc0) == 0x40) {
						int len2 = valueLen, pos2 = valpos;
						if (len2 == 0)
							val = 0.0f;
						else if (len2 <= 4) {
							// Integers are little-endian two's complement of any length, and the
							// top byte's sign bit selects the fill, so bytes FE FF give -2. More
							// than eight bytes go through BigInteger.
							int x = (bytes[pos2 + len2 - 1] & 0x80) != 0 ? -1 : 0;
							for (int j = pos2 + len2 - 1; j >= pos2; j--)
								x = (x << 8) | (0xff & bytes[j]);
							val = x;
						} else if (len2 <= 8) {
							long l = (bytes[pos2 + len2 - 1] & 0x80) != 0 ? -1L : 0L;
							for (int j = pos2 + len2 - 1; j >= pos2; j--)
								l = (l << 8) | (0xff & bytes[j]);
							val = (float) l;
						} else {
							byte[] bytes2 = new byte[len2];
							int i = 0;
							for (int j = pos2 + len2 - 1; j >= pos2; j--)
								bytes2[i++] = bytes[j];
							BigInteger bigint = new BigInteger(bytes2);
							val = bigint.floatValue();
						}
					} else if (PackedSamples.this.sampleType == 5) {
						val = Logic.expandToFloat(PackedSamples.this.getScale(), frmt0, bytes, valpos, valueLen);
					}
					// The first number initialises min and max and sets flag 0x20; later numbers
					// widen the range.
					if (!Float.isNaN(val)) {
						if ((statFlags1 & 0x20) == 0) {
							statMed1 = val;
							statMax1 = val;
							statMin1 = val;
							statFlags1 |= 0x20;
						} else {
							if (val < statMin1)
								statMin1 = val;
							if (val > statMax1)
								statMax1 = val;
						}
					}
				}
				// The block summary and the fragment cursor are written back only after the loop.
				// An exception therefore leaves them as they were, except count, which the handler
				// zeroes.
				reqBlock.count = count2;
				reqBlock.last = units;
				reqBlock.groups = groups2;
				reqBlock.minGroupFirst = minGroupFirst1;
				reqBlock.maxGroupFirst = maxGroupFirst1;
				reqBlock.minGroupOther = minGroupOther1;
				reqBlock.maxGroupOther = maxGroupOther1;
				reqBlock.minLayer = minLayer1;
				reqBlock.maxLayer = maxLayer1;
				reqBlock.statFlags = statFlags1;
				reqBlock.statMaxTag = statMaxTag1;
				reqBlock.statMin = statMin1;
				reqBlock.statMax = statMax1;
				reqBlock.statMed = statMed1;
				this.parsed = pos;
				this.last = units;
				this.lastdelta = delta;
				this.count = count;
				this.groups = groups;
				this.lastLayers = layers;

				// A block with groups widens the fragment's ranges, treating -1 on the fragment
				// side as empty.
				if (reqBlock.minGroupFirst >= 0) {
					this.minGroupFirst = this.minGroupFirst != -1 && reqBlock.minGroupFirst >= this.minGroupFirst ? this.minGroupFirst : reqBlock.minGroupFirst;
					this.maxGroupFirst = this.maxGroupFirst != -1 && reqBlock.maxGroupFirst <= this.maxGroupFirst ? this.maxGroupFirst : reqBlock.maxGroupFirst;
					this.minLayer = this.minLayer != -1 && reqBlock.minLayer >= this.minLayer ? this.minLayer : reqBlock.minLayer;
					this.maxLayer = this.maxLayer != -1 && reqBlock.maxLayer <= this.maxLayer ? this.maxLayer : reqBlock.maxLayer;
				}
				if (reqBlock.minGroupOther >= 0) {
					this.minGroupOther = this.minGroupOther != -1 && reqBlock.minGroupOther >= this.minGroupOther ? this.minGroupOther : reqBlock.minGroupOther;
					this.maxGroupOther = this.maxGroupOther != -1 && reqBlock.maxGroupOther <= this.maxGroupOther ? this.maxGroupOther : reqBlock.maxGroupOther;
				}

				// Fragment min and max are taken over from the first block that has numbers, and
				// widened by later ones.
				if ((this.statFlags & 0x20) == 0 && (reqBlock.statFlags & 0x20) != 0) {
					this.statMin = reqBlock.statMin;
					this.statMax = reqBlock.statMax;
				} else if ((reqBlock.statFlags & 0x20) != 0) {
					if (this.statMin > reqBlock.statMin)
						this.statMin = reqBlock.statMin;
					if (this.statMax < reqBlock.statMax)
						this.statMax = reqBlock.statMax;
				}
				// no median yet for fragment
				this.statFlags = (byte) (this.statFlags | reqBlock.statFlags);

				// Each block only compared values within itself, so the fragment-wide bit 4 also
				// compares each later block's first value with the first block's.
				if ((this.statFlags & 4) == 0 && refBlock != reqBlock) {
					if (refBlock.valueLen == reqBlock.valueLen && refBlock.format0 == reqBlock.format0) {
						for (int i = 0; i < reqBlock.valueLen; i++)
							if (bytes[refBlock.valuePos + i] != bytes[reqBlock.valuePos + i]) {
								this.statFlags = (byte) (this.statFlags | 4);
								break;
							}
					} else
						this.statFlags = (byte) (this.statFlags | 4);
				}

				if (reqBlock.statMaxTag > 0 && (this.statMaxTag == 0 || reqBlock.statMaxTag < this.statMaxTag)) {
					this.statMaxTag = reqBlock.statMaxTag;
				}

				// A full block hands back the next block, which starts at the new local count with
				// the next group number and a copy of the open layers.
				return count2 == 256 ? new ParsedBlock(this.count, this.groups + firstGroup, layers != null ? layers.clone() : null) : null;
			} catch (Throwable t) {
				// The message names the global index of the record that failed.
				error = I18n.Samples_ExceptionAt + " " + (firstIdx + this.count) + " -> " + t.getLocalizedMessage();
				this.count = 0;
				return null;
			}
		}

		/**
		 * Scans forward from sample from up to local index idxTo, decoding records as parseBlock
		 * does but leaving the summaries alone. Returns a new ParsedSample for the first record
		 * matching mode and idx, or null. The scan stops at this.parsed, and any exception also
		 * gives null.
		 */
		public ParsedSample find(byte[] bytes, ParsedSample from, int idxTo, final int mode, final int idx) {
			try {
				// The scan starts just after from's record and its attachments, with a clone of
				// from's layer table so from is not altered.
				int pos = from.pos + from.len + from.attachmentsLen, posend = this.parsed;
				long units = from.units, delta = from.delta;
				int lidx = from.lidx;
				int nextGroup = from.nextGroup;
				int layers[] = from.layers != null ? from.layers.clone() : null;

				ParsedSample found = null;
				while (pos < posend) {
					int pos1 = pos;
					byte frmt0 = bytes[pos];
					// Returning at the next sample record rather than at the match lets the
					// match's trailing attachments be counted into its attachmentsLen first.
					if ((frmt0 & 0x21) != 0x20 && (found != null || lidx == idxTo))
						return found;
					pos++;
					byte frmt1 = bytes[pos++];
					byte stag = (byte) ((frmt0 & 1) != 0 ? 1 : 0);
					if ((frmt0 & 0x21) == 0x21)
						stag = bytes[pos++];
					int valueLen;
					if ((frmt1 & 0x10) != 0) {
						valueLen = frmt1 & 0xf;
						int shift = 4;
						byte bval;
						do {
							bval = bytes[pos++];
							valueLen |= (bval & 0x7f) << shift;
							shift += 7;
						} while ((bval & 0x80) != 0);
					} else
						valueLen = frmt1 & 0xf;
					if ((frmt0 & 0x21) == 0x20) {
						pos += valueLen;
						if (found != null)
							found.attachmentsLen += pos - pos1;
						continue;
					}
					byte order = -1;
					short layer = -1;
					int group = -1;
					if ((frmt0 & 0x02) != 0) {
						byte bval = bytes[pos++];
						int code = bval & 0x7f;
						int shift = 0;
						while ((bval & 0x80) != 0) {
							shift += 7;
							bval = bytes[pos++];
							code |= (bval & 0x7f) << shift;
						}
						order = (byte) (code & 0x3);
						layer = (short) ((code >> 2) & 0xffff);
						if (layers == null || layers.length <= layer) {
							int[] layers1 = new int[(layer / 16 + 1) * 16];
							Arrays.fill(layers1, -1);
							if (layers != null)
								System.arraycopy(layers, 0, layers1, 0, layers.length);
							layers = layers1;
						}
						switch (order) {
						case 0:
						case 3:
							if (layers[layer] != -1) {
								order = -1;
								layer = -1;
							} else {
								group = nextGroup++;
								if (order == 0)
									layers[layer] = group;
							}
							break;
						case 1:
						case 2:
							if (layers[layer] == -1) {
								order = -1;
								layer = -1;
							} else {
								group = layers[layer];
								if (order == 2)
									layers[layer] = -1;
							}
							break;
						default:
							break;
						}
					}
					int valpos = pos;
					pos += valueLen;
					if (PackedSamples.this.isDiscrete()) {
						switch ((frmt1 & 0xe0) >> 5) {
						case 0: // 1-byte delta
							delta = bytes[pos++] & 0xffL;
							units += delta;
							break;
						case 1: // 2-byte delta
							delta = (bytes[pos++] & 0xffL) | (bytes[pos++] & 0xffL) << 8;
							units += delta;
							break;
						case 2: // 4-byte delta
							delta = (bytes[pos++] & 0xffL) | (bytes[pos++] & 0xffL) << 8 | (bytes[pos++] & 0xffL) << 16 | (bytes[pos++] & 0xffL) << 24;
							units += delta;
							break;
						case 3: // 8-byte delta
							delta = (bytes[pos++] & 0xffL) | (bytes[pos++] & 0xffL) << 8 | (bytes[pos++] & 0xffL) << 16 | (bytes[pos++] & 0xffL) << 24 | (bytes[pos++] & 0xffL) << 32 | (bytes[pos++] & 0xffL) << 40 | (bytes[pos++] & 0xffL) << 48 | (bytes[pos++] & 0xffL) << 56;
							units += delta;
							break;
						case 4: // repeat last delta
							units += delta;
							break;
						case 5: // absolute position
							delta = (bytes[pos++] & 0xffL) | (bytes[pos++] & 0xffL) << 8 | (bytes[pos++] & 0xffL) << 16 | (bytes[pos++] & 0xffL) << 24 | (bytes[pos++] & 0xffL) << 32 | (bytes[pos++] & 0xffL) << 40 | (bytes[pos++] & 0xffL) << 48 | (bytes[pos++] & 0xffL) << 56;
							units = delta;
							break;
						default:
							break;
						}
					}

					// lidx now equals the local index of the record just decoded.
					lidx++;

					boolean result;
					switch (mode) {
					case MODE_IDX:
						result = lidx == idx;
						break;
					case MODE_GROUP_FIRST:
						// Group-first and layer modes match only opening samples (order 0 or 3);
						// MODE_GROUP_ANY accepts any sample of the group.
						result = group == idx && (order == 0 | order == 3);
						break;
					case MODE_GROUP_ANY:
						result = group == idx;
						break;
					case MODE_LAYER_FIRST:
						result = layer == idx && (order == 0 | order == 3);
						break;
					default:
						result = false;
						break;
					}

					// The found sample keeps its offsets and decoding state so it can serve as a
					// new scan start.
					if (result) {
						found = new ParsedSample(lidx, nextGroup, layers);
						found.pos = pos1;
						found.len = pos - pos1;
						found.format0 = frmt0;
						found.tag = stag;
						found.valuePos = valpos;
						found.valueLen = valueLen;
						if (PackedSamples.this.isDiscrete()) {
							found.units = units;
							found.delta = delta;
						} else
							found.units = PackedSamples.this.getStartAsMultiple() + PackedSamples.this.getRateAsMultiple() * lidx;
						found.order = order;
						found.group = group;
						found.layer = layer;
						found.layers = layers != null ? layers.clone() : null;
						found.nextGroup = nextGroup;
					}
				}
				return found;
			} catch (Throwable t) {
				return null;
			}
		}

		/**
		 * Scans forward from from and returns the last matching sample whose position is at or
		 * before to, going no further than local index idxTo. MODE_ANY starts with from as the
		 * answer, and MODE_LAYER_FIRST_INCLUDING does so when from itself opens a group on layer
		 * idx.
		 */
		public ParsedSample find(byte[] bytes, ParsedSample from, int idxTo, final int mode, final int idx, long to) {
			try {
				int pos = from.pos + from.len + from.attachmentsLen, posend = this.parsed;
				long units = from.units, delta = from.delta;
				int lidx = from.lidx;
				int nextGroup = from.nextGroup;
				int layers[] = from.layers != null ? from.layers.clone() : null;

				ParsedSample found = null;
				switch (mode) {
				case MODE_ANY:
					found = from;
					break;
				case MODE_LAYER_FIRST_INCLUDING:
					if (from.layer == idx && (from.order == 0 | from.order == 3))
						found = from;
					break;
				default:
					break;
				}
				while (pos < posend) {
					int pos1 = pos;
					byte frmt0 = bytes[pos];
					// Here the scan stops at idxTo only; a match is replaced by later matches
					// until the position passes to.
					if ((frmt0 & 0x21) != 0x20 && lidx == idxTo)
						return found;
					pos++;
					byte frmt1 = bytes[pos++];
					byte stag = (byte) ((frmt0 & 1) != 0 ? 1 : 0);
					if ((frmt0 & 0x21) == 0x21)
						stag = bytes[pos++];
					int valueLen;
					if ((frmt1 & 0x10) != 0) {
						valueLen = frmt1 & 0xf;
						int shift = 4;
						byte bval;
						do {
							bval = bytes[pos++];
							valueLen |= (bval & 0x7f) << shift;
							shift += 7;
						} while ((bval & 0x80) != 0);
					} else
						valueLen = frmt1 & 0xf;
					if ((frmt0 & 0x21) == 0x20) {
						pos += valueLen;
						// Attachments are counted only for a fresh match, and only while no later
						// sample was decoded, so from is never altered.
						if (found != from && found != null && found.lidx == lidx)
							found.attachmentsLen += pos - pos1;
						continue;
					}
					byte order = -1;
					short layer = -1;
					int group = -1;
					if ((frmt0 & 0x02) != 0) {
						byte bval = bytes[pos++];
						int code = bval & 0x7f;
						int shift = 0;
						while ((bval & 0x80) != 0) {
							shift += 7;
							bval = bytes[pos++];
							code |= (bval & 0x7f) << shift;
						}
						order = (byte) (code & 0x3);
						layer = (short) ((code >> 2) & 0xffff);
						if (layers == null || layers.length <= layer) {
							int[] layers1 = new int[(layer / 16 + 1) * 16];
							Arrays.fill(layers1, -1);
							if (layers != null)
								System.arraycopy(layers, 0, layers1, 0, layers.length);
							layers = layers1;
						}
						switch (order) {
						case 0:
						case 3:
							if (layers[layer] != -1) {
								order = -1;
								layer = -1;
							} else {
								group = nextGroup++;
								if (order == 0)
									layers[layer] = group;
							}
							break;
						case 1:
						case 2:
							if (layers[layer] == -1) {
								order = -1;
								layer = -1;
							} else {
								group = layers[layer];
								if (order == 2)
									layers[layer] = -1;
							}
							break;
						default:
							break;
						}
					}
					int valpos = pos;
					pos += valueLen;
					if (PackedSamples.this.isDiscrete()) {
						switch ((frmt1 & 0xe0) >> 5) {
						case 0: // 1-byte delta
							delta = bytes[pos++] & 0xffL;
							units += delta;
							break;
						case 1: // 2-byte delta
							delta = (bytes[pos++] & 0xffL) | (bytes[pos++] & 0xffL) << 8;
							units += delta;
							break;
						case 2: // 4-byte delta
							delta = (bytes[pos++] & 0xffL) | (bytes[pos++] & 0xffL) << 8 | (bytes[pos++] & 0xffL) << 16 | (bytes[pos++] & 0xffL) << 24;
							units += delta;
							break;
						case 3: // 8-byte delta
							delta = (bytes[pos++] & 0xffL) | (bytes[pos++] & 0xffL) << 8 | (bytes[pos++] & 0xffL) << 16 | (bytes[pos++] & 0xffL) << 24 | (bytes[pos++] & 0xffL) << 32 | (bytes[pos++] & 0xffL) << 40 | (bytes[pos++] & 0xffL) << 48 | (bytes[pos++] & 0xffL) << 56;
							units += delta;
							break;
						case 4: // repeat last delta
							units += delta;
							break;
						case 5: // absolute position
							delta = (bytes[pos++] & 0xffL) | (bytes[pos++] & 0xffL) << 8 | (bytes[pos++] & 0xffL) << 16 | (bytes[pos++] & 0xffL) << 24 | (bytes[pos++] & 0xffL) << 32 | (bytes[pos++] & 0xffL) << 40 | (bytes[pos++] & 0xffL) << 48 | (bytes[pos++] & 0xffL) << 56;
							units = delta;
							break;
						default:
							break;
						}
					}

					lidx++;
					// A position past to ends the scan. An equal position with zero delta also
					// ends it unless found is still from, so repeated samples at one position keep
					// the earlier answer.
					if (units > to || units == to && delta == 0 && found != from)
						return found;

					boolean result;
					switch (mode) {
					case MODE_ANY:
						result = true;
						break;
					case MODE_LAYER_FIRST:
					case MODE_LAYER_FIRST_INCLUDING:
						result = layer == idx && (order == 0 | order == 3);
						break;
					default:
						result = false;
						break;
					}

					if (result) {
						// The first match replaces from with a new object; later matches overwrite
						// that same object.
						if (found == null || found == from)
							found = new ParsedSample(lidx, nextGroup, layers);
						found.lidx = lidx;
						found.pos = pos1;
						found.len = pos - pos1;
						found.attachmentsLen = 0;
						found.format0 = frmt0;
						found.tag = stag;
						found.valuePos = valpos;
						found.valueLen = valueLen;
						if (PackedSamples.this.isDiscrete()) {
							found.units = units;
							found.delta = delta;
						} else
							found.units = PackedSamples.this.getStartAsMultiple() + PackedSamples.this.getRateAsMultiple() * lidx;
						found.order = order;
						found.group = group;
						found.layer = layer;
						found.layers = layers != null ? layers.clone() : null;
						found.nextGroup = nextGroup;
					}
				}
				return found;
			} catch (Throwable t) {
				return null;
			}
		}

		/**
		 * Accumulates statistics for local indices first..last of one block into stat, starting
		 * from the block's first record and the values already in stat. Calls stat.apply once last
		 * is reached. Exceptions from malformed bytes are swallowed and leave stat unchanged.
		 */
		public void fetch(byte[] bytes, ParsedBlock block, int first, int last, SamplesStat stat) {
			try {
				int pos = block.pos, posend = this.parsed;
				// Starts one below the block's first index so the increment per sample yields each
				// sample's local index.
				int lidx = block.lidx - 1;
				byte flags = stat.flags, maxTag = stat.maxTag;
				byte[] bytes2 = bytes;
				int pos2 = 0, len2 = 0;
				byte format2 = 0;
				float min = stat.min, med = stat.med, max = stat.max;

				while (pos < posend) {
					byte frmt0 = bytes[pos++];
					byte frmt1 = bytes[pos++];
					byte stag = (byte) ((frmt0 & 1) != 0 ? 1 : 0);
					if ((frmt0 & 0x21) == 0x21)
						stag = bytes[pos++];
					int valueLen;
					if ((frmt1 & 0x10) != 0) {
						valueLen = frmt1 & 0xf;
						int shift = 4;
						byte bval;
						do {
							bval = bytes[pos++];
							valueLen |= (bval & 0x7f) << shift;
							shift += 7;
						} while ((bval & 0x80) != 0);
					} else
						valueLen = frmt1 & 0xf;
					if ((frmt0 & 0x21) == 0x20) {
						pos += valueLen;
						continue;
					}
					// Layer codes are skipped here, because the statistics do not depend on
					// groups.
					if ((frmt0 & 0x02) != 0)
						while ((bytes[pos++] & 0x80) != 0);
					int valuePos = pos;
					pos += valueLen;
					if (PackedSamples.this.isDiscrete()) {
						switch ((frmt1 & 0xe0) >> 5) {
						case 0: // 1-byte delta
							pos += 1;
							break;
						case 1: // 2-byte delta
							pos += 2;
							break;
						case 2: // 4-byte delta
							pos += 4;
							break;
						case 3: // 8-byte delta
							pos += 8;
							break;
						case 5: // absolute position
							pos += 8;
							break;
						default:
							break;
						}
					}
					// Records before first are only skipped.
					if (++lidx >= first) {

						// content
						if ((flags & 1) == 0 && (frmt0 & 1) != 0) {
							flags |= 1;
						}
						if ((flags & 2) == 0 && (frmt0 & 1) == 0) {
							flags |= 2;
						}
						if ((flags & 8) == 0 && (frmt0 & 0xc0) == 0) {
							flags |= 8;
						}
						if ((flags & 0x10) == 0 && (frmt0 & 0xc0) != 0) {
							flags |= 0x10;
						}
						if ((flags & 4) == 0) {
							// The first sample in range is compared with stat.value when stat
							// carries one, and then becomes the reference for the rest of the
							// range.
							if (lidx == first) {
								if (stat.value != null) {
									if (!SamplesStat.cmpvalue(stat.value, bytes, valuePos, valueLen, frmt0)) {
										flags |= 4;
									}
								}
								pos2 = valuePos;
								len2 = valueLen;
								format2 = frmt0;
							} else if (!SamplesStat.cmpvalue(bytes, pos2, len2, format2, valuePos, valueLen, frmt0)) {
								flags |= 4;
							}
						}
						if (stag > 0 && (maxTag == 0 || stag < maxTag)) {
							maxTag = stag;
						}

						// float stuff
						float val = Float.NaN;
						if (PackedSamples.this.sampleType == 3 && (frmt0 & 0xc0) == 0x40) {
							int len3 = valueLen, pos3 = valuePos;
							if ((frmt0 & 0x18) == 0x18 && len3 > 2) {
								int scale = (bytes[pos3++] & 0xff) | (bytes[pos3++] << 8);
								byte[] bytes3 = new byte[len3 - 2];
								int i = 0;
								for (int j = pos3 + len3 - 1 - 2; j >= pos3; j--)
									bytes3[i++] = bytes[j];
								BigInteger bigint = new BigInteger(bytes3);
								val = new BigDecimal(bigint, scale).floatValue();
							} else if (len3 == 4) {
								int x = 0;
								for (int j = pos3 + 3; j >= pos3; j--)
									x = (x << 8) | (0xff & bytes[j]);
								val = Float.intBitsToFloat(x);
							} else if (len3 == 8) {
								long l = 0;
								for (int j = pos3 + 7; j >= pos3; j--)
									l = (l << 8) | (0xff & bytes[j]);
								val = (float) Double.longBitsToDouble(l);
							}
						} else if (PackedSamples.this.sampleType == 2 && (frmt0 & 0xc0) == 0x40 || PackedSamples.this.sampleType == 1 && (frmt0 & 0xc0) == 0x80) {
							int len3 = valueLen, pos3 = valuePos;
							if (len3 == 0)
								val = 0.0f;
							else if (len3 <= 4) {
								int x = (bytes[pos3 + len3 - 1] & 0x80) != 0 ? -1 : 0;
								for (int j = pos3 + len3 - 1; j >= pos3; j--)
									x = (x << 8) | (0xff & bytes[j]);
								val = x;
							} else if (len3 <= 8) {
								long l = (bytes[pos3 + len3 - 1] & 0x80) != 0 ? -1L : 0L;
								for (int j = pos3 + len3 - 1; j >= pos3; j--)
									l = (l << 8) | (0xff & bytes[j]);
								val = (float) l;
							} else {
								byte[] bytes3 = new byte[len3];
								int i = 0;
								for (int j = pos3 + len3 - 1; j >= pos3; j--)
									bytes3[i++] = bytes[j];
								BigInteger bigint = new BigInteger(bytes3);
								val = bigint.floatValue();
							}
						} else if (PackedSamples.this.sampleType == 5) {
							val = Logic.expandToFloat(PackedSamples.this.getScale(), frmt0, bytes, valuePos, valueLen);
						}
						if (!Float.isNaN(val)) {
							if ((flags & 0x20) == 0) {
								med = val;
								max = val;
								min = val;
								flags |= 0x20;
							} else {
								if (val < min)
									min = val;
								if (val > max)
									max = val;
							}
						}
					}

					// The reference value bytes pos2 and len2 are passed along so stat can compare
					// them with other ranges.
					if (lidx >= last) {
						stat.apply(flags, maxTag, min, med, max, bytes2, pos2, len2, format2, last - first + 1);
						return;
					}
				}
			} catch (Throwable t) {
			}
		}

		/**
		 * Handle on one record of this fragment. It holds the offsets of the record, its value and
		 * its attachments, the decoded position, tag, order, group and layer, and the open-layer
		 * table after it, which lets find resume scanning from here. Values are decoded from the
		 * fragment bytes on demand.
		 */
		public class ParsedSample extends ReadableMembers implements IParsedSample, IReadableSample {

			private int valid;
			/**
			 * pos is the record start and len its length without the attachments that follow; lidx
			 * is the local index in the fragment.
			 */
			int pos, len;
			int lidx;
			long units, delta;
			byte format0;
			byte tag;
			byte order;
			short layer;
			int group;
			int[] layers;
			/**
			 * Group number the next opening sample after this one would get.
			 */
			int nextGroup;
			int valuePos, valueLen;
			int attachmentsLen;
			/**
			 * Cached result of val for modes with (mode & 3) == 0.
			 */
			Object defaultVal;

			/**
			 * Attachments start directly after the record.
			 */
			final int attachmentsPos() {
				return pos + len;
			}

			public ParsedSample(int lidx, int nextGroup, int[] layers) {
				this.lidx = lidx;
				this.nextGroup = nextGroup;
				this.layers = layers;
				// Captures the fragment's generation, so a later init of the fragment invalidates
				// this sample.
				this.valid = ParsedFragment.this.valid;
			}

			@Override
			public final ParsedFragment getFragment() {
				return ParsedFragment.this;
			}

			@Override
			public IPackedSamples getSamples() {
				return PackedSamples.this;
			}

			/**
			 * Valid only while the fragment bytes are held and the fragment has not been
			 * re-initialised since this sample was made.
			 */
			@Override
			public final boolean isValid() {
				return ParsedFragment.this.localBytes == null || ParsedFragment.this.localBytes.get() == null ? false : valid == ParsedFragment.this.valid;
			}

			/**
			 * Also checks that this sample is the one at the given global index.
			 */
			@Override
			public final boolean isValid(int index) {
				return ParsedFragment.this.firstIdx + this.lidx == index ? isValid() : false;
			}

			/**
			 * -1 never matches the fragment generation, which init only increments upward from 0.
			 */
			public void invalidate() {
				valid = -1;
			}

			// resolve
			@Override
			public IParsedSample resolveSample(int indexOn) {
				// Resolves only within this sample's block: forward by scanning from this sample,
				// backward by scanning from the block head. Example: with lidx 300, local index
				// 260 is scanned from blocks[1] at 256, and local index 520 lies in another block
				// and gives null.
				int indexIn = indexOn - ParsedFragment.this.firstIdx;
				if (indexIn == this.lidx)
					return this;
				if (indexIn < 0 || indexIn >= ParsedFragment.this.count || indexIn / 256 != this.lidx / 256)
					return null;
				// lend is the last local index of this block, 511 for lidx 300.
				int lend = (lidx / 256 + 1) * 256 - 1;
				if (indexIn > this.lidx) {
					byte[] bytes = getBytes();
					return bytes != null ? ParsedFragment.this.find(bytes, this, lend, MODE_IDX, indexIn) : null;
				}
				// The block head is this object when it is itself a ParsedBlock, otherwise the
				// table entry for its 256-sample range.
				ParsedBlock block = this instanceof ParsedBlock ? (ParsedBlock) this : ParsedFragment.this.blocks[lidx / 256];
				if (indexIn == block.lidx)
					return block;
				if (indexIn > block.lidx) {
					byte[] bytes = getBytes();
					return bytes != null ? ParsedFragment.this.find(bytes, block, lend, MODE_IDX, indexIn) : null;
				}
				return null;
			}

			/**
			 * Strict mode scans forward from this sample only. Otherwise a position inside the
			 * block is reached from this sample or, when it lies before it, from the block head.
			 */
			@Override
			public IParsedSample resolveSample(long units, long delta, boolean strict) {
				if (strict) {
					byte[] bytes = getBytes();
					int lend = (lidx / 256 + 1) * 256 - 1;
					return bytes != null ? ParsedFragment.this.find(bytes, this, lend, MODE_ANY, 0, units) : null;
				}
				ParsedBlock block = this instanceof ParsedBlock ? (ParsedBlock) this : ParsedFragment.this.blocks[lidx / 256];
				int lend = (lidx / 256 + 1) * 256 - 1;
				// Positions after the block's last one give null here;
				// ParsedFragment.resolveSample then moves on to another block.
				if (units <= block.last) {
					if (units > this.units) {
						byte[] bytes = getBytes();
						return bytes != null ? ParsedFragment.this.find(bytes, this, lend, MODE_ANY, 0, units) : null;
					}
					if (units > block.units) {
						byte[] bytes = getBytes();
						return bytes != null ? ParsedFragment.this.find(bytes, block, lend, MODE_ANY, 0, units) : null;
					}
				}
				return null;
			}

			/**
			 * Returns this sample when myself is set and it belongs to the group (as an opening
			 * sample if firstOnly), otherwise scans forward in the block.
			 */
			@Override
			public IParsedSample resolveGroupSample(int group, boolean firstOnly, boolean myself) {
				if (myself && this.group == group && (!firstOnly || order == 0 || order == 3))
					return this;
				byte[] bytes = getBytes();
				int lend = (lidx / 256 + 1) * 256 - 1;
				return bytes != null ? ParsedFragment.this.find(bytes, this, lend, firstOnly ? MODE_GROUP_FIRST : MODE_GROUP_ANY, group) : null;
			}

			/**
			 * Returns this sample when onFirst is set and it opens a group on the layer; otherwise
			 * scans forward in the block for an opening sample of that layer.
			 */
			@Override
			public IParsedSample resolveLayerSample(int layer, boolean onFirst) {
				if (onFirst && this.layer == layer && (order == 0 || order == 3))
					return this;
				byte[] bytes = getBytes();
				int lend = (lidx / 256 + 1) * 256 - 1;
				return bytes != null ? ParsedFragment.this.find(bytes, this, lend, MODE_LAYER_FIRST, layer) : null;
			}

			/**
			 * myself selects MODE_LAYER_FIRST_INCLUDING, so this sample can be the answer when it
			 * opens a group on the layer.
			 */
			@Override
			public IParsedSample resolveLayerSample(int layer, long units, boolean myself) {
				byte[] bytes = getBytes();
				int lend = (lidx / 256 + 1) * 256 - 1;
				return bytes != null ? ParsedFragment.this.find(bytes, this, lend, myself ? MODE_LAYER_FIRST_INCLUDING : MODE_LAYER_FIRST, layer, units) : null;
			}

			@Override
			public IParsedGroup toGroup() {
				return new ParsedGroup(this);
			}

			@Override
			public final int getIndex() {
				return ParsedFragment.this.firstIdx + this.lidx;
			}

			/**
			 * Continuous signals derive the position from start plus rate times global index;
			 * discrete ones use the decoded units.
			 */
			@Override
			public final long getPositionAsMultiple() {
				return PackedSamples.this.isContinuous() ? PackedSamples.this.getStartAsMultiple() + PackedSamples.this.getRateAsMultiple() * getIndex() : this.units;
			}

			/**
			 * Value kind bits 0xc0 equal to 0 mean the record carries no value.
			 */
			@Override
			public final boolean isNone() {
				return (format0 & 0xc0) == 0;
			}

			@Override
			public final boolean isTagged() {
				return (format0 & 0x01) != 0;
			}

			/**
			 * 0 when untagged, the explicit tag byte when 0x21 are both set, otherwise 1.
			 */
			@Override
			public final int getTag() {
				return (format0 & 0x01) != 0 ? (format0 & 0x21) == 0x21 ? tag : 1 : 0;
			}

			@Override
			public final int getGroup() {
				return group;
			}

			@Override
			public final int getOrder() {
				return order;
			}

			@Override
			public final int getLayer() {
				return layer;
			}

			@Override
			public byte getFormat0() {
				return format0;
			}

			@Override
			public byte[] getBytes() {
				return ParsedFragment.this.getBytes();
			}

			@Override
			public int getValuePos() {
				return valuePos;
			}

			@Override
			public int getValueLength() {
				return valueLen;
			}

			@Override
			public int getAttachmentsPos() {
				return attachmentsPos();
			}

			@Override
			public int getAttachmentsLength() {
				return attachmentsLen;
			}

			// values
			@Override
			public Object val() {
				return val(0);
			}

			@Override
			public List<IAttachment> attachments() {
				return attachments(30);
			}

			@Override
			public final Object val(int mode) {
				// Only modes whose low two bits are 0 are cached, so the first such call fixes the
				// value returned to later ones.
				if ((mode & 3) == 0 && defaultVal != null)
					return defaultVal;
				byte[] bytes = getBytes();
				Object val = bytes != null ? value(bytes, mode) : null;
				if ((mode & 3) == 0)
					defaultVal = val;
				return val;
			}

			@Override
			public final List<IAttachment> attachments(int mask) {
				byte[] bytes = getBytes();
				return bytes != null ? attachments(bytes, mask) : Collections.EMPTY_LIST;
			}

			// compounds
			@Override
			public final IReadableSample compound(int mode) {
				// Mode 30 in the low five bits returns this sample itself; other modes wrap it in
				// a SampleCompound.
				if ((mode & 0x1f) == 30)
					return this;
				return new SampleCompound(this, mode);
			}

			/**
			 * Value mode 0 returns this sample as its own pack; other modes wrap it in a
			 * PackedSample.
			 */
			@Override
			public final ISamplePack packed(int valueMode) {
				if (valueMode == 0)
					return this;
				return new PackedSample(this);
			}

			@Override
			public DomainLongValue getPosition() {
				return new DomainLongValue(domainBase, getPositionAsMultiple());
			}

			// implementation
			private final Object value(byte[] bytes, int mode) {
				// Decodes the value by the container's sample type. Records without a value, and
				// formats a type does not accept, give null; so does any exception, because result
				// is assigned only on success.
				int valPos = valuePos, valLen = valueLen;
				Object result = null;
				try {
					if ((format0 & 0xc0) == 0)
						return null;
					switch (PackedSamples.this.getSampleType()) {
					case 1:
						// Type 1 decodes a little-endian int of up to four bytes. Mode bit 1
						// returns the raw int; otherwise the result is the legend's Enumeration
						// for it or a new Enumeration(0, x).
						if ((format0 & 0xc0) == 0x80) {
							int x = 0;
							if (valLen != 0 && valLen <= 4) {
								int i = valPos + valLen - 1;
								if ((bytes[i] & 0x80) != 0)
									x = 0xffffffff;
								while (i >= valPos)
									x = (x << 8) | (0xff & bytes[i--]);
							}
							if ((mode & 1) != 0) {
								result = x;
								break;
							}
							Enumeration enumeration = null;
							if (legend != null)
								enumeration = legend.getEnum(0, x);
							if (enumeration == null)
								enumeration = new Enumeration(0, x);
							result = enumeration;
						}
						break;
					case 2:
						if ((format0 & 0xc0) != 0x40)
							break;
						// Empty value bytes mean 0; up to four bytes give Integer, up to eight
						// Long, and longer BigInteger, all sign-extended from the top byte.
						if (valLen == 0) {
							result = 0;
							break;
						}
						if (valLen <= 4) {
							int x = 0, i = valPos + valLen - 1;
							if ((bytes[i] & 0x80) != 0)
								x = 0xffffffff;
							while (i >= valPos)
								x = (x << 8) | (0xff & bytes[i--]);
							result = x;
							break;
						}
						if (valLen <= 8) {
							long x = 0L;
							int i = valPos + valLen - 1;
							if ((bytes[i] & 0x80) != 0)
								x = 0xffffffffffffffffL;
							while (i >= valPos)
								x = x << 8 | 0xff & bytes[i--];
							result = x;
							break;
						} else {
							byte[] bigValue = new byte[valLen];
							int i = 0, j = valPos + valLen - 1;
							while (j >= valPos)
								bigValue[i++] = bytes[j--];
							result = new BigInteger(bigValue);
						}
						break;
					case 3:
						if ((format0 & 0xc0) != 0x40)
							break;
						// Decimal form: valPos moves past the two scale bytes while valLen still
						// counts them, hence the -2 when locating the last byte.
						if ((format0 & 0x18) == 0x18 && valLen > 2) {
							// The second scale byte is not masked, so it carries the sign: bytes
							// 0xFE 0xFF give scale -2.
							int scale = (bytes[valPos++] & 0xff) | (bytes[valPos++] << 8);
							byte[] bigValue = new byte[valLen - 2];
							int i = 0, j = valPos + valLen - 1 - 2;
							while (j >= valPos)
								bigValue[i++] = bytes[j--];
							BigInteger bigint = new BigInteger(bigValue);
							result = new BigDecimal(bigint, scale);
						} else if (valLen == 4) {
							int x = 0, i = valPos + 3;
							while (i >= valPos)
								x = x << 8 | 0xff & bytes[i--];
							result = Float.intBitsToFloat(x);
						} else if (valLen == 8) {
							long x = 0;
							int i = valPos + 7;
							while (i >= valPos)
								x = x << 8 | 0xff & bytes[i--];
							result = Double.longBitsToDouble(x);
						}
						break;
					case 4:
						if ((format0 & 0xc0) != 0x40)
							break;
						result = new String(bytes, valPos, valLen, "UTF-8");
						break;
					case 5:
						result = Logic.expand(PackedSamples.this.getScale(), format0, bytes, valPos, valLen);
						break;
					// Binary values are returned as a copy, so callers cannot alter the fragment
					// bytes.
					case 6: {
						byte[] newValue = new byte[valLen];
						System.arraycopy(bytes, valPos, newValue, 0, valLen);
						result = newValue;
						break;
					}
					case 7:
						result = new Struct(bytes, valPos, valLen, legend, mode);
						break;

					// Types 8 to 11 hold arrays; each element has a varint length prefix, except
					// the fixed-width float and double forms of type 10.
					case 8:
						if (valLen > 0) {
							int pos1, x;
							int scale = PackedSamples.this.getScale();
							// Value kind 0xc0 puts the element count in front as a varint,
							// overriding the scale; a leading byte 0x03 yields three elements.
							if ((format0 & 0xc0) == 0xc0) {
								int[] result1 = plusRead(bytes, valPos);
								valPos += result1[1];
								valLen -= result1[1];
								scale = result1[0];
							}
							if ((mode & 1) != 0) {
								int[] array1 = new int[scale];
								int upper = valPos + valLen;
								// Decoding stops early when the bytes run out or an element would
								// pass the end; the remaining slots keep 0 or null.
								for (int r = 0; r < scale && valPos < upper; r++) {
									int lower[] = plusRead(bytes, valPos);
									pos1 = valPos + lower[1];
									if (pos1 + lower[0] > upper)
										break;
									x = 0;
									if (lower[0] != 0 && lower[0] <= 4) {
										x = (bytes[pos1 + lower[0] - 1] & 0x80) != 0 ? 0xffffffff : 0;
										int j = pos1 + lower[0] - 1;
										while (j >= pos1)
											x = x << 8 | 0xff & bytes[j--];
									}
									valPos = pos1 + lower[0];
									array1[r] = x;
								}
								result = array1;
								break;
							}
							// Enumeration element r is looked up in legend table 8 + r.
							Enumeration array2[] = new Enumeration[scale];
							int upper = valPos + valLen;
							for (int r = 0; r < scale && valPos < upper; r++) {
								int lower[] = plusRead(bytes, valPos);
								pos1 = valPos + lower[1];
								if (pos1 + lower[0] > upper)
									break;
								x = 0;
								if (lower[0] != 0 && lower[0] <= 4) {
									x = (bytes[pos1 + lower[0] - 1] & 0x80) != 0 ? 0xffffffff : 0;
									int j = pos1 + lower[0] - 1;
									while (j >= pos1)
										x = x << 8 | 0xff & bytes[j--];
								}
								valPos = pos1 + lower[0];
								Enumeration enumeration = null;
								if (legend != null)
									enumeration = legend.getEnum(8 + r, x);
								if (enumeration == null)
									enumeration = new Enumeration(0, x);
								array2[r] = enumeration;
							}
							result = array2;
						}
						break;

					case 9:
						if (valLen > 0) {
							int lower[], pos1;
							int scale = PackedSamples.this.getScale();
							if ((format0 & 0xc0) == 0xc0) {
								lower = plusRead(bytes, valPos);
								valPos += lower[1];
								valLen -= lower[1];
								scale = lower[0];
							}
							// Bits 0x18 choose int (0x08), long (0x10) or a Number sized by
							// element length (0x18); any other value leaves null.
							int upper = valPos + valLen, type = format0 & 0x18;
							if (type == 0x08) {
								int array1[] = new int[scale];
								for (int r = 0; r < scale && valPos < upper; r++) {
									lower = plusRead(bytes, valPos);
									pos1 = valPos + lower[1];
									if (pos1 + lower[0] > upper)
										break;
									int x = 0;
									if (lower[0] != 0 && lower[0] <= 4) {
										x = (bytes[pos1 + lower[0] - 1] & 0x80) != 0 ? 0xffffffff : 0;
										int j = pos1 + lower[0] - 1;
										while (j >= pos1)
											x = x << 8 | 0xff & bytes[j--];
									}
									valPos = pos1 + lower[0];
									array1[r] = x;
								}
								result = array1;
							} else if (type == 0x10) {
								long array2[] = new long[scale];
								for (int r = 0; r < scale && valPos < upper; r++) {
									lower = plusRead(bytes, valPos);
									pos1 = valPos + lower[1];
									if (pos1 + lower[0] > upper)
										break;
									long x = 0L;
									if (lower[0] != 0 && lower[0] <= 8) {
										x = (bytes[pos1 + lower[0] - 1] & 0x80) != 0 ? 0xffffffffffffffffL : 0L;
										int j = pos1 + lower[0] - 1;
										while (j >= pos1)
											x = x << 8 | 0xff & bytes[j--];
									}
									valPos = pos1 + lower[0];
									array2[r] = x;
								}
								result = array2;
							} else if (type == 0x18) {
								Object array3[] = new Object[scale];
								for (int r = 0; r < scale && valPos < upper; r++) {
									lower = plusRead(bytes, valPos);
									pos1 = valPos + lower[1];
									if (pos1 + lower[0] > upper)
										break;
									Number number;
									if (lower[0] == 0) {
										number = 0;
									} else if (lower[0] <= 4) {
										int x = (bytes[pos1 + lower[0] - 1] & 0x80) != 0 ? 0xffffffff : 0;
										int j = pos1 + lower[0] - 1;
										while (j >= pos1)
											x = x << 8 | 0xff & bytes[j--];
										number = x;
									} else if (lower[0] <= 8) {
										long x = (bytes[pos1 + lower[0] - 1] & 0x80) != 0 ? 0xffffffffffffffffL : 0L;
										int j = pos1 + lower[0] - 1;
										while (j >= pos1)
											x = x << 8 | 0xff & bytes[j--];
										number = x;
									} else {
										byte[] bigValue = new byte[lower[0]];
										int i = 0, j = pos1 + lower[0] - 1;
										while (j >= pos1)
											bigValue[i++] = bytes[j--];
										number = new BigInteger(bigValue);
									}
									valPos = pos1 + lower[0];
									array3[r] = number;
								}
								result = array3;
							}
						}
						break;

					case 10:
						if (valLen > 0) {
							int lower[], pos1;
							int scale = PackedSamples.this.getScale();
							if ((format0 & 0xc0) == 0xc0) {
								lower = plusRead(bytes, valPos);
								valPos += lower[1];
								valLen -= lower[1];
								scale = lower[0];
							}
							int upper = valPos + valLen, type = format0 & 0x18;
							// Fixed-width floats need a length that is a multiple of 4 and doubles
							// a multiple of 8; otherwise the result stays null.
							if (type == 0x08 && valLen % 4 == 0) {
								float array1[] = new float[scale];
								for (int r = 0; r < scale && valPos < upper; r++, valPos += 4) {
									int x = 0;
									pos1 = valPos + 3;
									while (pos1 >= valPos)
										x = (x << 8) | (0xff & bytes[pos1--]);
									array1[r] = Float.intBitsToFloat(x);
								}
								result = array1;
							} else if (type == 0x10 && valLen % 8 == 0) {
								long x;
								double array2[] = new double[scale];
								for (int r = 0; r < scale && valPos < upper; r++, valPos += 8) {
									x = 0L;
									pos1 = valPos + 7;
									while (pos1 >= valPos)
										x = x << 8 | 0xff & bytes[pos1--];
									array2[r] = Double.longBitsToDouble(x);
								}
								result = array2;
							} else if (type == 0x18) {
								int decScale;
								Object array3[] = new Object[scale];
								for (int r = 0; r < scale && valPos < upper; r++) {
									lower = plusRead(bytes, valPos);
									pos1 = valPos + lower[1];
									if (pos1 + lower[0] > upper)
										break;
									// Each decimal element carries its own two-byte scale after
									// the length prefix, followed by the unscaled bytes.
									decScale = (bytes[pos1++] & 0xff) | (bytes[pos1++] << 8);
									byte[] bytes2 = new byte[lower[0] - 2];
									int i = 0, j = pos1 + lower[0] - 1 - 2;
									while (j >= pos1)
										bytes2[i++] = bytes[j--];
									// pos1 already moved past the scale bytes, so the -2 puts
									// valPos at the element's end.
									valPos = pos1 + lower[0] - 2;
									BigInteger bigint = new BigInteger(bytes2);
									array3[r] = new BigDecimal(bigint, decScale);
								}
								result = array3;
							}
						}
						break;

					case 11:
						if (valLen > 0) {
							int lower[], pos1;
							int scale = PackedSamples.this.getScale();
							if ((format0 & 0xc0) == 0xc0) {
								lower = plusRead(bytes, valPos);
								valPos += lower[1];
								valLen -= lower[1];
								scale = lower[0];
							}
							// Each text element is a varint length followed by that many UTF-8
							// bytes.
							int upper = valPos + valLen;
							String array1[] = new String[scale];
							for (int r = 0; r < scale && valPos < upper; r++) {
								lower = plusRead(bytes, valPos);
								pos1 = valPos + lower[1];
								if (pos1 + lower[0] > upper)
									break;
								String s = new String(bytes, pos1, lower[0], "UTF-8");
								valPos = pos1 + lower[0];
								array1[r] = s;
							}
							result = array1;
						}
						break;
					default:
						break;
					}
				} catch (Throwable t) {
				}
				return result;
			}

			/**
			 * Decodes the attachment records that follow this sample, keeping the kinds selected
			 * by mask (bits 0x1e of a record's first byte). Kind 4 builds an AttachedRelation and
			 * kind 8 an AttachedLabel; other kinds are skipped. On an exception it returns what
			 * was decoded before it.
			 */
			private final List<IAttachment> attachments(byte[] bytes, int mask) {
				int pos = this.pos + len, posend = pos + attachmentsLen;
				int next;
				List<IAttachment> attachments = new ArrayList<IAttachment>();
				try {
					for (; pos < posend; pos = next) {
						byte b0 = bytes[pos++];
						// A sample record marks the end of this sample's attachments.
						if ((b0 & 0x21) != 0x20/* attributes */)
							return attachments;
						byte b1 = bytes[pos++];
						int attLen;
						// The tag byte, when present, sits before the length continuation bytes,
						// as in the sample record layout.
						if ((b1 & 0x10) != 0) {
							attLen = b1 & 0xf;
							if ((b0 & 0x21) == 0x21)
								pos++;
							int shift = 4;
							byte bval;
							do {
								bval = bytes[pos++];
								attLen |= (bval & 0x7f) << shift;
								shift += 7;
							} while ((bval & 0x80) != 0);
						} else {
							attLen = b1 & 0xf;
							if ((b0 & 0x21) == 0x21)
								pos++;
						}
						// next points past the payload, so skipped or partly read attachments
						// still advance correctly.
						next = pos + attLen;
						if ((b0 & 0x1e & mask) == 0)
							continue;
						switch (b0 & 0x1e) {
						case 4: {
							// relation format
							byte relFormat = 0;
							// Fragments of version 4 and later start a relation with a format
							// byte; older ones use format 0.
							if (pversion >= 4)
								relFormat = bytes[pos++];
							// referenced cell
							String referenced = null;
							// The referenced cell is an entry of legend table 1; index 0 or an
							// unresolved entry falls back to this container's id.
							int[] result = plusRead(bytes, pos);
							pos += result[1];
							if (result[0] > 0 && legend != null)
								referenced = legend.labelOfEnum(1, result[0]);
							if (referenced == null)
								referenced = PackedSamples.this.getId();
							// first/other
							String other = null;
							result = plusRead(bytes, pos);
							pos += result[1];
							if (result[0] > 0 && legend != null)
								other = legend.labelOfEnum(2, result[0]);
							if (other == null)
								other = "";
							// domain
							IDomainBase base = domainBase;
							// Format bit 2 adds a domain base from legend table 4, and bit 4 adds
							// the target's local index and tag.
							if ((relFormat & 2) != 0) {
								result = plusRead(bytes, pos);
								pos += result[1];
								if (legend != null) {
									String base1 = legend.labelOfEnum(4, result[0]);
									if (base1 != null)
										base = DomainBases.parse(base1);
								}
							}
							// target tag and index
							byte refTag = 0;
							int refLidx = -1;
							if ((relFormat & 4) != 0) {
								result = plusRead(bytes, pos);
								pos += result[1];
								refLidx = result[0];
								refTag = bytes[pos++];
							}
							// position
							long at = 0;
							// Any bytes left before next form a little-endian signed position,
							// sign-extended from the last byte; without them the position is 0.
							if (next > pos) {
								at = (bytes[next - 1] & 0x80) != 0 ? 0xffffffffffffffffL : 0;
								for (int i = next - 1; i >= pos; i--) {
									at = at << 8 | 0xff & bytes[i];
								}
							}
							if (referenced != null && other != null)
								attachments.add(new AttachedRelation(relFormat, other, referenced, DomainLongValue.valueOf(base, Long.valueOf(at)), refTag, refLidx, getPosition(), 1, this.lidx));

							break;
						}
						// A label is an entry of legend table 3, and it is added only when the
						// legend resolves it.
						case 8: {
							// label
							String label = null;
							int[] result = plusRead(bytes, pos);
							pos += result[1];
							if (legend != null)
								label = legend.labelOfEnum(3, result[0]);
							// two further values are read but not used
							result = plusRead(bytes, pos);
							pos += result[1];
							result = plusRead(bytes, pos);
							pos += result[1];
							if (label != null)
								attachments.add(new AttachedLabel(label, PackedSamples.this.positionAt(this.lidx), 1, this.lidx));
						}
							break;
						default: {
							byte[] bytes1 = new byte[attLen + 2];
							System.arraycopy(bytes, pos - 2, bytes1, 0, bytes1.length);
						}
							break;
						}

					}
					return attachments;
				} catch (Throwable t) {
				}
				return attachments;
			}

			@Override
			public IDomainBase getDomainBase() {
				return domainBase;
			}

		}

		/**
		 * First sample of a 256-sample block, together with the block summary that parseBlock
		 * fills: sample count, last position, group and layer ranges, and statistics.
		 */
		public class ParsedBlock extends ParsedSample {

			int count;
			/**
			 * Position of the block's last parsed sample; with the inherited units it bounds the
			 * block in blockAtUnits.
			 */
			long last;
			int groups;

			int minGroupFirst = -1, maxGroupFirst = -1, minGroupOther = -1, maxGroupOther = -1;
			short minLayer = -1, maxLayer = -1;
			byte statFlags, statMaxTag;
			float statMin, statMed, statMax;

			public ParsedBlock(int lidx, int nextGroup, int[] layers) {
				super(lidx, nextGroup, layers);
			}

			// stat
			public final void fetchStat(SamplesStat stat) {
				// With all values equal, the first sample's value bytes are passed on so stat can
				// compare them.
				if ((statFlags & 4) == 0 && count > 0 && (stat.flags & 4) == 0) { // One beat is enough
					byte[] bytes = getBytes();
					int valPos = valuePos;
					int valLen = valueLen;
					byte frmt0 = format0;
					stat.apply(statFlags, statMaxTag, statMin, statMed, statMax, bytes, valPos, valLen, frmt0, count);
				} else
					stat.apply(statFlags, statMaxTag, statMin, statMed, statMax, count);
			}

			/**
			 * first and last are local fragment indices. They are clipped to this block, and the
			 * block summary is used when the whole block is covered.
			 */
			public void fetchStat(SamplesStat statRQ, int first, int last) {
				if (first >= this.lidx + count || last < this.lidx)
					return;
				if (first < this.lidx)
					first = this.lidx;
				if (last >= this.lidx + count)
					last = this.lidx + count - 1;
				if (first == this.lidx && last == (this.lidx + count - 1))
					fetchStat(statRQ);
				else if (statRQ.needDetails(statFlags, statMaxTag, statMin, statMed, statMax, count)) {
					// A partial range that needs details rescans the block's records.
					byte[] bytes = getBytes();
					if (bytes != null)
						ParsedFragment.this.fetch(bytes, this, first, last, statRQ);
				} else { // One beat is enough
					statRQ.apply(statFlags, statMaxTag, statMin, statMed, statMax, last - first + 1);
				}
			}
		}

		/**
		 * Collects the samples of one group: at most one opening sample, any number of
		 * intermediates, and at most one final sample. parsedAt counts them in that order. The
		 * value is either the merged struct members or an array of the samples' values.
		 */
		public class ParsedGroup extends ReadableMembers implements IParsedGroup, IReadableGroup {

			int group;
			IParsedSample initial;
			/**
			 * Holds a single IParsedSample or, once a second one is added, an IParsedSample array.
			 */
			Object inter;
			IParsedSample fina;
			Object defaultVal;

			/**
			 * The given sample is placed by its order; an ungrouped sample leaves the group empty
			 * with group number 0.
			 */
			public ParsedGroup(IParsedSample initial) {
				if (initial.getOrder() == 0 || initial.getOrder() == 3)
					this.initial = initial;
				else if (initial.getOrder() == 1)
					this.inter = initial;
				else if (initial.getOrder() == 2)
					this.fina = initial;
				else
					return;
				this.group = initial.getGroup();
			}

			@Override
			public IPackedSamples getSamples() {
				return PackedSamples.this;
			}

			@Override
			public boolean isValid(int group) {
				return this.group == group & isValid();
			}

			/**
			 * The group is valid only while every collected sample is.
			 */
			@Override
			public boolean isValid() {
				if (initial != null && !initial.isValid())
					return false;
				if (inter != null) {
					if (inter instanceof IParsedSample[]) {
						for (int i = 0; i < ((IParsedSample[]) inter).length; i++)
							if (!((IParsedSample[]) inter)[i].isValid())
								return false;
					} else if (!((IParsedSample) inter).isValid())
						return false;
				}
				if (fina != null && !fina.isValid())
					return false;
				return true;
			}

			/**
			 * -1 makes isValid(int) fail for any group number.
			 */
			public void invalidate() {
				group = -1;
			}

			@Override
			public void add(IParsedSample less) {
				// A second opening or final sample is ignored, as are samples of other orders.
				if (initial == null && (less.getOrder() == 0 || less.getOrder() == 3)) {
					initial = less;
				} else if (less.getOrder() == 1) {
					if (inter instanceof IParsedSample) {
						IParsedSample[] parsedSamples = new IParsedSample[2];
						parsedSamples[0] = (IParsedSample) inter;
						parsedSamples[1] = less;
						inter = parsedSamples;
					} else if (inter instanceof IParsedSample[]) {
						IParsedSample[] parsedSamples = new IParsedSample[((IParsedSample[]) inter).length + 1];
						for (int i = 0; i < parsedSamples.length - 1; i++)
							parsedSamples[i] = ((IParsedSample[]) inter)[i];
						parsedSamples[parsedSamples.length - 1] = less;
						inter = parsedSamples;
					} else if (inter == null) {
						inter = less;
					}
				} else if (fina == null && less.getOrder() == 2) {
					fina = less;
				}
			}

			@Override
			public int noOfSamples() {
				return (initial != null ? 1 : 0) + (inter instanceof IParsedSample[] ? ((IParsedSample[]) inter).length : (inter != null ? 1 : 0)) + (fina != null ? 1 : 0);
			}

			/**
			 * Example: with an initial, two intermediates and a final, index 0 is the initial, 1
			 * and 2 the intermediates, 3 the final, and 4 gives null.
			 */
			@Override
			public IParsedSample parsedAt(int sampleOn) {
				if (initial != null) {
					if (sampleOn == 0)
						return initial;
					sampleOn -= 1;
				}
				if (inter != null) {
					if (inter instanceof IParsedSample[]) {
						if (sampleOn < ((IParsedSample[]) this.inter).length)
							return ((IParsedSample[]) this.inter)[sampleOn];
						sampleOn -= ((IParsedSample[]) this.inter).length;
					} else {
						if (sampleOn == 0)
							return (IParsedSample) inter;
						sampleOn -= 1;
					}
				}
				if (fina != null && sampleOn == 0)
					return fina;
				return null;
			}

			protected Iterator<IParsedSample> iter() {
				return new Iterator<IParsedSample>() {
					int sample;

					@Override
					public boolean hasNext() {
						return sample < ParsedGroup.this.noOfSamples();
					}

					@Override
					public IParsedSample next() {
						return ParsedGroup.this.parsedAt(sample++);
					}
				};
			}

			@Override
			public boolean hasInitial() {
				return initial != null;
			}

			@Override
			public boolean hasFinal() {
				// An opening sample of order 3 counts as final as well.
				return fina != null || initial != null && initial.getOrder() == 3;
			}

			@Override
			public int getGroup() {
				return group;
			}

			@Override
			public int getLayer() {
				IParsedSample sampleOn = parsedAt(0);
				return sampleOn != null ? sampleOn.getLayer() : -1;
			}

			@Override
			public long getPositionAsMultiple() {
				IParsedSample sampleOn = parsedAt(0);
				return sampleOn != null ? sampleOn.getPositionAsMultiple() : 0L;
			}

			@Override
			public boolean isTagged() {
				for (int i = 0; i < noOfSamples(); i++) {
					IParsedSample sampleOn = parsedAt(i);
					if (sampleOn != null && sampleOn.isTagged())
						return true;
				}
				return false;
			}

			/**
			 * Lowest positive tag among the samples, or 0.
			 */
			@Override
			public int getTag() {
				int result = 0;
				for (int i = 0; i < noOfSamples(); i++) {
					IParsedSample sampleOn = parsedAt(i);
					int tag = sampleOn != null ? sampleOn.getTag() : 0;
					if (tag > 0 && (tag < result || result == 0))
						result = tag;
				}
				return result;
			}

			@Override
			public int indexAtSample(int sampleOn) {
				IParsedSample parsedSample = parsedAt(sampleOn);
				return parsedSample != null ? parsedSample.getIndex() : -1;
			}

			@Override
			public long multPosAtSample(int sampleOn) {
				IParsedSample parsedSample = parsedAt(sampleOn);
				return parsedSample != null ? parsedSample.getPositionAsMultiple() : 0L;
			}

			@Override
			public int getTagAtSample(int sampleOn) {
				IParsedSample parsedSample = parsedAt(sampleOn);
				return parsedSample != null ? parsedSample.getTag() : 0;
			}

			@Override
			public long getLastAsMultiple() {
				IParsedSample sampleOn = parsedAt(noOfSamples() - 1);
				return sampleOn != null ? sampleOn.getPositionAsMultiple() : 0L;
			}

			@Override
			public int getFirstIndex() {
				IParsedSample sampleOn = parsedAt(0);
				return sampleOn != null ? sampleOn.getIndex() : -1;
			}

			@Override
			public int getLastIndex() {
				IParsedSample parsedSample = parsedAt(noOfSamples() - 1);
				// For an empty group parsedAt(-1) is null, so the result falls back to
				// getFirstIndex, which answers -1.
				return parsedSample != null ? parsedSample.getIndex() : getFirstIndex();
			}

			// values
			@Override
			public Object val() {
				return val(0);
			}

			@Override
			public List<IAttachment> attachments() {
				return attachments(30);
			}

			@Override
			public Object valueAtSample(int sampleOn, int mode) {
				IParsedSample sample = ParsedGroup.this.parsedAt(sampleOn);
				return sample != null ? sample.val(mode) : null;
			}

			@Override
			public List<IAttachment> attachmentsAtSample(int sampleOn, int mode) {
				IParsedSample sample = ParsedGroup.this.parsedAt(sampleOn);
				return sample != null ? sample.attachments(mode) : Collections.EMPTY_LIST;
			}

			@Override
			public IReadableSample compoundAtSample(int sampleOn, int mode) {
				IParsedSample sample = ParsedGroup.this.parsedAt(sampleOn);
				return sample != null ? sample.compound(mode) : null;
			}

			@Override
			public List<IReadableSample> compounds(int mode) {
				List<IReadableSample> samples = new ArrayList<IReadableSample>();
				for (int i = 0; i < noOfSamples(); i++) {
					IParsedSample sample = ParsedGroup.this.parsedAt(i);
					IReadableSample compound = sample != null ? sample.compound(mode) : null;
					if (compound != null)
						samples.add(compound);
				}
				return samples;
			}

			// compounds
			@Override
			public final Object val(int target) {
				// Cached like ParsedSample.val for modes with (target & 3) == 0.
				if ((target & 3) == 0 && defaultVal != null)
					return defaultVal;
				Object val;
				if (PackedSamples.this.sampleType == 7) {
					// merge struct members of all samples, later members replace earlier ones with the same id
					List<StructMember> members = new ArrayList<StructMember>();
					for (int i = 0; i < noOfSamples(); i++) {
						IParsedSample sample = ParsedGroup.this.parsedAt(i);
						Object obj = sample != null ? sample.val() : null;
						if (obj instanceof Struct) {
							for (StructMember member : ((Struct) obj).getArray()) {
								boolean foundMember = false;
								for (int j = 0; j < members.size(); j++)
									if (members.get(j).getId() == member.getId()) {
										members.set(j, member);
										foundMember = true;
										break;
									}
								if (!foundMember)
									members.add(member);
							}
						}
					}
					val = new Struct(members.toArray(new StructMember[members.size()]));
				} else {
					// For other types the value is an array with one entry per sample, in parsedAt
					// order.
					Object vals[] = new Object[noOfSamples()];
					for (int i = 0; i < vals.length; i++) {
						IParsedSample sample = ParsedGroup.this.parsedAt(i);
						vals[i] = sample != null ? sample.val() : null;
					}
					val = vals;
				}
				if ((target & 3) == 0)
					defaultVal = val;
				return val;
			}

			@Override
			public List<IAttachment> attachments(int target) {
				List<IAttachment> result = new ArrayList<IAttachment>();
				for (int i = 0; i < noOfSamples(); i++) {
					IParsedSample sample = ParsedGroup.this.parsedAt(i);
					List<IAttachment> attachments = (sample != null) ? sample.attachments(target) : null;
					if (attachments != null) {
						result.addAll(attachments);
					}
				}
				return result;
			}

			/**
			 * Mode bits 0x1e equal to 30 return the group itself; other modes wrap it in a
			 * GroupCompound.
			 */
			@Override
			public IReadableGroup compound(int target) {
				if ((target & 0x1e) == 30)
					return this;
				return new GroupCompound(this, target);
			}

			@Override
			public DomainLongValue getPosition() {
				return new DomainLongValue(domainBase, getPositionAsMultiple());
			}

			@Override
			public DomainLongValue getLastPosition() {
				return new DomainLongValue(domainBase, getLastAsMultiple());
			}

			@Override
			public int getIndexOrGroup() {
				return getGroup();
			}

			@Override
			public IDomainBase getDomainBase() {
				return domainBase;
			}

		}

	}

	/**
	 * Ordered table of fragment objects, with min and max bounding the slots that take part in
	 * lookups. The lookups binary-search by sample index, position or opening-group number, so the
	 * fragments in that range must be sorted and non-overlapping for each key.
	 */
	public class Fragments<Fragment extends AbstractFragment> {
		private Fragment[] fragments;
		/**
		 * size counts filled slots; max is set by add with last true, and min stays 0 unless a
		 * caller changes it.
		 */
		public int size, min, max = -1;
		/**
		 * complex and blocksPerFragment select how fragmentAtIdx finds a fragment.
		 */
		public boolean complex;
		public int blocksPerFragment;

		public Fragments() {
			this.fragments = (Fragment[]) new AbstractFragment[10];
		}

		public Fragments(int capacity) {
			this.fragments = (Fragment[]) new AbstractFragment[capacity <= 0 ? 10 : capacity];
		}

		/**
		 * Appends a fragment, growing the array by 10 when it is full, and records the slot in the
		 * fragment's indexOf.
		 */
		public final void add(Fragment fragment, boolean last) {
			if (fragments == null || fragments.length == size) {
				AbstractFragment[] newfragments = new AbstractFragment[fragments.length + 10];
				for (int i = 0; i < fragments.length; i++)
					newfragments[i] = fragments[i];
				fragments = (Fragment[]) newfragments;
			}
			fragments[size] = fragment;
			fragment.indexOf = size;
			if (last)
				max = size;
			size++;
		}

		public final int size() {
			return size;
		}

		/**
		 * Number of slots from min to max; 0 while max is -1 and min is 0.
		 */
		public final int valid() {
			return max - min + 1;
		}

		public final int max() {
			return max;
		}

		public final int min() {
			return min;
		}

		/**
		 * Bounds are checked against capacity, so an unfilled slot returns null.
		 */
		public final Fragment get(int i) {
			return i >= 0 && i < fragments.length ? fragments[i] : null;
		}

		public Iterator<Fragment> iter() {
			return null;
		}

		public int getId(int i) {
			return i >= 0 && i < fragments.length ? fragments[i].id : -1;
		}

		public long getRelease(int i) {
			return i >= 0 && i < fragments.length ? fragments[i].getRelease() : 0;
		}

		/**
		 * With complex unset and a positive blocksPerFragment, every fragment holds
		 * blocksPerFragment * 256 samples and the slot is computed: 4 blocks per fragment and
		 * index 2500 give slot 2. Otherwise a binary search compares idx with each fragment's
		 * first index and count.
		 */
		public final Fragment fragmentAtIdx(int idx) {
			if (complex || blocksPerFragment <= 0) {
				if (max - min < 0)
					return null;
				int min = this.min, max = this.max, pos = (max + min) / 2, fmin, fmax;
				do {
					Fragment fragment = fragments[pos];
					fmin = fragment.getFirstIndex();
					fmax = fmin + fragment.getCount() - 1;
					if (idx >= fmin && idx <= fmax)
						return fragment;
					if (idx > fmax) {
						if (pos == max)
							return null;
						else
							min = pos + 1;
					} else {
						if (pos == min)
							return null;
						else
							max = pos - 1;
					}
					pos = (max + min) / 2;
				} while (true);
			} else {
				int fragment = idx / (blocksPerFragment * 256);
				if (fragment < min || fragment > max)
					return null;
				else
					return fragments[fragment];
			}
		}

		/**
		 * Uses the same range rule as ParsedFragment.blockAtUnits: a fragment covers the positions
		 * after its first one up to its last, and a position between fragments maps to the earlier
		 * one. A position before the first fragment's start gives null, and an exact hit on that
		 * start gives the first fragment. A position beyond the last fragment gives the last
		 * fragment.
		 */
		public final Fragment fragmentAtUnits(long units) {
			if (max - min < 0)
				return null;
			int min = this.min, max = this.max, pos = (max + min) / 2;
			long fmin, fmax;
			boolean exl = true, exr = false;
			do {
				Fragment fragment = fragments[pos];
				fmin = fragment.getFirst();
				fmax = fragment.getLast();
				if (units > fmin && units <= fmax)
					return fragment;
				if (units > fmax) {
					if (pos == max)
						return exr ? null : fragment;
					if (units < fragments[pos + 1].getFirst())
						return fragment;
					min = pos + 1;
					exl = false;
				} else {
					if (pos == min)
						return exl && units != fmin ? null : fragment;
					if (units == fmin && fragments[pos - 1].getLast() < units)
						return fragment;
					max = pos - 1;
					exr = false;
				}
				pos = (max + min) / 2;
			} while (true);
		}

		/**
		 * Binary search over each fragment's range of opening-group numbers; null when the group
		 * falls between ranges or outside all of them.
		 */
		public final Fragment fragmentAtGroupFirst(int group) {
			if (max - min < 0)
				return null;
			int min = this.min, max = this.max, pos = (max + min) / 2, fmin, fmax;
			do {
				Fragment fragment = fragments[pos];
				fmin = fragment.getMinGroupFirst();
				fmax = fragment.getMaxGroupFirst();
				if (group >= fmin && group <= fmax)
					return fragment;
				if (group > fmax) {
					if (pos == max)
						return null;
					else
						min = pos + 1;
				} else {
					if (pos == min)
						return null;
					else
						max = pos - 1;
				}
				pos = (max + min) / 2;
			} while (true);
		}

		/**
		 * Reads the slot stored by add; the argument must be a ParsedFragment.
		 */
		public int indexOf(IParsedFragment fragment) {
			return ((ParsedFragment) fragment).indexOf;
		}
	}

}
