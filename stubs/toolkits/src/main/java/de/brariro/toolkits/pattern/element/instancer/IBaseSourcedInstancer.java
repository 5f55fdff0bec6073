// Stand-in for the toolkits' sourced instancer (de.brariro.toolkits.pattern.element.instancer), written from the project's callers.
package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.information.IInformationGroup;

/**
 * An instancer that creates cells from given sources (dropped or selected elements).
 */
public interface IBaseSourcedInstancer {

	/** True if sources of the kind (a bit mask) can be used. */
	boolean supportsSources(int kind);

	/** An instancer creating cells from the sources, or null if it can't. */
	IInstancer<IInstancerInformation, IInformationGroup> forSource(int kind, Object source);
}
