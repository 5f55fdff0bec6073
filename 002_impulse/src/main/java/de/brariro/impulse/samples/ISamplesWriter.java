package de.brariro.impulse.samples;

/**
 * Writes samples into packed samples. The writer is opened at a start position, takes samples in
 * position order, is flushed to make what was written (and the range up to a position) visible to
 * readers, and is closed at an end position. The boolean after the position tags the sample.
 */
public interface ISamplesWriter<T> extends IPackedSamples {

	boolean open(long start);

	boolean open(long start, long end, int option, Object context);

	boolean open(long start, long end, long rate, int option, Object context);

	boolean isOpen();

	boolean close();

	boolean close(long end);

	void flush();

	/**
	 * Flushes and marks the samples complete up to position.
	 */
	void flush(long position);

	/**
	 * Writes the value; null writes a none sample.
	 */
	boolean writeSample(long position, boolean tag, T value);

	boolean writeNone(long position, boolean tag);

	/**
	 * Writes a none sample carrying the tag id (0 fill, 1 block).
	 */
	boolean writeSample(long position, byte tag);

	/**
	 * Copies a sample with its tag, group order, layer and attachments.
	 */
	boolean writeSample(IReadableSample sample);

	/**
	 * Copies a packed sample of samples of the same type.
	 */
	boolean writeSample(ISamplePack sample);

	/**
	 * Takes over the members and enumerations of another legend.
	 */
	void addAll(ISamplesLegend legend);

	void setMember(int id, String label, String tags, String format);

	void setEnum(int domain, int value, String label);

	/**
	 * Attaches a relation to the last sample written: relFormat bit 2 gives a base (the position
	 * is absolute in it), bit 4 a target index and tag (else the position is relative to the
	 * sample). target is the id of the related samples (null this one), other a label with style.
	 */
	boolean attachRelation(int relFormat, String target, String other, long position);

	boolean attachRelation(int relFormat, String target, String other, long position, Object base, int targetTag, int targetIndex);

	/**
	 * Same with legend enumeration ids: target (domain 1), other (domain 2), base (domain 4).
	 */
	boolean attachRelation(int relFormat, int target, int other, long position, int base);

	/**
	 * Attaches a relation to an earlier sample.
	 */
	boolean insertRelationAt(int index, int relFormat, String target, String other, long position, Object base, int targetTag, int targetIndex);
}
