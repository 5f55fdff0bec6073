// Stand-in for the toolkits' cover (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

/**
 * The outcome of a producing run (a reader, producer or adaptor): the produced root cell, the
 * element loaded into, and the id of the serializer that produced it.
 */
public interface ICover {

	ICell getCell();

	void setCell(ICell cell);

	IElement getElement();

	String getSerializer();
}
