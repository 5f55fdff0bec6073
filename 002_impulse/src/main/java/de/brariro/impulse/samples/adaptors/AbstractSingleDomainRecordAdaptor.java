/*
 * Specialises the record-producing adaptor for records whose signals all share one domain. Calling
 * initRecord with a domain switches the adaptor into single-domain mode; from then on every added
 * signal gets that domain, and open and close act at once on the writers of all this adaptor's
 * signals. open sets current to the start value, so flushes use it as the shared time. Outside
 * single-domain mode, open and close return false and do nothing.
 */
package de.brariro.impulse.samples.adaptors;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.ISingleDomainRecordProducer;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.adaptor.ICellAdaptorDescriptor;
import de.brariro.toolkits.pattern.properties.IPropertyModel;

public class AbstractSingleDomainRecordAdaptor extends AbstractProducingRecordAdaptor implements ISingleDomainRecordProducer {
        
    /**
     * Stays DomainBases.Unknown until initRecord(name, domain) replaces it.
     */
    private IDomainBase domainBase = DomainBases.Unknown;
    /**
     * True only after initRecord(name, domain); it gates the domain override and every open and
     * close call.
     */
    private boolean singleDomain;
    /**
     * opened and closed each flip once, and open and close return false on any later call.
     */
    protected boolean opened;
    protected boolean closed;
    
    public AbstractSingleDomainRecordAdaptor() { }    

    public AbstractSingleDomainRecordAdaptor(ICellAdaptorDescriptor descriptor, String uid, String id,
            String[][] definitions, IPropertyModel propertyModel) {
        super(descriptor, uid,id,definitions,propertyModel);
        // The record name defaults to the uid.
        this.name = uid;
    }
  
    @Override
    public void initRecord(String name,IDomainBase domain) {
        initRecord(name);
        this.domainBase = domain; singleDomain = true;
    }
   
    @Override
    public IRecord.Signal addSignal(ICell parent, String name,String id, String taggedKind, 
            int parentLayer, int layer, String type) {
       // Delegates with the stored domain; the eight-argument overload still puts domainBase in
       // place of any given base whenever single-domain mode is on.
       return addSignal(parent, name, id, taggedKind, parentLayer, layer, type, domainBase);
    }

    @Override
    public IRecord.Signal addSignal(ICell parent, String name, String id, String taggedKind, int parentLayer, int layer,String type, IDomainBase base, boolean performTransaction) {
        IRecord.Signal signal =  super.addSignal(parent, name, id, taggedKind, parentLayer, layer,type,singleDomain ? domainBase : base,performTransaction);
        // A signal added while the record is open and not yet closed is opened at current, so it
        // starts where writing has reached.
        if ( singleDomain &&  opened && ! closed && current != null)     
            getWriter(signal).open(current);
        return signal;
    }
  
    @Override
    public IRecord.Signal addSignal(ICell parent, String name, String id, String taggedKind, int parentLayer, int layer,String type, IDomainBase base) {
        IRecord.Signal signal =  super.addSignal(parent, name, id, taggedKind, parentLayer, layer,type,singleDomain ? domainBase : base);
        if ( singleDomain &&  opened && ! closed  && current != null)     
            getWriter(signal).open(current);
        return signal;
    }
  

    @Override
    public boolean open(long startValue) {
        // opened is set only after every writer accepted the start value; if one refuses, the call
        // returns false and may be repeated, while current already holds the new start value.
        if ( singleDomain && ! opened) {
            current = startValue;
            for (ICell cell : base.getTribe(false,RecordSignal.class) ) {
                if  ( cell.getData("producer") == this) {
                    ISamplesWriter writer = (ISamplesWriter)cell.getData("writer");
                    // Cells without a writer are skipped rather than counted as a refusal.
                    if (writer != null  && !writer.open(startValue))
                        return false;
                }
            }
            opened = true;
            return true;
        }
        else
            return false;
    }
   
    @Override
    public boolean open(long startValue, long samples) {
        if ( singleDomain && ! opened) {
            current = startValue;
            // Here opened is set before the writers are opened, so after a refusal this call
            // returns false and every later open call does too.
            opened = true;
            for (ICell cell : base.getTribe(false,RecordSignal.class) ) {
                if  ( cell.getData("producer") == this) {
                    ISamplesWriter writer = (ISamplesWriter)cell.getData("writer");
                    // The sample count is passed along with id 0 and a null last argument.
                    if (writer != null  && ! writer.open(startValue,samples,0,null))
                        return false;
                }
            }
            return true;
        } else
            return false;
    }
   

    @Override
    public boolean open(long startValue, long samples, int id) {
        if ( singleDomain && ! opened) {
            current = startValue;
            opened = true;
            for (ICell cell : base.getTribe(false,RecordSignal.class) ) {
                if  ( cell.getData("producer") == this) {
                    ISamplesWriter writer = (ISamplesWriter)cell.getData("writer");
                    // Works like the two-argument open but hands the given id to each writer.
                    if (writer != null  && ! writer.open(startValue,samples,id,null))
                        return false;
                    }
                }
            return true;
        } else
            return false;
    }
   
    @Override
    public boolean close(long stopValue) {
        // closed is set first and writer results are not checked, so in single-domain mode close
        // returns true on its first call even if open never ran.
        if ( singleDomain && ! closed) {
            closed = true;
            for (ICell cell : base.getTribe(false,RecordSignal.class) ) {
               if  ( cell.getData("producer") == this) {
                   ISamplesWriter writer = (ISamplesWriter)cell.getData("writer");
                   if (writer != null) 
                       writer.close(stopValue);
               }
            }
            return true;
        } else
            return false;
    }
   
    
  
    
}
