// Stand-in for the toolkits' adaptor descriptor (de.brariro.toolkits.pattern.element.adaptor), written from the project's callers.
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;

/**
 * The registry entry of a cell adaptor.
 */
public interface ICellAdaptorDescriptor extends IRegistryDescriptor<ICellAdaptor> {
}
