/*
 * Runs a record-producing adaptor: run creates a fresh Record as root, picks the base cell from
 * the mode, then calls the prepare, adapt and postpare hooks and applies the result, reporting any
 * error as a message. Subclasses report progress through changed, which collects a bit code and
 * keeps the latest time in current. On flush, each RecordSignal in the base tribe whose producer
 * data is this adaptor has its writer flushed and is refreshed from that writer, and the listener
 * then receives the collected code. A signal is reached by a flush only while its producer and
 * writer cell data point to this adaptor.
 */
package de.brariro.impulse.samples.adaptors;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.Record;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.samples.IRecordProducer;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.adaptor.AbstractCellAdaptor;
import de.brariro.toolkits.pattern.element.adaptor.AdaptorException;
import de.brariro.toolkits.pattern.element.adaptor.ICellAdaptorDescriptor;
import de.brariro.toolkits.pattern.element.producer.ICellProducer;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;

public class AbstractProducingRecordAdaptor 
extends AbstractCellAdaptor
implements IRecordProducer{

    
    /**
     * Holds the cell type string for the records this adaptor kind produces.
     */
    protected static class Annotation {
        public static final String cellType = "record";
        
        
    }
    
    
    /**
     * Key under which a signal may keep its own latest time, used by flushes when no adaptor-wide
     * current is set.
     */
    protected static final String CURRENT = "CURRENT";
    /**
     * Latest time reported through changed(code,time); while null, a flush uses each signal's own
     * CURRENT value instead.
     */
    protected Long current;
    /**
     * Bit mask of change codes collected since the last successful flush; zero makes the next
     * flush skip writing.
     */
    private int changed;
    
    public AbstractProducingRecordAdaptor() {
        super();
    }
    
    public AbstractProducingRecordAdaptor(ICellAdaptorDescriptor descriptor, String uid, String id,
            String[][] definitions, IPropertyModel propertyModel) {
        super(descriptor, uid, id, definitions, propertyModel);
    }

    @Override
    public ICover run(IProgress monitor, ICell element, int mode) {
        ICover cover = super.run(monitor, element, mode);
        
        // A new Record is created on every run and attached to the cover returned by the
        // superclass.
        root = new Record();
        cover.setCell(root);
 
        // mode 0: the new record is the base, mode 2: the given element is the base, mode 1: nothing to produce
        if (mode == 0)
            base = root;
        else if (mode == 2)
            this.base = element;
        else if (mode == 1)
            return null;
        
        try {
            // Marks code 5 as changed before any hook runs, so the first flush after run writes
            // even when the hooks report nothing.
            changed(5);
            try {
                // adapt runs only if prepare returns true, while postpare runs either way, and an
                // exception from any hook is caught so apply still runs.
                if (prepare(monitor) )
                    adapt(monitor);
                postpare(monitor);
            } catch (Throwable e) {
                addMessage(e);
            }
            this.apply();
        } catch (Throwable e) {
            addMessage(e);
        } finally {
            // When not lazy, the producer and writer links are removed from every cell in the base
            // tribe, so later flushes from this adaptor match no signal.
            if ( ! isLazy() )
                for (ICell cell : base.getTribe(true) ) {
                    cell.setData("producer", null);
                    cell.setData("writer", null);
                }
            
        }
        return cover;
    }


    protected boolean prepare(IProgress monitor) throws AdaptorException {
        return true;
    }

    protected void postpare(IProgress monitor) throws AdaptorException {
    }
    
    protected void adapt(IProgress monitor) throws AdaptorException {
        
    }
    
    
    /**
     * Keeps the largest time seen: after changed(1,10) and changed(2,5), current is 10 and the
     * mask is 3.
     */
    public final void changed(int code,long time) {
        if ( current == null || time > current)
            current = time;
        changed |= code;
    }
    
    public final void changed(int code) {
        changed |= code;
    }
    
    
    /**
     * Returns 0 while no time has been reported.
     */
    public final long current() {
        return current!= null ? current : 0;
    }
    
    /**
     * Set after a failed flush so that repeated failures add only one message.
     */
    private boolean flushFailed;

    @Override
    final protected void doFlush(ICellProducer.IFlushListener listener) {
        // On failure the mask and current stay as they were, so the next flush tries again with
        // the same code; the superclass flush runs in both cases.
        if ( changed != 0 ) {
            try {
                if ( current != null)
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
     * Flushes the writer of each signal owned by this adaptor up to the shared current time.
     */
    private void doFlush(long current) {
        for ( ICell cell : base.getTribe(false,RecordSignal.class) ) {
            if  ( cell.getData("producer") == this ) {
                RecordSignal signal = (RecordSignal) cell;
                ISamplesWriter writer = (ISamplesWriter)cell.getData("writer");
                writer.flush(current);
                signal.update(writer);
            }
        }
    }
    
    
    private void doFlush() {
        for ( ICell cell : base.getTribe(false,RecordSignal.class) ) {
            if ( cell.getData("producer") == this) {
                RecordSignal signal = (RecordSignal) cell;
                ISamplesWriter writer = (ISamplesWriter)cell.getData("writer");
                // Without a shared time, each signal is flushed up to its own CURRENT value, or
                // through the writer's parameterless flush when it has none.
                Long current = (Long) signal.getData(CURRENT);
                if ( current!=null) {
                    writer.flush(current);
                    signal.update(writer);
                } else {    
                    writer.flush();
                    signal.update(writer);
                }
            }
        }
    }
    
     
    @Override
    public ICell getBase() {
        return  base;
    }
    
    
    @Override
    public IRecord.Record getRoot() {
        return (IRecord.Record)root;
    }
    
}
