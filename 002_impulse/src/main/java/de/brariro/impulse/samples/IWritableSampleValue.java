/*
 * Mutable sample that combines the value and meta contracts and lets both the value and its
 * attachment list be replaced.
 */
package de.brariro.impulse.samples;

import de.brariro.impulse.samples.attachments.IAttachment;

import java.util.List;

public interface IWritableSampleValue 
extends ISampleValue,IWritableSampleMeta
{
    void setValue(Object value);
    
    
    void setAttachments(List<IAttachment> attachments);
}
