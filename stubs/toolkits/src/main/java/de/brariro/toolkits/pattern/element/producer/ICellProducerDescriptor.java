// Stand-in for the toolkits' producer descriptor (de.brariro.toolkits.pattern.element.producer), written from the project's callers.
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;

/**
 * The registry entry of a cell producer.
 */
public interface ICellProducerDescriptor extends IRegistryDescriptor<ICellProducer> {
}
