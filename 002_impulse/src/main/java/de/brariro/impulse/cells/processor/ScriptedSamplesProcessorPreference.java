/*
 * Preference cell for a processor whose behaviour is a script kept in the script field. getClazz
 * returns ScriptedSamplesProcessor for every instance. provideToScriptContext fills a script
 * context with the processor's own entries, the class symbol "thiz", the script with a language
 * read from the properties model, and the ImpulseBase class loader. Configuration children of type
 * ScriptedSamplesProducerConfiguration show a property tab folder, the controls list those
 * children in a table, and the Instancer seeds each new cell with a template script.
 */
package de.brariro.impulse.cells.processor;

import de.brariro.impulse.ImpulseBase;
import de.brariro.impulse.cells.serializer.ScriptedRecordReaderPreference;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.impulse.samples.processor.base.ScriptedSamplesProcessor;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.preferences.registry.AbstractMultitonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractNonSingletonPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * Preference element for scripted processors.
 * 
 */
@CellAnnotation(annotation=ScriptedSamplesProcessorPreference.Annotation.class,dynamicChildOf="processors",dynamicChildren=ScriptedSamplesProcessorPreference.ScriptedSamplesProducerConfiguration.TYPE)
public class ScriptedSamplesProcessorPreference extends AbstractMultitonDescriptorPreference<ISamplesProcessor> implements ISamplesProcessorDescriptor.ScriptedPreference, IScriptContextProvider {

	// ---------------------------------------------------------------------------
	// constants
	
	public static final String TYPE = "processor.scripted";
	
	// ---------------------------------------------------------------------------
	// fields
	
	@FieldAnnotation(annotation = script.class, affectedBy="properties",properties="properties")
	public String script;
	
	// ---------------------------------------------------------------------------
	// constructor

	public ScriptedSamplesProcessorPreference() {
		super();
	}

	// ---------------------------------------------------------------------------
	// methods
	
	/* (non-Javadoc)
	 * @see de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor.MultitonPreference#getClazz()
	 */
	public Class<? extends ISamplesProcessor> getClazz() {
		// Nothing is compiled here, unlike the Java preference; the script text is handed over
		// separately in provideToScriptContext.
		return ScriptedSamplesProcessor.class;
	}
	
	/* (non-Javadoc)
	 * @see de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor.MultitonPreference#supports(java.lang.Object, java.lang.Object)
	 */
	public boolean supports(Object clazz, Object context) {
		// Delegates to the inherited check unchanged.
		return super.supports(clazz, context);
	}
	
	public void provideToScriptContext(IScriptContextProvider.IScriptContextInterface info) {
		// The processor's own entries go into the context first; the symbol, script and loader are
		// added afterwards.
		ScriptedSamplesProcessor.provideToScriptContext(info);
		// The language comes from the cell's properties model, which the script field's annotation
		// names as affecting it.
		IPropertyModel p = this.getValueAsPropertyModel("properties");
		// Without a properties model the language is "js"; a model whose language value is
		// "groovy" passes "groovy" on to setScript.
		String language = p!=null?p.getVal("language"):"js";
		// Binds the class object itself, not this instance, under the name "thiz".
		info.addSymbol("thiz", ScriptedSamplesProcessorPreference.class);
		info.setScript(script,language);
		// The loader comes from ImpulseBase and is set after the script and the language.
		info.setLoader(ImpulseBase.getClassLoader());		
	}


	public static ITlkControlProvider getControls() {
		return new Controls(ScriptedSamplesProcessorPreference.class);
	}
	
	// ---------------------------------------------------------------------------
	// structure
	
	@CellAnnotation(annotation=ScriptedSamplesProducerConfiguration.Annotation.class)
	public static class ScriptedSamplesProducerConfiguration extends AbstractPreferenceConfiguration implements ISamplesProcessorDescriptor.Configuration {
		
		/** Cell type string. */
		public static final String TYPE = "processor.configuration.scripted";
		
		/**
		 * Controls for a scripted configuration: section 2 gets a property tab folder after the
		 * inherited content.
		 */
		static class Controls extends AbstractPreferenceConfiguration.Controls {


