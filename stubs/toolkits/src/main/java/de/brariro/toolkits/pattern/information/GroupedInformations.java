// Stand-in for the toolkits' grouped information list (de.brariro.toolkits.pattern.information), written from the project's callers.
package de.brariro.toolkits.pattern.information;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of informations; their groups are collected as they are added.
 */
public class GroupedInformations implements IGroupedInformations<IGroupedInformation, IInformationGroup> {

	private final List<IGroupedInformation> informations = new ArrayList<>();
	private final List<IInformationGroup> groups = new ArrayList<>();

	public void add(IGroupedInformation information) {
		informations.add(information);
		if (information.getGroups() != null)
			for (IInformationGroup g : information.getGroups())
				if (!groups.contains(g))
					groups.add(g);
	}

	@Override
	public List<IGroupedInformation> getInformations() {
		return informations;
	}

	@Override
	public List<IInformationGroup> getGroups() {
		return groups;
	}
}
