package de.brariro.impulse.cells.record;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;

/**
 * An input of an active record cell: refers to a cell of the record by its URI (an empty base
 * resolves against the enclosing record).
 */
@CellAnnotation(annotation = RecordSource.Annotation.class)
public class RecordSource extends AbstractRecordCell implements IRecord.Source {

	public String reference;

	@Override
	public ICell getReference() {
		return get(reference, baseListener, null, ICell.class);
	}

	static class Annotation {
		public static final String id = IRecord.Source.TYPE;
		public static final String label = I18n.General_Source;
		public static final String description = I18n.General_Description;
	}
}
