package de.brariro.impulse.samples;

import de.brariro.impulse.samples.domain.IDomainBase;

/**
 * Meta data interface for samples and groups.
 * Provides access to sample positions and metadata.
 */
public interface IAbstractMeta extends ISample {

    /**
     * Gets the associated samples instance.
     *
     * @return the samples
     */
    ISamples getSamples();

    /**
     * Checks if this is a sample (single position).
     *
     * @return true if this is a sample
     */
    boolean isSample();

    /**
     * Checks if this is a group.
     *
     * @return true if this is a group
     */
    boolean isGroup();

    /**
     * Gets the index or group identifier.
     *
     * @return the index or group
     */
    int getIndexOrGroup();

    /**
     * Gets the domain base.
     *
     * @return the domain base
     */
    IDomainBase getDomainBase();

    /**
     * Gets the group identifier.
     *
     * @return the group
     */
    int getGroup();

    /**
     * Gets the layer number.
     *
     * @return the layer
     */
    int getLayer();

    /**
     * Gets the position as a multiple of the base unit.
     *
     * @return the position as multiple
     */
    long getPositionAsMultiple();

    /**
     * Checks if this sample/group has a tag.
     *
     * @return true if tagged
     */
    boolean isTagged();

    /**
     * Gets the tag associated with this sample/group.
     *
     * @return the tag
     */
    int getTag();

}
