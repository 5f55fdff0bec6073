/*
 * Registry of the members and enumerations that samples refer to by number, backed by a pageable
 * of byte arrays whose progress getRelease reports. Member enumerations are addressed through a
 * member identifier, and plain ones through a domain number. Lookups work both ways: from a value
 * to its label, and from a label to its value.
 */
package de.brariro.impulse.samples;

import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.toolkits.pattern.pageable.Pageable;

import java.util.List;

/**
 * The members and enumerations used by samples. Enumerations live in domains: 0 events, 1
 * relation targets, 2 relation labels, 3 attachment labels, 4 domain bases, 5 tags, and from 8 on
 * the enumerations of member domain - 8.
 */
public interface ISamplesLegend {

	Pageable<byte[]> getPageable();

	long getRelease();

	/**
	 * Reads what was added to the pageable since; 1 if read, 0 otherwise.
	 */
	int update();

	// members

	IMemberDescriptor addMember(String label, String tags, int sampleType, String format);

	IMemberDescriptor addMember(int parentNId, String label, String description, String iconId, String tags, int sampleType, int scale, String format);

	IMemberDescriptor setMember(int id, String label, String tags, int sampleType, String format);

	IMemberDescriptor setMember(int id, int parentNId, String label, String description, String iconId, String tags, int sampleType, int scale, String format);

	IMemberDescriptor assertMember(int parentNId, String label, String description, String iconId, String tags, int sampleType, int scale, String format);

	IMemberDescriptor assertMember(IMemberDescriptor memberDescriptor);

	IMemberDescriptor getMember(int id);

	IMemberDescriptor getMember(String path);

	IMemberDescriptor getMember(Object identifier);

	List<IMemberDescriptor> getMembers();

	List<IMemberDescriptor> getMembersForTag(String tag);

	Enumeration addMemberEnum(Object identifier, String label);

	Enumeration setMemberEnum(Object identifier, int value, String label);

	/**
	 * Returns Integer rather than int, so callers must allow for null before unboxing.
	 */
	Integer assertMemberEnum(Object identifier, String label);

	Integer assertMemberEnum(Object identifier, int value, String label);

	Integer assertMemberEnum(Enumeration enumeration);

	Enumeration getMemberEnum(Object identifier, int value);

	Enumeration getMemberEnum(Object identifier, String label);

	List<Enumeration> getMemberEnums(Object identifier);

	// enumerations

	Enumeration addEnum(int domain, String label);

	Enumeration setEnum(int domain, int value, String label);

	Integer assertEnum(int domain, String label);

	Integer assertEnum(int domain, int value, String label);

	Integer assertEnum(Enumeration enumeration);

	Enumeration getEnum(int domain, int value);

	Enumeration getEnum(int domain, String label);

	List<Enumeration> getEnums(int domain);

	int valOfEnum(int domain, String label);

	String labelOfEnum(int domain, int value);
}
