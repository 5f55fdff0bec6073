/*
 * Defines the column cell of a samples view and the instancer that creates it. The nested
 * Annotation gives the cell type id, the localized texts and the instancer, which are read through
 * CellAnnotation. Controls reuses the shared sample-attribute controls but turns the filter option
 * on. The instancer offers three entries: expression, value and member. createOne maps each of
 * these kinds to a numeric attribute type and a starting name.
 */
package de.brariro.impulse.cell.parts;

import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.BaseInstancerInformation;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * A column of a samples view.
 * 
 */
@CellAnnotation(annotation = SamplesViewColumn.Annotation.class)
public class SamplesViewColumn extends AbstractSampleAttribute {

	static class Annotation {

		public static final String id = "part.view.samples.column";
		public static final String label = I18n.Part_SamplesView_Column;
		public static final String description = I18n.Part_SamplesView_Column_Description;
		public static final String iconId = I18n.Part_SamplesView_Column_IconId;
		public static final String helpURL = I18n.Part_SamplesView_Column_HelpURL;

		/**
		 * The array is raw, so it takes the wildcard element type without a generic array
		 * creation. Instancer is its only entry.
		 */
		public static final Class<? extends IInstancer>[] instancer = new Class[] { //
				Instancer.class //
		};
	}

	protected static class Controls extends AbstractSampleAttribute.Controls {

		public Controls(Class<? extends ICell> c) {
			super(c);
		}

		/**
		 * This is the single change from the inherited controls. It makes the filter setting
		 * appear for columns.
		 */
		@Override
		protected boolean showFilter() {
			return true;
		}
	}

	/**
	 * Exposes the annotation id so other code can refer to this cell type without reaching into
	 * the nested class.
	 */
	public static final String TYPE = Annotation.id;

	public SamplesViewColumn() {
	}

	public SamplesViewColumn(String id, String label, String description, String iconId, int type, String source, int size, int visible, boolean filter,
			boolean multi, boolean editor, String format, String action) {
		super(id, label, description, iconId, type, source, size, visible, filter, multi, editor, format, action);
	}

	public static ITlkControlProvider getControls() {
		// Each call builds a new provider bound to SamplesViewColumn.class.
		return new SamplesViewColumn.Controls(SamplesViewColumn.class);
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		static class Annotation {

			public static final String id = "de.brariro.instancer.part.view.samples.column";
			/**
			 * This must equal SamplesViewColumn.Annotation.id, written here as a literal. If the
			 * two differ, the instancer no longer serves this cell type.
			 */
			public static final String cellType = "part.view.samples.column";
		}

		/**
		 * Registers three entries in the default group, all with the same icon, description and
		 * help URL. Their kind strings are the ones createOne compares against.
		 */
		protected void init() {
			groups.add(DEFAULT_GROUP);

			informations.add(new BaseInstancerInformation(this, DEFAULT_GROUP, "expression", new String[] { I18n.General_Expression, getIconId(), getDescription(),
					getHelpURL() })); //$NON-NLS-1$
			
			informations.add(new BaseInstancerInformation(this, DEFAULT_GROUP, "value", new String[] { I18n.Samples_Value, getIconId(), getDescription(),
					getHelpURL() })); //$NON-NLS-1$

			informations.add(new BaseInstancerInformation(this, DEFAULT_GROUP, "member", new String[] { I18n.Samples_Member, getIconId(), getDescription(),
					getHelpURL() })); //$NON-NLS-1$
		}

		@Override
		public ICell createOne(String kind, ICell c) {
			// The base is asked for the default id rather than for kind, so kind only chooses the
			// type and name below. The cast relies on the base returning an
			// AbstractSampleAttribute.
			AbstractSampleAttribute attribute = (AbstractSampleAttribute) super.createOne(getDefaultId(), c);
			// Every created column gets visible = 2, whatever its kind.
			attribute.visible=2;

			// attribute types: 1 member, 4 value, 0 expression
			if ("member".equals(kind)) {
				attribute.type = 1;
				// Member names start with ".". With a parent, the name is derived from it through
				// uniqueChildName. Without one, the plain text is used.
				if (c != null)
					attribute.setName(c.uniqueChildName("." + I18n.Samples_Member)); //$NON-NLS-1$
				else
					attribute.setName("." + I18n.Samples_Member);
			} else if ("value".equals(kind)) {
				attribute.type = 4;
				if (c != null)
					attribute.setName(c.uniqueChildName(I18n.Samples_Value)); //$NON-NLS-1$
				else
					attribute.setName(I18n.Samples_Value); //$NON-NLS-1$
			} else if ("expression".equals(kind)) {
				attribute.type = 0;
				if (c != null)
					attribute.setName(c.uniqueChildName(I18n.General_Expression)); //$NON-NLS-1$
				else
					attribute.setName(I18n.General_Expression); //$NON-NLS-1$
			}
			// An unrecognised kind still returns the attribute, with the type and name the base
			// gave it and visible set to 2.
			return attribute;
		}
	}
}
