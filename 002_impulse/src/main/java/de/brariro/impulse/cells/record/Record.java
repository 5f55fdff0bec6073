package de.brariro.impulse.cells.record;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * The root of a record: holds its scopes, signals and active cells. Readers create it and put it
 * into their cover.
 */
@CellAnnotation(annotation = Record.Annotation.class, dynamicChildren = {
		"record.signal",
		"record.proxy",
		"record.scope",
		"record.relation",
		"record.interface",
		"record.include",
		"record.analysis",
		"cellProducer.message"
		}
)
public class Record extends AbstractRecordCell implements IRecord.Record {

	@Override
	public IRecord.Record getRecord() {
		return this;
	}

	public static ITlkControlProvider getControls() {
		return new Controls(Record.class);
	}

	static class Annotation {
		public static final String id = IRecord.Record.TYPE;
		public static final String label = I18n.Record_Record;
		public static final String description = I18n.Record_Record_Description;
		public static final String iconId = I18n.Record_Record_IconId;
		public static final String helpURL = I18n.Record_Record_HelpURL;
	}
}
