package de.brariro.impulse.samples.writer;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.ISamplePack;
import de.brariro.impulse.samples.ISamplesLegend;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.attachments.AbstractAttachment;
import de.brariro.impulse.samples.attachments.AttachedRelation;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.legend.SamplesLegend;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.toolkits.pattern.pageable.BytesPageable;
import de.brariro.toolkits.pattern.pageable.Release;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;

/**
 * Writes samples in the packed form that PackedSamples reads. Each sample goes straight into the
 * last fragment of the sample pageable; a fragment holds BLOCKS blocks of 256 samples. A record
 * is format0, format1, [tag byte], [rest of the value length], [group code], value, [position].
 * Attachment records follow their sample. flush publishes count, end and legend with a new
 * release. This base writes none samples only; the typed writers encode values.
 */
public class SamplesWriter extends PackedSamples implements ISamplesWriter {

	protected static final int BLOCKS = 16;
	protected static final int CAPACITY = BLOCKS * 256;
	protected static final byte VERSION = 6;

	protected boolean open;
	/**
	 * Position and delta of the last sample, as the reader tracks them.
	 */
	protected long lastUnits, lastDelta;
	/**
	 * Per layer: true while a group is open on it.
	 */
	protected boolean[] layers = new boolean[0];
	private boolean modified;
	private int flushedCount;
	private long flushedEnd, flushedLegend;
	private final ByteArrayOutputStream record = new ByteArrayOutputStream();
	private final byte[] plus = new byte[10];

	public SamplesWriter(String id, String label, String description, String tags, int sampleType, int scale, String format, IDomainBase base) {
		super(id, label, description, tags, sampleType, scale, format, base);
		samples = new BytesPageable();
		SamplesLegend legend = new SamplesLegend();
		legend.open();
		this.legend = legend;
	}

	@Override
	public int getPackVersion() {
		return VERSION;
	}

	// open and close

	@Override
	public boolean open(long start) {
		return open(start, start, rate, 0, null);
	}

	@Override
	public boolean open(long start, long end, int option, Object context) {
		return open(start, end, rate, option, context);
	}

