/*
 * A test reader whose parse step only calls back into the test lets each test drive the protected
 * open, close, signal and writer calls of AbstractSingleDomainRecordReader directly and collect
 * their results. The first test checks that open and close report true only once and that current
 * never moves back. It also checks that a signal takes the record's domain base and that run
 * leaves no writer or producer data on the signals. The other tests check how the name pattern and
 * the head check combine, and which properties each flag bit offers.
 */
package de.brariro.impulse.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.samples.IIntegerSamplesWriter;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * The rules the readers rest on: one domain, open and close once, the current position, flushing
 * into the signals, applicability and the common properties.
 */
class SingleDomainRecordReaderTest {

	/**
	 * The nested annotation supplies defaultNamePattern, which the base class's name-based
	 * applicability uses.
	 */
	@RegistryAnnotation(annotation = Reader.Annotation.class)
	static class Reader extends AbstractSingleDomainRecordReader {

		final Consumer<Reader> parse;

		Reader(Consumer<Reader> parse) {
			super(null, null, null, null, null);
			this.parse = parse;
		}

		@Override
		protected void parse(IProgress progress, InputStream in) {
			// The callback gets the reader itself, so the lambda can call its protected methods
			// from within the run.
			parse.accept(this);
		}

		@Override
		protected int isApplicable(byte[] head) {
			// A head starting with "#" scores 2; any other head rules the reader out with -1.
			return new String(head, StandardCharsets.UTF_8).startsWith("#") ? 2 : -1;
		}

		public static class Annotation extends AbstractRecordReader.Annotation {
			public static final String defaultNamePattern = "\\.tst$,\\.test$";
			public static final String certificate = "";
		}
	}

	/**
	 * The request ignores the asked length and always returns the whole text, so a short head is
	 * enough.
	 */
	static ICellSerializer.IInputRequest head(String text) {
		return new ICellSerializer.IInputRequest() {
			public String text(int length) {
				return text;
			}

			public byte[] bytes(int length) {
				return text.getBytes(StandardCharsets.UTF_8);
			}
		};
	}

	@Test
	void opensClosesAndFlushesOnce() {
		List<Object> results = new ArrayList<>();
		// Expected results in order: open(0) before initRecord is false; open(10) is true and
		// open(20) false; the write is true; current is 25; close(30) is true and close(40) false.
		Reader reader = new Reader(r -> {
			results.add(r.open(0));
			r.initRecord("Test", TimeBase.ns);
			// Given in microseconds, yet the signal ends up in the record's nanosecond base.
			IRecord.Signal early = r.addSignal(null, "early", null, null, 2, -1, null, TimeBase.us);
			results.add(r.open(10));
			results.add(r.open(20));
			IRecord.Signal late = r.addSignal(null, "late", null, null, 2, -1, null);
			results.add(((IIntegerSamplesWriter) r.getWriter(late)).write(12, false, 1));
			((IIntegerSamplesWriter) r.getWriter(early)).write(15, false, 2);
			r.changed(3, 25);
			// A lower position after 25 leaves current at 25.
			r.changed(3, 5);
			results.add(r.current());
			results.add(r.close(30));
			results.add(r.close(40));
		});
		IRecord.Record record = (IRecord.Record) reader.run(null, null, 0).getCell();
		assertEquals(List.of(false, true, false, true, 25L, true, false), results);
		RecordSignal early = (RecordSignal) record.getChild("early");
		assertEquals(TimeBase.ns, early.getDomainBase());
		assertEquals(1, early.getCount());
		// The end follows the first close, at 30, not the ignored close at 40.
		assertEquals(30, early.getEndAsMultiple());
		assertEquals(1, ((RecordSignal) record.getChild("late")).getCount());
		assertTrue(early.getData("writer") == null && early.getData("producer") == null);
	}

	@Test
	void appliesByNameAndHead() {
		Reader reader = new Reader(null);
		// A matching name with no head scores 1, and with a "#" head it scores 3. A failing head
		// check or a non-matching name gives -1 whatever the other says.
		assertEquals(3, reader.isApplicable("a.tst", null, null, head("#data")));
		assertEquals(1, reader.isApplicable("a.test", null, null, null));
		assertEquals(-1, reader.isApplicable("a.tst", null, null, head("data")));
		assertEquals(-1, reader.isApplicable("a.txt", null, null, head("#data")));
	}

	@Test
	void offersPropertiesByFlags() {
		// Flag 0 offers nothing and 0x10 adds include and exclude; the combined flags give all
		// nine names in this fixed order.
		assertEquals(List.of(), IParsingRecordReader.getPropertyModel(0).getNames());
		assertEquals(List.of("include", "exclude"), IParsingRecordReader.getPropertyModel(0x10).getNames());
		assertEquals(List.of("domainBase", "charSet", "writeLines", "include", "exclude", "start", "end", "delay", "dilate"),
				IParsingRecordReader.getPropertyModel(0x0E | 0x10 | 0x20).getNames());
		assertEquals("1.0", IParsingRecordReader.getPropertyModel(0x20).getVal("dilate"));
	}
}
