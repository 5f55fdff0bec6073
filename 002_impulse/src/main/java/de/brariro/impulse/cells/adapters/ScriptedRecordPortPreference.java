/*
 * Describes a preference cell for a scripted cell adaptor that works on record cells, together
 * with its metadata and editor controls. When a cell is created, its instancer fills the script
 * field with a script bundled as a resource. Later, provideToScriptContext passes that script and
 * a language taken from the "properties" value to a script context. A nested configuration cell
 * type is listed as an additional type and is named in the dynamicChildren setting, so the
 * configuration type is tied to this preference.
 */
package de.brariro.impulse.cells.adapters;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.adaptor.AbstractMultitonCellAdaptorPreference;
import de.brariro.toolkits.pattern.element.adaptor.ICellAdaptor;
import de.brariro.toolkits.pattern.element.adaptor.ScriptedCellAdaptor;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

@CellAnnotation(annotation=ScriptedRecordPortPreference.Annotation.class,dynamicChildOf="adaptors",dynamicChildren="cellAdaptor.configuration.scripted.record")
public class ScriptedRecordPortPreference extends AbstractMultitonCellAdaptorPreference  implements IScriptContextProvider {

	public static final String TYPE = "cellAdaptor.scripted.record";
	
	/**
	 * Holds the script text; the annotation marks it as affected by the "properties" field, and
	 * its label and help come from the nested script class.
	 */
	@FieldAnnotation(annotation=script.class,affectedBy="properties",properties="properties")
	public String script;


	@Override
	public Class<? extends ICellAdaptor> getClazz() {
		// ScriptedCellAdaptor is the adaptor class this preference stands for.
		return ScriptedCellAdaptor.class;
	}

	@Override
	public String getCellType() {
		return "record";
	}
	
	@Override
	public void provideToScriptContext(IScriptContextInterface scriptContext) {
		// The adaptor's static context setup runs before the script is attached, so the script is
		// set on a context that already has that setup.
		ScriptedCellAdaptor.provideToScriptContext(scriptContext);		
		IPropertyModel pm = getValueAsPropertyModel("properties");
		// Falls back to "js" only when there is no properties model at all. Otherwise the
		// "language" value is passed on as it is.
		String engineName = pm!=null?pm.getVal("language"):"js";
		scriptContext.setScript(script,engineName);
	}

	public  static ITlkControlProvider getControls() {
		return new Controls(ScriptedRecordPortPreference.class);
	}

	
	@RegistryAnnotation(annotation=Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		@Override
		protected void initOne(String id, ICell cell,ICell parent) {
			// The default initialisation runs first. The script value is then set on the new cell
			// from the bundled scriptedPort.js resource.
			super.initOne(id, cell,parent);
			cell.setValue("script", Scripting.loadScriptFromResources(ScriptedRecordPortPreference.class, "scriptedPort.js"));
		}
		
		static class Annotation {
			/**
			 * The instancer id is the shared instancer prefix plus the cell TYPE, which ties this
			 * instancer to cells of that type.
			 */
			public static final String id = "de.brariro.instancer." + ScriptedRecordPortPreference.TYPE;
			public static final String cellType = ScriptedRecordPortPreference.TYPE;
		}
	}
	
	static class Controls extends AbstractMultitonCellAdaptorPreference.Controls {

		public Controls(Class<? extends ICell> cl) {
			// The raw cast lets the typed class reach the parent constructor.
			super((Class) cl);
		}

		@Override
		protected void fillSection2() {
			super.fillSection2();
		}

	}
	
	@CellAnnotation(annotation=ScriptedRecordPortConfiguration.Annotation.class)
	public static class ScriptedRecordPortConfiguration extends AbstractMultitonCellAdaptorPreference implements IRegistryObject.Configuration {
		
		public static final String TYPE = "cellAdaptor.configuration.scripted.record";
		@RegistryAnnotation(annotation=Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {

			static class Annotation {
				public static final String id = "de.brariro.instancer." + TYPE;
				public static final String cellType = TYPE;
			}
		}
		
		static class Annotation {
			public static final String id = TYPE; 
			public static final String label =  I18n.CellPort_ScriptedRecordPortConfiguration; 
			public static final String description =  I18n.CellPort_ScriptedRecordPortConfiguration_Description ; 
			public static final String iconId =  I18n.CellPort_ScriptedRecordPortConfiguration_IconId ; 
			public static final String helpURL = I18n.CellPort_ScriptedRecordPort_HelpURL; 
			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class }; 	
		};

		@Override
		public Class<? extends ICellAdaptor> getClazz() {
			return null;
		}

		@Override
		public String getCellType() {
			return null;
		}
	}

	static class Annotation {
		public static final String id = TYPE; 
		public static final String label = I18n.CellPort_ScriptedRecordPort; 
		public static final String description = I18n.CellPort_ScriptedRecordPort_Description; 
		public static final String iconId = I18n.CellPort_ScriptedRecordPort_IconId; 
		public static final String helpURL = I18n.CellPort_ScriptedRecordPort_HelpURL; 
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class }; 	
		/**
		 * Lists the configuration type as an additional cell class registered with this
		 * preference.
		 */
		public static final Class<? extends ICell>[] additional = new Class[] { ScriptedRecordPortConfiguration.class }; 
	};

	static class script {
		public static final String label = I18n.General_Script;
		public static final String description = I18n.General_Script_Description;
		public static final String helpURL = I18n.General_Script_Help;
	}
}
