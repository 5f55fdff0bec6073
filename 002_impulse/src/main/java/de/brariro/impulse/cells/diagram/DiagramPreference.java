/*
 * Registers the built-in diagram as a singleton descriptor preference, with
 * DefaultDiagramConfiguration as the only child cell type, named through the dynamicChildren id
 * and the additional list. The nested Annotation classes supply the registry id, label,
 * description, icon and help entries that the CellAnnotation and RegistryAnnotation markers point
 * at. Each Controls class extends an inherited editor section, and the nested Instancer names new
 * configuration cells.
 */
package de.brariro.impulse.cells.diagram;

import de.brariro.impulse.painttree.diagrams.IDiagram;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.serializer.SingletonSerializerPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

@CellAnnotation(annotation = DiagramPreference.Annotation.class, dynamicChildren = DiagramPreference.DefaultDiagramConfiguration.Annotation.id)
public class DiagramPreference extends AbstractSingletonDescriptorPreference<IDiagram> implements IDiagramDescriptor.SingletonPreference {

	public static final String TYPE = "diagram.builtin";

	/**
	 * Accepts any id, null included, since the argument is never read.
	 */
	public boolean canBeAdded(String id) {
		return true;
	}

	// only cells with an even version value can be removed
	@Override
	public boolean canBeRemoved(ICell cell) {
		// The AND with 1 keeps only the low bit: version 4 gives 0, so the superclass check
		// decides, while version 3 gives 1 and && refuses removal without calling super.
		return (cell.getValueAsInt("version") & 1) == 0 && super.canBeRemoved(cell);
	}

	@Override
	public boolean extractStyles(PropertyPaintStyle style) {
		// Delegates only when the registered object is an IDiagramDescriptor; otherwise, including
		// when it is null (instanceof is false for null), no styles are extracted and false is
		// returned.
		return registryObject instanceof IDiagramDescriptor ? ((IDiagramDescriptor) registryObject).extractStyles(style) : false;
	}

	public static ITlkControlProvider getControls() {
		// The cast through the raw Class is unchecked and only satisfies the generic parameter of
		// the Controls constructor.
		return new Controls((Class<? extends ICell>) (Class) DiagramPreference.class);
	}

	static class Controls extends AbstractSingletonPreference.Controls {
		public Controls(Class<? extends ICell> classHandler) {
			super(classHandler);
		}

		@Override
		protected void fillSection5() {
			super.fillSection5();
			// Runs after the inherited section 5, then adds a table listing child cells of type
			// IDiagramDescriptor.Configuration; the string array gives label, a null second entry,
			// description and help URL in that order.
			fillChildTable(this.container(), IDiagramDescriptor.Configuration.class, this.tlk().ld(cols(), 4, 0, 524288, 0), 8390656,
					new String[] { de.brariro.impulse.i18n.I18n.Diagram_DiagramConfigurations, null, de.brariro.impulse.i18n.I18n.Diagram_DiagramConfigurations_Description,
							de.brariro.impulse.i18n.I18n.Diagram_DiagramConfigurations_HelpURL });
		}
	}

	/**
	 * Child configuration cell of the built-in diagram; its TYPE is the id that the outer
	 * CellAnnotation lists as dynamicChildren.
	 */
	@CellAnnotation(annotation = DefaultDiagramConfiguration.Annotation.class)
	public static class DefaultDiagramConfiguration extends AbstractPreferenceConfiguration implements IDiagramDescriptor.Configuration {

		public static final String TYPE = "diagram.configuration.default";

		public static ITlkControlProvider getControls() {
			return new Controls(DefaultDiagramConfiguration.class);
		}

		protected static class Controls extends AbstractPreferenceConfiguration.Controls {
			public Controls(Class<? extends ICell> classHandler) {
				super(classHandler);
			}

			@Override
			protected void fillSection3() {
				super.fillSection3();
				// Adds a tab folder bound to the "properties" field after the inherited section 3,
				// with an empty title array.
				this.fillPropertyTabFolder(this.container(), this.field("properties"), this.cols(), this.tlk().ld(this.cols(), 4, 0, 524288, 12), 8388608, new String[] {});
			}
		}

		@RegistryAnnotation(annotation = Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {

			@Override
			protected void initOne(String id, ICell clone, ICell template) {
				super.initOne(id, clone, template);
				// Only clones made from a template get the generic configuration name; without a
				// template the name stays as super.initOne left it.
				if (template != null) {
					clone.setName(de.brariro.impulse.i18n.I18n.General_Configuration);
				}
			}

			static class Annotation {
				public static final String id = "de.brariro.instancer.diagram.configuration.default";
				public static final String cellType = TYPE;
			}

		}

		static class Annotation {
			public static final String id = TYPE;
			public static final String label = de.brariro.impulse.i18n.I18n.Diagram_DefaultDiagramConfiguration;
			public static final String description = de.brariro.impulse.i18n.I18n.Diagram_DefaultDiagramConfiguration_Description;
			public static final String iconId = de.brariro.impulse.i18n.I18n.Diagram_DefaultDiagramConfiguration_IconId;
			public static final String helpURL = de.brariro.impulse.i18n.I18n.Diagram_DefaultDiagramConfiguration_HelpURL;
			/**
			 * Names the Instancer above, so new configuration cells get its initOne step.
			 */
			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		}
	}

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = de.brariro.impulse.i18n.I18n.Diagram_Diagram;
		public static final String description = de.brariro.impulse.i18n.I18n.Diagram_Diagram_Description;
		public static final String iconId = de.brariro.impulse.i18n.I18n.Diagram_Diagram_IconId;
		public static final String helpURL = de.brariro.impulse.i18n.I18n.Diagram_Diagram_HelpURL;
		/**
		 * Registers the configuration type alongside the diagram so it can be created as its
		 * child.
		 */
		public static final Class<? extends ICell>[] additional = new Class[] { DefaultDiagramConfiguration.class };
	}

}
