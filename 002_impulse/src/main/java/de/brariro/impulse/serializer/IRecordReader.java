/*
 * Adds no members to the cell reader interface it extends.
 */
package de.brariro.impulse.serializer;

import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;

public interface IRecordReader extends ICellSerializer.ICellReader {
}
