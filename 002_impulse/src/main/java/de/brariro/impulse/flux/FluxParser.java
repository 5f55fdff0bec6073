package de.brariro.impulse.flux;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.samples.IBinarySamplesWriter;
import de.brariro.impulse.samples.INumberSamplesWriter;
import de.brariro.impulse.samples.IRecordProducer;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.ITextSamplesWriter;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.serializer.BinaryParseBuffer;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a flux trace into the record of a producer. A trace is a sync followed by entries; each entry is its kind
 * byte and fields. Numbers are "plus" varints (signed ones zigzag), texts and byte arrays a plus length and the bytes.
 * <ul>
 * <li>SYNC 0xA5 0x5A 0xC3 0x3C: starts the trace (bytes before it are skipped), may repeat</li>
 * <li>RECORD name: names the record</li>
 * <li>SCOPE id parent name: a scope below the scope parent (0 the record)</li>
 * <li>SIGNAL id scope name description type:byte scale:zigzag domain: a signal of type 2 integer, 3 float, 4 text or
 * 6 binary in the domain base (e.g. "ns"), opened at 0</li>
 * <li>SAMPLE id position value: integer zigzag, float 8 bytes little endian, text, binary</li>
 * <li>BLOCK compression:byte length uncompressed bytes: entries compressed as in {@link BinaryParseBuffer} (0 none,
 * 1 zlib, 2 gzip, 3 lz4, 4 two-stage lz4, 5 FastLZ)</li>
 * <li>END position: closes the signals, the trace is finished</li>
 * </ul>
 */
public class FluxParser {

	public static final byte[] SYNC = { (byte) 0xA5, 0x5A, (byte) 0xC3, 0x3C };
	public static final int RECORD = 1, SCOPE = 2, SIGNAL = 3, SAMPLE = 4, BLOCK = 5, END = 6;

	private final IRecordProducer producer;
	private final IFluxHandler handler;
	private final Map<Long, ICell> scopes = new HashMap<>();
	private final Map<Long, IRecord.Signal> signals = new HashMap<>();
	private final Map<Long, Integer> types = new HashMap<>();
	private boolean finished;

	public FluxParser(IRecordProducer producer, IFluxHandler handler) {
		this.producer = producer;
		this.handler = handler;
	}

	/**
	 * Skips to the sync and past it; false (keeping a possible start of it) if the buffer holds none.
	 */
	public boolean synchronize(BinaryParseBuffer buffer) {
		while (buffer.available() >= SYNC.length) {
			if (Arrays.equals(buffer.peekBytes(SYNC.length), SYNC)) {
				buffer.skipBytes(SYNC.length);
				return true;
			}
			buffer.skipBytes(1);
		}
		return false;
	}

	/**
	 * Parses and applies one entry; nothing is applied while the buffer lacks its end.
	 * @return the change code for the producer (4 definitions, 6 with an opened signal, 3 samples, 0 none)
	 */
	public int parseEntry(IProgress progress, BinaryParseBuffer buffer) {
		int kind = buffer.getByte() & 0xFF;
		Object[] fields = buffer.isOk() ? read(kind, buffer) : null;
		if (!buffer.isOk())
			return 0;
		if (handler != null)
			handler.entry(producer, kind, fields);
		switch (kind) {
		case RECORD:
			producer.initRecord((String) fields[0]);
			return 4;
		case SCOPE:
			scopes.put((Long) fields[0], producer.addScope(scopes.get(fields[1]), (String) fields[2]));
			return 4;
		case SIGNAL:
			IRecord.Signal signal = producer.addSignal(scopes.get(fields[1]), (String) fields[2], (String) fields[3], null, (Integer) fields[4],
					(Integer) fields[5], ISamples.FORMAT_DEFAULT, DomainBases.parse((String) fields[6]));
			producer.getWriter(signal).open(0);
			signals.put((Long) fields[0], signal);
			types.put((Long) fields[0], (Integer) fields[4]);
			return 6;
		case SAMPLE:
			ISamplesWriter writer = producer.getWriter(signals.get(fields[0]));
			long position = (Long) fields[1];
			if (fields[2] instanceof Number)
				((INumberSamplesWriter) writer).write(position, false, (Number) fields[2]);
			else if (fields[2] instanceof String)
				((ITextSamplesWriter) writer).write(position, false, (String) fields[2]);
			else
				((IBinarySamplesWriter) writer).write(position, false, (byte[]) fields[2]);
			producer.changed(3, position);
			return 3;
		case BLOCK:
			buffer.insertBytes((byte[]) fields[1]);
			return 0;
		case END:
			for (IRecord.Signal s : signals.values())
				producer.getWriter(s).close((Long) fields[0]);
			producer.changed(3, (Long) fields[0]);
			finished = true;
			return 3;
		}
		return 0;
	}

	/** The fields of an entry of the kind; null if the buffer lacks its end or holds an error. */
	private Object[] read(int kind, BinaryParseBuffer buffer) {
		switch (kind) {
		case 0xA5: // the first byte of SYNC
			byte[] sync = buffer.getBytes(SYNC.length - 1);
			if (buffer.isOk() && !Arrays.equals(sync, Arrays.copyOfRange(SYNC, 1, SYNC.length)))
				buffer.setError("Flux sync expected");
			return new Object[0];
		case RECORD:
			return new Object[] { buffer.parseString() };
		case SCOPE:
			return new Object[] { buffer.parsePlus(), buffer.parsePlus(), buffer.parseString() };
		case SIGNAL:
			return new Object[] { buffer.parsePlus(), buffer.parsePlus(), buffer.parseString(), buffer.parseString(), buffer.getByte() & 0xFF,
					(int) buffer.parseZigzag(), buffer.parseString() };
		case SAMPLE:
			long id = buffer.parsePlus();
			long position = buffer.parsePlus();
			Integer type = types.get(id);
			Object value = null;
			if (type != null && buffer.isOk())
				switch (type) {
				case 2:
					value = buffer.parseZigzag();
					break;
				case 3:
					value = buffer.getDoubleLE();
					break;
				case 4:
					value = buffer.parseString();
					break;
				case 6:
					value = buffer.parseBytes();
					break;
				}
			if (value == null && buffer.isOk())
				buffer.setError(type == null ? "Undefined flux signal " + id : "Unsupported flux sample type " + type);
			return new Object[] { id, position, value };
		case BLOCK:
			int compression = buffer.getByte();
			int length = (int) buffer.parsePlus();
			int uncompressed = (int) buffer.parsePlus();
			return buffer.isOk() ? new Object[] { compression, buffer.decompressBytes(length, compression, uncompressed) } : null;
		case END:
			return new Object[] { buffer.parsePlus() };
		}
		buffer.setError("Unknown flux entry " + kind);
		return null;
	}

	public boolean isFinished() {
		return finished;
	}
}
