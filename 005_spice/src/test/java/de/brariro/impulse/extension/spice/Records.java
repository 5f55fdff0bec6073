package de.brariro.impulse.extension.spice;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;

import java.io.ByteArrayInputStream;

/**
 * Opens data as the program does: a new reader of the registered id on the data, run as a new
 * record.
 */
public class Records {

	public static ICell read(String id, String name, byte[] data) {
		return Elements.serializers.newInstance(id, name, null, null, null, new ByteArrayInputStream(data)).run(null, null, 0).getCell();
	}

	/** The samples of the cell at the path (names joined by "/") below the record. */
	public static ISamplesReader samples(ICell record, String path) {
		ICell cell = record;
		for (String name : path.split("/"))
			cell = cell.getChildByName(name);
		return PackedSamples.createReader((IRecord.Signal) cell);
	}

	/** The message of the first producer message of the record, or null. */
	public static String message(ICell record) {
		for (ICell c : record.getChildren())
			if (c instanceof CellProducerMessage)
				return ((CellProducerMessage) c).getMessage();
		return null;
	}
}
