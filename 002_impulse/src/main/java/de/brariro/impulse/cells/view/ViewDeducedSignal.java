/*
 * Describes a signal cell that is derived from its enclosing view signal instead of being read on
 * its own. getSamples finds the nearest ViewSignal container, asks it for its child samples and
 * returns the first one whose hierarchical id matches that of primarySource, or null when none
 * matches or there is no such container. Its control provider reuses the view signal controls with
 * the inducer part turned off and replaces the hid field by a plain text field for primarySource.
 * The cell's annotation allows no dynamic children.
 */
package de.brariro.impulse.cells.view;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IHierarchicalSamples;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@CellAnnotation(annotation = ViewDeducedSignal.Annotation.class, dynamicChildren = {})
public class ViewDeducedSignal extends AbstractViewSignal implements IView.Deduced {

	public ViewDeducedSignal() {
	}

	@Override
	public IReadableSamples getSamples(IContext context, String name, HashSet<AbstractViewTreeCell> occured) {
		ViewSignal parent = (ViewSignal) getContainer(ViewSignal.class);
		// Both sides are compared in hid form, so a primarySource and a sample id that reduce to
		// the same hierarchical id count as a match.
		String hid = IHierarchicalSamples.hid(primarySource);
		List<IReadableSamples> childSamples = parent != null ? parent.getChildSamples(context, null) : Collections.EMPTY_LIST;
		for (IReadableSamples samples : childSamples) {
			// Null entries in the parent's list are skipped, and the first match wins.
			if (samples != null && Utils.equals(IHierarchicalSamples.hid(samples.getId()), hid)) {
				return samples;
			}
		}
		return null;
	}

	public static ITlkControlProvider getControls() {
		return new Controls(ViewDeducedSignal.class);
	}

	protected static class Controls extends AbstractViewSignal.Controls {

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
			// Turns off the inducer section of the inherited view signal controls.
			fillInducer = false;
		}

		@Override
		protected void fillHid() {
			TextController controller = new TextController(editor(), field("primarySource"));
			tlk().addText(container(), controller, cols(), 1048577, new String[] { I18n.View_Signal_PrimarySource, null, I18n.View_Signal_PrimarySource_Description, I18n.View_Signal_PrimarySource_HelpURL });
		}

	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		static class Annotation {
			public final static String id = "de.brariro.instancer.view.deduced";
			public final static String cellType = ViewDeducedSignal.Annotation.id;
		}

	}

	static class Annotation {

		public static final String id = "view.deduced";
		public static final String label = I18n.View_DeducedSignal;
		public static final String description = I18n.View_DeducedSignal_Description;
		public static final String iconId = I18n.View_DeducedSignal_IconId;
		public static final String helpURL = I18n.View_DeducedSignal_HelpURL;
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };

	}

}
