// Stand-in for the toolkits' element tree controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of elements below a root; selecting an element is reported by
 * {@link #onSelectionChanged()}.
 */
public abstract class ElementTreeController extends AbstractController {
	IElement root, selected;
	int depth;
	boolean showRoot;
	final List<IElement> visible = new ArrayList<>();
	/** The bound value as last read. */
	protected Object converted;

	public ElementTreeController(ITlkPart part, Object binding) {
		super(part, binding);
	}

	public ElementTreeController initElements(IElement root, int depth) {
		this.root = root;
		this.depth = depth;
		return this;
	}

	public ElementTreeController initShowRoot(boolean showRoot) {
		this.showRoot = showRoot;
		return this;
	}

	@Override
	public void doUpdateControl(IElementEvent event) {
		converted = getValue();
		super.doUpdateControl(event);
	}

	public IElement getSelectedElement() {
		return selected;
	}

	/** Selects the element without reporting it. */
	public void select(IElement element, boolean reveal) {
		selected = element;
	}

	/** Selects the element as the user does: the change is reported. */
	public void selectElement(IElement element) {
		selected = element;
		onSelectionChanged();
	}

	public void makeVisible(List<? extends IElement> elements) {
		visible.addAll(elements);
	}

	protected void onSelectionChanged() {
	}

	/** Sets the value; the flags tell how the change came about. */
	public void setValue(Object value, boolean user, boolean a, boolean b, boolean c) {
		setValue(value);
	}

	@Override
	public String getText() {
		return selected != null ? selected.getUri() : "";
	}
}
