// Stand-in for the toolkits' hint source (de.brariro.toolkits.ui.controller.source), written from the project's callers.
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.pattern.element.IElement;

/**
 * A hint (a named text) of an element: scope 1 the controller's cell, scope 2 the part's element.
 */
public class HintSource extends ValueSource {
	final int scope;
	final String key, defaultValue;

	public HintSource(int scope, String key, String defaultValue) {
		this.scope = scope;
		this.key = key;
		this.defaultValue = defaultValue;
	}

	protected IElement hintElement() {
		return scope == 2 ? controller != null && controller.editor() != null ? controller.editor().getElement() : null : getCell();
	}

	@Override
	public Object getValue() {
		IElement e = hintElement();
		return e != null ? e.getHint(key) : null;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void changeValue(Object value, boolean additional) {
		IElement e = hintElement();
		if (e != null)
			e.setHint(key, value != null ? value.toString() : null);
	}

	@Override
	public String getName() {
		return key;
	}
}
