// Stand-in for the toolkits' context instancer (de.brariro.toolkits.pattern.element.instancer), written from the project's callers.
package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.information.IInformationGroup;

/**
 * An instancer that can offer more in a context (an editor's controller).
 */
public interface IBaseContextInstancer {

	/** An instancer for the context, or null if the context adds nothing. */
	IInstancer<IInstancerInformation, IInformationGroup> forContext(Object context);
}
