// Stand-in for the toolkits' grouped information list (de.brariro.toolkits.pattern.information), written from the project's callers.
package de.brariro.toolkits.pattern.information;

import java.util.List;

/**
 * Informations to choose from, and the groups they are shown in.
 */
public interface IGroupedInformations<T extends IGroupedInformation, G extends IInformationGroup> {

	IInformationGroup DEFAULT_GROUP = new InformationGroup("default", "Default", null, null, null);

	List<T> getInformations();

	List<G> getGroups();
}
