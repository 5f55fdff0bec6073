// Stand-in for the toolkits' combo controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A choice among items (label, value), filled on each update by {@link #populate()}. An item
 * label may be set as value; the text shown is the label of the value.
 */
public class ComboController extends AbstractController {
	final String[] labels;
	final Object[] values;
	String nullItem;
	public final List<String> itemLabels = new ArrayList<>();
	public final List<Object> itemValues = new ArrayList<>();
	final Set<Integer> disabled = new HashSet<>();

	public ComboController(ITlkPart part, Object binding, String[] labels, Object[] values) {
		super(part, binding);
		this.labels = labels;
		this.values = values;
	}

	public ComboController(ITlkPart part, Object binding, String[] labels) {
		this(part, binding, labels, labels);
	}

	public ComboController(ITlkPart part, Object binding) {
		this(part, binding, null, null);
	}

	/** Adds a first item with a null value. */
	public ComboController setNullItem(String label) {
		nullItem = label;
		return this;
	}

	public ComboController initNullItem(String label) {
		return setNullItem(label);
	}

	/** Adds an item unless {@link #filterItem(String, Object)} drops it. */
	public void addItem(String label, Object value) {
		if (!filterItem(label, value)) {
			itemLabels.add(label);
			itemValues.add(value);
		}
	}

	/** True drops the item. */
	protected boolean filterItem(String label, Object item) {
		return false;
	}

	/** Adds the items given at construction. */
	public void populate() {
		for (int i = 0; labels != null && i < labels.length; i++)
			addItem(labels[i], values != null && i < values.length ? values[i] : labels[i]);
	}

	/** Enables or disables the item at the index. */
	public void enable(int index, boolean enable) {
		if (enable)
			disabled.remove(index);
		else
			disabled.add(index);
	}

	@Override
	public void doUpdateControl() {
		itemLabels.clear();
		itemValues.clear();
		disabled.clear();
		if (nullItem != null) {
			itemLabels.add(nullItem);
			itemValues.add(null);
		}
		populate();
		super.doUpdateControl();
	}

	int indexOf(Object value) {
		for (int i = 0; i < itemValues.size(); i++)
			if (Objects.equals(itemValues.get(i), value) || value != null && itemValues.get(i) != null && itemValues.get(i).toString().equals(value.toString()))
				return i;
		return -1;
	}

	@Override
	public void setValue(Object value) {
		int i = itemLabels.indexOf(value);
		super.setValue(i >= 0 ? itemValues.get(i) : value);
	}

	@Override
	public String getText() {
		int i = indexOf(getValue());
		return i >= 0 ? itemLabels.get(i) : super.getText();
	}
}
