package de.brariro.impulse.samples;

import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.pattern.pageable.Release;

/**
 * What describes a sequence of samples: id, domain base, range and rate (as multiples of the
 * domain base; a rate above 0 means continuous samples), count and release.
 */
public interface ISamplesCharacteristic extends ISampleCharacteristic {

	String getId();

	IDomainBase getDomainBase();

	default String getDomainClass() {
		return getDomainBase().getClazz();
	}

	long getStartAsMultiple();

	long getEndAsMultiple();

	long getRateAsMultiple();

	int getCount();

	long getRelease();

	/**
	 * True when newRelease follows oldRelease by growth only, or, with modified, also after
	 * changes of content already released.
	 */
	static boolean isMonotonous(long oldRelease, long newRelease, boolean modified) {
		return Release.isMonotonous(oldRelease, newRelease, modified);
	}
}
