package de.brariro.impulse.extension.log.log4j.old;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.TimeBase;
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

	/**
	 * R6: events become struct samples of a signal per logger and thread, below scopes of the
	 * logger's package; an error is tagged.
	 */
	@Test
	void readsEvents() {
		String text = "<log4j:event logger=\"com.acme.app.Main\" timestamp=\"1700000000000\" level=\"INFO\" thread=\"main\">\n"
				+ "<log4j:message><![CDATA[started]]></log4j:message>\n"
				+ "<log4j:locationInfo class=\"com.acme.app.Main\" method=\"main\" file=\"Main.java\" line=\"12\"/>\n"
				+ "<log4j:properties><log4j:data name=\"user\" value=\"bob\"/></log4j:properties>\n</log4j:event>\n"
				+ "<log4j:event logger=\"com.acme.db.Pool\" timestamp=\"1700000000250\" level=\"ERROR\" thread=\"db-1\">\n"
				+ "<log4j:message>connection lost</log4j:message><log4j:throwable>java.io.IOException</log4j:throwable>\n</log4j:event>\n";
		assertEquals("de.brariro.impulse.serializer.log4j.xml12", Elements.serializers.getApplicable("app.log", text.getBytes()).getId());
		ICell record = read(text);
		assertEquals("uKos Log", record.getName());
		ISamplesReader main = PackedSamples.createReader((IRecord.Signal) record.getChildByName("com").getChildByName("acme").getChildByName("app").getChildByName("Main (main)"));
		assertEquals(TimeBase.us, main.getDomainBase());
		IReadableSample started = main.compoundAt(0);
		assertEquals("started", started.valueOf("Message"));
		assertEquals("main", started.valueOf("Method"));
		ISamplesReader pool = PackedSamples.createReader((IRecord.Signal) record.getChildByName("com").getChildByName("acme").getChildByName("db").getChildByName("Pool (db-1)"));
		assertEquals(250, pool.multPosAt(0));
		assertEquals("connection lost", pool.compoundAt(0).valueOf("Message"));
		assertEquals(2, pool.getTagAt(0));
	}

	@Test
	void reportsTheLineOfBrokenXml() {
		ICell record = read("<log4j:event logger=\"a.B\" timestamp=\"1\" level=\"INFO\" thread=\"t\">\n<log4j:message>x</log4j:event>\n");
		CellProducerMessage message = (CellProducerMessage) record.getChildren().get(0);
		assertEquals(4, message.getSeverity());
		assertEquals("2", message.info[3]);
	}
}
