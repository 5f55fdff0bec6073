/*
 * Reads log4j XML text through the serializer registered under
 * de.brariro.impulse.serializer.log4j.xml12 and checks the message it adds for broken XML.
 */
package de.brariro.impulse.extension.log.log4j.old;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class Log4jXml12ReaderTest {

	private static ICell read(String text) {
		return Elements.serializers.newInstance("de.brariro.impulse.serializer.log4j.xml12", "app.log", null, null, null, new ByteArrayInputStream(text.getBytes())).run(null, null, 0)
				.getCell();
	}

	@Test
	void reportsTheLineOfBrokenXml() {
		ICell record = read("<log4j:event logger=\"a.B\" timestamp=\"1\" level=\"INFO\" thread=\"t\">\n<log4j:message>x</log4j:event>\n");
		CellProducerMessage message = (CellProducerMessage) record.getChildren().get(0);
		assertEquals(4, message.getSeverity());
		// info[3] is expected to hold that line number as text.
		assertEquals("2", message.info[3]);
	}
}
