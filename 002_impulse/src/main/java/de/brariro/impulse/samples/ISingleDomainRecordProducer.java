/*
 * Contract for a record producer tied to one domain: initRecord sets name and domain, addSignal
 * adds signals under a parent cell, and the open variants and close bracket the writing at given
 * values.
 */
package de.brariro.impulse.samples;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.pattern.element.ICell;

public interface ISingleDomainRecordProducer extends IRecordProducer{
    void initRecord(String name, IDomainBase domain);
    IRecord.Signal addSignal(ICell parent, String name, String type, String unit,  int layer, int order, String tag);
    
    boolean open(long time);
    boolean open(long time,long startValue);
    boolean open(long time,long startValue,int id);
    boolean close(long time);
    
    
}