	/**
	 * Start and rate are taken only while nothing was written.
	 */
	@Override
	public boolean open(long start, long end, long rate, int option, Object context) {
		if (open)
			return false;
		if (count == 0) {
			this.start = lastUnits = start;
			this.rate = rate;
		}
		this.end = Math.max(end, this.start);
		return open = true;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public boolean close() {
		return close(Math.max(end, lastUnits));
	}

	/**
	 * Ends writing at end; the release becomes final.
	 */
	@Override
	public boolean close(long end) {
		if (!open)
			return false;
		flush(end);
		open = false;
		((SamplesLegend) legend).close();
		samples.close();
		release(Release.finalize(Release.extend(release)));
		return true;
	}

	@Override
	public void flush() {
		flush(lastUnits);
	}

	@Override
	public void flush(long position) {
		if (position > end)
			end = position;
		((SamplesLegend) legend).flush();
		if (modified || count != flushedCount || end != flushedEnd || legend.getRelease() != flushedLegend)
			release(modified ? Release.modify(release) : Release.extend(release));
		modified = false;
		flushedCount = count;
		flushedEnd = end;
		flushedLegend = legend.getRelease();
	}

	/**
	 * Flushes and returns the old reader brought up to date, or a new reader if it cannot follow.
	 */
	public ISamplesReader flushAndUpdateReader(ISamplesReader old) {
		flush();
		return old != null && old.update(this) >= 0 ? old : PackedSamples.createReader(this);
	}

	public int flushAndUpdateSignal(IRecord.Signal signal) {
		flush();
		return signal.update(this);
	}

	// samples

	@Override
	public boolean writeSample(long position, boolean tag, Object value) {
		return write(position, tag ? 1 : 0, -1, -1, value);
	}

	@Override
	public boolean writeNone(long position, boolean tag) {
		return write(position, tag ? 1 : 0, -1, -1, null);
	}

	@Override
	public boolean writeSample(long position, byte tag) {
		return write(position, tag, -1, -1, null);
	}

	@Override
	public boolean writeSample(IReadableSample sample) {
		if (!write(sample.getPositionAsMultiple(), sample.getTag(), sample.getOrder(), sample.getLayer(), sample.isNone() ? null : sample.val()))
			return false;
		for (IAttachment attachment : sample.attachments()) {
			if (attachment instanceof AttachedRelation) {
				AttachedRelation r = (AttachedRelation) attachment;
				appendRelation(r.relFormat, r.referenced, r.style, r.target != null ? r.target.longMultiple() : 0, r.target != null ? r.target.base : null, r.targetTag, r.targetIndex);
			} else if (attachment instanceof AbstractAttachment)
				appendAttachment(8, labelBody(((AbstractAttachment) attachment).style));
		}
		return true;
	}

	@Override
	public boolean writeSample(ISamplePack pack) {
		if (!open || !appendSample(pack.getPositionAsMultiple(), pack.getTag(), pack.getOrder(), pack.getLayer(), pack.getFormat0() & 0xd8, pack.getBytes(), pack.getValuePos(), pack.getValueLength()))
			return false;
		if (pack.getAttachmentsLength() > 0)
			samples.extend(pack.getBytes(), pack.getAttachmentsPos(), pack.getAttachmentsLength());
		return true;
	}

	/**
	 * Encodes the value (null: none sample) and appends it; false if not open or the value does not
	 * fit this writer.
	 */
	protected boolean write(long position, int tag, int order, int layer, Object value) {
		if (!open)
			return false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int format0 = value == null ? 0 : encode(value, out);
		return format0 >= 0 && appendSample(position, tag, order, layer, format0, out.toByteArray(), 0, out.size());
	}

	/**
	 * Writes the value bytes to out and returns the value bits of format0 (0x40 value, 0x80
	 * enumeration, 0xc0 array with count, plus 0x18 type bits), or -1 if the value cannot be
	 * written. This base writes no values.
	 */
	protected int encode(Object value, ByteArrayOutputStream out) {
		return -1;
	}

	protected boolean appendSample(long position, int tag, int order, int layer, int format0, byte[] value, int off, int len) {
		if (samples.getFragmentCount() * CAPACITY <= count) {
			samples.addFragment();
			samples.extend(new byte[] { 21, 0x08, VERSION, 0, BLOCKS - 1, 0 }, 0, 6);
		}
		int code = -1;
		if (order >= 0 && layer >= 0) {
			code = (order & 3) | layer << 2;
			if (layer >= layers.length)
				layers = Arrays.copyOf(layers, (layer / 16 + 1) * 16);
			// the same rules as the reader: openings on a busy layer and continuations on a free
			// one do not count
			if ((order == 0) && !layers[layer] || (order == 2) && layers[layer])
				layers[layer] = order == 0;
		}
		long delta = position - lastUnits;
		int mode = isContinuous() ? 6 : delta == lastDelta ? 4 : delta < 0 ? 5 : delta < 0x100 ? 0 : delta < 0x10000 ? 1 : delta < 0x100000000L ? 2 : 3;
		record.reset();
		record.write(format0 | (tag == 1 ? 0x01 : tag > 1 ? 0x21 : 0) | (code >= 0 ? 0x02 : 0));
		record.write(mode << 5 | (len < 16 ? len : 0x10 | len & 0xf));
		if (tag > 1)
			record.write(tag);
		if (len >= 16)
			plus(record, len >>> 4);
		if (code >= 0)
			plus(record, code);
		if (len > 0)
			record.write(value, off, len);
		if (mode < 4 || mode == 5)
			little(record, mode == 5 ? position : delta, mode == 5 ? 8 : 1 << mode);
		if (mode != 6)
			lastDelta = mode == 5 ? position : delta;
		lastUnits = mode != 6 ? position : start + rate * count;
		samples.extend(record.toByteArray(), 0, record.size());
		count++;
		return true;
	}

	protected void appendAttachment(int type, byte[] body) {
		byte[] bytes = attachment(type, body);
		samples.extend(bytes, 0, bytes.length);
	}

	/**
	 * An attachment record: 0x20 | type, the body length, the body.
	 */
	private byte[] attachment(int type, byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x20 | type);
		out.write(body.length < 16 ? body.length : 0x10 | body.length & 0xf);
		if (body.length >= 16)
			plus(out, body.length >>> 4);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	private byte[] labelBody(String label) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		plus(body, enumOf(3, label));
		plus(body, 0);
		plus(body, 0);
		return body.toByteArray();
	}

