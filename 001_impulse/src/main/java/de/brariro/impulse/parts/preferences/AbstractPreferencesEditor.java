/*
 * Base editor part that fills the inherited preferences list with twelve ImpulsePreferences groups
 * when built with an owner or a session. Subclasses can override initPreferences to change which
 * groups appear.
 */
package de.brariro.impulse.parts.preferences;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.toolkits.ui.part.editor.AbstractPreferencesEditorPart;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

import java.util.ArrayList;

public abstract class AbstractPreferencesEditor extends AbstractPreferencesEditorPart {

	public AbstractPreferencesEditor(ITlkPartContainer owner, int style) {
		super(owner, style);
		initPreferences();
	}

	public AbstractPreferencesEditor(ITlkPartContainer.ITlkPartSession session, int style) {
		super(session, style);
		initPreferences();
	}

	/**
	 * Skips initPreferences, so the list stays as the superclass leaves it.
	 */
	public AbstractPreferencesEditor() {
		super();
	}

	protected void initPreferences() {
		// A fresh list is created on each call, so calling it again replaces the groups rather
		// than adding duplicates.
		this.preferences = new ArrayList<>();
		this.preferences.add(ImpulsePreferences.serializerPreferences);
		this.preferences.add(ImpulsePreferences.adaptorPreferences);
		this.preferences.add(ImpulsePreferences.producerPreferences);
		this.preferences.add(ImpulsePreferences.viewPreferences);
		this.preferences.add(ImpulsePreferences.processorPreferences);
		this.preferences.add(ImpulsePreferences.diagramPreferences);
		this.preferences.add(ImpulsePreferences.samplesSearchPreferences);
		this.preferences.add(ImpulsePreferences.formatterPreferences);
		this.preferences.add(ImpulsePreferences.templatePreferences);
		this.preferences.add(ImpulsePreferences.licensePreferences);
		this.preferences.add(ImpulsePreferences.colorPreferences);
		this.preferences.add(ImpulsePreferences.partPreferences);
	}
}
