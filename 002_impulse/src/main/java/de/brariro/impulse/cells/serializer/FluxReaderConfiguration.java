/*
 * Reader configuration of the flux reader that holds a JavaScript text. supports accepts a
 * serializer cell only when its id equals the flux reader's annotation id. provideToScriptContext
 * sets up the default script context and then hands over the script. The nested Controls add a
 * text box for the script field to the configuration's dialog.
 */
package de.brariro.impulse.cells.serializer;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.scripting.DefaultScriptContextProvider;
import de.brariro.impulse.serializer.base.FluxReader;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * A configuration of the flux reader: its JavaScript sees the entries of the trace (see
 * {@link de.brariro.impulse.flux.FluxConfigurationHandler}).
 */
@CellAnnotation(annotation = FluxReaderConfiguration.Annotation.class)
public class FluxReaderConfiguration extends ReaderConfiguration implements IScriptContextProvider {

	/**
	 * Also serves as the annotation id of this cell type.
	 */
	public static final String TYPE = "impulse.serializer.configuration.flux";

	/** The script, first loaded from fluxReader.js by the instancer. */
	public String script;

	@Override
	public boolean supports(Serializer in) {
		// Calling equals on the constant means a null serializer id gives false rather than an
		// exception.
		return FluxReader.Annotation.id.equals(in.id);
	}

	@Override
	public void provideToScriptContext(IScriptContextInterface context) {
		// The default context is provided first, and only then is the script set with the language
		// "js".
		DefaultScriptContextProvider.provideDefaultScriptContext(context, true, true, false, false, false, true, false);
		context.setScript(script, "js");
	}

	public static ITlkControlProvider getControls() {
		// Controls here is the nested class below, which adds the script box to the inherited
		// sections.
		return new Controls(FluxReaderConfiguration.class);
	}

	static class Controls extends AbstractPreferenceConfiguration.Controls {

		public Controls(Class<? extends ICell> cell) {
			super(cell);
		}

		@Override
		protected void fillSection2() {
			// The box is bound to the script field through a TextBoxController in the section's
			// container and labelled with the general script text.
			tlk().addTextBox(container(), new TextBoxController(editor(), field("script")), tlk().ld(cols(), 4, 0, 524288, 0), 8388608, I18n.General_Script);
		}
	}

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.Serializer_FluxReader;
		public static final String description = I18n.Serializer_FluxReader_Description;
		public static final String helpURL = I18n.Serializer_FluxReader_HelpURL;
	}
}
