/*
 * Defines a part whose behaviour comes from a script stored in the cell, as a multiton preference
 * rather than a singleton. The descriptor getters return fixed neutral values, so no class, menu,
 * toolbar, contexts or cell types are declared. provideToScriptContext hands the script to the
 * scripting layer, along with a language read from the properties and the loader from ImpulseBase.
 * New cells start with a default script loaded from resources, and their configurations are
 * ScriptedPartConfiguration children, edited through a child table and a property tab folder.
 */
package de.brariro.impulse.cells.parts;

import de.brariro.impulse.ImpulseBase;
import de.brariro.impulse.cells.serializer.ScriptedRecordReaderPreference;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.scripting.DefaultScriptContextProvider;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.serializer.AbstractMultitonSerializerPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractMultitonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractNonSingletonPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.ITlkPartDescriptor;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

@CellAnnotation(annotation = ScriptedPartPreference.Annotation.class, dynamicChildOf = "parts", dynamicChildren = ScriptedPartPreference.ScriptedPartConfiguration.TYPE)
public class ScriptedPartPreference extends AbstractMultitonDescriptorPreference<ITlkPart> implements ITlkPartDescriptor.ScriptedPreference, IScriptContextProvider {

	public static final String TYPE = "part.scripted";

	/**
	 * The annotation links script with the properties field, whose language entry decides which
	 * language the script is run in.
	 */
	@FieldAnnotation(annotation = ScriptedPartPreference.script.class, affectedBy = "properties", properties = "properties")
	public String script;

	public static ITlkControlProvider getControls() {
		return new Controls(ScriptedPartPreference.class);
	}

	/**
	 * No Java class backs a scripted part, so this returns null. The getters that follow likewise
	 * report neither dialog, view nor editor and give no cell types, menu, toolbar, contexts or
	 * multiplicity.
	 */
	public Class<? extends ITlkPart> getClazz() {
		return null;
	}

	public boolean isDialog() {
		return false;
	}

	public boolean isView() {
		return false;
	}

	public boolean isEditor() {
		return false;
	}

	public String[] getCellTypes() {
		return null;
	}

	public String getMenuId() {
		return null;
	}

	public String getToolbarId() {
		return null;
	}

	public String[] getContextIds() {
		return null;
	}

	public int getMultiplicity() {
		return 0;
	}

	@Override
	public void provideToScriptContext(IScriptContextProvider.IScriptContextInterface sci) {
		// Fills the context in a fixed order: the default symbols first, then the thiz symbol
		// typed as this class, then the script with its language, and last the loader from
		// ImpulseBase.
		DefaultScriptContextProvider.provideDefaultScriptContext(sci, true, true, false, true, false, true, true);

		IPropertyModel pm = getValueAsPropertyModel("properties");
		// The language comes from the language entry of the property model; the js default applies
		// only when the cell has no property model at all.
		String language = pm != null ? pm.getVal("language") : "js";
		sci.addSymbol("thiz", new Class[] { ScriptedPartPreference.class });
		sci.setScript(script, language);
		sci.setLoader(ImpulseBase.getClassLoader());
	}

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.Part_ScriptedPart;
		public static final String description = I18n.Part_ScriptedPart_Description;
		public static final String iconId = I18n.Part_ScriptedPart_IconId;
		public static final String helpURL = I18n.Part_ScriptedPart_HelpURL;
		@SuppressWarnings("unchecked")
		public static final Class<? extends ICell>[] additional = new Class[] { ScriptedPartConfiguration.class };
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		static class Annotation {
			public static final String id = "de.brariro.instancer.part.scripted";
			public static final String cellType = "part.scripted";
		}

		@Override
		protected void initOne(String itypeId, ICell cell, ICell parent) {
			// After the default setup, stores the scriptedPart.js resource, found relative to
			// ScriptedRecordReaderPreference, as the starting script of each new cell.
			super.initOne(itypeId, cell, parent);
			cell.setValue("script", Scripting.loadScriptFromResources(ScriptedRecordReaderPreference.class, "scriptedPart.js"));
		}

	}

	/**
	 * Field annotation for script, supplying its localized label, description and help entry.
	 */
	static class script {
		public final static String label = I18n.General_Script;
		public final static String description = I18n.General_Script_Description;
		public final static String helpURL = I18n.General_Script_Help;
	}

	static class Controls extends AbstractNonSingletonPreference.Controls {
		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		@Override
		protected void fillSection4() {
			// Adds the configuration child table after the inherited section-four controls.
			super.fillSection4();

			fillChildTable(container(), ITlkPartDescriptor.Configuration.class, tlk().ld(cols(), 4, 0, 524288, 0), 8390656,
					new String[] { I18n.Part_PartConfigurations, null, I18n.Part_PartConfigurations_Description, I18n.Part_PartConfigurations_HelpURL });
		}
	}

	@CellAnnotation(annotation = ScriptedPartConfiguration.Annotation.class)
	public static class ScriptedPartConfiguration extends AbstractPreferenceConfiguration implements ITlkPartDescriptor.Configuration {

		public static final String TYPE = "part.configuration.scripted";

		public static ITlkControlProvider getControls() {
			return new Controls(ScriptedPartConfiguration.class);
		}

		static class Annotation {
			public static final String id = TYPE;
			public static final String label = I18n.Part_ScriptedPartConfiguration;
			public static final String description = I18n.Part_ScriptedPartConfiguration_Description;
			public static final String iconId = I18n.Part_ScriptedPartConfiguration_IconId;
			public static final String helpURL = I18n.Part_ScriptedPart_HelpURL;
			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		}

		@RegistryAnnotation(annotation = Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {

			static class Annotation {
				public static final String id = "de.brariro.instancer.part.configuration.scripted";
				public static final String cellType = "part.configuration.scripted";
			}

		}

		static class Controls extends AbstractPreferenceConfiguration.Controls {
			public Controls(Class<? extends ICell> clazz) {
				super(clazz);
			}

			@Override
			protected void fillSection2() {
				// Places the properties tab folder, titled with the General_Properties text, after
				// the inherited section-two controls.
				super.fillSection2();

				fillPropertyTabFolder(container(), field("properties"), cols(), tlk().ld(cols(), 4, 0, 524288, 0), 8388608, new String[] { I18n.General_Properties });
			}

		}

	}

}
