/*
 * Builds log rows as struct samples. The constructor fixes the column list: either the default Log
 * members, or caller-given names whose type, content and format come from Log or from the optional
 * maps. It also registers the tag texts on the writer. A row is either built stepwise with start,
 * setValue or appendValue and finish, or in one call with write, which fills columns by position.
 * If a lines signal is given, each written row is linked to a line number.
 */
package de.brariro.impulse.usecase.logging;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.IStructSamplesWriter;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.impulse.samples.raw.StructMember;
import de.brariro.toolkits.core.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LogWriter {

	/*
	 * Fields
	 */

	public IStructSamplesWriter writer;
	public List<StructMember> members = new ArrayList<StructMember>();
	public List<String> memberNames = new ArrayList<String>();
	public StructMember[] memberArray;

	public long current;
	public int tag;
	public IRecord.Signal lines;
	public boolean linesInitialized;
	public int linesTargetId;

	/*
	 * Constuct
	 */

	public LogWriter(IStructSamplesWriter writer) {
		this(writer, null, null, null, null, null);
	}

	public LogWriter(final IStructSamplesWriter writer, final List<String> memberNames, Map<String, Integer> memberTypes,
			Map<String, String> memberContents, Map<String, String> memberFormats, IRecord.Signal lines) {
		this.writer = writer;

		// With no names given, the columns are exactly Log.MEMBERS, each described by Log.
		if (memberNames == null) {
			for (String name : Log.MEMBERS) {
				int type = Log.memberType(name);
				String content = Log.memberContent(name);
				String format = Log.memberFormat(name);
				this.members.add(new StructMember(-1, null, name, null, null, content, type, -1, format, null));
			}
		}
		if (memberNames != null) {
			for (String name : memberNames) {
				if (!Log.contains(name)) {
					// Names unknown to Log default to type 4, no content and
					// ISample.FORMAT_DEFAULT unless the maps say otherwise.
					int type = memberTypes != null && memberTypes.containsKey(name) ? memberTypes.get(name) : 4;
					String content = memberContents != null && memberContents.containsKey(name) ? memberContents
							.get(name) : null;
					String format = memberFormats != null && memberFormats.containsKey(name) ? memberFormats.get(name)
							: ISample.FORMAT_DEFAULT;
					this.members.add(new StructMember(-1, null, name, null, null, content, type, -1, format, null));
				} else {
					int type = Log.memberType(name);
					String content = Log.memberContent(name);
					String format = Log.memberFormat(name);
					this.members.add(new StructMember(-1, null, name, null, null, content, type, -1, format, null));
				}
			}
		}
		// memberNames mirrors members in the same order, so a name's index is also its position in
		// memberArray.
		for (StructMember c : members)
			this.memberNames.add(c.getName());

		this.memberArray = members.toArray(new StructMember[members.size()]);

		// lines
		this.lines = lines;
		// init tags
		for (int i = 1; i < Log.TAGS.length; i++)
			writer.setEnum(5, i, Log.TAGS[i]);
	}

	/*
	 * get / set
	 */

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}

	/**
	 * Clears validity and the tag so no value from the previous row carries over; finish then
	 * writes with this current and tag.
	 */
	public void start(long current) {
		this.current = current;
		for (StructMember i : memberArray)
			i.setValid(false);
		this.tag = 0;
	}

	public void finish() {
		writer.write(this.current, this.tag, this.memberArray);
	}

	public void open(long current) {
		this.current = current;
		writer.open(current);
	}

	public boolean isOpen() {
		return writer.isOpen();
	}

	/**
	 * Element i of messages goes to column i. Only String and Integer elements are stored; any
	 * other element leaves its column invalid.
	 */
	public void write(long current, int tag, Object[] messages, long line) {
		for (StructMember i : memberArray)
			i.setValid(false);
		this.setValues(messages);
		writer.write(current, tag, this.memberArray);

		// lines
		if (lines != null) {
			// The relation enums are registered only once, on the first write; linesInitialized
			// prevents repeating this.
			if (lines != null && !linesInitialized) {
				writer.setEnum(1, 1, lines.getId());
				writer.setEnum(2, 1, "Line");
				writer.setEnum(4, 1, IndexBase.n.toString());
				linesInitialized = true;
			}
			// Links the row just written to the given line number.
			writer.attachRelation(2, 1, 1, line, 1);
		}

		this.current = current;
	}

	public void setCurrent(long current) {
		this.current = current;
	}

	public Long getCurrent() {
		return current;
	}

	/*
	 * Set Value
	 */
	public int indexOf(String name) {
		// lastIndexOf means that with duplicate names the last column wins. It returns -1 for an
		// unknown name, which the setters ignore.
		return this.memberNames.lastIndexOf(name);
	}

	public void setValue(String name, String value) {
		setValue(indexOf(name), value);
	}

	public void setValue(int index, String value) {
		if (index < 0 || index >= memberArray.length)
			return;
		StructMember m = memberArray[index];
		Object v = value;
		// For type 2, dots and spaces are removed before parsing, so "1.234 567" becomes 1234567.
		// For type 3, a comma counts as the decimal point, so "3,5" becomes 3.5. Unparsable text
		// gives 0, and any other type stores the string unchanged.
		switch (m.getMainType()) {
		case 2:
			v = Utils.parseLong(value.replace(".", "").replace(" ", "").trim(), 0l);
			break;
		case 3:
			v = Utils.parseDouble(value.replace(",", ".").replace(" ", "").trim(), 0d);
			break;
		}
		m.setValue(v);
		m.setValid(true);
	}

	public void setValue(String name, Number value) {
		setValue(indexOf(name), value);
	}

	public void setValue(int index, Number value) {
		if (index < 0 || index >= memberArray.length)
			return;
		StructMember m = memberArray[index];
		Number v = null;
		// Numbers are stored only in type 2 or 3 columns; in any other column v stays null, and
		// the member is left untouched and invalid.
		switch (m.getMainType()) {
		case 2:
			v = value.longValue();
			break;
		case 3:
			v = value.doubleValue();
			break;
		}
		if (v != null) {
			m.setValue(v);
			m.setValid(true);
		}
	}

	public void setValues(Map<String, Object> values) {
		for (Map.Entry<String, Object> e : values.entrySet()) {
			int index = this.indexOf(e.getKey());
			Object value = e.getValue();
			if (index < 0)
				continue;
			// Entries whose value is neither String nor Integer are skipped, as are names not
			// found in memberNames.
			if (value instanceof String)
				this.setValue(index, (String) value);
			else if (value instanceof Integer)
				this.setValue(index, (Integer) value);
		}
	}

	public void setValues(Object[] values) {
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			if (value instanceof String)
				this.setValue(i, (String) value);
			else if (value instanceof Integer)
				this.setValue(i, (Integer) value);
		}
	}

	/*
	 * Append Value
	 */
	public void appendValue(String name, String value) {
		appendValue(indexOf(name), value);
	}

	public void appendValue(int index, String value) {
		if (index < 0 || index >= memberArray.length)
			return;
		StructMember m = memberArray[index];
		// An invalid member is set as in setValue, including parsing. Text is appended only when
		// the stored value is a String, so a numeric column keeps its first value.
		if (!m.isValid())
			setValue(index, value);
		else if (m.getValue() instanceof String) {
			String v = (String) m.getValue() + value;
			m.setValue(v);
		}
	}

}
