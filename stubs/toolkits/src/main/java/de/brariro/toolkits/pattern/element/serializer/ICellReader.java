// Stand-in for the toolkits' cell reader (de.brariro.toolkits.pattern.element.serializer), written from the project's callers.
package de.brariro.toolkits.pattern.element.serializer;

/**
 * The older name of {@link ICellSerializer.ICellReader}.
 */
public interface ICellReader extends ICellSerializer.ICellReader {
}