	/**
	 * Body of a relation: relFormat, target (enum 1, 0 for this samples), other (enum 2), [base
	 * (enum 4)], [target index and tag], position as signed little endian.
	 */
	private byte[] relationBody(int relFormat, int target, int other, int base, int targetIndex, int targetTag, long position) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(relFormat);
		plus(body, target);
		plus(body, other);
		if ((relFormat & 2) != 0)
			plus(body, base);
		if ((relFormat & 4) != 0) {
			plus(body, targetIndex);
			body.write(targetTag);
		}
		little(body, position, signedLength(position));
		return body.toByteArray();
	}

	private byte[] relationBody(int relFormat, String target, String other, long position, Object base, int targetTag, int targetIndex) {
		return relationBody(relFormat, target != null ? enumOf(1, target) : 0, other != null ? enumOf(2, other) : 0, enumOf(4, String.valueOf(base != null ? base : getDomainBase())),
				targetIndex, targetTag, position);
	}

	private boolean appendRelation(int relFormat, String target, String other, long position, Object base, int targetTag, int targetIndex) {
		if (!open || count == 0)
			return false;
		appendAttachment(4, relationBody(relFormat, target, other, position, base, targetTag, targetIndex));
		return true;
	}

	@Override
	public boolean attachRelation(int relFormat, String target, String other, long position) {
		return appendRelation(relFormat, target, other, position, null, 0, 0);
	}

	@Override
	public boolean attachRelation(int relFormat, String target, String other, long position, Object base, int targetTag, int targetIndex) {
		return appendRelation(relFormat, target, other, position, base, targetTag, targetIndex);
	}

	@Override
	public boolean attachRelation(int relFormat, int target, int other, long position, int base) {
		if (!open || count == 0)
			return false;
		appendAttachment(4, relationBody(relFormat, target, other, base, 0, 0, position));
		return true;
	}

	/**
	 * Inserts the relation behind the sample at index and its attachments; the fragment is
	 * rewritten, so the next release counts as modified.
	 */
	@Override
	public boolean insertRelationAt(int index, int relFormat, String target, String other, long position, Object base, int targetTag, int targetIndex) {
		if (index < 0 || index >= count)
			return false;
		byte[] code = attachment(4, relationBody(relFormat, target, other, position, base, targetTag, targetIndex));
		int id = index / CAPACITY;
		byte[] src = samples.get(id);
		byte[] dest = new byte[src.length + code.length];
		if (!new WrittenFragment(id, id * CAPACITY).insert(src, code, new int[][] { { index, 0, code.length } }, 0, 1, dest))
			return false;
		samples.replace(id, dest);
		modified = true;
		return true;
	}

	// legend

	/**
	 * Copies members (with their ids) and enumerations of another legend.
	 */
	@Override
	public void addAll(ISamplesLegend source) {
		if (source == null)
			return;
		List<IMemberDescriptor> members = new ArrayList<IMemberDescriptor>(source.getMembers());
		members.sort(Comparator.comparingInt(IMemberDescriptor::getNId));
		for (IMemberDescriptor m : members) {
			legend.setMember(m.getNId(), m.getParentNId(), m.getLabel(), m.getDescription(), m.getIconId(), m.getTags(), m.getSampleType(), m.getScale(), m.getFormat());
			for (Enumeration e : source.getMemberEnums(m))
				legend.setMemberEnum(m.getNId(), e.value, e.label);
		}
		for (int domain = 0; domain < 8; domain++)
			for (Enumeration e : source.getEnums(domain))
				legend.setEnum(domain, e.value, e.label);
	}

	/**
	 * Sets a member; the members of array samples take the element type.
	 */
	@Override
	public void setMember(int id, String label, String tags, String format) {
		int type = getSampleType() & 0xf;
		legend.setMember(id, label, tags, type >= 8 ? type - 7 : 0, format);
	}

	@Override
	public void setEnum(int domain, int value, String label) {
		legend.setEnum(domain, value, label);
	}

	protected int enumOf(int domain, String label) {
		Integer value = legend.assertEnum(domain, label);
		return value != null ? value : 0;
	}

	// encoding

	protected final void plus(ByteArrayOutputStream out, int value) {
		out.write(plus, 0, PackedSamples.plusWrite(plus, 0, value));
	}

	/**
	 * The n low bytes of value, little endian.
	 */
	protected static void little(ByteArrayOutputStream out, long value, int n) {
		for (int i = 0; i < n; i++)
			out.write((int) (value >> 8 * i));
	}

	/**
	 * The number of bytes that hold value as two's complement, 0 for 0.
	 */
	protected static int signedLength(long value) {
		int n = 0;
		while (n < 8 && (n == 0 ? value != 0 : (value >> 8 * n - 1) != 0 && (value >> 8 * n - 1) != -1))
			n++;
		return n;
	}

	/**
	 * An integer as shortest little endian two's complement.
	 */
	protected static byte[] integer(Number value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (value instanceof BigInteger && ((BigInteger) value).bitLength() > 63) {
			byte[] b = ((BigInteger) value).toByteArray();
			for (int i = b.length - 1; i >= 0; i--)
				out.write(b[i]);
		} else
			little(out, value.longValue(), signedLength(value.longValue()));
		return out.toByteArray();
	}

	/**
	 * An array element: its length as varint, then its bytes.
	 */
	protected final void element(ByteArrayOutputStream out, byte[] bytes) {
		plus(out, bytes.length);
		out.write(bytes, 0, bytes.length);
	}

	/**
	 * An array value: its length as varint, then each element as the function gives it from its
	 * index and value; false if value is no array.
	 */
	protected final boolean elements(ByteArrayOutputStream out, Object value, BiFunction<Integer, Object, byte[]> elements) {
		if (!value.getClass().isArray())
			return false;
		int n = Array.getLength(value);
		plus(out, n);
		for (int i = 0; i < n; i++)
			element(out, elements.apply(i, Array.get(value, i)));
		return true;
	}
}
