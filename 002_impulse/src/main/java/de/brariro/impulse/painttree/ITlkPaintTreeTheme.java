package de.brariro.impulse.painttree;

import de.brariro.impulse.paint.ITheme;

/**
 * The theme of a paint tree: font and the smallest width a painted sample gets.
 */
public interface ITlkPaintTreeTheme extends ITheme {

   public int getFontHeight();

   /**
    * The smallest width in pixels of a sample painted in a diagram of that type and style;
    * narrower samples are merged.
    */
   public int getMinimumSampleSize(int diagramType, int style);
}
