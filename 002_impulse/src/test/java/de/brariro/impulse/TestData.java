package de.brariro.impulse;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.Record;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.provider.ISamplesCache;
import de.brariro.impulse.provider.ISamplesContext;
import de.brariro.impulse.provider.ISignalContext;
import de.brariro.impulse.provider.SamplesCache;
import de.brariro.impulse.samples.IPackedSamples;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.samples.raw.Struct;
import de.brariro.impulse.samples.raw.StructMember;
import de.brariro.impulse.samples.writer.StructSamplesWriter;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.threading.Progress;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Samples and record signals the tests write: positions in ns, ending at 30.
 */
public final class TestData {

	/** Samples of the type and scale with a {position, value} pair per sample. */
	public static ISamplesWriter write(String label, int type, int scale, Object... positionsAndValues) {
		ISamplesWriter writer = PackedSamples.createWriter(label, label, null, null, type, scale, ISample.FORMAT_DEFAULT, TimeBase.ns, false);
		writer.open(0);
		for (int i = 0; i < positionsAndValues.length; i += 2)
			writer.writeSample(((Number) positionsAndValues[i]).longValue(), false, positionsAndValues[i + 1]);
		writer.close(30);
		return writer;
	}

	/**
	 * Struct samples of the named members, text or integer by their values, a row of values per
	 * position 0, 10, 20...
	 */
	public static ISamplesWriter writeStructs(String label, String[] names, Object[]... rows) {
		StructSamplesWriter writer = (StructSamplesWriter) PackedSamples.createWriter(label, label, null, null, 7, -1, ISample.FORMAT_DEFAULT, TimeBase.ns, false);
		writer.open(0);
		for (int r = 0; r < rows.length; r++) {
			StructMember[] members = writer.createMembers(names.length);
			for (int m = 0; m < names.length; m++) {
				members[m] = writer.createMember(null, names[m], null, null, null, rows[r][m] instanceof String ? 4 : 2, -1, ISample.FORMAT_DEFAULT);
				members[m].setValue(rows[r][m]);
			}
			writer.writeSample(10 * r, false, new Struct(members));
		}
		writer.close(10 * rows.length);
		return writer;
	}

	/** A record signal of the parent holding the written samples. */
	public static RecordSignal signal(ICell parent, String name, ISamplesWriter samples) {
		RecordSignal signal = new RecordSignal();
		signal.setName(name);
		parent.addChild(signal);
		signal.update((IPackedSamples) samples);
		return signal;
	}

	/** Reads the bytes with the reader of the id (a registered one or a preference's) into a new record. */
	public static Record read(String id, String name, byte[] content) {
		ICellSerializer.ICellReader reader = Elements.serializers.newInstance(id, name, null, "record", null, new ByteArrayInputStream(content));
		return (Record) reader.run(new Progress(name), null, 0).getCell();
	}

	/** The values of the samples of a record signal. */
	public static List<Object> values(ICell signal) {
		ISamplesReader reader = PackedSamples.createReader((RecordSignal) signal);
		List<Object> values = new ArrayList<>();
		for (int i = 0; i < reader.getCount(); i++)
			values.add(reader.valueAt(i));
		return values;
	}

	/**
	 * What a record viewer gives view cells to resolve their sources in: the record, the view
	 * and a samples cache.
	 */
	public static class Context implements ISignalContext, ISamplesContext {
		final Record record;
		final ICell view;
		final SamplesCache cache = new SamplesCache();

		public Context(Record record, ICell view) {
			this.record = record;
			this.view = view;
		}

		@Override
		public IRecord.Record getRecord() {
			return record;
		}

		@Override
		public ICell getSamplesRoot() {
			return view;
		}

		@Override
		public ISamplesCache getSamplesCache() {
			return cache;
		}
	}
}
