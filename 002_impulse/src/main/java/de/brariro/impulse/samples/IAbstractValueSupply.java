package de.brariro.impulse.samples;

import de.brariro.impulse.samples.attachments.IAttachment;

import java.util.List;

/**
 * Interface supplying values and attachments for a specific member index.
 */
public interface IAbstractValueSupply extends IAbstractValue {

    /**
     * Gets the value for a specific member index.
     *
     * @param member the member index
     * @return the value
     */
    Object val(int member);

    /**
     * Gets the attachments for a specific member index.
     *
     * @param member the member index
     * @return the list of attachments
     */
    List<IAttachment> attachments(int member);

    /**
     * Creates a compound value copy with the specified depth.
     *
     * @param depth the compound depth
     * @return the compound value
     */
    IReadableValue compound(int depth);

    /**
     * Creates a compound value copy with default depth (30).
     *
     * @return the compound value
     */
    default IReadableValue compound() {
        // A depth of 30 is the default used throughout the compound overloads. Changing it here
        // alone would make compound() disagree with the group variants.
        return compound(30);
    }

}
