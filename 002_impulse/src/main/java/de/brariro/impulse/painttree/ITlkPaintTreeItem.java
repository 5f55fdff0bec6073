package de.brariro.impulse.painttree;

import de.brariro.toolkits.ui.tlk.controls.ITlkItem;

/**
 * An item of a paint tree (row, axis or cursor), holding the object it shows as data.
 */
public interface ITlkPaintTreeItem extends ITlkItem {

   public ITlkPaintTree getControl();

   public Object getData();

   /**
    * The data if it is of that class, else null.
    */
   public Object getData(Class<?> clazz);

   public void setData(Object data);

   public boolean isDisposed();

   public void dispose();

   /**
    * The setters return true if the value changed.
    */
   public boolean setText(String text);

   public boolean setColorIdx(int colorIdx);

   public boolean setImage(Object image);

   public int getColorIdx();
}
