// Stand-in for the toolkits' serializer cells (de.brariro.toolkits.pattern.element.serializer), written from the project's callers.
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;

/**
 * Cells about serializers.
 */
public abstract class AbstractSerializerCell extends Cell {

	/** A configuration of a reader, a child of the reader's preference. */
	public abstract static class AbstractReaderConfiguration extends AbstractPreferenceConfiguration {

		/** The version of the configuration, and whether an update of it is refused. */
		public int version;
		public boolean doNotUpdate;

		/** Whether the configuration can be used with the serializer of the id. */
		public abstract boolean supports(String serializerId);
	}
}
