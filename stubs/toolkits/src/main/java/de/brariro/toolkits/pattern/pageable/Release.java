// Stand-in for the toolkits' pageable storage (release numbers), written from the project's callers.
package de.brariro.toolkits.pattern.pageable;

/**
 * Release numbers of paged content. Bits 0 to 30 count growth (0 is empty, 1 the first release),
 * bit 31 marks a final release and the bits from 32 on count modifications of content already
 * released.
 */
public final class Release {

	private static final long FINAL = 1L << 31;

	private Release() {
	}

	/**
	 * The next release after growth; content that grows again is no longer final.
	 */
	public static long extend(long release) {
		return (release & ~FINAL) + 1;
	}

	/**
	 * The same release, marked final.
	 */
	public static long finalize(long release) {
		return release | FINAL;
	}

	/**
	 * The next release after content already released was changed in place.
	 */
	public static long modify(long release) {
		return ((release >>> 32) + 1 << 32) | (release & (FINAL - 1));
	}

	public static boolean isFinal(long release) {
		return (release & FINAL) != 0;
	}

	/**
	 * True when newRelease follows oldRelease: by growth only, or, with modified, also after
	 * changes in place.
	 */
	public static boolean isMonotonous(long oldRelease, long newRelease, boolean modified) {
		oldRelease &= ~FINAL;
		newRelease &= ~FINAL;
		return newRelease >= oldRelease && (modified || (oldRelease >>> 32) == (newRelease >>> 32));
	}
}
