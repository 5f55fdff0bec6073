package de.brariro.impulse.serializer;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.toolkits.pattern.properties.PropertyModel;

/**
 * A reader that parses its input into a record.
 */
public interface IParsingRecordReader {

	/** Flag: the domain base of the record. */
	int DOMAIN_BASE = 0x02;
	/** Flag: the character set of text input. */
	int CHAR_SET = 0x04;
	/** Flag: also write the input lines as a text signal. */
	int WRITE_LINES = 0x08;
	/** Flag: include and exclude filters of signal names. */
	int FILTER = 0x10;
	/** Flag: the window (start, end) and the delay and dilation of positions. */
	int WINDOW = 0x20;

	/**
	 * The common properties of parsing readers that the flags ask for.
	 */
	static PropertyModel getPropertyModel(int flags) {
		PropertyModel model = new PropertyModel();
		if ((flags & DOMAIN_BASE) != 0)
			model.add("domainBase", TimeBase.us.toString(), DomainBases.ALL_OPTIONS.toArray(new String[0]), null, "Domain base");
		if ((flags & CHAR_SET) != 0)
			model.add("charSet", "", null, null, "Character set");
		if ((flags & WRITE_LINES) != 0)
			model.add("writeLines", false, null, new String[] { "Write lines" });
		if ((flags & FILTER) != 0)
			model.add("include", "", null, null, I18n.General_Include).add("exclude", "", null, null, I18n.General_Exclude);
		if ((flags & WINDOW) != 0)
			model.add("start", "", null, null, I18n.General_From).add("end", "", null, null, I18n.General_To).add("delay", "", null, null, "Delay")
					.add("dilate", 1.0, null, null, null, new String[] { "Dilate" });
		return model;
	}
}
