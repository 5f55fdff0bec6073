// Stand-in for the toolkits' index list (de.brariro.toolkits.ui.tlk), written from the project's callers.
package de.brariro.toolkits.ui.tlk;

import java.util.BitSet;

/**
 * A set of indices; two lists with the same indices are equal.
 */
public abstract class IndexList {
	final BitSet indices = new BitSet();

	public void set(int index) {
		indices.set(index);
	}

	/** Adds the indices from..to, both included. */
	public void setRange(int from, int to) {
		indices.set(Math.min(from, to), Math.max(from, to) + 1);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IndexList && indices.equals(((IndexList) o).indices);
	}

	@Override
	public int hashCode() {
		return indices.hashCode();
	}
}
