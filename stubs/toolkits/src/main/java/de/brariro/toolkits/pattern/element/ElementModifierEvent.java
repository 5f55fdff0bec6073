// Stand-in for the toolkits' modification event (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

import java.util.Arrays;
import java.util.List;

/**
 * Reports that elements (and optionally one named field of them) were modified by a source.
 */
public class ElementModifierEvent implements IElementEvent {

	public final Object source;
	public final String field;
	public final List<IElement> elements;

	public ElementModifierEvent(Object source, String field, IElement... elements) {
		this.source = source;
		this.field = field;
		this.elements = Arrays.asList(elements);
	}

	@Override
	public boolean hasModificationOf(Object element) {
		if (element == null)
			return false;
		for (IElement e : elements)
			if (e == element || e.isChild(element))
				return true;
		return false;
	}
}
