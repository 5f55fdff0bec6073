package de.brariro.impulse.samples;

/**
 * Interface for describing sample members with metadata.
 * Provides information about member structure, legends, and formatting.
 */
public interface IMemberDescriptor extends ISampleCharacteristic {

  /**
   * @return Legend instance containing this member
   */
	ISamplesLegend getLegend();
	
	/**
	 * Get unique numeric id (nid)
	 * @return nid
	 */
	int getNId();

	/**
	 * Get parent unique numeric id (nid)
	 * @return parent nid
	 */
	int getParentNId();
	
	/**
	 * Get parent member in a possible hierarchy.
	 * @return parent descriptor or null
	 */
	IMemberDescriptor getParent();

	/**
	 * Get member path
	 * @return member path
	 */
	String getPath();
	
	/**
	 * Test if sample is hidden (sample type bit 0x80)
	 * @return if sample hidden
	 */
	default boolean isHidden() {
		// Bit 7 of the sample type, independent of the low bits. Example: type 0xC3 is hidden and
		// valid-until-change; 0x43 is only valid-until-change.
		return (getSampleType() & 0x80)!=0;
	}
	
	/**
	 * Test if sample remains valid until changed (sample type bit 0x40)
	 * @return if sample is valid until changed
	 */
	default boolean isValidUntilChange() {
		// Bit 6 of the sample type, tested independently of the hidden bit.
		return (getSampleType() & 0x40)!=0;
	}

	/**
	 * Get default sample format.
	 * @return sample format
	 */
	String defaultFormat();

}
