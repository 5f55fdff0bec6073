/*
 * Writer for byte block samples: both write methods pass a byte array to writeSample of the
 * SamplesWriter base, whose encode call copies the bytes unchanged into the record.
 */
package de.brariro.impulse.samples.writer;

import de.brariro.impulse.samples.IBinarySamplesWriter;
import de.brariro.impulse.samples.domain.IDomainBase;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Writes byte blocks (type 6) as they are.
 */
public class BinarySamplesWriter extends SamplesWriter implements IBinarySamplesWriter {

	public BinarySamplesWriter(String id, String label, String description, String tags, int sampleType, int scale, String format, IDomainBase base) {
		super(id, label, description, tags, sampleType, scale, format, base);
	}

	@Override
	public boolean write(long position, boolean tag, byte[] value) {
		return writeSample(position, tag, value);
	}

	@Override
	public boolean write(long position, boolean tag, byte[] values, int off, int len) {
		// Copies the slice so the record holds its own bytes; an off + len past the array end pads
		// with zero bytes.
		return writeSample(position, tag, Arrays.copyOfRange(values, off, off + len));
	}

	@Override
	protected int encode(Object value, ByteArrayOutputStream out) {
		byte[] bytes = bytesValue(value);
		if (bytes == null)
			return -1;
		out.write(bytes, 0, bytes.length);
		// 0x40 marks a plain value; the -1 above rejects values that bytesValue cannot turn into
		// bytes.
		return 0x40;
	}
}
