// Stand-in for the toolkits' preferences editor (de.brariro.toolkits.ui.part.editor), headless, written from the project's callers.
package de.brariro.toolkits.ui.part.editor;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IDocument;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.CellTableController;
import de.brariro.toolkits.ui.controller.commands.CommandButtonController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

import java.util.ArrayList;
import java.util.List;

/**
 * An editor over the preference roots in {@link #preferences}. Changes apply at once.
 */
public abstract class AbstractPreferencesEditorPart implements ITlkPart, ITlkPartContainer {
	protected List<Object> preferences = new ArrayList<>();
	/** The element the editor was opened on, or null. */
	protected IDocument baseElement;
	Object container;
	final TLK tlk = new TLK(this);

	public AbstractPreferencesEditorPart() {
	}

	public AbstractPreferencesEditorPart(ITlkPartContainer container, int style) {
		this.container = container;
	}

	public AbstractPreferencesEditorPart(ITlkPartContainer.ITlkPartSession session, int style) {
	}

	/**
	 * One tab per preference root: the root's own controls (owned by the root) and a table of
	 * its children, which open in their dialogs.
	 */
	public static class PreferencesControls extends AbstractControlProvider {
		final AbstractPreferencesEditorPart editor;

		public PreferencesControls(AbstractPreferencesEditorPart editor) {
			this.editor = editor;
		}

		@Override
		protected boolean fillThis() {
			for (Object p : editor.preferences) {
				ICell root = p instanceof IDocument ? ((IDocument) p).getCell() : (ICell) p;
				ITlkComposite tab = tlk().addComposite(container(), null, cols(), null, 0, (String) root.getName());
				ITlkControlProvider cp = Dialogs.getControls(root.getClass());
				if (cp != null) {
					cp.initOwner(root);
					cp.fill(tlk(), editor(), tab, cols());
				}
				IController t = tlk().addTable(tab, new CellTableController(editor(), null) {
				}.initCells(ICell.class).initColumnDataSources(true, "description").setOwner(root), null, 0, "Name", "Description");
				CommandButtonController.addEditDefaultButtons(tlk(), tab, editor(), t);
				tlk().update(root, null, root);
			}
			return true;
		}
	}

	/** Builds the controls. */
	public void open() {
		createControls(tlk.root);
		updateLayoutControls(null);
		updateGlobalEnablement();
	}

	/** Adds the controls into the form; the base updates them all. */
	public void createControls(Object form) {
		tlk.refresh();
	}

	protected void updateLayoutControls(IElementEvent event) {
	}

	protected boolean isAffected(IElementEvent event) {
		return true;
	}

	protected void updateGlobalEnablement() {
	}

	/** The cell type the editor is for, or null. */
	protected String getCellType() {
		return null;
	}

	public TLK tlk() {
		return tlk;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <R> R getContainer() {
		return (R) container;
	}
}
