/*
 * Describes a folder cell of a view tree that may hold further folders and view signals as dynamic
 * children. Its control provider extends the hierarchical signal controls with a table of the
 * folder's tree-cell children, and new folders are built by ViewFolderInstancer.
 */
package de.brariro.impulse.cells.view;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

@CellAnnotation(annotation = ViewFolder.Annotation.class, dynamicChildren = { ViewFolder.Annotation.id, ViewSignal.Annotation.id })
public class ViewFolder extends AbstractHierarchicalViewSignal implements IView.Folder {

	public static ITlkControlProvider getControls() {
		return new Controls(ViewFolder.class);
	}

	protected static class Controls extends AbstractHierarchicalViewSignal.Controls {

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		public boolean fillThis() {
			// The inherited fields come first; the child table is laid out below them.
			super.fillThis();
			// Rows of the table are the children that implement IView.TreeCell.
			fillChildTable(container(), IView.TreeCell.class, tlk().ld(cols(), 4, 0, 524288, 12), 8388609, new String[] { I18n.View_SignalsFolders, I18n.View_SignalsFolders_IconId, I18n.View_SignalsFolders_Description, helpURL(I18n.View_SignalsFolders_HelpFragment) });
			return true;
		}

	}

	static class Annotation {

		public static final String id = "view.folder";
		public static final String label = I18n.View_Folder;
		public static final String description = I18n.View_Folder_Description;
		public static final String iconId = I18n.View_Folder_IconId;
		public static final String helpURL = I18n.View_Folder_HelpURL;
		public static final Class<? extends IInstancer>[] instancer = new Class[] { ViewFolderInstancer.class };

	}

}
