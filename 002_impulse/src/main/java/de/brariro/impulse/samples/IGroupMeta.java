package de.brariro.impulse.samples;

/**
 * Meta data interface for samples groups.
 * Provides information about group boundaries, sample counts, and layer information.
 */
public interface IGroupMeta extends IAbstractMeta {

    /**
     * Checks if the group has an initialization position.
     *
     * @return true if the group has an initialization position
     */
    boolean hasInitial();
    
    /**
     * Checks if the group has a final position.
     *
     * @return true if the group has a final position
     */
    boolean hasFinal();
    
    /**
     * Gets the number of samples in this group.
     *
     * @return the number of samples
     */
    int noOfSamples();

    /**
     * Gets the sample index at the specified position within the group.
     *
     * @param posInGroup the position within the group
     * @return the sample index
     */
    int indexAtSample(int posInGroup);
    
    /**
     * Gets the multiple position at the specified position within the group.
     *
     * @param posInGroup the position within the group
     * @return the multiple position
     */
    long multPosAtSample(int posInGroup);
    
    /**
     * Gets the tag at the specified position within the group.
     *
     * @param posInGroup the position within the group
     * @return the tag
     */
    int getTagAtSample(int posInGroup);

    /**
     * Gets the first index of this group.
     *
     * @return the first index
     */
    int getFirstIndex();
    
    /**
     * Gets the last index of this group.
     *
     * @return the last index
     */
    int getLastIndex();
    
    /**
     * Gets the last position as a multiple.
     *
     * @return the last position as multiple
     */
    long getLastAsMultiple();

    /**
     * Checks if this is a sample.
     *
     * @return false, as this is a group meta
     */
    @Override
    default boolean isSample() {
        // Any IGroupMeta is always a group, never a sample, so implementors need not override
        // these two flags.
        return false;
    }

    /**
     * Checks if this is a group.
     *
     * @return true, as this is a group meta
     */
    @Override
    default boolean isGroup() {
        return true;
    }

    /**
     * Gets the group identifier.
     *
     * @return the group
     */
    @Override
    default int getIndexOrGroup() {
        // For a group this is the group id, not a sample index. Callers must check
        // isGroup()/isSample() before interpreting the number.
        return getGroup();
    }

    /**
     * Checks if this meta equals another meta.
     *
     * @param meta the other meta to compare
     * @return true if the metas are equal
     */
    default boolean equalMeta(IGroupMeta meta) {
        // Compares position and layout only: group id, sample count, layer, first and last
        // multiple, and tag. Values, attachments, domain base and initial/final flags are not
        // compared; use equalValue and equalAttachments for values and attachments. A null meta
        // yields false.
        return meta != null &&
                getGroup() == meta.getGroup() && 
                noOfSamples() == meta.noOfSamples() &&
                getLayer() == meta.getLayer() &&
                getPositionAsMultiple() == meta.getPositionAsMultiple() &&
                getTag() == meta.getTag() &&
                getLastAsMultiple() == meta.getLastAsMultiple();
    }

}
