package de.brariro.impulse.samples.writer;

import de.brariro.impulse.samples.IEventSamplesWriter;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.raw.Enumeration;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

/**
 * Writes events (type 1) and event arrays (type 8) as enumeration ids. Labels go to the legend:
 * events to domain 0, the elements of arrays to domain 8 + element index.
 */
public class EventSamplesWriter extends SamplesWriter implements IEventSamplesWriter {

	public EventSamplesWriter(String id, String label, String description, String tags, int sampleType, int scale, String format, IDomainBase base) {
		super(id, label, description, tags, sampleType, scale, format, base);
	}

	@Override
	public boolean write(long position, boolean tag, Enumeration[] value) {
		return writeSample(position, tag, value);
	}

	@Override
	protected int encode(Object value, ByteArrayOutputStream out) {
		if ((getSampleType() & 0xf) != 8) {
			Integer id = id(0, value);
			if (id == null)
				return -1;
			byte[] bytes = integer(id);
			out.write(bytes, 0, bytes.length);
			return 0x80;
		}
		return elements(out, value, (i, e) -> integer(Objects.requireNonNullElse(id(8 + i, e), 0))) ? 0xc0 : -1;
	}

	/**
	 * The id of an enumeration (its label kept in the legend), of a label, or a number.
	 */
	private Integer id(int domain, Object value) {
		if (value instanceof Enumeration) {
			Enumeration e = (Enumeration) value;
			return e.label != null ? legend.assertEnum(domain, e.value, e.label) : (Integer) e.value;
		}
		if (value instanceof String)
			return enumOf(domain, (String) value);
		Number n = numberValue(value);
		return n != null ? n.intValue() : null;
	}
}
