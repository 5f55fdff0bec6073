/*
 * Record-producing adaptor base for readers; it only passes both constructors through and adds a
 * public serializer field that this class never reads.
 */
package de.brariro.impulse.samples.adaptors;

import de.brariro.toolkits.pattern.element.adaptor.ICellAdaptorDescriptor;
import de.brariro.toolkits.pattern.properties.IPropertyModel;

public class AbstractRecordReaderAdaptor extends AbstractProducingRecordAdaptor  {
     public String serializer;
    public AbstractRecordReaderAdaptor() { }    
    
    public AbstractRecordReaderAdaptor(ICellAdaptorDescriptor descriptor, String uid, String id,
            String[][] definitions, IPropertyModel propertyModel) {
        super(descriptor, uid,id,definitions,propertyModel);
    }

}
