package de.brariro.impulse.samples.processor;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;

import java.util.Map;

/**
 * Descriptor definition for samples processors.
 * 
 *
 */
public interface ISamplesProcessorDescriptor extends IRegistryDescriptor<ISamplesProcessor> {

	/**
	 * Returns true if the descriptor supports parameters.
	 * 
	 * @return true, if successful
	 */
	default public boolean supportsParameters() {
		return supports(8192, null);
	}

	/**
	 * Returns true if the descriptor supports multiple inputs.
	 * 
	 * @return true, if successful
	 */
	default public boolean supportsMultipleInputs() {
		return supports(16, null);
	}

	/**
	 * Supports main production.
	 * 
	 * @return true, if successful
	 */
	default public boolean supportsMainProduction() {
		return supports(5, null);
	}

	/**
	 * Supports slave production.
	 * 
	 * @return true, if successful
	 */
	default public boolean supportsSlaveProductions() {
		return supports(10, null);
	}

	/**
	 * Reflective creation needs a public constructor whose only parameter is an
	 * ISamplesProcessorDescriptor.
	 */
	@Override
	default ISamplesProcessor newInstance() {
		return (ISamplesProcessor) newInstance(new Class<?>[] { ISamplesProcessorDescriptor.class },
				new Object[] { this });
	}

	/**
	 * New instance of a samples processor by a descriptor.
	 * 
	 * @param name
	 *            the instance name
	 * @param inputs
	 *            the inputs
	 * @return the created samples processor
	 */
	default public ISamplesProcessor newInstance(String name, String label, String description, String category,
			String group, Map<Object, IReadableSamples> inputs, String[][] links, int auto) {
		// The parameter classes must match a constructor signature exactly, including int rather
		// than Integer for auto. Reordering them here breaks instance creation.
		return (ISamplesProcessor) newInstance(new Class<?>[] { ISamplesProcessorDescriptor.class, String.class,
				String.class, String.class, String.class, String.class, Map.class, String[][].class, int.class },
				new Object[] { this, name, label, description, category, group, inputs, links, auto });
	}

	/**
	 * Try to bring a processor up to date (e. g. after changing parameters)
	 * 
	 * @param processor
	 * @param name
	 * @param label
	 * @param inputs
	 * @return the same or a new processor or null
	 */
	default public ISamplesProcessor update(ISamplesProcessor processor, String name, String label, String description,
			String category, String group, Map<Object, IReadableSamples> inputs, String[][] links, int auto) {
		// The processor is reused only when its exact class equals getClazz() and its own update
		// returns zero or more. A negative result, or a class mismatch, yields a fresh instance
		// instead.
		if (Utils.equals(getClazz(), processor != null ? processor.getClass() : null)
				&& processor.update(name, label, description, category, group, inputs, links, auto) >= 0)
			return processor;
		return newInstance(name, label, description, category, group, inputs, links, auto);
	}

	/**
	 * Looks up a class method named isDefault taking one Object. The boolean return unboxes the
	 * result, so a null result would throw.
	 */
	default public boolean isDefault(Object target) {
		return (Boolean) invokeClassMethod("isDefault", new Class<?>[] { Object.class }, new Object[] { target },
				false);
	}

	/**
	 * Inform about selected (inports free) cells to update input list to current situation e. g. for struct split or
	 * filter...
	 * 
	 * @param selectedCells
	 * @param inputs
	 * @param sourceHandler
	 */
	default public Map<Object, IReadableSamples> updateAutoSources(Map<ICell, ICell> selectedCells,
			Map<Object, IReadableSamples> inputs, ISourceHandler sourceHandler) {
		// Same reflective pattern as isDefault, with a three-argument signature that the target
		// class method must match exactly.
		return (Map<Object, IReadableSamples>) invokeClassMethod("updateAutoSources", new Class<?>[] { Map.class,
				Map.class, ISourceHandler.class }, new Object[] { selectedCells, inputs, sourceHandler }, inputs);
	}

	/**
	 * Callback functions for features.
	 */
	public static interface ISourceHandler {
		/**
		 * Resolves a selected cell to the samples it provides, so descriptors can rebuild their
		 * inputs without knowing the cell model.
		 */
		public IReadableSamples getSource(ICell source);
	}

	/**
	 * Configuration for processor descriptors.
	 */
	public static interface Configuration extends IRegistryDescriptor.Configuration {
	}

	/**
	 * Preference for processor descriptors.
	 */
	public static interface Preference extends ISamplesProcessorDescriptor,
			IRegistryDescriptor.Preference<ISamplesProcessor> {
	}

	/**
	 * Singleton variant, as opposed to the multiton variants below.
	 */
	public static interface ObjectPreference extends Preference, ISamplesProcessorDescriptor,
			IRegistryDescriptor.SingletonPreference<ISamplesProcessor> {
	}

	public static interface ScriptedPreference extends Preference, ISamplesProcessorDescriptor,
			IRegistryDescriptor.MultitonPreference<ISamplesProcessor> {
	}

	public static interface MultitonPreference extends Preference, ISamplesProcessorDescriptor,
			IRegistryDescriptor.MultitonPreference<ISamplesProcessor> {
	}

}
