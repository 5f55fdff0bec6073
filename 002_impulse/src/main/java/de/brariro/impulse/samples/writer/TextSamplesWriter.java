/*
 * Writer for text samples and text arrays. Each write method goes through writeSample of the
 * SamplesWriter base, which calls encode; a scalar becomes UTF-8 bytes via stringValue, an array a
 * count followed by one length-prefixed UTF-8 element each.
 */
package de.brariro.impulse.samples.writer;

import de.brariro.impulse.samples.ITextSamplesWriter;
import de.brariro.impulse.samples.domain.IDomainBase;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Writes texts (type 4) and text arrays (type 11) as UTF-8.
 */
public class TextSamplesWriter extends SamplesWriter implements ITextSamplesWriter {

	public TextSamplesWriter(String id, String label, String description, String tags, int sampleType, int scale, String format, IDomainBase base) {
		super(id, label, description, tags, sampleType, scale, format, base);
	}

	@Override
	public boolean write(long position, boolean tag, String value) {
		return writeSample(position, tag, value);
	}

	@Override
	public boolean write(long position, boolean tag, String[] value) {
		return writeSample(position, tag, value);
	}

	@Override
	public boolean writeString(long position, boolean tag, String value) {
		return writeSample(position, tag, value);
	}

	@Override
	public boolean writeStringArray(long position, boolean tag, String[] value) {
		return writeSample(position, tag, value);
	}

	@Override
	public boolean writeStringArgs(long position, boolean tag, String... values) {
		return writeSample(position, tag, values);
	}

	@Override
	protected int encode(Object value, ByteArrayOutputStream out) {
		// Any type whose low four bits are not 11 takes the scalar path; a value stringValue maps
		// to null fails with -1.
		if ((getSampleType() & 0xf) != 11) {
			String text = stringValue(value);
			if (text == null)
				return -1;
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			out.write(bytes, 0, bytes.length);
			return 0x40;
		}
		// Elements stringValue maps to null become empty strings, so {"a", null} gives count 2,
		// length 1 with "a", then length 0.
		return elements(out, value, (i, e) -> Objects.requireNonNullElse(stringValue(e), "").getBytes(StandardCharsets.UTF_8)) ? 0xc0 : -1;
	}
}
