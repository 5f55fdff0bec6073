// Stand-in for the toolkits' pageable storage (release numbers), written from the project's callers.
package de.brariro.toolkits.pattern.pageable;

/**
 * Release numbers of paged content. Bit 0 marks a final release, bits 1 to 31 count growth and the
 * bits from 32 on count modifications of content already released.
 */
public final class Release {

	private Release() {
	}

	/**
	 * The next release after growth.
	 */
	public static long extend(long release) {
		return release + 2;
	}

	/**
	 * The same release, marked final.
	 */
	public static long finalize(long release) {
		return release | 1;
	}

	/**
	 * The next release after content already released was changed in place.
	 */
	public static long modify(long release) {
		return ((release >>> 32) + 1 << 32) | (release & 0xfffffffeL);
	}

	public static boolean isFinal(long release) {
		return (release & 1) != 0;
	}

	/**
	 * True when newRelease follows oldRelease: by growth only, or, with modified, also after
	 * changes in place.
	 */
	public static boolean isMonotonous(long oldRelease, long newRelease, boolean modified) {
		return newRelease >= oldRelease && (modified || (oldRelease >>> 32) == (newRelease >>> 32));
	}
}
