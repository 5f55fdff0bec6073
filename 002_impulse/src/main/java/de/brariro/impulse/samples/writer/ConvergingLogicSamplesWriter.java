package de.brariro.impulse.samples.writer;

import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.core.Utils;

/**
 * Logic writer that writes only changes: a sample with the value and tag of the sample written
 * before it is left out.
 */
public class ConvergingLogicSamplesWriter extends LogicSamplesWriter {

	private Object lastValue;
	private int lastTag;

	public ConvergingLogicSamplesWriter(String id, String label, String description, String tags, int sampleType, int scale, String format, IDomainBase base) {
		super(id, label, description, tags, sampleType, scale, format, base);
	}

	@Override
	protected boolean write(long position, int tag, int order, int layer, Object value) {
		if (count > 0 && tag == lastTag && Utils.equals(logicValue(value), lastValue))
			return true;
		lastTag = tag;
		lastValue = logicValue(value);
		return super.write(position, tag, order, layer, value);
	}
}
