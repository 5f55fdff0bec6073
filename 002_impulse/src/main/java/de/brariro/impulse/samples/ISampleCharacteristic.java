package de.brariro.impulse.samples;

import java.util.Arrays;

/**
 * What describes a kind of sample: label, tags, sample type, scale and format. The low nibble of
 * the sample type is the main type (1 event, 2 integer, 3 float, 4 text, 5 logic, 6 binary, 7
 * struct, 8 to 11 event, integer, float and text arrays).
 */
public interface ISampleCharacteristic {

	String getLabel();

	String getDescription();

	String getIconId();

	/**
	 * Tags, separated by commas, semicolons or blanks.
	 */
	String getTags();

	default boolean hasTag(String tag) {
		String tags = getTags();
		return tags != null && tag != null && Arrays.asList(tags.split("[,;\\s]+")).contains(tag);
	}

	int getSampleType();

	default int getSampleMainType() {
		return getSampleType() & 0xf;
	}

	int getScale();

	String getFormat();
}
