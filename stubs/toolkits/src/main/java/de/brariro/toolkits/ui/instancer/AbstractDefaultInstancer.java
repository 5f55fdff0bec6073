// Stand-in for the toolkits' UI instancer base (de.brariro.toolkits.ui.instancer), written from the project's callers.
package de.brariro.toolkits.ui.instancer;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;

/**
 * An instancer whose hook gets the parent as element.
 */
public abstract class AbstractDefaultInstancer extends de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer {

	@Override
	protected void initOne(String id, ICell cell, ICell parent) {
		super.initOne(id, cell, parent);
		initOne(id, cell, (IElement) parent);
	}

	protected void initOne(String id, ICell cell, IElement parent) {
	}
}
