// Stand-in for the toolkits' grouped information (de.brariro.toolkits.pattern.information), written from the project's callers.
package de.brariro.toolkits.pattern.information;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A plain grouped information; labels are {label, iconId, description, helpURL}.
 */
public class GroupedInformation implements IGroupedInformation {

	private final List<IInformationGroup> groups = new ArrayList<>();
	private final String id;
	private final String[] labels;

	/** The groups are one group or a collection of them. */
	public GroupedInformation(Object groups, String id, String[] labels) {
		if (groups instanceof IInformationGroup)
			this.groups.add((IInformationGroup) groups);
		else if (groups instanceof Collection)
			for (Object g : (Collection<?>) groups)
				if (g instanceof IInformationGroup)
					this.groups.add((IInformationGroup) g);
		this.id = id;
		this.labels = labels != null ? labels : new String[0];
	}

	private String label(int i) {
		return i < labels.length ? labels[i] : null;
	}

	@Override
	public List<IInformationGroup> getGroups() {
		return groups;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label(0);
	}

	@Override
	public String getIconId() {
		return label(1);
	}

	@Override
	public String getDescription() {
		return label(2);
	}

	@Override
	public String getHelpURL() {
		return label(3);
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
