/*
 * Reads tab-format text through the registered serializer. It checks the detected domain base and
 * the message on a row that is not a number.
 */
package de.brariro.impulse.extension.vp.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.FloatBase;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class TabReaderTest {

	private static ICell read(String text) {
		return Elements.serializers.newInstance("de.brariro.impulse.serializer.tab", "x.txt", null, null, null, new ByteArrayInputStream(text.getBytes())).run(null, null, 0).getCell();
	}

	private static ISamplesReader samples(ICell record, String name) {
		return PackedSamples.createReader((IRecord.Signal) record.getChildByName(name));
	}

	/**
	 * Tabs separate names with blanks; another domain name gives floats, a falling domain the
	 * index.
	 */
	@Test
	void detectsTheDomainBase() {
		// Values 0.5 and 1.5 in column x give the domain; "supply voltage" stays one name because
		// only the tab splits this header.
		ICell record = read("x\tsupply voltage\n0.5\t1\n1.5\t2\n");
		assertEquals(FloatBase.uf, samples(record, "supply voltage").getDomainBase());
		// The domain values run 2, then 1, so they fall.
		assertEquals(IndexBase.n, samples(read("time a\n2 1\n1 2\n"), "a").getDomainBase());
	}

	@Test
	void reportsTheLineOfABadRow() {
		ICell record = read("time a\n0 1\n1 x\n");
		CellProducerMessage message = (CellProducerMessage) record.getChildren().get(0);
		assertTrue(message.getMessage().contains("Invalid number"), message.getMessage());
		// Row "1 x" is the third line when the names line is counted, so info[3] holds "3".
		assertEquals("3", message.info[3]);
	}
}
