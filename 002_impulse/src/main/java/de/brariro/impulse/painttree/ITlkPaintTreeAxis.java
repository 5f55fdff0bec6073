/*
 * Declares an axis item whose offset, zoom and domain axis are each read and written per type
 * string, alongside its own current type. Setters return a boolean, and getAllDomainAxes maps type
 * strings to domain axes.
 */
package de.brariro.impulse.painttree;

import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.domain.DomainValue;

import java.util.Map;

public interface ITlkPaintTreeAxis extends ITlkPaintTreeItem{
   /**
    * Distinct single bits (0x08000000, 0x10000000 and 0x20000000) that can be OR-ed into one
    * change mask.
    */
   public final static int CHANGED_TYPE = 0x08000000;
   public final static int CHANGED_OFFSET = 0x10000000;
   public final static int CHANGED_ZOOM = 0x20000000;

   public static final String  Type = "Type";
   public static final String  Offset = "Offset";
   public static final String  Zoom = "Zoom";
   
   public String getType();
   
   public boolean setType(String type);

   public DomainValue getOffset(String type);

   public boolean setOffset(String type, DomainValue offset);

   public DomainValue getZoom(String type);

   public boolean setZoom(String type, DomainValue zoom);

   public IDomainAxis getDomainAxis(String type);
   
   public Map<String,IDomainAxis> getAllDomainAxes();   
}
