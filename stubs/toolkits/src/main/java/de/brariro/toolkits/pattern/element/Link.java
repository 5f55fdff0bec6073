// Stand-in for the toolkits' cell link (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

/**
 * A persistent link to a cell, by its cell URI.
 */
public class Link {

	public String uri;

	public Link() {
	}

	public Link(String uri) {
		this.uri = uri;
	}

	/** A link to the cell. */
	public Link(ICell cell) {
		this(cell.getCellUri());
	}

	@Override
	public String toString() {
		return uri;
	}

}
