/*
 * Preference cell for the built-in processors: a singleton descriptor preference whose children
 * are processor configurations. It accepts any child type. It refuses to remove a child whose
 * version has bit 0 set before it even asks the base class, so version 3 always stays, while
 * version 2 is left to the base check. Its controls show a table of configuration children.
 * DefaultSamplesProducerConfiguration is the configuration cell used here: its controls show a
 * property tab folder, and its instancer names each configuration created under a parent.
 */
package de.brariro.impulse.cells.processor;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * Preference element for built in processors.
 * 
 */
@CellAnnotation(annotation=SamplesProcessorPreference.Annotation.class,dynamicChildren=SamplesProcessorPreference.DefaultSamplesProducerConfiguration.TYPE)
public class SamplesProcessorPreference extends AbstractSingletonDescriptorPreference<ISamplesProcessor> implements ISamplesProcessorDescriptor.ObjectPreference {

	// ---------------------------------------------------------------------------
	// constants
	
	public static final String TYPE = "processor.builtin";

	// ---------------------------------------------------------------------------
	// constructor

	public SamplesProcessorPreference() {
		super();
	}

	// ---------------------------------------------------------------------------
	// methods
	
	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.element.CustomCell#canBeAdded(java.lang.String)
	 */
	public boolean canBeAdded(String cellType) {
		// Any cell type may be added; the cellType argument is not checked.
		return true;
	}

	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.element.CustomCell#canBeRemoved(de.brariro.toolkits.pattern.ICell)
	 */
	@Override
	public boolean canBeRemoved(ICell cell) {
		// bit 0 of the version marks protected cells
		return (cell.getValueAsInt("version")&1)==0 && super.canBeRemoved(cell);
	}


	public static ITlkControlProvider getControls() {
		// Static factory; these controls add a table of configuration children in section 5.
		return new Controls(SamplesProcessorPreference.class);
	}
	
	// ---------------------------------------------------------------------------
	// structure


	/** Static Annotation class. */
	static class Annotation {

		public static final String id = TYPE;
		public static final String label = I18n.SamplesProcessor_Producer;
		public static final String description = I18n.SamplesProcessor_Producer_Description;
		public static final String iconId = I18n.SamplesProcessor_Producer_IconId;
		public static final String helpURL = I18n.SamplesProcessor_Producer_HelpURL;
		/**
		 * Registers the default configuration type as an additional cell type of this preference,
		 * matching dynamicChildren on the class.
		 */
		@SuppressWarnings("unchecked")
		public static final Class<? extends ICell>[] additional = new Class[] { DefaultSamplesProducerConfiguration.class};
		
	}

	/**
	 * Configuration child created below the built-in processor preference; its controls edit the
	 * inherited properties field as tabs.
	 */
	@CellAnnotation(annotation=DefaultSamplesProducerConfiguration.Annotation.class)
	public static class DefaultSamplesProducerConfiguration extends AbstractPreferenceConfiguration implements ISamplesProcessorDescriptor.Configuration {
		
		/** Cell type string. */
		public static final String TYPE = "processor.configuration.default";
		
		protected static class Controls extends AbstractPreferenceConfiguration.Controls {

			public Controls(Class<? extends ICell> clazz) {
				super(clazz);
			}
			
			@Override
			protected void fillSection3() {
				super.fillSection3();
				// Property tab folder over the "properties" field. It passes an empty title array,
				// unlike the scripted configuration, which passes a Properties title.
				fillPropertyTabFolder(container(),field("properties"),cols(),tlk().ld(cols(), 4, 0, 524288, 12),8388608,new String[0]);
			}
			
		}
		
		public static ITlkControlProvider getControls() {
			return new Controls(DefaultSamplesProducerConfiguration.class);
		}
		
		// ---------------------------------------------------------------------------
		// structure
		
		@RegistryAnnotation(annotation=Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {

			@Override
			protected void initOne(String typeId, ICell cell, ICell parent) {
				super.initOne(typeId, cell, parent);
				// Only cells created under a parent are renamed to the localised "Configuration"
				// text; a parentless cell keeps whatever name the base initialisation gave it.
				if(parent!=null) cell.setName(I18n.General_Configuration);
			}
			
			/** Static Annotation class. */
			static class Annotation {
				public static final String id = "de.brariro.instancer.processor.configuration.default";
				public static final String cellType = TYPE;
			}
			
		}

		
	
		/** Static Annotation class. */
		static class Annotation {
			public static final String id = TYPE;
			public static final String label = I18n.SamplesProcessor_DefaultProducerConfiguration;
			public static final String description = I18n.SamplesProcessor_DefaultProducerConfiguration_Description;
			public static final String iconId = I18n.SamplesProcessor_DefaultProducerConfiguration_IconId;
			public static final String helpURL = I18n.SamplesProcessor_DefaultProducerConfiguration_HelpURL;
			/**
			 * Links the configuration type to its Instancer, so new configurations get that name.
			 */
			@SuppressWarnings("unchecked")
			public static final Class<? extends IInstancer>[] instancer = new Class[] {Instancer.class};
		}
		
	}

	// ---------------------------------------------------------------------------
	// structure
	
	static class Controls extends AbstractSingletonPreference.Controls {

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		@Override
		protected void fillSection5() {
			// Inherited section 5 content comes first, and the configuration table follows it.
			super.fillSection5();
			
			// Table of children implementing ISamplesProcessorDescriptor.Configuration, such as
			// DefaultSamplesProducerConfiguration; the string array gives the table's label, a
			// null entry, its description and its help URL.
			fillChildTable(container(), ISamplesProcessorDescriptor.Configuration.class,tlk().ld(cols(), 4, 0, 524288, 0),8390656, new String[] {I18n.SamplesProcessor_ProducerConfigurations,null,I18n.SamplesProcessor_ProducerConfigurations_Description,I18n.SamplesProcessor_ProducerConfigurations_HelpURL});
			
		}

		
	
	}
	
}
