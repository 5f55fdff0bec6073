/*
 * Describes one member of a samples legend as a node in a tree, with a numeric id, a dot-joined
 * path built from the parent's path, display metadata, and the sample type, scale and format. It
 * also holds an optional enumeration table keyed by value, plus a by-label index that is built
 * lazily on the first label lookup and then kept current by setEnum. Matching and equality
 * identify the parent by its numeric id, not by object. When a legend is bound and its enumsAdded
 * stack exists, every enumeration created here is pushed onto that stack.
 */
package de.brariro.impulse.samples.legend;

import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplesLegend;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.toolkits.core.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MemberDescriptor implements IMemberDescriptor, Cloneable {
	protected SamplesLegend legend;
	protected int nid;
	protected final IMemberDescriptor parent;
	protected final String label;
	protected final String path;
	protected final String description;
	protected final String iconId;
	protected final String tags;

	protected int sampleType = 0;
	protected int scale = -1;
	public String format = ISample.FORMAT_DEFAULT;
	protected Map<Integer, Enumeration> enumsByValue;
	protected Map<String, Enumeration> enumsByLabel;

	public MemberDescriptor(int nid, IMemberDescriptor parent, String label, String description, String iconId, String tags, int sampleType, int scale, String format) {
		this.nid = nid;
		this.parent = parent;
		this.label = label;
		// The path is fixed at construction: parent path "a" and label "b" give "a.b". A parent's
		// path must therefore be final before its children are built.
		this.path = parent != null ? parent.getPath() + '.' + label : label;
		this.description = description;
		this.iconId = iconId;
		this.tags = tags;
		this.sampleType = sampleType;
		this.scale = scale;
		this.format = format;
	}

	/**
	 * This constructor also binds the legend. With the public constructor the legend stays null,
	 * so hasLegend is true only for null and setEnum reports nothing to a legend.
	 */
	protected MemberDescriptor(SamplesLegend legend, int nid, IMemberDescriptor parent, String label, String description, String iconId, String tags, int sampleType, int scale,
			String format) {
		this.legend = legend;
		this.nid = nid;
		this.parent = parent;
		this.label = label;
		this.path = parent != null ? parent.getPath() + '.' + label : label;
		this.description = description;
		this.iconId = iconId;
		this.tags = tags;
		this.sampleType = sampleType;
		this.scale = scale;
		this.format = format;
	}

	/*****************************************************************
	 * Getter
	 */

	public IMemberDescriptor getParent() {
		return parent;
	}

	public int getParentNId() {
		// The value -1 stands for "no parent", the same value that matches treats as a wildcard.
		return parent != null ? parent.getNId() : -1;
	}

	public int getNId() {
		return nid;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The id is the path, so two members with the same label under the same parent share an id.
	 */
	public String getId() {
		return path;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public String getIconId() {
		return iconId;
	}

	@Override
	public String getTags() {
		return tags;
	}

	public int getSampleType() {
		return sampleType;
	}

	public int getScale() {
		return scale;
	}

	public String getFormat() {
		return format;
	}

	@Override
	public String defaultFormat() {
		return ISamplesFormatter.getDefaultFormat(sampleType, scale, format, tags);
	}

	/*****************************************************************
	 * Enumeration
	 */

	public Enumeration addEnum(String label) {
		if (label == null)
			return null;
		// This picks the first unused value, starting the search at size + 1. With values {1,2,5}
		// it starts at 4, which is free, so it uses 4. With {2,3} it starts at 3, which is taken,
		// and moves on to 4.
		int i = enumsByValue != null ? enumsByValue.size() + 1 : 1;
		while (enumsByValue != null && enumsByValue.containsKey(i))
			i++;
		return setEnum(i, label);
	}

	public Enumeration setEnum(int value, String label) {
		if (label == null)
			return null;
		Enumeration e = new Enumeration(nid + 8, value, label);
		if (enumsByValue == null)
			enumsByValue = new HashMap<Integer, Enumeration>();
		if (enumsByValue != null)
			enumsByValue.put(value, e);
		// The label index is updated only once it exists. Before that, the lazy build in
		// getEnum(String) reads the entry from enumsByValue.
		if (enumsByLabel != null)
			enumsByLabel.put(label, e);
		if (legend != null && legend.enumsAdded != null)
			legend.enumsAdded.push(e);
		return e;
	}

	public Integer assertEnum(String label) {
		if (label == null)
			return null;
		Enumeration e = getEnum(label);
		if (e != null)
			return e.value;
		e = addEnum(label);
		return e != null ? e.value : null;
	}

	public Integer assertEnum(int value, String label) {
		if (label == null)
			return null;
		Enumeration e = getEnum(label);
		// An existing entry is reused only when both its label and its value agree. Otherwise
		// setEnum stores a new entry under the requested value and replaces whatever that value
		// held.
		if (e != null && e.value == value)
			return e.value;
		e = setEnum(value, label);
		return e != null ? e.value : null;
	}

	public Integer assertEnum(Enumeration enumeration) {
		// Dereferences the argument, so a null enumeration throws NullPointerException.
		return assertEnum(enumeration.value, enumeration.label);
	}

	public Enumeration getEnum(int value) {
		if (enumsByValue != null)
			return enumsByValue.get(value);
		return null;
	}

	public Enumeration getEnum(String label) {
		if (label == null)
			return null;
		// The index is built from the value map. If labels repeat, the entry seen last in HashMap
		// iteration order wins.
		if (enumsByValue != null && enumsByLabel == null) {
			enumsByLabel = new HashMap<String, Enumeration>();
			for (Enumeration e : enumsByValue.values())
				if (e != null && e.label != null)
					enumsByLabel.put(e.label, e);
		}
		if (enumsByLabel != null)
			return enumsByLabel.get(label);
		return null;
	}

	public List<Enumeration> getEnums() {
		if (enumsByValue != null)
			return new ArrayList<Enumeration>(enumsByValue.values());
		// This is the shared immutable empty list, so callers must not add to the result.
		return Collections.EMPTY_LIST;
	}

	/*****************************************************************
	 * Matching
	 */

	public ISamplesLegend getLegend() {
		return legend;
	}

	public boolean hasLegend(ISamplesLegend legend) {
		return this.legend == legend;
	}

	public boolean matches(int parentNid, String label, String description, String iconId, String tags, int sampleType, int scale, String format) {
		// In every argument except label, -1 for ints and null for Strings act as wildcards. For
		// example, matches(-1, "x", null, null, null, -1, -1, null) is true for any member
		// labelled "x".
		return (parentNid == -1 || parentNid == getParentNId()) && Utils.equals(label, this.label)
				&& (description == null || Utils.equals(description, this.description)) && (iconId == null || Utils.equals(iconId, this.iconId))
				&& (tags == null || Utils.equals(tags, this.tags)) && (sampleType == -1 || sampleType == this.sampleType)
				&& (scale == -1 || scale == this.scale) && (format == null || Utils.equals(format, this.format));
	}

	/*****************************************************************
	 * Object-Method-Overrides
	 */

	public boolean equals(Object obj) {
		if (obj instanceof MemberDescriptor) {
			MemberDescriptor md = (MemberDescriptor) obj;

			// The parent is compared by its nid. The member's own nid, its path and its legend do
			// not affect equality.
			return md.getParentNId() == getParentNId() && Utils.equals(md.label, this.label) && Utils.equals(md.description, this.description) && Utils.equals(md.iconId, this.iconId)
					&& Utils.equals(md.tags, this.tags) && md.sampleType == this.sampleType && md.scale == this.scale && Utils.equals(md.format, this.format);
		}
		return false;
	}

	public String toString() {
		return String.valueOf(getPath());
	}

}
