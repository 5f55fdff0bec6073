package de.brariro.impulse.paint.controller;

import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeAxis;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.ui.tlk.TLK;

/**
 * Keeps a paint tree in step with a view: its axis items follow the view's axis cells, and the
 * active axis and its zoom and offset are kept in the view's hints and restored from them.
 */
public class PaintTreeController {

	/**
	 * Synchronizes the axis items of a paint tree with the axis cells of a view.
	 */
	public interface IAxisItemSynchronizer {

		/**
		 * Brings the axis items in step with the view's cells; true if anything changed.
		 */
		boolean synchronize(int sync, ICell record, ICell view);

		/**
		 * Activates the axis saved in the view's hints, or one fitting the rows; true if done.
		 */
		boolean initialize();

		void onActiveDomainAxisChanged(ITlkPaintTreeAxis treeAxis, IDomainAxis axis);

		void onDomainAxisModified(ITlkPaintTreeAxis treeAxis, IDomainAxis axis);
	}

	protected final ITlkPaintTree paintTree;
	protected final IAxisItemSynchronizer axisSynchronizer;

	public PaintTreeController(TLK tlk, ITlkPaintTree paintTree) {
		this.paintTree = paintTree;
		this.axisSynchronizer = new ViewerAxisItemSynchronizer(tlk, paintTree);
		paintTree.onActiveDomainAxisChanged(axisSynchronizer::onActiveDomainAxisChanged);
		paintTree.onDomainAxisModified(axisSynchronizer::onDomainAxisModified);
	}

	/**
	 * Synchronizes the tree with the view of the record, then activates its axis.
	 */
	public boolean synchronize(int sync, ICell record, ICell view) {
		boolean changed = axisSynchronizer.synchronize(sync, record, view);
		return axisSynchronizer.initialize() | changed;
	}
}
