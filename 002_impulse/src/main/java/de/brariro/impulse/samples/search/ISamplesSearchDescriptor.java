package de.brariro.impulse.samples.search;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesSearch;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

import java.util.List;

/**
 * Descriptor of a samples search.
 */
public interface ISamplesSearchDescriptor extends IRegistryDescriptor<ISamplesSearch>, IRegistryObject {

	IPropertyModel getPropertyModel(ICell cell, Object context);

	/**
	 * Creates a search through a public constructor (descriptor, configuration, samples,
	 * properties).
	 */
	default ISamplesSearch newInstance(String configuration, List<IReadableSamples> samples, String[][] properties) {
		return (ISamplesSearch) newInstance(new Class<?>[] { ISamplesSearchDescriptor.class, String.class, List.class, String[][].class },
				new Object[] { this, configuration, samples, properties });
	}

	/**
	 * The old search if it is of this descriptor and searches the same samples with the same
	 * configuration and properties, else a new one.
	 */
	default ISamplesSearch update(ISamplesSearch old, String configuration, List<IReadableSamples> samples, String[][] properties) {
		if (old instanceof AbstractSamplesSearch && Utils.equals(getClazz(), old.getClass()) && ((AbstractSamplesSearch) old).isSame(this, configuration, samples, properties))
			return old;
		return newInstance(configuration, samples, properties);
	}

	/**
	 * Preference of a search descriptor.
	 */
	interface Preference extends ISamplesSearchDescriptor, IRegistryDescriptor.Preference<ISamplesSearch> {
	}

	/**
	 * Singleton preference of a built-in search.
	 */
	interface ObjectPreference extends Preference, IRegistryDescriptor.SingletonPreference<ISamplesSearch> {
	}
}
