/*
 * Presents a list of per-sample compounds as one readable group. Group-wide metadata such as
 * group, layer, first index and first position comes from the first compound, while last index,
 * last position and the final flag come from the last. Tag and attachment queries combine all
 * compounds. The group value either comes from a parsed group or is merged from the compounds'
 * Struct values. Missing entries (null or out of range) yield defaults such as -1, 0, null or
 * false instead of exceptions.
 */
package de.brariro.impulse.samples.compound;

import de.brariro.impulse.samples.IGroupValue;
import de.brariro.impulse.samples.IPackedSamples;
import de.brariro.impulse.samples.IReadableGroup;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.base.ReadableMembers;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.raw.Struct;
import de.brariro.impulse.samples.raw.StructMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GroupCompound extends ReadableMembers implements IReadableGroup, Cloneable {

	/**
	 * Takes the sample store, the value and the compound list from an already parsed group, using
	 * flags to decide what the parser produces.
	 */
	public GroupCompound(PackedSamples.IParsedGroup parsed, int flags) {
		super();
		samples = parsed.getSamples();
		value = parsed.val(flags);
		compounds = parsed.compounds(flags);
	}

	protected IPackedSamples samples;
	/**
	 * May contain null entries: noOfSamples counts them, compounds() drops them, and the
	 * per-sample getters return defaults for them.
	 */
	protected List<IReadableSample> compounds;
	protected Object value;

	/**
	 * Builds the group value by merging the Struct members of all compounds in sample order.
	 * Compounds whose value is not a Struct are ignored.
	 */
	public GroupCompound(IPackedSamples samples, List<IReadableSample> compounds) {
		super();
		this.samples = samples;
		// Must be assigned before the loop, because noOfSamples and compoundAtSample read
		// compounds.
		this.compounds = compounds;
		List<StructMember> members = new ArrayList<>();
		for (int i = 0; i < noOfSamples(); i++) {
			IReadableSample compound = compoundAtSample(i);
			Object cVal = compound != null ? compound.val() : null;
			if (cVal instanceof Struct) {
				for (StructMember m : ((Struct) cVal).getArray()) {
					boolean replaced = false;
					for (int j = 0; j < members.size(); j++) {
						// A member equal to one already collected replaces it in place, so later
						// compounds win but the first position is kept. For example, members a,b
						// then b2,c, with b2 equal to b, give a,b2,c.
						if (members.get(j).equals(m)) {
							members.set(j, m);
							replaced = true;
							break;
						}
					}
					if (!replaced)
						members.add(m);
				}
			}
		}
		this.value = new Struct(members.toArray(new StructMember[members.size()]));
	}

	// IBasicGroup

	@Override
	public IPackedSamples getSamples() {
		return samples;
	}

	@Override
	public int noOfSamples() {
		return compounds.size();
	}

	@Override
	public int getGroup() {
		// With an empty list compoundAtSample(0) returns null, so the group is -1, the layer 0 and
		// the position 0.
		IReadableSample c = compoundAtSample(0);
		return c != null ? c.getGroup() : -1;
	}

	@Override
	public int getLayer() {
		IReadableSample c = compoundAtSample(0);
		return c != null ? c.getLayer() : 0;
	}

	@Override
	public long getPositionAsMultiple() {
		IReadableSample c = compoundAtSample(0);
		return c != null ? c.getPositionAsMultiple() : 0;
	}

	@Override
	public boolean isTagged() {
		for (int i = 0; i < noOfSamples(); i++) {
			IReadableSample compound = compoundAtSample(i);
			if (compound != null && compound.isTagged())
				return true;
		}
		return false;
	}

	@Override
	public int getTag() {
		// smallest positive tag of all compounds, 0 if none
		int aTag = 0;
		for (int i = 0; i < noOfSamples(); i++) {
			IReadableSample compound = compoundAtSample(i);
			int cTag = compound != null ? compound.getTag() : 0;
			// Example: compound tags 0, 3 and 2 give aTag 3 after the second compound and 2 after
			// the third. Non-positive tags are never chosen.
			if (cTag > 0 && (cTag < aTag || aTag == 0))
				aTag = cTag;
		}

		return aTag;
	}

	@Override
	public int indexAtSample(int i) {
		IReadableSample compound = compoundAtSample(i);
		return compound != null ? compound.getIndex() : -1;
	}

	@Override
	public int getFirstIndex() {
		IReadableSample c = compoundAtSample(0);
		return c != null ? c.getIndex() : -1;
	}

	@Override
	public int getLastIndex() {
		// For an empty list noOfSamples() - 1 is -1, which compoundAtSample maps to null, so this
		// returns -1.
		IReadableSample c = compoundAtSample(noOfSamples() - 1);
		return c != null ? c.getIndex() : -1;
	}

	@Override
	public long multPosAtSample(int i) {
		IReadableSample compound = compoundAtSample(i);
		return compound != null ? compound.getPositionAsMultiple() : 0;
	}

	@Override
	public int getTagAtSample(int i) {
		IReadableSample compound = compoundAtSample(i);
		return compound != null ? compound.getTag() : 0;
	}

	@Override
	public long getLastAsMultiple() {
		IReadableSample c = compoundAtSample(noOfSamples() - 1);
		return c != null ? c.getPositionAsMultiple() : 0;
	}

	@Override
	public boolean hasInitial() {
		IReadableSample c = compoundAtSample(0);
		// Order 3 satisfies both hasInitial and hasFinal, so a single compound with order 3 marks
		// the group as both initial and final.
		return c != null ? c.getOrder() == 0 || c.getOrder() == 3 : false;
	}

	@Override
	public boolean hasFinal() {
		IReadableSample c = compoundAtSample(noOfSamples() - 1);
		return c != null ? (c.getOrder() == 2 || c.getOrder() == 3) : false;
	}

	// ISamples

	@Override
	public final Object val() {
		return value;
	}

	@Override
	public List<IAttachment> attachments() {
		List<IAttachment> list = new ArrayList<>();
		// Attachments are concatenated in sample order. Compounds that are null or report a null
		// list add nothing.
		for (int i = 0; i < noOfSamples(); i++) {
			IReadableSample compound = compoundAtSample(i);
			List<IAttachment> a = compound != null ? compound.attachments() : null;
			if (a != null)
				list.addAll(a);
		}
		return list;
	}

	@Override
	public Object valueAtSample(int sample) {
		IReadableSample compound = compoundAtSample(sample);
		return compound != null ? compound.val() : null;
	}

	@Override
	public List<IAttachment> attachmentsAtSample(int sample) {
		IReadableSample compound = compoundAtSample(sample);
		// A missing compound yields an immutable empty list, not null.
		return compound != null ? compound.attachments() : Collections.emptyList();
	}

	@Override
	public IReadableSample compoundAtSample(int i) {
		return i >= 0 && i < compounds.size() ? compounds.get(i) : null;
	}

	@Override
	public List<IReadableSample> compounds() {
		// Null entries are skipped, so this list can be shorter than noOfSamples().
		List<IReadableSample> refs = new ArrayList<>();
		for (int i = 0; i < noOfSamples(); i++) {
			IReadableSample s = compoundAtSample(i);
			if (s != null)
				refs.add(s);
		}
		return refs;
	}

	@Override
	public IDomainBase getDomainBase() {
		return samples != null ? samples.getDomainBase() : DomainBases.Unknown;
	}

	@Override
	public DomainLongValue getPosition() {
		// Unlike getDomainBase, which falls back to DomainBases.Unknown, the position is null when
		// the store or its domain base is missing.
		return samples != null && samples.getDomainBase() != null
				? new DomainLongValue(samples.getDomainBase(), getPositionAsMultiple()) : null;
	}

	@Override
	public DomainLongValue getLastPosition() {
		return samples != null && samples.getDomainBase() != null
				? new DomainLongValue(samples.getDomainBase(), getLastAsMultiple()) : null;
	}

	// System

	@Override
	public boolean equals(Object obj) {
		// Any IGroupValue can be equal, not only a GroupCompound. Value, attachments and metadata
		// are compared through the inherited helpers.
		if (!(obj instanceof IGroupValue))
			return false;
		IGroupValue sample = (IGroupValue) obj;
		return equalValue(sample) && equalAttachments(sample) && equalMeta(sample);

	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
