/*
 * Gives read access to one sequence of samples by index, by position and by group, along with its
 * member legend and the formatted or converted value of each sample. The indexAt methods turn a
 * position into an index, which the index-based readers then use. Group and iterator methods walk
 * the same samples by group or between two positions. isMonotonous compares a release the caller
 * kept with the current one.
 */
package de.brariro.impulse.samples;

import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.base.SamplesStat;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

/**
 * Samples read by index, by position and by group. Indices outside the samples give null, none or
 * -1 values; multPosAt gives Long.MIN_VALUE before and Long.MAX_VALUE after.
 */
public interface IReadableSamples extends ISamples {

	boolean isSettled();

	/**
	 * Passes the caller's release as the old release and the current getRelease() as the new one,
	 * so a caller can tell whether what it read before still stands.
	 */
	default boolean isMonotonous(long release, boolean modified) {
		return ISamplesCharacteristic.isMonotonous(release, getRelease(), modified);
	}

	// index

	Object valueAt(int index);

	Object valueAt(int index, int mode);

	IReadableSample compoundAt(int index);

	IReadableSample compoundAt(int index, int mode);

	/**
	 * The packed form is an ISamplePack, so two samples can be compared byte by byte with its
	 * equalValue and equalAttachments without decoding them.
	 */
	ISamplePack packedAt(int index, int mode);

	List<IAttachment> attachmentsAt(int index);

	List<IAttachment> attachmentsAt(int index, int mode);

	boolean isNoneAt(int index);

	boolean isTaggedAt(int index);

	int getTagAt(int index);

	int groupAt(int index);

	/**
	 * The order masked with 7 indexes ISample.GROUP_ORDER_LABELS; -1 becomes 7, "None".
	 */
	int orderAt(int index);

	int layerAt(int index);

	long multPosAt(int index);

	DomainLongValue positionAt(int index);

	// position

	int indexAt(long position);

	int indexAt(long position, long delta);

	int indexAt(DomainValue position);

	// groups

	int getGroups();

	int getLayers();

	int indexAtGroup(int group);

	Object valuesAtGroup(int group);

	Object valuesAtGroup(int group, int mode);

	List<IAttachment> attachmentsAtGroup(int group);

	List<IAttachment> attachmentsAtGroup(int group, int mode);

	IReadableGroup compoundAtGroup(int group);

	IReadableGroup compoundAtGroup(int group, int mode);

	IGroupIterator groupIterator(long start, long end, int layer);

	/**
	 * Bounds are positions, not indices; each next() of the iterator yields a sample index.
	 */
	ISampleIterator sampleIterator(long start, long end);

	// statistics (request: IStatService bits)

	SamplesStat getStat(int idxFrom, int idxTo, int request);

	// members

	List<IMemberDescriptor> getMemberDescriptors();

	/**
	 * As in IReadableMembers, member may be an Integer id or index, a String name or path, or a
	 * descriptor.
	 */
	IMemberDescriptor getMemberDescriptor(Object member);

	/**
	 * Domain numbers follow the ISamplesLegend numbering, where member enumerations start at 8.
	 */
	List<Enumeration> getEnums(int domain);

	List<Enumeration> getMemberEnums(Object member);

	Enumeration getMemberEnum(Object member, String label);

	Enumeration getMemberEnum(Object member, int value);

	List<IMemberDescriptor> getMembersForTag(String tag);

	// formatted and converted values

	String formatAt(int index, String format);

	String defaultFormatAt(int index);

	String fhexAt(int index);

	String fdecAt(int index);

	String foctAt(int index);

	String fbinAt(int index);

	String fasciiAt(int index);

	Logic logicValueAt(int index);

	int logicStateAt(int index);

	boolean isEdgeAt(int index, int edge);

	boolean isEdgeAt(int index, int edge, ILogicDetector logicDetector);

	boolean isHighAt(int index, ILogicDetector logicDetector);

	boolean isLowAt(int index, ILogicDetector logicDetector);

	boolean isHighAt(int index);

	boolean isLowAt(int index);

	boolean booleanValueAt(int index);

	Number numberValueAt(int index);

	float floatValueAt(int index);

	double doubleValueAt(int index);

	BigDecimal bigDecimalValueAt(int index);

	long longValueAt(int index);

	int intValueAt(int index);

	BigInteger bigIntValueAt(int index);

	String stringValueAt(int index);

	Enumeration enumValueAt(int index);

	byte[] bytesValueAt(int index);

	Struct structValueAt(int index);
}
