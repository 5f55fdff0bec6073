/*
 * Registry of samples processor descriptors under one package id. It resolves ids, possibly
 * through preferences, and picks a default deducer for a signal. getDefaultDeducer turns the id
 * from getDefaultDeducerId into a descriptor through get.
 */
package de.brariro.impulse.samples.processor;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;

import java.util.Collection;

public class SamplesProcessorDescriptors extends
		AbstractRegisteredDescriptors<ISamplesProcessorDescriptor, ISamplesProcessor> {

	public SamplesProcessorDescriptors() {
		super("de.brariro.impulse.samples.processor", SamplesProcessorDescriptor.class, true, false,
				new String[] { "processor" });
	}

	@Override
	public ISamplesProcessorDescriptor get(String id) {
		// The fragment is stripped first. When preferences exist, shadow mode is on and the
		// remaining id is not a valid name, the id is looked up as a Preference instead of through
		// the superclass.
		id = IElement.purgeFragment(id);
		if (preferences != null && shadowMode && !IElement.isValidName(id))
			return preferences.get(id, ISamplesProcessorDescriptor.Preference.class);
		else
			return super.get(id);
	}

	public ISamplesProcessorDescriptor getDefaultDeducer(IReadableSamples samples) {
		String id = getDefaultDeducerId(samples);
		return (id != null) ? get(id) : null;
	}

	public String getDefaultDeducerId(IReadableSamples samples) {

		if (samples == null)
			return null;

		// The first enabled descriptor that supports flag 16384 and accepts the samples wins, so
		// the iteration order of getAllEnabled decides between several matches.
		for (ISamplesProcessorDescriptor descriptor : (Collection<ISamplesProcessorDescriptor>) (Collection) getAllEnabled()) {
			if (descriptor.supports(16384, null))
				if (descriptor.isDefault(samples))
					return descriptor.getId();
		}
		// fall back to the built-in splitters for logic vectors, arrays and structs
		if (samples.getSampleMainType() == 5 && samples.getScale() > 1)
			return "de.brariro.impulse.processor.logicSplitter";
		else if (samples.getSampleMainType() == 10 || samples.getSampleMainType() == 9
				|| samples.getSampleMainType() == 11
				|| samples.getSampleMainType() == 8) {
			return "de.brariro.impulse.processor.arraySplitter";
		} else if (samples.getSampleMainType() == 7) {
			// Type 7 is checked last; any other type, including type 5 with a scale of 1 or less,
			// gives null.
			return "de.brariro.impulse.processor.structSplitter";
		} else
			return null;
	}
}
