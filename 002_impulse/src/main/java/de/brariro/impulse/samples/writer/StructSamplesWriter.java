/*
 * Writer for struct samples, optionally grouped on layers. The write overloads turn a boolean tag
 * into 1 or 0 and pass order and layer to the write of the SamplesWriter base, which tracks open
 * groups per layer in layers and then calls encode; getFreeLayer reads those flags. createMember
 * ties new members to this writer's legend, which encode packs them against.
 */
package de.brariro.impulse.samples.writer;

import de.brariro.impulse.samples.IStructSamplesWriter;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.raw.Struct;
import de.brariro.impulse.samples.raw.StructMember;

import java.io.ByteArrayOutputStream;

/**
 * Writes structs (type 7): the valid members, each packed with its legend member id. Samples may
 * open (order 0), continue (1), close (2) or open and close (3) a group on a layer.
 */
public class StructSamplesWriter extends SamplesWriter implements IStructSamplesWriter {

	public StructSamplesWriter(String id, String label, String description, String tags, int sampleType, int scale, String format, IDomainBase base) {
		super(id, label, description, tags, sampleType, scale, format, base);
	}

	@Override
	public boolean write(long position, boolean tag, StructMember[] value) {
		// Order and layer -1 write the sample without a group code.
		return write(position, tag ? 1 : 0, -1, -1, value);
	}

	@Override
	public boolean write(long position, int tag, StructMember[] value) {
		return write(position, tag, -1, -1, value);
	}

	@Override
	public boolean write(long position, boolean tag, int order, int layer, StructMember[] value) {
		return write(position, tag ? 1 : 0, order, layer, value);
	}

	@Override
	public boolean write(long position, int tag, int order, int layer, StructMember[] value) {
		// The cast selects the protected write of the base class instead of this overload.
		return write(position, tag, order, layer, (Object) value);
	}

	/**
	 * A member whose descriptor is taken into the legend of this writer.
	 */
	@Override
	public StructMember createMember(StructMember parent, String label, String description, String iconId, String tags, int sampleType, int scale, String format) {
		StructMember member = new StructMember(-1, parent, label, description, iconId, tags, sampleType, scale, format, null);
		member.setLegend(legend);
		return member;
	}

	@Override
	public StructMember createMember(StructMember[] parents, int parentIndex, String label, String description, String iconId, String tags, int sampleType, int scale, String format) {
		// A null parent array or a negative index creates a member without a parent.
		return createMember(parents != null && parentIndex >= 0 ? parents[parentIndex] : null, label, description, iconId, tags, sampleType, scale, format);
	}

	@Override
	public StructMember[] createMembers(int size) {
		return new StructMember[size];
	}

	/**
	 * The lowest layer without an open group.
	 */
	@Override
	public int getFreeLayer() {
		int layer = 0;
		// Layers past the end of the flags array have never held a group, so the result can equal
		// layers.length.
		while (layer < layers.length && layers[layer])
			layer++;
		return layer;
	}

	@Override
	protected int encode(Object value, ByteArrayOutputStream out) {
		StructMember[] members = value instanceof Struct ? ((Struct) value).getArray() : value instanceof StructMember[] ? (StructMember[]) value : null;
		if (members == null)
			return -1;
		// Two passes: pack sizes each valid member against the legend, then write fills a buffer
		// of that total size; null and invalid members are skipped in both.
		int size = 0;
		for (StructMember m : members)
			if (m != null && m.isValid())
				size += m.pack(legend);
		byte[] bytes = new byte[size];
		int pos = 0;
		for (StructMember m : members)
			if (m != null && m.isValid())
				pos += m.write(bytes, pos);
		// Only the pos bytes that write actually filled are copied.
		out.write(bytes, 0, pos);
		return 0x40;
	}
}
