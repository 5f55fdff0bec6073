package de.brariro.impulse.samples.iterator;

import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplePointerIterator;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;

import java.util.List;

/**
 * Moves sample pointers through the merged positions of their samples. next() goes to the
 * nearest following sample position of any pointer and moves every pointer with a sample there
 * on by one sample, so samples at equal positions are visited one by one; the other pointers stay
 * on their last sample before. Positions are multiples of the domain base of the writer, or else
 * of the first pointer; null pointers are skipped.
 */
public class DefaultSamplePointerIterator implements ISamplePointerIterator {

	private final ISamplePointer[] pointers;
	private final IDomainBase base;
	private long position;

	public DefaultSamplePointerIterator(ISamplePointer... pointers) {
		this(null, pointers);
	}

	public DefaultSamplePointerIterator(List<ISamplePointer> pointers) {
		this(null, pointers);
	}

	public DefaultSamplePointerIterator(ISamplesWriter writer, List<ISamplePointer> pointers) {
		this(writer, pointers.toArray(new ISamplePointer[pointers.size()]));
	}

	public DefaultSamplePointerIterator(ISamplesWriter writer, ISamplePointer... pointers) {
		this.pointers = pointers;
		IDomainBase base = writer != null ? writer.getDomainBase() : null;
		for (ISamplePointer p : pointers)
			if (base == null && p != null)
				base = p.getDomainBase();
		this.base = base != null ? base : DomainBases.Unknown;
		this.position = getStartAsMultiple();
	}

	public ISamplePointer[] pointers() {
		return pointers;
	}

	private long from(ISamplePointer p, long value) {
		return p.getDomainBase() == base ? value : p.getDomainBase().convertTo(base, value);
	}

	private long to(IDomainBase target, long value) {
		return target == base ? value : base.convertTo(target, value);
	}

	private long nextPosition(ISamplePointer p) {
		return from(p, p.multPosAt(p.getPoint() + 1));
	}

	/**
	 * Moves the pointer to its last sample at or before position.
	 */
	private void seek(ISamplePointer p, long position) {
		p.setPosition(to(p.getDomainBase(), position));
		while (p.hasNext() && nextPosition(p) <= position)
			p.goNext();
	}

	/**
	 * The position of the last sample of the pointer before the current position, or null.
	 */
	private Long previousPosition(ISamplePointer p) {
		int i = p.getPoint();
		while (i >= 0 && from(p, p.multPosAt(i)) >= position)
			i--;
		return i >= 0 ? from(p, p.multPosAt(i)) : null;
	}

	@Override
	public boolean hasNext() {
		for (ISamplePointer p : pointers)
			if (p != null && p.hasNext())
				return true;
		return false;
	}

	@Override
	public long next() {
		long next = Long.MAX_VALUE;
		for (ISamplePointer p : pointers)
			if (p != null && p.hasNext())
				next = Math.min(next, nextPosition(p));
		if (next == Long.MAX_VALUE)
			return position;
		for (ISamplePointer p : pointers)
			if (p != null && p.hasNext() && nextPosition(p) == next)
				p.goNext();
		return position = next;
	}

	/**
	 * Same as next(), in the domain base of the writer.
	 */
	public long next(ISamplesWriter writer) {
		return to(writer.getDomainBase(), next());
	}

	/**
	 * The current position in the domain base of the writer; the writer is complete up to it.
	 */
	public long current(ISamplesWriter writer) {
		return to(writer.getDomainBase(), position);
	}

	@Override
	public boolean hasPrev() {
		for (ISamplePointer p : pointers)
			if (p != null && previousPosition(p) != null)
				return true;
		return false;
	}

	@Override
	public long prev() {
		Long prev = null;
		for (ISamplePointer p : pointers) {
			Long position = p != null ? previousPosition(p) : null;
			if (position != null && (prev == null || position > prev))
				prev = position;
		}
		if (prev == null)
			return position;
		for (ISamplePointer p : pointers)
			if (p != null)
				seek(p, prev);
		return position = prev;
	}

	@Override
	public void move(DomainValue position, boolean before) {
		DomainValue value = position != null ? position.convertTo(base) : null;
		if (value == null)
			return;
		this.position = value.longMultiple() - (before ? 1 : 0);
		for (ISamplePointer p : pointers)
			if (p != null)
				seek(p, this.position);
	}

	/**
	 * Takes grown or changed sources into account: pointers beyond the samples of their source go
	 * back to the current position.
	 */
	public void update() {
		for (ISamplePointer p : pointers)
			if (p != null && p.getPoint() > p.getMaxPoint())
				seek(p, position);
	}

	@Override
	public DomainValue getPosition() {
		return new DomainLongValue(base, position);
	}

	@Override
	public DomainValue getStart() {
		return new DomainLongValue(base, getStartAsMultiple());
	}

	@Override
	public DomainValue getEnd() {
		return new DomainLongValue(base, getEndAsMultiple());
	}

	public long getStartAsMultiple() {
		Long start = null;
		for (ISamplePointer p : pointers)
			if (p != null && (start == null || from(p, p.getStartAsMultiple()) < start))
				start = from(p, p.getStartAsMultiple());
		return start != null ? start : 0;
	}

	public long getEndAsMultiple() {
		Long end = null;
		for (ISamplePointer p : pointers)
			if (p != null && (end == null || from(p, p.getEndAsMultiple()) > end))
				end = from(p, p.getEndAsMultiple());
		return end != null ? end : 0;
	}
}
