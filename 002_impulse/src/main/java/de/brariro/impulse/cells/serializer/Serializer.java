package de.brariro.impulse.cells.serializer;

import de.brariro.toolkits.pattern.element.serializer.AbstractSerializerCell;

/**
 * The older serializer preference cell: names the serializer it stands for by id; its children
 * are the reader configurations that support it.
 */
public class Serializer extends AbstractSerializerCell {

	public String id;
}
