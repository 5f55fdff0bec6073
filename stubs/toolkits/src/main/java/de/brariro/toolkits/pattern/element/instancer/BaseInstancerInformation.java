// Stand-in for the toolkits' instancer information (de.brariro.toolkits.pattern.element.instancer), written from the project's callers.
package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.information.GroupedInformation;

/**
 * An information of an instancer; labels are {label, iconId, description, helpURL}.
 */
public class BaseInstancerInformation extends GroupedInformation implements IInstancerInformation {

	private final IInstancer<? extends IInstancerInformation, ?> instancer;

	public BaseInstancerInformation(IInstancer<? extends IInstancerInformation, ?> instancer, Object group, String id, String[] labels) {
		super(group, id, labels);
		this.instancer = instancer;
	}

	public BaseInstancerInformation(IInstancer<? extends IInstancerInformation, ?> instancer, Object group, String id, Object label, String iconId, String description) {
		this(instancer, group, id, new String[] { label != null ? label.toString() : null, iconId, description });
	}

	@Override
	public IInstancer<? extends IInstancerInformation, ?> getInstancer() {
		return instancer;
	}
}
