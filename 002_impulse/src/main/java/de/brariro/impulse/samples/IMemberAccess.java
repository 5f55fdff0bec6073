package de.brariro.impulse.samples;

import java.util.List;

/**
 * Interface for accessing member information and values.
 * Provides methods to navigate through hierarchical member structures.
 */
public interface IMemberAccess {

    /**
     * Gets the number of members.
     *
     * @return the number of members
     */
    int noOfMembers();

    /**
     * Gets the name of a member by index.
     *
     * @param idx the member index
     * @return the name of the member
     */
    String nameOfIdx(int idx);

    /**
     * Gets the ID of a member by index.
     *
     * @param idx the member index
     * @return the ID of the member
     */
    int idOfIdx(int idx);

    /**
     * Gets the path of a member by index.
     *
     * @param idx the member index
     * @return the path of the member
     */
    String pathOfIdx(int idx);

    /**
     * Gets the index of a member.
     *
     * @param member the member name or path
     * @return the index of the member
     */
    int indexOf(Object member);

    /**
     * Gets the name of a member.
     *
     * @param member the member name or path
     * @return the name of the member
     */
    String nameOf(Object member);

    /**
     * Gets the path of a member.
     *
     * @param member the member name or path
     * @return the path of the member
     */
    String pathOf(Object member);

    /**
     * Gets members by tag.
     *
     * @param tag the tag to filter by
     * @return the list of member descriptors matching the tag
     */
    List<IMemberDescriptor> getMembersForTag(String tag);

    /**
     * Checks if a member exists.
     *
     * @param member the member name or path
     * @return true if the member exists
     */
    boolean hasMember(Object member);

    /**
     * Gets the descriptor of a member.
     *
     * @param member the member name or path
     * @return the member descriptor
     */
    IMemberDescriptor descriptorOf(Object member);

    /**
     * Gets the value of a member.
     *
     * @param member the member name or path
     * @return the member value
     */
    Object valueOf(Object member);

    /**
     * Gets the default format of a member.
     *
     * @param member the member name or path
     * @param format the format
     * @return the default format
     */
    String defaultFormatOf(Object member,String format);

}
