/*
 * Lets a record be bound to one domain through initRecord, after which every signal added takes
 * that domain instead of the one passed in, and the record can be opened and closed as a whole.
 * The open variants set the shared current position and open the writer of each RecordSignal under
 * the base whose "producer" data is this producer, while close closes those writers. The opened
 * and closed flags make a repeated open or close return false, and a signal added between open and
 * close gets its writer opened at current.
 */
package de.brariro.impulse.samples.cellProducer;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.ISingleDomainRecordProducer;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.producer.ICellProducerDescriptor;
import de.brariro.toolkits.pattern.properties.IPropertyModel;

import java.util.List;

/**
 * <p>
 * Abstract base class for a record producer creating a sub record tree based on registry properties.
 * </p>
 * <p>
 * Provides the option to set a single domain by init a record.
 * </p>
 *
 */
public class AbstractSingleDomainRecordProducer extends AbstractRecordProducer implements ISingleDomainRecordProducer {

	/**
	 * Stays Unknown until initRecord sets it, and addSignal uses it only while singleDomain is
	 * true.
	 */
	private IDomainBase domainBase = DomainBases.Unknown;
	private boolean singleDomain;
	protected boolean opened, closed;

	/**
	 * Creates an instance.
	 */
	public AbstractSingleDomainRecordProducer() {
		super();
	}

	/**
	 * Creates an instance.
	 * 
	 * @param descriptor
	 *            the descriptor for the producer
	 * @param id
	 *            the id for the registered signal
	 * @param name
	 *            the name for the registered signal
	 * @param properties
	 *            the properties for the signal
	 * @param table
	 *            the table for the registered signal
	 * @param in
	 *            the input cells for the signal
	 */
	public AbstractSingleDomainRecordProducer(ICellProducerDescriptor descriptor, String id, String name, String[][] table, IPropertyModel properties, List<ICell> in) {
		super(descriptor, id, name, table, properties, in);
	}

	@Override
	public void initRecord(String name, IDomainBase domainBase) {
		// The record is initialised by name first, and only then is the domain stored and
		// single-domain mode switched on.
		initRecord(name);
		this.domainBase = domainBase;
		singleDomain = true;
	}

	@Override
	public IRecord.Signal addSignal(ICell type, String id, String path, String name, int rank, int dims, String format) {
		// Without a single domain the signal gets DomainBases.Unknown, not a caller-chosen domain.
		IRecord.Signal signal = addSignal(type, id, path, name, rank, dims, format, (IDomainBase) (singleDomain ? domainBase : DomainBases.Unknown));
		return signal;
	}

	@Override
	public IRecord.Signal addSignal(ICell type, String id, String path, String name, int rank, int dims, String format, IDomainBase domainBase,
			boolean separate) {
		IRecord.Signal signal = super.addSignal(type, id, path, name, rank, dims, format, (IDomainBase) (singleDomain ? this.domainBase
				: domainBase), separate);
		// A signal added mid-run is opened at the current position, so it starts where the writers
		// opened earlier already are.
		if (singleDomain && opened && !closed && current != null)
			getWriter(signal).open(current);
		return signal;
	}

	@Override
	public IRecord.Signal addSignal(ICell type, String id, String path, String name, int rank, int dims, String format, IDomainBase domainBase) {
		IRecord.Signal signal = super.addSignal(type, id, path, name, rank, dims, format, (IDomainBase) (singleDomain ? this.domainBase : domainBase));
		if (singleDomain && opened && !closed && current != null)
			getWriter(signal).open(current);
		return signal;
	}

	@Override
	public boolean open(long position) {
		// Returns false without touching any writer when no single domain is set or the record is
		// already open.
		if (!singleDomain || opened)
			return false;
		current = position;
		for (ICell cell : base.getTribe(false, RecordSignal.class)) {
			if (cell.getData("producer") != this)
				continue;
			ISamplesWriter<?> writer = (ISamplesWriter<?>) cell.getData("writer");
			// A writer refusing to open ends the loop with false, so opened stays false and a
			// later call can retry, while writers opened earlier in the loop stay open.
			if (writer != null && !writer.open(position))
				return false;
		}
		opened = true;
		return true;
	}

	@Override
	public boolean open(long start, long stop) {
		if (!singleDomain || opened)
			return false;
		Long position = start;
		current = position;
		// Unlike open(long), the flag is set before the writers are opened, so after a refused
		// writer any further open call returns false.
		opened = true;
		for (ICell cell : base.getTribe(false, RecordSignal.class)) {
			if (cell.getData("producer") != this)
				continue;
			ISamplesWriter<?> writer = (ISamplesWriter<?>) cell.getData("writer");
			// Passes option 0, and the three-argument overload passes its own option instead.
			if (writer != null && !writer.open(position, stop, 0, null))
				return false;
		}
		return true;
	}

	@Override
	public boolean open(long start, long stop, int option) {
		if (!singleDomain || opened)
			return false;
		Long position = start;
		current = position;
		opened = true;
		for (ICell cell : base.getTribe(false, RecordSignal.class)) {
			if (cell.getData("producer") != this)
				continue;
			ISamplesWriter<?> writer = (ISamplesWriter<?>) cell.getData("writer");
			if (writer != null && !writer.open(position, stop, option, null))
				return false;
		}
		return true;
	}

	@Override
	public boolean close(long position) {
		if (!singleDomain || closed)
			return false;
		// The flag is set before the loop, so a second close returns false, and the writers are
		// closed at the given position without changing current.
		closed = true;

		for (ICell cell : base.getTribe(false, RecordSignal.class)) {
			if (cell.getData("producer") != this)
				continue;
			ISamplesWriter<?> writer = (ISamplesWriter<?>) cell.getData("writer");
			if (writer != null)
				writer.close(position);
		}
		return true;
	}
}
