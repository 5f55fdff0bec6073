/*
 * Registry descriptor for samples processors. It takes its registry setup from RegistryDescriptor
 * and builds property models by passing the ISamplesProcessorDescriptor interface to the inherited
 * lookup.
 */
package de.brariro.impulse.samples.processor;

import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;

public class SamplesProcessorDescriptor extends RegistryDescriptor<ISamplesProcessor> implements
		ISamplesProcessorDescriptor {

	/**
	 * @see de.brariro.toolkits.pattern.registry.RegistryDescriptor#init(de.brariro.toolkits.pattern.registry.IRegistry)
	 */
	@Override
	public boolean init(IRegistry registry) {
		// Both branches return the superclass result, and no further setup follows.
		if (!super.init(registry))
			return false;
		return true;
	}

	@Override
	public IPropertyModel getPropertyModel(ICell cell, Object parent) {
		return getPropertyModel(cell, parent, ISamplesProcessorDescriptor.class);
	}

}
