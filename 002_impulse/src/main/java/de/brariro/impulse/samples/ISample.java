package de.brariro.impulse.samples;

/**
 * Root of the samples model; holds the constants shared by samples, values and formats.
 */
public interface ISample {

	/**
	 * The default format. It is compared by reference, and it is null so that a format that was
	 * never set, or was stored empty, reads back as the default.
	 */
	String FORMAT_DEFAULT = null;

	/**
	 * Labels of the group orders, indexed by order & 7: 0 opens a group, 1 continues it, 2 closes
	 * it, 3 opens and closes it, -1 (7) is no group.
	 */
	String[] GROUP_ORDER_LABELS = { "Open", "Continue", "Close", "Single", "", "", "", "None" };
}
