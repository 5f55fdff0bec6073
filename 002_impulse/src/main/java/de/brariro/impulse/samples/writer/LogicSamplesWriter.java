/*
 * Writer for logic vector samples: encode turns the value into a Logic through logicValue, writes
 * its packed bytes and returns 0x40 with the Logic's format bits.
 */
package de.brariro.impulse.samples.writer;

import de.brariro.impulse.samples.ILogicSamplesWriter;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.raw.Logic;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Writes logic vectors (type 5, scale bits) in the packed form of Logic.pack, with its format
 * bits in format0.
 */
public class LogicSamplesWriter extends SamplesWriter implements ILogicSamplesWriter {

	public LogicSamplesWriter(String id, String label, String description, String tags, int sampleType, int scale, String format, IDomainBase base) {
		super(id, label, description, tags, sampleType, scale, format, base);
	}

	@Override
	public boolean write(long position, boolean tag, Logic value) {
		return writeSample(position, tag, value);
	}

	@Override
	public boolean write(long position, boolean tag, byte state) {
		// A single state is repeated across the vector width, so scale 4 gives four copies of the
		// state; a scale of 0 or less still yields one state.
		byte[] states = new byte[Math.max(1, getScale())];
		Arrays.fill(states, state);
		return writeSample(position, tag, new Logic(states));
	}

	@Override
	protected int encode(Object value, ByteArrayOutputStream out) {
		Logic logic = logicValue(value);
		// Values that logicValue cannot convert fail the write.
		if (logic == null)
			return -1;
		byte[] bytes = logic.pack();
		out.write(bytes, 0, bytes.length);
		return 0x40 | logic.format();
	}
}
