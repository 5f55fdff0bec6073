package de.brariro.impulse.samples.writer;

import de.brariro.impulse.samples.IFloatSamplesWriter;
import de.brariro.impulse.samples.domain.IDomainBase;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * Writes floats (type 3) and float arrays (type 10): Float as 4 bytes, other numbers as 8 byte
 * doubles, BigDecimal (0x18) as a 2 byte scale and the unscaled value. Arrays of float and double
 * are packed without lengths (0x08, 0x10), other arrays as decimals (0x18).
 */
public class FloatSamplesWriter extends SamplesWriter implements IFloatSamplesWriter {

	public FloatSamplesWriter(String id, String label, String description, String tags, int sampleType, int scale, String format, IDomainBase base) {
		super(id, label, description, tags, sampleType, scale, format, base);
	}

	@Override
	public boolean write(long position, boolean tag, Number value) {
		return writeSample(position, tag, value);
	}

	@Override
	public boolean write(long position, boolean tag, float value) {
		return writeSample(position, tag, value);
	}

	@Override
	public boolean write(long position, boolean tag, double value) {
		return writeSample(position, tag, value);
	}

	@Override
	public boolean write(long position, boolean tag, double[] value) {
		return writeSample(position, tag, value);
	}

	@Override
	protected int encode(Object value, ByteArrayOutputStream out) {
		if ((getSampleType() & 0xf) != 10) {
			Number n = numberValue(value);
			if (n instanceof BigDecimal) {
				decimal(out, (BigDecimal) n);
				return 0x58;
			}
			if (n instanceof Float)
				little(out, Float.floatToIntBits((Float) n), 4);
			else if (n != null)
				little(out, Double.doubleToLongBits(n.doubleValue()), 8);
			return n != null ? 0x40 : -1;
		}
		if (value instanceof float[] || value instanceof double[]) {
			int n = Array.getLength(value);
			plus(out, n);
			for (int i = 0; i < n; i++)
				if (value instanceof float[])
					little(out, Float.floatToIntBits(((float[]) value)[i]), 4);
				else
					little(out, Double.doubleToLongBits(((double[]) value)[i]), 8);
			return value instanceof float[] ? 0xc8 : 0xd0;
		}
		return elements(out, value, (i, e) -> {
			ByteArrayOutputStream d = new ByteArrayOutputStream();
			decimal(d, Objects.requireNonNullElse(bigDecimalValue(e), BigDecimal.ZERO));
			return d.toByteArray();
		}) ? 0xd8 : -1;
	}

	/**
	 * The scale as 2 bytes, then the unscaled value, both little endian.
	 */
	private static void decimal(ByteArrayOutputStream out, BigDecimal value) {
		little(out, value.scale(), 2);
		byte[] b = value.unscaledValue().toByteArray();
		for (int i = b.length - 1; i >= 0; i--)
			out.write(b[i]);
	}
}
