// Stand-in for the toolkits' cell graph controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.ICell;

/**
 * Shows cells as a graph.
 */
public class CellGraphController {

	/**
	 * A cell of the graph.
	 */
	public interface IGraphCell {

		/**
		 * A cell that is an edge between two cells.
		 */
		public interface Edge extends IGraphCell {
			ICell getEdgeSource();

			ICell getEdgeTarget();
		}
	}
}
