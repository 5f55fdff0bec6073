package de.brariro.impulse.cells.diagram;

import de.brariro.impulse.ImpulseBase;
import de.brariro.impulse.cells.serializer.ScriptedRecordReaderPreference;
import de.brariro.impulse.painttree.diagrams.IDiagram;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.impulse.painttree.diagrams.base.ScriptedDiagram;
import de.brariro.impulse.painttree.plan.SimplePaintStyle;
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
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * A multiton diagram preference shown under "diagrams". Its diagram behaviour comes from the user
 * script, and scripted configurations appear as its dynamic children.
 */
@CellAnnotation(annotation = ScriptedDiagramPreference.Annotation.class, dynamicChildOf = "diagrams", dynamicChildren = ScriptedDiagramPreference.ScriptedDiagramConfiguration.Annotation.id)
public class ScriptedDiagramPreference extends AbstractMultitonDescriptorPreference<IDiagram> implements IDiagramDescriptor.MultitonPreference, IScriptContextProvider {

	public static final String TYPE = "diagram.scripted";

	@Override
	public Class<? extends IDiagram> getClazz() {
		// Every instance yields the same diagram class, so instances differ only in their script
		// and properties.
		return ScriptedDiagram.class;
	}

	@Override
	public boolean extractStyles(final PropertyPaintStyle style) {
		// Calls extractStyles on the diagram class with the style typed as SimplePaintStyle. The
		// result is cast to Boolean and unboxed, so the call must yield a Boolean.
		return (Boolean) this.invokeClassMethod("extractStyles", new Class[] { SimplePaintStyle.class }, new Object[] { style }, false);
	}

	/**
	 * Tied to the "properties" field, which also carries the script language read when the script
	 * context is built.
	 */
	@FieldAnnotation(annotation = script.class, affectedBy = "properties", properties = "properties")
	public String script;

	static class script {
		public static final String label = de.brariro.impulse.i18n.I18n.General_Script;
		public static final String description = de.brariro.impulse.i18n.I18n.General_Script_Description;
		public static final String helpURL = de.brariro.impulse.i18n.I18n.General_Script_Help;
	}

	@Override
	public void provideToScriptContext(final IScriptContextInterface context) {
		DefaultScriptContextProvider.provideDefaultScriptContext(context, true, true, false, true, false, true, true);

		// Without a property model the language falls back to "js". With a model, its "language"
		// value is used as it stands.
		IPropertyModel con = this.getValueAsPropertyModel("properties");
		String language = con != null ? con.getVal("language") : "js";

		// Exposes this preference to the script under the symbol thiz.
		context.addSymbol("thiz", new Class[] { ScriptedDiagramPreference.class });
		context.setScript(this.script, language);
		// Script classes resolve through the application class loader instead of the caller's.
		context.setLoader(ImpulseBase.getClassLoader());
	}

	public static ITlkControlProvider getControls() {
		return new Controls(AbstractMultitonSerializerPreference.class);
	}

	static class Controls extends AbstractNonSingletonPreference.Controls {
		public Controls(Class<? extends ICell> classHandler) {
			super(classHandler);
		}

		@Override
		protected void fillSection4() {
			super.fillSection4();

			// Adds a table of the diagram configuration children after the base section 4 content.
			this.fillChildTable(this.container(), IDiagramDescriptor.Configuration.class, this.tlk().ld(this.cols(), 4, 0, 524288, 0), 8390656,
					new String[] { de.brariro.impulse.i18n.I18n.Diagram_DiagramConfigurations, null, de.brariro.impulse.i18n.I18n.Diagram_DiagramConfigurations_Description,
							de.brariro.impulse.i18n.I18n.Diagram_DiagramConfigurations_HelpURL });
		}
	}

	@CellAnnotation(annotation = ScriptedDiagramConfiguration.Annotation.class)
	public static class ScriptedDiagramConfiguration extends AbstractPreferenceConfiguration implements IDiagramDescriptor.Configuration {

		public static final String TYPE = "diagram.configuration.scripted";

		public static ITlkControlProvider getControls() {
			return new Controls(ScriptedDiagramConfiguration.class);
		}

		static class Controls extends AbstractPreferenceConfiguration.Controls {
			public Controls(Class<? extends ICell> classHandler) {
				super(classHandler);
			}

			@Override
			protected void fillSection2() {
				super.fillSection2();
				// Shows the "properties" field of the configuration as a tab folder in section 2.
				this.fillPropertyTabFolder(this.container(), this.field("properties"), this.cols(), this.tlk().ld(this.cols(), 4, 0, 524288, 0), 8388608,
						new String[] { de.brariro.impulse.i18n.I18n.General_Properties });
			}
		}

		@RegistryAnnotation(annotation = Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {
			static class Annotation {
				public static final String id = "de.brariro.instancer.diagram.configuration.scripted";
				public static final String cellType = TYPE;
			}

		}

		static class Annotation {
			public static final String id = TYPE;
			public static final String label = de.brariro.impulse.i18n.I18n.Diagram_ScriptedDiagramConfiguration;
			public static final String description = de.brariro.impulse.i18n.I18n.Diagram_ScriptedDiagramConfiguration_Description;
			public static final String iconId = de.brariro.impulse.i18n.I18n.Diagram_ScriptedDiagramConfiguration_IconId;
			public static final String helpURL = de.brariro.impulse.i18n.I18n.Diagram_ScriptedDiagram_HelpURL;
			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		}
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		@Override
		protected void initOne(final String id, final ICell clone, final ICell template) {
			super.initOne(id, clone, template);
			// Every new instance starts with the default script from scriptedDiagram.js, loaded
			// relative to ScriptedRecordReaderPreference's resources. It runs after super.initOne,
			// so it overrides any script the base init set.
			clone.setValue("script", Scripting.loadScriptFromResources(ScriptedRecordReaderPreference.class, "scriptedDiagram.js"));
		}

		static class Annotation {
			public static final String id = "de.brariro.instancer.diagram.scripted";
			public static final String cellType = TYPE;
		}

	}

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = de.brariro.impulse.i18n.I18n.Diagram_ScriptedDiagram;
		public static final String description = de.brariro.impulse.i18n.I18n.Diagram_ScriptedDiagram_Description;
		public static final String iconId = de.brariro.impulse.i18n.I18n.Diagram_ScriptedDiagram_IconId;
		public static final String helpURL = de.brariro.impulse.i18n.I18n.Diagram_ScriptedDiagram_HelpURL;
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		/**
		 * Registers the scripted configuration type along with the preference.
		 */
		public static final Class<? extends ICell>[] additional = new Class[] { ScriptedDiagramConfiguration.class };
	}

}
