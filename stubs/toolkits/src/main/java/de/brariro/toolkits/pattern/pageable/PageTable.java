// Stand-in for the toolkits' pageable storage (page table settings), written from the project's callers.
package de.brariro.toolkits.pattern.pageable;

/**
 * Settings shared by all pageables. Boost lets pages grow in larger steps while large content is
 * loaded.
 */
public final class PageTable {

	static volatile boolean boost;

	private PageTable() {
	}

	public static void setBoost(boolean boost) {
		PageTable.boost = boost;
	}
}
