/*
 * Writer for integer samples and integer arrays. The write methods hand the value to writeSample
 * of the SamplesWriter base, which calls encode; encode reduces each number through integral and
 * stores it with integer(), for arrays through elements with one length-prefixed entry per
 * element.
 */
package de.brariro.impulse.samples.writer;

import de.brariro.impulse.samples.IIntegerSamplesWriter;
import de.brariro.impulse.samples.domain.IDomainBase;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
 * Writes integers (type 2) and integer arrays (type 9) as shortest little endian two's
 * complement. Arrays of int, long and other numbers are marked 0x08, 0x10 and 0x18.
 */
public class IntegerSamplesWriter extends SamplesWriter implements IIntegerSamplesWriter {

	public IntegerSamplesWriter(String id, String label, String description, String tags, int sampleType, int scale, String format, IDomainBase base) {
		super(id, label, description, tags, sampleType, scale, format, base);
	}

	@Override
	public boolean write(long position, boolean tag, Number value) {
		return writeSample(position, tag, value);
	}

	@Override
	public boolean write(long position, boolean tag, int value) {
		return writeSample(position, tag, value);
	}

	@Override
	public boolean write(long position, boolean tag, long value) {
		return writeSample(position, tag, value);
	}

	@Override
	public boolean write(long position, boolean tag, long[] value) {
		return writeSample(position, tag, value);
	}

	@Override
	protected int encode(Object value, ByteArrayOutputStream out) {
		// The low four bits of the sample type choose the path; any type other than 9 is written
		// as one integer.
		if ((getSampleType() & 0xf) != 9) {
			Number n = integral(value);
			if (n == null)
				return -1;
			byte[] bytes = integer(n);
			out.write(bytes, 0, bytes.length);
			return 0x40;
		}
		// A null or non-numeric element is written as 0 rather than failing the sample; a value
		// that is no array fails it.
		if (!elements(out, value, (i, e) -> integer(Objects.requireNonNullElse(integral(e), 0))))
			return -1;
		return 0xc0 | (value instanceof int[] ? 0x08 : value instanceof long[] ? 0x10 : 0x18);
	}

	private Number integral(Object value) {
		Number n = numberValue(value);
		// BigDecimal is truncated toward zero and other numbers take their long value, so a Double
		// 2.7 is written as 2.
		return n instanceof BigInteger || n == null ? n : n instanceof BigDecimal ? ((BigDecimal) n).toBigInteger() : (Number) n.longValue();
	}
}
