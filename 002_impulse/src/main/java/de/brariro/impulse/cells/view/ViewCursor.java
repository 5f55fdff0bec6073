/*
 * Describes a named cursor cell of a view with a color index and an initial time. Its control
 * provider adds the common fields plus a color selector bound to colorIdx. The nested Instancer
 * names each new cursor with the first capital letter its sibling cursors do not use and derives
 * the color index from that letter; forContext returns a copy that carries the given controller.
 */
package de.brariro.impulse.cells.view;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.cells.IconEnableDescriptionCell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IBaseContextInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.Collections;
import java.util.List;

@CellAnnotation(annotation = ViewCursor.Annotation.class)
public class ViewCursor extends IconEnableDescriptionCell implements IView.Cursor {

	public int colorIdx = 0;
	public int initalTime;

	public static ITlkControlProvider getControls() {
		return new Controls(ViewCursor.class);
	}

	protected static class Controls extends AbstractSignalControlProvider {

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		public boolean fillThis() {
			fillNameDescriptionEnableIconGroupHelp(true, false, true, true, true, false, false);
			// Colors are looked up under the given key prefix, and the chosen index is written to
			// colorIdx.
			fillColorSelector(container(), field("colorIdx"), cols(), 1, false, "de.brariro.impulse.color.cursor.", 16, null, new String[0]);
			return true;
		}

	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer implements IBaseContextInstancer {

		private IController controller;

		public Instancer() {
		}

		protected Instancer(Instancer parent, IController controller) {
			super(parent);
			this.controller = controller;
		}

		public ICell createOne(String name, ICell parent) {
			ViewCursor cell = (ViewCursor) super.createOne(name, parent);
			// Without a parent there are no siblings to compare, so the first cursor gets the name
			// A.
			List<ICell> siblings = parent != null ? parent.getTribe(false, ViewCursor.class) : Collections.EMPTY_LIST;
			// pick the first letter not yet used as a cursor name
			int c;
			// Letters A to Y are tried in order; if all of them are taken the loop ends with c at
			// Z and that name is used.
			lab: for (c = 'A'; c < 'Z'; c++) {
				for (ICell cu : siblings) {
					if (String.valueOf((char) c).equals(cu.getName())) {
						continue lab;
					}
				}
				break lab;
			}
			// Letter offset modulo 10: C gives 2, K gives 10 and so 0.
			cell.colorIdx = (c - 'A') % 10;
			cell.setName(String.valueOf((char) c));
			return cell;
		}

		public Instancer forContext(Object context) {
			// Any other context yields null rather than a copy of this instancer.
			if (context instanceof IController) {
				return new Instancer(this, (IController) context);
			}
			return null;
		}

		public static class Annotation {
			public final static String id = "de.brariro.instancer.view.cursor";
			public final static String cellType = ViewCursor.Annotation.id;
		}

	}

	static class Annotation {

		public static final String id = "view.cursor";
		public static final String label = I18n.View_Cursor;
		public static final String description = I18n.View_Cursor_Description;
		public static final String iconId = I18n.View_Cursor_IconId;
		public static final String helpURL = I18n.View_Cursor_HelpURL;
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };

	}

}
