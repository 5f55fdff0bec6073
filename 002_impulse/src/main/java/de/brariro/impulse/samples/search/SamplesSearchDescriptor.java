/*
 * Descriptor of one registered samples search: the RegistryDescriptor base handles registration,
 * and getPropertyModel resolves the property model against the ISamplesSearchDescriptor interface,
 * passing cell and parent through unchanged.
 */
package de.brariro.impulse.samples.search;

import de.brariro.impulse.samples.ISamplesSearch;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;

public class SamplesSearchDescriptor extends RegistryDescriptor<ISamplesSearch> implements ISamplesSearchDescriptor {

	/**
	 * Looks the model up against the ISamplesSearchDescriptor interface.
	 */
	@Override
	public IPropertyModel getPropertyModel(ICell cell, Object parent) {
		return getPropertyModel(cell, parent, ISamplesSearchDescriptor.class);
	}
}
