// Stand-in for the toolkits' text controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.registry.RegisteredObjects;
import de.brariro.toolkits.pattern.scan.TextScanResult;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.proposal.ContentProposal;
import de.brariro.toolkits.ui.proposal.ContentProposalExtension;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl.Options.Option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * A text input. Text is checked by {@link #validate(String, int)}; refused text is not taken.
 * Proposals come from {@link #fetchOptions(String, boolean)}, by default from the added
 * proposal extensions.
 */
public class TextController extends AbstractController {
	final List<Object> extensions = new ArrayList<>();
	String nullText;

	public TextController(ITlkPart part, Object binding) {
		super(part, binding);
	}

	/** Adds a proposal extension or a listener; returns this controller. */
	public TextController add(Object extension) {
		extensions.add(extension);
		return this;
	}

	/** The text shown for a null value. */
	public void setNullText(String text) {
		nullText = text;
	}

	protected TextScanResult validate(String text, int id) {
		return doCheck(text, id);
	}

	protected TextScanResult doCheck(String text, int style) {
		return TextScanResult.SCAN_OK;
	}

	@Override
	public void setValue(Object value) {
		if (validate(value != null ? value.toString() : null, 0) != TextScanResult.SCAN_ERROR)
			super.setValue(value);
	}

	@Override
	public String getText() {
		return getValue() == null && nullText != null ? nullText : super.getText();
	}

	/** The proposals for the text; all is true when every proposal is asked for. */
	protected Option[] fetchOptions(String text, boolean all) {
		List<Option> l = new ArrayList<>();
		for (Object e : extensions)
			if (e instanceof ContentProposalExtension)
				for (ContentProposal p : ((ContentProposalExtension) e).getProposals(text != null ? text : "", text != null ? text.length() : 0))
					l.add(new Option(p.label != null ? p.label : p.content, p.content, null, 0));
		return l.toArray(new Option[0]);
	}

	/** The proposals as the control offers them. */
	public Option[] getOptions(String text) {
		return fetchOptions(text, false);
	}

	/**
	 * Maps the candidates for the text (a collection, an array or registered objects) to
	 * options; nulls are skipped, and mode 1 keeps the options containing the text.
	 */
	protected Option[] fetchOptions(String text, Function<String, ?> candidates, Function<Object, Option> option, boolean all, int mode) {
		Object c = candidates.apply(text);
		Iterable<?> items = c instanceof Iterable ? (Iterable<?>) c : c instanceof Object[] ? Arrays.asList((Object[]) c)
				: c instanceof RegisteredObjects ? ((RegisteredObjects<?>) c).getAll() : new ArrayList<>();
		List<Option> l = new ArrayList<>();
		for (Object i : items) {
			Option o = option.apply(i);
			if (o != null && (mode != 1 || text == null || o.label.contains(text.trim())))
				l.add(o);
		}
		return l.toArray(new Option[0]);
	}

	/** Sets the tooltip of the control. */
	protected void applyTooltip(ITlkControl control, String path, int opt, String tooltip, int mode) {
		if (control == this.control)
			this.control.tooltip = tooltip;
	}

	@Override
	public void doUpdateControl() {
		super.doUpdateControl();
		if (control != null)
			applyTooltip(control, getName(), 0, control.labels.length > 2 ? control.labels[2] : null, 0);
	}
}
