// Stand-in for the toolkits' instancer information (de.brariro.toolkits.pattern.element.instancer), written from the project's callers.
package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.information.IGroupedInformation;

/**
 * One kind of cell an instancer offers to create; its id is passed to create.
 */
public interface IInstancerInformation extends IGroupedInformation {

	IInstancer<? extends IInstancerInformation, ?> getInstancer();
}
