/*
 * Declares a cursor item with a domain position, an optional delta and an optional row target
 * given by index and content. setPosition either sets the position alone or sets it together with
 * that target.
 */
package de.brariro.impulse.painttree;

import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;

public interface ITlkPaintTreeCursor extends ITlkPaintTreeItem {
   /**
    * A single bit, 0x0080, so it can be OR-ed with other change flags.
    */
   public final static int CHANGED_POSITION = 0x0080;

   public static final String  Position = "Position";
   
   public boolean hasPosition();

   public DomainValue getPosition();

   public boolean hasDelta();

   public DomainValue getDelta();

   public DomainValue getDeltaPosition();

   public IDomainBase getDomainBase();

   public boolean hasRowItem();
   
   public ITlkPaintTreeRow getRowItem();

   public int getIdx();
   
   public int getContent();

   public boolean setPosition(DomainValue position);

   public boolean setPosition(DomainValue position, ITlkPaintTreeRow row, int idx, int content);
}
