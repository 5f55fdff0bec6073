/*
 * Describes a built-in part as a singleton preference. Its descriptor getters forward to the
 * registered object when that object is an ITlkPartDescriptor, and fall back to false, null or
 * zero otherwise. Part configurations sit under it as DefaultPartConfiguration children, listed in
 * a child table that the editor adds to section five. Children whose version value is odd cannot
 * be removed. DefaultPartConfiguration brings its own instancer, which names configurations
 * created under a parent, and an editor with a property tab folder.
 */
package de.brariro.impulse.cells.parts;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.ITlkPartDescriptor;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

@CellAnnotation(annotation = PartPreference.Annotation.class, dynamicChildren = PartPreference.DefaultPartConfiguration.TYPE)
public class PartPreference extends AbstractSingletonDescriptorPreference<ITlkPart> implements ITlkPartDescriptor.ObjectPreference {

	public static final String TYPE = "part.builtin";

	public static ITlkControlProvider getControls() {
		return new Controls(PartPreference.class);
	}

	public boolean isDialog() {
		// Each descriptor getter below uses the same instanceof guard, so a registry object that
		// is null or of another type yields a neutral default instead of a cast failure.
		return registryObject instanceof ITlkPartDescriptor ? ((ITlkPartDescriptor) registryObject).isDialog() : false;
	}

	public boolean isView() {
		return registryObject instanceof ITlkPartDescriptor ? ((ITlkPartDescriptor) registryObject).isView() : false;
	}

	public boolean isEditor() {
		return registryObject instanceof ITlkPartDescriptor ? ((ITlkPartDescriptor) registryObject).isEditor() : false;
	}

	public String[] getCellTypes() {
		return registryObject instanceof ITlkPartDescriptor ? ((ITlkPartDescriptor) registryObject).getCellTypes() : null;
	}

	public String getMenuId() {
		return registryObject instanceof ITlkPartDescriptor ? ((ITlkPartDescriptor) registryObject).getMenuId() : null;
	}

	public String getToolbarId() {
		return registryObject instanceof ITlkPartDescriptor ? ((ITlkPartDescriptor) registryObject).getToolbarId() : null;
	}

	public String[] getContextIds() {
		return registryObject instanceof ITlkPartDescriptor ? ((ITlkPartDescriptor) registryObject).getContextIds() : null;
	}

	public int getMultiplicity() {
		return registryObject instanceof ITlkPartDescriptor ? ((ITlkPartDescriptor) registryObject).getMultiplicity() : 0;
	}

	public boolean canBeAdded(String iType) {
		// Decides whether a type can be added only through supports with a fixed flag; no list of
		// cell types is consulted here.
		return supports(32, iType);
	}

	@Override
	public boolean canBeRemoved(ICell child) {
		// Removal requires the lowest bit of the child's version value to be clear and the
		// inherited check to agree: version 4 gives 4 & 1 = 0 and may be removed, while version 3
		// gives 1 and may not.
		return (child.getValueAsInt("version") & 1) == 0 && super.canBeRemoved(child);
	}

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.Part_Part;
		public static final String description = I18n.Part_Part_Description;
		public static final String iconId = I18n.Part_Part_IconId;
		public static final String helpURL = I18n.Part_Part_HelpURL;
		@SuppressWarnings("unchecked")
		public static final Class<? extends ICell>[] additional = new Class[] { DefaultPartConfiguration.class };
	}

	static class Controls extends AbstractSingletonPreference.Controls {
		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		@Override
		protected void fillSection5() {
			// Adds the configuration child table, typed by ITlkPartDescriptor.Configuration, after
			// the inherited section-five controls.
			super.fillSection5();

			fillChildTable(container(), ITlkPartDescriptor.Configuration.class, tlk().ld(cols(), 4, 0, 524288, 0), 8390656,
					new String[] { I18n.Part_PartConfigurations, null, I18n.Part_PartConfigurations_Description, I18n.Part_PartConfigurations_HelpURL });
		}
	}

	/**
	 * Common base for part configurations. It only joins AbstractPreferenceConfiguration to the
	 * ITlkPartDescriptor.Configuration type that the child tables are given, and it carries a
	 * Controls class for subclasses to extend.
	 */
	public static class AbstractPartConfiguration extends AbstractPreferenceConfiguration implements ITlkPartDescriptor.Configuration {

		protected static class Controls extends AbstractPreferenceConfiguration.Controls {
			public Controls(Class<? extends ICell> clazz) {
				super(clazz);
			}
		}

	}

	@CellAnnotation(annotation = DefaultPartConfiguration.Annotation.class)
	public static class DefaultPartConfiguration extends AbstractPartConfiguration {

		public static final String TYPE = "part.configuration.default";

		public static ITlkControlProvider getControls() {
			return new Controls(DefaultPartConfiguration.class);
		}

		static class Annotation {
			public static final String id = TYPE;
			public static final String label = I18n.Part_DefaultPartConfiguration;
			public static final String description = I18n.Part_DefaultPartConfiguration_Description;
			public static final String iconId = I18n.Part_DefaultPartConfiguration_IconId;
			public static final String helpURL = I18n.Part_DefaultPartConfiguration_HelpURL;
			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		}

		@RegistryAnnotation(annotation = Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {

			static class Annotation {
				public static final String id = "de.brariro.instancer.part.configuration.default";
				public static final String cellType = "part.configuration.default";
			}

			@Override
			protected void initOne(String itypeId, ICell cell, ICell parent) {
				// Names the new configuration with the localized General_Configuration text only
				// when it is created under a parent; a cell without a parent keeps whatever name
				// the default initialisation gave it.
				super.initOne(itypeId, cell, parent);
				if (parent != null)
					cell.setName(I18n.General_Configuration);
			}

		}

		protected static class Controls extends AbstractPreferenceConfiguration.Controls {
			public Controls(Class<? extends ICell> clazz) {
				super(clazz);
			}

			@Override
			protected void fillSection3() {
				// Appends a property tab folder bound to the properties field below the inherited
				// section-three controls.
				super.fillSection3();

				fillPropertyTabFolder(container(), field("properties"), cols(), tlk().ld(cols(), 4, 0, 524288, 12), 8388608, new String[0]);
			}

		}

	}

}
