package de.brariro.impulse.samples;

import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.toolkits.core.Utils;

import java.util.List;

/**
 * Interface for reading group values and metadata.
 * Extends {@link IGroupMeta} to provide both meta information and value access for groups.
 */
public interface IGroupValue extends IGroupMeta, IAbstractValue {

	
	/**
	 * Gets the value at a specific sample position.
	 *
	 * @param smp the sample position
	 * @return the value
	 */
	Object valueAtSample(int smp);

	/**
	 * Gets the attachments at a specific sample position.
	 *
	 * @param smp the sample position
	 * @return the list of attachments
	 */
	List<IAttachment> attachmentsAtSample(int smp);
	
	/**
	 * Gets the compound value at a specific sample position.
	 *
	 * @param smp the sample position
	 * @return the readable sample
	 */
	IReadableSample compoundAtSample(int smp);
	
	
	/**
	 * Gets all compounds in this group.
	 *
	 * @return the list of readable samples
	 */
	List<IReadableSample> compounds();
	
	/**
	 * Checks if this group's value equals another group's value.
	 *
	 * @param other the other group to compare
	 * @return true if the values are equal
	 */
	default boolean equalValue(IGroupValue other) {
		// A null other yields false before val() is read on either side. The value comparison
		// itself is left to Utils.equals.
		return other != null && Utils.equals(val(), other.val());
	}

	/**
	 * Checks if this group's attachments equal another group's attachments.
	 *
	 * @param other the other group to compare
	 * @return true if the attachments are equal
	 */
	default boolean equalAttachments(IGroupValue other) {
		// Same null rule as equalValue. The attachment lists of both groups are passed unchanged
		// to Utils.equals.
		return other != null && Utils.equals(attachments(), other.attachments());
	}
	
}
