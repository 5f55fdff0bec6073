// Stand-in for the toolkits' reader adaptor preference (de.brariro.toolkits.pattern.element.adaptor), written from the project's callers.
package de.brariro.toolkits.pattern.element.adaptor;

/**
 * The preference of an adaptor that feeds a reader: it names the reader (serializer id) to use.
 */
public abstract class AbstractCellReaderAdaptorPreference extends AbstractMultitonCellAdaptorPreference {

	public String serializer;
}
