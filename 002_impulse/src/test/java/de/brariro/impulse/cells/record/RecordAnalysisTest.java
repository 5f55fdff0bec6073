package de.brariro.impulse.cells.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.TestData;
import de.brariro.impulse.cells.view.ViewSignal;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.processor.Production;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;
import de.brariro.toolkits.pattern.threading.Progress;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of analyses: the diff's hideIdentical option, the metrics of signals without
 * transactions, the transaction deducers as default deducers, a producer that does not exist.
 */
class RecordAnalysisTest {

	static final String FLEXNOC_DEDUCER = "de.brariro.impulse.processor.flexNocDeducer";
	static final String[] MESSAGE = { "Message" };

	final Record record = new Record();

	RecordAnalysisTest() {
		ICell r1 = scope("r1"), r2 = scope("r2"), noc = scope("noc");
		TestData.signal(r1, "x", TestData.write("x", 2, -1, 0, 5L, 10, 7L, 20, 1L));
		TestData.signal(r1, "y", TestData.write("y", 2, -1, 0, 1L, 10, 2L));
		TestData.signal(r2, "x", TestData.write("x", 2, -1, 0, 5L, 10, 8L, 20, 1L));
		TestData.signal(r2, "y", TestData.write("y", 2, -1, 0, 1L, 10, 2L));
		TestData.signal(noc, "_CP_m_I", TestData.writeStructs("_CP_m_I", MESSAGE, new Object[] { "request incoming @1f00 RD len=16 a b c d e uid=7" },
				new Object[] { "got response end for @1f00 RD len=16 a b c d e uid=7 x 16" }));
	}

	ICell scope(String name) {
		RecordScope scope = new RecordScope();
		scope.setName(name);
		record.addChild(scope);
		return scope;
	}

	RecordAnalysis analyse(String producer, String... sources) {
		return analyse(producer, null, sources);
	}

	/** An analysis of the record by the producer (with its properties) over the sources, run as the viewer runs it. */
	RecordAnalysis analyse(String producer, String[][] properties, String... sources) {
		RecordAnalysis analysis = (RecordAnalysis) Elements.instancers.get("de.brariro.instancer.record.analysis").createOne(null, record);
		record.addChild(analysis);
		analysis.producer = producer;
		analysis.properties = properties;
		for (String reference : sources) {
			RecordSource source = (RecordSource) Elements.cells.newInstance(IRecord.Source.TYPE);
			source.setName(reference);
			source.reference = reference;
			analysis.addChild(source);
		}
		analysis.clean(new Progress("clean"));
		analysis.execute(new Progress("run"));
		return analysis;
	}

	/** The statistics rows: command and count of each. */
	static List<Object> statistics(RecordAnalysis analysis) {
		ISamplesReader reader = PackedSamples.createReader((RecordSignal) analysis.getChild("Statistics"));
		Object[] rows = new Object[reader.getCount() * 2];
		for (int i = 0; i < reader.getCount(); i++) {
			IReadableSample row = reader.compoundAt(i);
			rows[2 * i] = row.valueOf("Cmd");
			rows[2 * i + 1] = ((Number) row.valueOf("Count")).longValue();
		}
		return List.of(rows);
	}

	/** With hideIdentical the diff leaves out the signals that are identical. */
	@Test
	void hidesIdenticalSignals() {
		RecordAnalysis hiding = analyse("de.brariro.impulse.cellProducer.recordDiff", new String[][] { { "hideIdentical", "true" } }, "/r1", "/r2");
		assertTrue(hiding.getChild("\u2248x") instanceof RecordSignal && hiding.getChild("y") == null);
	}

	/** The metrics scan every signal; one without phases found gives no row. */
	@Test
	void measuresTransactions() {
		assertEquals(List.of(), statistics(analyse("de.brariro.impulse.cellProducer.transactionMetrix", "/r1")));
	}

	/** The FlexNoC deducer is the default for FlexNoC message signals; it deduces the transactions. */
	@Test
	void findsTheTransactionDeducersAsDefaults() {
		IReadableSamples messages = PackedSamples.createReader((RecordSignal) record.getChild("noc").getChild("_CP_m_I"));
		assertEquals(FLEXNOC_DEDUCER, ImpulseRegistry.processors.getDefaultDeducerId(messages));
		assertEquals("de.brariro.impulse.processor.structSplitter",
				ImpulseRegistry.processors.getDefaultDeducerId(PackedSamples.createReader(TestData.signal(scope("other"), "m", TestData.writeStructs("m", MESSAGE, new Object[] { "x" })))));
		assertNotNull(ImpulseRegistry.processors.get("de.brariro.impulse.cellProducer.testminres"));

		ViewSignal view = (ViewSignal) Elements.cells.newInstance("view.signal");
		view.primarySource = "/noc/_CP_m_I";
		List<IReadableSamples> deduced = view.getChildSamples(new TestData.Context(record, null), null);
		assertEquals(List.of("Transactions", "Requests", "Responses"), deduced.stream().map(IReadableSamples::getLabel).toList());
		assertTrue(Production.produced(deduced.get(0)).getCount() > 0);
	}

	/** A producer that does not exist is told by a message. */
	@Test
	void tellsAProducerItCannotFind() {
		assertTrue(analyse("no.such.producer").getChildren().get(0) instanceof CellProducerMessage);
	}
}
