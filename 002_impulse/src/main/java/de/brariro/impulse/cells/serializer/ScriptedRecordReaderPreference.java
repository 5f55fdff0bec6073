/*
 * Defines a serializer preference cell for a record reader driven by a user script, plus its
 * nested configuration cell type, editor controls and instancer. The outer Annotation registers
 * the cell under TYPE with Instancer and lists ScriptedRecordReaderConfiguration as an additional
 * cell, while getClazz names ScriptedRecordReader as the serializer class. When a cell is created,
 * Instancer fills "script" from a bundled resource. Later, provideToScriptContext hands that
 * script and its language to a script context, after ScriptedRecordReader has added its own
 * entries.
 */
package de.brariro.impulse.cells.serializer;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.serializer.base.ScriptedRecordReader;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.serializer.AbstractMultitonSerializerPreference;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * The Class ScriptedRecordReaderPreference.
 */
@CellAnnotation(annotation = ScriptedRecordReaderPreference.Annotation.class, dynamicChildOf = "impulse.serializer", dynamicChildren = "reader.configuration.scripted.record")
public class ScriptedRecordReaderPreference extends AbstractMultitonSerializerPreference implements IScriptContextProvider {

	/**
	 * The Class ScriptedRecordReaderConfiguration.
	 */
	@CellAnnotation(annotation = ScriptedRecordReaderConfiguration.Annotation.class)
	public static class ScriptedRecordReaderConfiguration extends AbstractMultitonSerializerPreference.AbstractMultitonSerializerConfiguration {

		/** The type. */
		public static final String TYPE = "reader.configuration.scripted.record";

		/**
		 * Registers a default instancer for the configuration cell type. It overrides nothing, so
		 * configuration cells get the base class defaults, and its cellType string equals
		 * ScriptedRecordReaderConfiguration.TYPE.
		 */
		@RegistryAnnotation(annotation = Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {

			static class Annotation {
				public static final String id = "de.brariro.instancer.reader.configuration.scripted.record";
				public static final String cellType = "reader.configuration.scripted.record";
			}
			
		}
		
		/**
		 * The Class Annotation.
		 */
		static class Annotation {

			/** The id. */
			public static final String id = TYPE;

			public static final String label = I18n.Serializer_ScriptedRecordReaderConfiguration;

			public static final String description = I18n.Serializer_ScriptedRecordReaderConfiguration_Description;

			public static final String iconId = I18n.Serializer_ScriptedRecordReaderConfiguration_IconId;

			public static final String helpURL = I18n.Serializer_ScriptedRecordReader_HelpURL;

			/** The instancer. */
			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };

		}


		

	}

	/**
	 * The Class Controls.
	 */
	static class Controls extends AbstractMultitonSerializerPreference.Controls {

		/**
		 * Instates a new controls.
		 * 
		 * @param cell
		 *            the cell
		 */
		public Controls(Class<? extends ICell> cell) {
			super((Class) cell);
		}

		@Override
		protected void fillSection2() {
			super.fillSection2();

			// Adds a text control for the "formatType" field after the inherited section 2
			// controls.
			tlk().addText(container(), new TextController(editor(), field("formatType")), tlk().ld(cols(), 524288, 0), 1048577, new String[0]);

		}

		@Override
		protected void fillSection5() {
			// Section 5 is replaced rather than extended, since super is not called. It shows the
			// script editor bound to "script" together with the "properties" field, which
			// provideToScriptContext reads for the script language.
			fillScriptControls(container(), field("script"), field("properties"), tlk().ld(cols(), 4, 0, 524288, 0), 8388608, new String[0]);
		}
	}

	/**
	 * The Class script.
	 */
	static class script {

		/** The label. */
		public static final String label = I18n.General_Script;

		/** The description. */
		public static final String description = I18n.General_Script_Description;

		public static final String helpURL = I18n.General_Script_Help;

	}

	/**
	 * The Class Instancer.
	 */
	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer#initOne(java.lang.String, de.brariro.toolkits.pattern.element.ICell,
		 * de.brariro.toolkits.pattern.element.ICell)
		 */
		@Override
		protected void initOne(String type, ICell one, ICell parent) {
			super.initOne(type, one, parent);
			// super.initOne runs first so the base defaults are in place; "script" is then set
			// from the resource "scriptedReader.js", found relative to this class, so every new
			// reader cell starts with that script.
			one.setValue("script", Scripting.loadScriptFromResources(ScriptedRecordReaderPreference.class, "scriptedReader.js"));
		}

		/**
		 * The Class Annotation.
		 */
		static class Annotation {

			/** The id. */
			public static final String id = "de.brariro.instancer.reader.scripted.record";

			/** The cellType. */
			public static final String cellType = "reader.scripted.record";

		}
	}

	/**
	 * The Class Annotation.
	 */
	static class Annotation {

		/** The id. */
		public static final String id = TYPE;

		public static final String label = I18n.Serializer_ScriptedRecordReader;

		public static final String description = I18n.Serializer_ScriptedRecordReader_Description;

		public static final String iconId = I18n.Serializer_ScriptedRecordReader_IconId;

		public static final String helpURL = I18n.Serializer_ScriptedRecordReader_HelpURL;

		/** The instancer. */
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		
		/** additional cells (flat list) */
		public static final Class<? extends ICell>[] additional = new Class[]{ScriptedRecordReaderConfiguration.class};
		
	}

	/** The type. */
	public static final String TYPE = "reader.scripted.record";

	/** The script. */
	@FieldAnnotation(annotation = script.class, affectedBy = "properties", properties = "properties")
	public String script;

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.brariro.toolkits.pattern.element.serializer.AbstractMultitonSerializerPreference#getClazz()
	 */
	@Override
	public Class<? extends ICellSerializer> getClazz() {
		// Returns ScriptedRecordReader as the serializer class. Casting through raw Class makes
		// the compiler accept the conversion whatever generic type ScriptedRecordReader.class
		// carries.
		return (Class<? extends ICellSerializer>) (Class) ScriptedRecordReader.class;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.brariro.toolkits.pattern.element.serializer.AbstractMultitonSerializerPreference#getCellType()
	 */
	@Override
	public String getCellType() {
		// "record" differs from TYPE ("reader.scripted.record"): TYPE names this preference cell,
		// while this value is the cell type reported to the serializer preference base class.
		return "record";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.brariro.toolkits.pattern.scripting.IScriptContextProvider#provideToScriptContext(de.brariro.toolkits.pattern.scripting.IScriptContextProvider.
	 * IScriptContextInterface)
	 */
	@Override
	public void provideToScriptContext(IScriptContextInterface scriptContext) {
		// The static entries from ScriptedRecordReader go into the context first, and only then is
		// this cell's own script set.
		ScriptedRecordReader.provideToScriptContext(scriptContext);
		IPropertyModel scripting = getValueAsPropertyModel("properties");
		// The language comes from the "language" entry of the "properties" model, and is "js" when
		// there is no model at all. Example: with properties absent the call becomes
		// setScript(script, "js").
		String language = scripting != null ? scripting.getVal("language") : "js";
		scriptContext.setScript(script, language);
	}

	/**
	 * Instates a new scripted records reader preference.
	 */
	public ScriptedRecordReaderPreference() {
		super();

	}

	/**
	 * Gets the controls.
	 * 
	 * @return the controls
	 */
	public static ITlkControlProvider getControls() {
		// Each call builds a new Controls bound to this preference class.
		return new Controls(ScriptedRecordReaderPreference.class);
	}

}
