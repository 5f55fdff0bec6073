/*
 * Registered preferences editor that lays out a tab folder, adds the inherited preference controls
 * to it and then lets the superclass build the rest of the form. The folder's controller is kept
 * in a field so that later layout updates can pass the base element's cell and the event on to it.
 * Any failure while creating controls is logged rather than thrown.
 */
package de.brariro.impulse.parts.preferences;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.TabFolderController;
import de.brariro.toolkits.ui.part.editor.AbstractPreferencesEditorPart;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.controls.ITlkTabFolder;
import de.brariro.toolkits.ui.tlk.layout.TlkShareData;

@RegistryAnnotation(annotation = PreferencesEditor.Annotation.class)
public class PreferencesEditor extends AbstractPreferencesEditor {

	static{
		// Runs during class initialization, so it completes before any constructor here reaches
		// initPreferences.
		ImpulsePreferences.require();
	}
	
	public PreferencesEditor(ITlkPartContainer owner, int style) {
		super(owner, style);
	}

	public PreferencesEditor(ITlkPartContainer.ITlkPartSession session, int style) {
		super(session, style);
	}

	public PreferencesEditor() {
		super();
	}

	private TabFolderController tabFolderController;

	public static class Annotation {
		public static final String id = "de.brariro.impulse.editor.preferences";
		public static final String label = I18n.Part_PreferencesEditor;
		public static final String description = I18n.Part_PreferencesEditor_Description;
		public static final String helpURL = I18n.Part_PreferencesEditor_HelpURL;
		public static final String menuId = "de.brariro.impulse.editor.preferences.menu.main", toolbarId = "de.brariro.impulse.editor.preferences.toolbar.main", contextIds = "de.brariro.toolkits.bindingcontext.default";
	}

	protected String getCellType() {
		return null;
	}

	@Override
	public void createControls(Object form) {
		try {
			// Assigning the controller inside the call stores it for updateLayoutControls; its id
			// is this part's id plus ".tabs".
			ITlkTabFolder folder = tlk().addTabFolder(form, tabFolderController = (TabFolderController) new TabFolderController(this, getId() + ".tabs").setOwner(IController.OWNER_UNDEFINED),
					new TlkShareData(1), 1064960, new String[] {});
			tlk().addControls(folder, new AbstractPreferencesEditorPart.PreferencesControls(this), 3, 3, 0);
			// The superclass builds the rest of the form only after the folder and its controls
			// exist.
			super.createControls(form);	
		} catch (Throwable e) {
			SystemLog.error(e);
		}
	}

	@Override
	protected void updateLayoutControls(IElementEvent event) {
		super.updateLayoutControls(event);
	
		// Skips the controller update when an update arrives before createControls has run or when
		// there is no base element.
		if (tabFolderController == null || baseElement == null)
			return;
		tabFolderController.update(baseElement.getCell(), event, false);
	}

	/**
	 * Every event counts as affecting this editor.
	 */
	protected boolean isAffected(IElementEvent event) {
		return true;
	}

	/**
	 * Enables the toolkit area with no condition checked.
	 */
	protected void updateGlobalEnablement() {
		tlk().setEnabled(true);
	}

}
