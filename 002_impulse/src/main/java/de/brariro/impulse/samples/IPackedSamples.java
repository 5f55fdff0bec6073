package de.brariro.impulse.samples;

import de.brariro.toolkits.pattern.pageable.Pageable;

/**
 * Samples kept packed in pageables: content 1 holds the sample fragments, content 2 the legend.
 */
public interface IPackedSamples extends ISamples {

	Pageable<byte[]> getPageable(int content);

	/**
	 * Version of the packed form (3 to 6).
	 */
	int getPackVersion();
}
