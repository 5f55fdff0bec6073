// Stand-in for the toolkits' default instancer (de.brariro.toolkits.pattern.element.instancer), written from the project's callers.
package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.information.InformationGroup;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Creates cells of the type named by its registry holder's cellType through the cell registry,
 * named uniquely among the parent's children. Label, icon, description and help come from the
 * cell type.
 */
public abstract class AbstractDefaultInstancer implements IInstancer<IInstancerInformation, IInformationGroup> {

	public static final IInformationGroup DEFAULT_GROUP = IGroupedInformations.DEFAULT_GROUP;
	public static final IInformationGroup TEMPLATE_GROUP = new InformationGroup("template", "Templates", null, null, null);

	protected final List<IInformationGroup> groups = new ArrayList<>();
	protected final List<IInstancerInformation> informations = new ArrayList<>();
	protected boolean templateGroupAdded;
	private ICell prototype;

	public AbstractDefaultInstancer() {
		init();
	}

	/** A derived instancer (for a context or sources); it lists its own informations. */
	public AbstractDefaultInstancer(AbstractDefaultInstancer source) {
		init();
	}

	/** Fills groups and informations; the default group is always there. */
	protected void init() {
		if (!groups.contains(DEFAULT_GROUP))
			groups.add(DEFAULT_GROUP);
	}

	@Override
	public String getCellType() {
		RegistryAnnotation a = getClass().getAnnotation(RegistryAnnotation.class);
		Object type = a != null ? Cell.holderValue(a.annotation(), "cellType") : null;
		return type != null ? type.toString() : null;
	}

	private ICell prototype() {
		if (prototype == null && getCellType() != null)
			prototype = Elements.cells.newInstance(getCellType());
		return prototype;
	}

	/** The cell's label, else the label its plugin.xml entry gives, else the cell type. */
	public String getLabel() {
		String label = prototype() != null ? prototype().getLabel() : null;
		for (IRegistry r : Registry.getContributions(Registry.INSTANCERS))
			if (label == null && r.getClazz() == getClass())
				label = r.getAttribute("label");
		return label != null ? label : getCellType();
	}

	public String getIconId() {
		return prototype() != null ? prototype().getIconId() : null;
	}

	public String getDescription() {
		return prototype() != null ? prototype().getDescription() : null;
	}

	public String getHelpURL() {
		return prototype() != null ? (String) Cell.annotationValue(prototype().getClass(), "helpURL") : null;
	}

	public IInformationGroup getDefaultGroup() {
		return DEFAULT_GROUP;
	}

	public String getDefaultId() {
		return getCellType();
	}

	@Override
	public List<IInstancerInformation> getInformations() {
		return informations;
	}

	@Override
	public List<IInformationGroup> getGroups() {
		return groups;
	}

	@Override
	public boolean containsId(String id) {
		if (id == null || id.equals(getDefaultId()))
			return true;
		for (IInstancerInformation i : informations)
			if (id.equals(i.getId()))
				return true;
		return false;
	}

	@Override
	public List<ICell> create(String id, ICell parent) {
		ICell cell = createOne(id, parent);
		return cell != null ? new ArrayList<>(Collections.singletonList(cell)) : new ArrayList<>();
	}

	@Override
	public ICell createOne(String id, ICell parent) {
		ICell cell = getCellType() != null ? Elements.cells.newInstance(getCellType()) : null;
		if (cell != null)
			initOne(id, cell, parent);
		return cell;
	}

	@Override
	public ICell createDefaultOne(ICell parent) {
		return createOne(getDefaultId(), parent);
	}

	/** Names the new cell after its type, uniquely among the parent's children. */
	protected void initOne(String id, ICell cell, ICell parent) {
		String name = cell.getLabel() != null ? cell.getLabel() : getLabel();
		cell.setName(parent != null && name != null ? parent.uniqueChildName(name) : name);
	}

	@Override
	public String getDialogId(String id) {
		return null;
	}
}
