/*
 * Describes a view signal cell, a hierarchical node that may hold source cells and deduced signals
 * as dynamic children. It uses the hierarchical signal controls unchanged and is created by
 * ViewSignalInstancer.
 */
package de.brariro.impulse.cells.view;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

@CellAnnotation(annotation = ViewSignal.Annotation.class, dynamicChildren = { "view.source", ViewDeducedSignal.Annotation.id })
public class ViewSignal extends AbstractHierarchicalViewSignal implements IView.Signal {

	public ViewSignal() {
	}

	public static ITlkControlProvider getControls() {
		// No subclass of the controls is needed, so the shared base provider is built directly for
		// this class.
		return new AbstractHierarchicalViewSignal.Controls(ViewSignal.class);
	}

	static class Annotation {

		public static final String id = "view.signal";
		public static final String label = I18n.View_Signal;
		public static final String description = I18n.View_Signal_Description;
		public static final String iconId = I18n.View_Signal_IconId;
		public static final String helpURL = I18n.View_Signal_HelpURL;
		public static final Class<? extends IInstancer>[] instancer = new Class[] { ViewSignalInstancer.class };

	}

}
