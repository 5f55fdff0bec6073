/*
 * Declares a tree row that also carries an int folder mode, whose name is the only entry in
 * Contents.
 */
package de.brariro.impulse.painttree;

public interface ITlkPaintTreeFolder extends ITlkPaintTreeRow {
   public static final String  FolderMode = "FolderMode";
   public static final String[] Contents = {FolderMode};

   public int getFolderMode();
   
   public void setFolderMode(int mode);

}
