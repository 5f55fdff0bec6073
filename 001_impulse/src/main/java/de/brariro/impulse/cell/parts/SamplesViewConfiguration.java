/*
 * Defines the samples view configuration cell, which owns SamplesViewColumn children. The
 * annotation makes it a dynamic child of "part.builtin" and lets column cells be added beneath it.
 * assertChild is a find-or-add: it returns an existing column with the same source and type, or
 * else creates and attaches a new one. assertMember is a shortcut for member columns, which are
 * type 1.
 */
package de.brariro.impulse.cell.parts;

import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

import java.util.List;

/**
 * A configuration for a samples view.
 * 
 */
@CellAnnotation(annotation = SamplesViewConfiguration.Annotation.class, dynamicChildOf = "part.builtin", dynamicChildren = SamplesViewColumn.Annotation.id)
public class SamplesViewConfiguration extends AbstractSampleViewConfiguration {

	static class Annotation {

		public static final String id = "part.configuration.samples";
		public static final String label = I18n.Part_SamplesView_Configuration;
		public static final String description = I18n.Part_SamplesView_Configuration_Description;
		public static final String iconId = I18n.Part_SamplesView_Configuration_IconId;
		public static final String helpURL = I18n.Part_SamplesView_Configuration_HelpURL;

		/**
		 * Declares the column class together with this configuration, which is the only child type
		 * handled here.
		 */
		public static final Class<? extends ICell>[] additional = new Class[] { //
				SamplesViewColumn.class //
		};

		public static final Class<? extends IInstancer>[] instancer = new Class[] { //
				Instancer.class //
		};
	}

	@RegistryAnnotation(annotation = SamplesViewConfiguration.Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		static class Annotation {

			public static final String id = "de.brariro.instancer.part.configuration.samples";
			public static final String cellType = SamplesViewConfiguration.Annotation.id;
		}

		/**
		 * After the base initialisation, a configuration created under a parent is renamed to the
		 * generic configuration label. One without a parent keeps the name the base set.
		 */
		protected void initOne(String kind, ICell child, ICell parent) {
			super.initOne(kind, child, parent);
			if (parent != null)
				child.setName(I18n.General_Configuration);
		}
	}

	public static final String TYPE = Annotation.id;

	/**
	 * Defaults to true. Nothing in this class reads it.
	 */
	public boolean tagBackground = true;

	public SamplesViewConfiguration() {
	}

	/**
	 * Member columns have no icon, visible 0, no filter, multi or editor, the default format and
	 * no action.
	 */
	@Override
	public SamplesViewColumn assertMember(String id, String name, String desc, String sid, int size) {
		// type 1: member column
		return assertChild(id, name, desc, null, 1, sid, size, 0, false, false, false, ISamples.FORMAT_DEFAULT, null);
	}

	public SamplesViewColumn assertChild(String id, String label, String description, String iconId, int type, String source, int size, int visible, boolean filter,
			boolean multi, boolean editor, String format, String action) {
		SamplesViewColumn column;
		// A null id returns null before any lookup or insertion.
		if (id != null) {
			// getChildren's list is cast through a raw List to get the typed view.
			List<SamplesViewColumn> columns = (List<SamplesViewColumn>) (List) getChildren(SamplesViewColumn.class);
			for (SamplesViewColumn col : columns)
				if (Utils.equals(source, col.source) && type == col.type)
					return col;
			addChild(column = new SamplesViewColumn(id, label, description, iconId, type, source, size, visible, filter, multi, editor, format, action));
			return column;
		}
		return null;
	}
}
