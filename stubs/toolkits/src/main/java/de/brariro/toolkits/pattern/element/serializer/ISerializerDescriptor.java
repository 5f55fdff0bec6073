// Stand-in for the toolkits' serializer descriptor (de.brariro.toolkits.pattern.element.serializer), written from the project's callers.
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;

import java.io.InputStream;

/**
 * The registry entry of a serializer.
 */
public interface ISerializerDescriptor extends IRegistryDescriptor<ICellSerializer> {

	/** True if the serializer reads (is an {@link ICellSerializer.ICellReader}). */
	boolean isReader();

	/** A reader of the stream, or null if this is no reader. */
	ICellSerializer.ICellReader newInstance(InputStream in);
}
