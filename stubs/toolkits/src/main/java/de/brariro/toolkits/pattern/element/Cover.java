// Stand-in for the toolkits' cover (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

/**
 * A plain cover.
 */
public class Cover implements ICover {

	private final String serializer;
	private final IElement element;
	private ICell cell;

	public Cover(String serializer, IElement element) {
		this.serializer = serializer;
		this.element = element;
	}

	@Override
	public ICell getCell() {
		return cell;
	}

	@Override
	public void setCell(ICell cell) {
		this.cell = cell;
	}

	@Override
	public IElement getElement() {
		return element;
	}

	@Override
	public String getSerializer() {
		return serializer;
	}
}
