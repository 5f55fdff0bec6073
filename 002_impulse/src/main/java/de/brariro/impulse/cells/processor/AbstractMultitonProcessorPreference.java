/*
 * Shared base for processor preferences of which several instances can exist. It binds the
 * multiton descriptor preference to the samples-processor descriptor and to the script and
 * simple-Java context-provider interfaces, and it supplies a plain control layout that subclasses
 * extend.
 */
package de.brariro.impulse.cells.processor;

import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractMultitonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractNonSingletonPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.simpleJava.ISimpleJava;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * Base class for processor preferences.
 * 
 */
public abstract class AbstractMultitonProcessorPreference extends AbstractMultitonDescriptorPreference<ISamplesProcessor>
										implements ISamplesProcessorDescriptor.MultitonPreference, IScriptContextProvider, ISimpleJava.ContextProvider {

	// ---------------------------------------------------------------------------
	// methods

	/* (non-Javadoc)
	 * @see de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor#getPropertyModel()
	 */
	public IPropertyModel getPropertyModel(ICell producer,Object holder) {
		// Passes ISamplesProcessorDescriptor.class so the inherited lookup builds the property
		// model against that descriptor type.
		return super.getPropertyModel(producer, holder, ISamplesProcessorDescriptor.class);
	}
	
	public static ITlkControlProvider getControls() {
		// Static methods are not overridden, so each subclass declares its own getControls with
		// its own class literal.
		return new Controls(AbstractMultitonProcessorPreference.class);
	}
	
	// ---------------------------------------------------------------------------
	// structure
	
	protected static class AbstractMultitonProcessorConfiguration extends AbstractPreferenceConfiguration {
	}
	
	
	/**
	 * Adds nothing to the non-singleton layout; the Java processor preference extends it with its
	 * own sections.
	 */
	protected static class Controls extends AbstractNonSingletonPreference.Controls {

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}
		
	}
	
}
