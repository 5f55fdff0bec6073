package de.brariro.impulse.samples.cellProducer;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.Record;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.samples.IRecordProducer;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.producer.AbstractCellProducer;
import de.brariro.toolkits.pattern.element.producer.ICellProducer;
import de.brariro.toolkits.pattern.element.producer.ICellProducerDescriptor;
import de.brariro.toolkits.pattern.element.producer.ProducerException;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.List;

/**
 * <p>
 * Abstract base class for a record producer creating a sub record tree based on registry properties.
 * </p>
 *
 */
public class AbstractRecordProducer extends AbstractCellProducer implements IRecordProducer {

	protected static final String CURRENT = "CURRENT";
	protected Long current;
	private int changed;
	protected List<ICell> in;

	/**
	 * Creates an instance.
	 */
	public AbstractRecordProducer() {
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
	 * @param table
	 *            the table for the registered signal
	 * @param properties
	 *            the properties for the signal
	 * @param in
	 *            the input cells for the signal
	 */
	public AbstractRecordProducer(ICellProducerDescriptor descriptor, String id, String name, String[][] table, IPropertyModel properties, List<ICell> in) {
		super((IRegistryDescriptor) descriptor, id, name, table, properties);
		this.in = in;
	}

	/**
	 * Option 0 uses the new record as base, 2 uses the given cell and 1 only checks, returning
	 * null. root and the cover cell are set before the option is checked.
	 */
	@Override
	public ICover run(IProgress monitor, ICell base, int option) {
		ICover cover = super.run(monitor, base, option);

		root = new Record();
		cover.setCell(root);
		// 0: new record as base, 2: given cell as base, 1: check only
		if (option == 0)
			this.base = root;
		else if (option == 2)
			this.base = base;
		else if (option == 1)
			return null;

		// Failures in prepare, produce or postpare become messages and apply still runs. A failure
		// in apply also becomes a message and the cover is still returned.
		try {
			// Sets part bits 1 and 4 (5 = 0b101), so the next flush notifies listeners even if
			// produce reports no change.
			changed(5);
			try {
				if (prepare(monitor))
					produce(monitor);
				postpare(monitor);
			} catch (Throwable e) {
				addMessage(e);
			}
			apply();
		} catch (Throwable e) {
			addMessage(e);
			return cover;
		} finally {
			// Lazy producers keep the "producer" and "writer" data, because doFlush finds its
			// signals and writers through them.
			if (!isLazy()) {
				for (ICell cell : this.base.getTribe(true)) {
					cell.setData("producer", null);
					cell.setData("writer", null);
				}
			}
		}
		return cover;
	}

	protected boolean prepare(IProgress monitor) throws ProducerException {
		return true;
	}

	protected void postpare(IProgress monitor) throws ProducerException {

	}

	/**
	 * This method should be overridden by implementations. It shall produce values and register appropriate
	 * signal values.
	 * 
	 * @param monitor
	 *            the progress that can be used to support cancel.
	 */
	protected void produce(IProgress monitor) throws ProducerException {

	}

	/**
	 * The position only moves forward: with current 100, changed(p, 80) keeps 100. Part bits
	 * accumulate until a successful flush.
	 */
	public final void changed(int part, long position) {
		if (current == null || position > current)
			current = position;
		changed = changed | part;
	}

	public final void changed(int part) {
		changed = changed | part;
	}

	/**
	 * Returns the current position.
	 * 
	 * @return the current position
	 */
	public final long current() {
		// Returns 0 when no position has been reported yet.
		return current != null ? current : 0;
	}

	private boolean flushFailed;

	@Override
	protected final void doFlush(ICellProducer.IFlushListener listener) {
		// changed is cleared only after the flush and the listener call both succeed. On an
		// exception the bits stay set and the next flush tries again. super.doFlush runs in every
		// case.
		if (changed != 0) {
			try {
				if (current != null)
					doFlush(current);
				else
					doFlush();
				listener.flushed(this, cover, changed);
				changed = 0;
				flushFailed = false;
			} catch (Throwable e) {
				// a flush error is reported as a message once until a flush succeeds again
				if (!flushFailed)
					addMessage(e);
				flushFailed = true;
			}
		}
		super.doFlush(listener);
	}

	/**
	 * Flushes every signal owned by this producer up to the common position.
	 */
	private void doFlush(final long position) {
		for (ICell cell : base.getTribe(false, RecordSignal.class)) {
			if (cell.getData("producer") != this)
				continue;
			RecordSignal signal = (RecordSignal) cell;
			ISamplesWriter writer = (ISamplesWriter) cell.getData("writer");
			writer.flush(position);
			signal.update(writer);
		}
	}

	/**
	 * With no common position, each signal flushes up to its own CURRENT value, or flushes without
	 * a position if it has none.
	 */
	private void doFlush() {
		for (ICell cell : base.getTribe(false, RecordSignal.class)) {
			if (cell.getData("producer") != this)
				continue;
			RecordSignal signal = (RecordSignal) cell;
			ISamplesWriter writer = (ISamplesWriter) cell.getData("writer");
			Long cur = (Long) signal.getData(CURRENT);
			if (cur != null) {
				writer.flush(cur);
				signal.update(writer);
			} else {
				writer.flush();
				signal.update(writer);
			}
		}
	}

	@Override
	public ICell getBase() {
		return base;
	}

	@Override
	public IRecord.Record getRoot() {
		return (IRecord.Record) root;
	}

	/**
	 * <p>
	 * Container for some magic properties to annotate.
	 * </p>
	 * 
	 */
	protected static class Annotation {
		public final static String cellType = "record";
	}

}
