// Stand-in for the toolkits' grouped information (de.brariro.toolkits.pattern.information), written from the project's callers.
package de.brariro.toolkits.pattern.information;

import java.util.List;

/**
 * An information that belongs to groups.
 */
public interface IGroupedInformation extends IInformation {

	List<? extends IInformationGroup> getGroups();

	default boolean belongsTo(IInformationGroup group) {
		List<? extends IInformationGroup> groups = getGroups();
		return groups != null && groups.contains(group);
	}
}
