package de.brariro.impulse.painttree;

import de.brariro.impulse.samples.axis.IDomainAxis;

/**
 * A row of a paint tree: painted in its diagram over the domain axis of the tree.
 */
public interface ITlkPaintTreeRow extends ITlkPaintTreeItem {

   public ITlkPaintTree.PaintStyle getPaintStyle();

   public IDomainAxis getDomainAxis();

   public int getPaintWidth();

   public int getPaintHeight();
}