			public Controls(Class<? extends ICell> clazz) {
				super(clazz);
			}
			
			@Override
			protected void fillSection2() {
				super.fillSection2();
				// Edits the "properties" field as tabs and passes a localised Properties title.
				fillPropertyTabFolder(container(), field("properties"), cols(), tlk().ld(cols(), 4, 0, 524288, 0), 8388608, new String[] {I18n.General_Properties});
			}
		}
		
		public static ITlkControlProvider getControls() {
			return new Controls(ScriptedSamplesProducerConfiguration.class);
		}
		
		// ---------------------------------------------------------------------------
		// structure
		
		@RegistryAnnotation(annotation=Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {
			
			/** Static Annotation class. */
			static class Annotation {
				public static final String id = "de.brariro.instancer.processor.configuration.scripted";
				public static final String cellType = TYPE;
			}
			
		}

		
	
		/** Static Annotation class. */
		static class Annotation {
			public static final String id = TYPE;
			public static final String label = I18n.SamplesProcessor_ScriptedProducerConfiguration;
			public static final String description = I18n.SamplesProcessor_ScriptedProducerConfiguration_Description;
			public static final String iconId = I18n.SamplesProcessor_ScriptedProducerConfiguration_IconId;
			public static final String helpURL = I18n.SamplesProcessor_ScriptedProducer_HelpURL;
			/**
			 * Links the configuration type to its Instancer, which adds nothing to the default
			 * instancer.
			 */
			@SuppressWarnings("unchecked")
			public static final Class<? extends IInstancer>[] instancer = new Class[] {Instancer.class};
		}
		
	}
	

	/**
	 * Controls for the scripted preference itself; section 4 lists its configuration children.
	 */
	static class Controls extends AbstractNonSingletonPreference.Controls {

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		@Override
		protected void fillSection4() {
			super.fillSection4();
			
			// The same configuration table that the built-in preference uses in section 5, placed
			// here in section 4 after the inherited content; it lists children implementing
			// ISamplesProcessorDescriptor.Configuration.
			fillChildTable(container(), ISamplesProcessorDescriptor.Configuration.class,tlk().ld(cols(), 4, 0, 524288, 0),8390656, new String[] {I18n.SamplesProcessor_ProducerConfigurations,null,I18n.SamplesProcessor_ProducerConfigurations_Description,I18n.SamplesProcessor_ProducerConfigurations_HelpURL});
			
		}

	}

	static class script {
		public static final String label = I18n.General_Script;
		public static final String description = I18n.General_Script_Description;
		public static final String helpURL = I18n.General_Script_Help;
	}

	@RegistryAnnotation(annotation=Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		@Override
		protected void initOne(String typeId, ICell cell, ICell parent) {
			// Base initialisation runs before the template script is set.
			super.initOne(typeId, cell, parent);
			 
			// The template scriptedProducer.js is loaded from resources relative to
			// ScriptedRecordReaderPreference.class, not this class.
			cell.setValue("script",Scripting.loadScriptFromResources(ScriptedRecordReaderPreference.class,"scriptedProducer.js"));
			
		}
		
		/** Static Annotation class. */
		static class Annotation {
			public static final String id = "de.brariro.instancer.processor.scripted";
			public static final String cellType = TYPE;
		}
		
	}
	
	/** Static Annotation class. */
	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.SamplesProcessor_ScriptedProducer;
		public static final String description = I18n.SamplesProcessor_ScriptedProducer_Description;
		public static final String iconId = I18n.SamplesProcessor_ScriptedProducer_IconId;
		public static final String helpURL = I18n.SamplesProcessor_ScriptedProducer_HelpURL;
		@SuppressWarnings("unchecked")
		public static final Class<? extends IInstancer>[] instancer = new Class[] {Instancer.class};
		/**
		 * Registers the scripted configuration type as an additional cell type, matching
		 * dynamicChildren on the class.
		 */
		@SuppressWarnings("unchecked")
		public static final Class<? extends ICell>[] additional = new Class[] {ScriptedSamplesProducerConfiguration.class};
	}
	
}
