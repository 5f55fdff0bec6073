package de.brariro.impulse.samples;

import de.brariro.impulse.samples.attachments.IAttachment;

import java.util.List;

/**
 * Value supply interface for groups with sample and member-based access.
 * Extends {@link IAbstractValueSupply} to provide group-specific value access.
 */
public interface IGroupValueSupply extends IAbstractValueSupply, IGroupValue {

	/**
	 * Gets the value at a specific position and member.
	 *
	 * @param posInGroup the position within the group
	 * @param member the member index
	 * @return the value
	 */
	Object valueAtSample(int posInGroup, int member);

	/**
	 * Gets the attachments at a specific position of the kinds in a mask.
	 *
	 * @param posInGroup the position within the group
	 * @param mask the attachment kinds (4 relations, 8 labels, ...)
	 * @return the list of attachments
	 */
	List<IAttachment> attachmentsAtSample(int posInGroup, int mask);

	/**
	 * Gets a compound value at a specific position with specified depth.
	 *
	 * @param smp the position within the group
	 * @param compoundDepth the compound depth
	 * @return the readable sample
	 */
	IReadableSample compoundAtSample(int smp, int compoundDepth);

	/**
	 * Gets all compound values with specified depth.
	 *
	 * @param compoundDepth the compound depth
	 * @return the list of readable samples
	 */
	List<IReadableSample> compounds(int compoundDepth);

	/**
	 * Creates a compound group copy with the specified depth.
	 *
	 * @param compoundDepth the compound depth
	 * @return the compound group
	 */
	@Override
    IReadableGroup compound(int compoundDepth);

	/**
	 * Gets the value at a specific position with default member.
	 *
	 * @param posInGroup the position within the group
	 * @return the value
	 */
	@Override
    default Object valueAtSample(int posInGroup) {
		// Without an explicit member, member 0 is read.
		return valueAtSample(posInGroup, 0);
	}

	/**
	 * Gets the attachments at a specific position, of all kinds (mask 30).
	 *
	 * @param posInGroup the position within the group
	 * @return the list of attachments
	 */
	@Override
    default List<IAttachment> attachmentsAtSample(int posInGroup) {
		return attachmentsAtSample(posInGroup, 30);
	}
	
	/**
	 * Gets a compound value at a specific position with default depth (30).
	 *
	 * @param smp the position within the group
	 * @return the readable sample
	 */
	@Override
    default IReadableSample compoundAtSample(int smp) {
		// Depth 30 matches the no-arg compound(), so a single sample and the whole group are
		// copied to the same depth.
		return compoundAtSample(smp, 30);
	}

	/**
	 * Gets all compound values with default depth (30).
	 *
	 * @return the list of readable samples
	 */
	@Override
    default List<IReadableSample> compounds() {
		// Same default depth of 30 as compoundAtSample(int), so compounds() equals collecting
		// compoundAtSample for each position.
		return compounds(30);
	}

	/**
	 * Creates a compound group copy with default depth (30).
	 *
	 * @return the compound group
	 */
	@Override
    default IReadableGroup compound() {
		// Overridden again so the no-arg form returns IReadableGroup instead of the IReadableValue
		// from IAbstractValueSupply. The default depth stays 30.
		return compound(30);
	}

}
