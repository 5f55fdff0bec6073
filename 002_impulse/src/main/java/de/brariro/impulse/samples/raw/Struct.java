/*
 * Holds the members of a struct value, either as given or decoded from packed bytes with the
 * legend. Lookups by object all go through find, which checks this level first and then searches
 * nested struct values depth-first. The index methods read the array by position instead. Equality
 * compares the members pairwise, and the hash uses only the member count.
 */
package de.brariro.impulse.samples.raw;

import de.brariro.impulse.samples.IMemberAccess;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.ISamplesLegend;
import de.brariro.toolkits.core.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A value made of struct members. A member is found by id (Integer), by path or name (String) or
 * by its descriptor, also inside nested structs; members that are not valid are left out.
 */
public class Struct implements IMemberAccess {

	/**
	 * May contain null entries, which every method that walks the array skips.
	 */
	private final StructMember[] members;

	public Struct(StructMember[] members) {
		this.members = members;
	}

	/**
	 * Reads the members packed in len bytes from pos; mode is passed to the members (bit 1: raw
	 * enumeration values).
	 */
	public Struct(byte[] bytes, int pos, int len, ISamplesLegend legend, int mode) {
		List<StructMember> list = new ArrayList<StructMember>();
		StructMember.PackedBytes packed = new StructMember.PackedBytes(bytes, pos, len);
		try {
			// Reads members until the packed bytes run out. Any Throwable stops the loop but keeps
			// the members read so far, so malformed or truncated bytes give a shorter struct
			// rather than an exception.
			while (packed.hasMore())
				list.add(new StructMember(legend, packed, mode));
		} catch (Throwable t) {
		}
		this.members = list.toArray(new StructMember[list.size()]);
	}

	/**
	 * Returns the field itself, so writes to the array change this struct.
	 */
	public StructMember[] getArray() {
		return members;
	}

	private StructMember find(Object member) {
		// The first pass checks this level only, so a direct member wins over a nested one with
		// the same key. An Integer matches the id, a descriptor matches through its NId, and any
		// other non-null key matches the path or name by equals. A null key matches nothing.
		for (StructMember m : members)
			if (m != null && m.isValid() && (member instanceof Integer ? m.getId() == (Integer) member
					: member instanceof IMemberDescriptor ? m.getId() == ((IMemberDescriptor) member).getNId() : member != null && (member.equals(m.getPath()) || member.equals(m.getName()))))
				return m;
		// The second pass searches nested struct values in array order and returns the first hit.
		for (StructMember m : members) {
			StructMember found = m != null && m.isValid() && m.getValue() instanceof Struct ? ((Struct) m.getValue()).find(member) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Override
	public int noOfMembers() {
		// Counts every entry, including invalid ones, which find would skip.
		return members.length;
	}

	@Override
	public String nameOfIdx(int idx) {
		return members[idx].getName();
	}

	@Override
	public int idOfIdx(int idx) {
		return members[idx].getId();
	}

	@Override
	public String pathOfIdx(int idx) {
		return members[idx].getPath();
	}

	@Override
	public int indexOf(Object member) {
		// A member found only in a nested struct is not in this array, so its index is -1.
		return Arrays.asList(members).indexOf(find(member));
	}

	@Override
	public String nameOf(Object member) {
		StructMember m = find(member);
		// Falls back to the key's text, so an unknown id 12 gives "12".
		return m != null ? m.getName() : String.valueOf(member);
	}

	@Override
	public String pathOf(Object member) {
		StructMember m = find(member);
		return m != null ? m.getPath() : String.valueOf(member);
	}

	@Override
	public List<IMemberDescriptor> getMembersForTag(String tag) {
		List<IMemberDescriptor> result = new ArrayList<IMemberDescriptor>();
		// Only looks at this level and does not check validity.
		for (StructMember m : members)
			if (m != null && m.getDescriptor() != null && m.getDescriptor().hasTag(tag))
				result.add(m.getDescriptor());
		return result;
	}

	@Override
	public boolean hasMember(Object member) {
		return find(member) != null;
	}

	@Override
	public IMemberDescriptor descriptorOf(Object member) {
		StructMember m = find(member);
		return m != null ? m.getDescriptor() : null;
	}

	@Override
	public Object valueOf(Object member) {
		StructMember m = find(member);
		return m != null ? m.getValue() : null;
	}

	@Override
	public String defaultFormatOf(Object member, String format) {
		StructMember m = find(member);
		// The given format is used only when no member is found.
		return m != null ? m.defaultFormat() : format;
	}

	/**
	 * Equal when the members have the same ids, types, validity and values.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Struct) || ((Struct) obj).members.length != members.length)
			return false;
		for (int i = 0; i < members.length; i++) {
			StructMember a = members[i], b = ((Struct) obj).members[i];
			// Two null entries count as equal, while a null beside a member does not. Names and
			// paths are not compared.
			if (a == null || b == null ? a != b
					: a.getId() != b.getId() || a.getType() != b.getType() || a.isValid() != b.isValid() || !Utils.equals(a.getValue(), b.getValue()))
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Equal structs always have the same length, so this hash agrees with equals.
		return members.length;
	}

	@Override
	public String toString() {
		return Arrays.toString(members);
	}
}
