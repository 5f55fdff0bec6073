// Stand-in for the toolkits' cell adaptor (de.brariro.toolkits.pattern.element.adaptor), written from the project's callers.
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.threading.IProgress;

/**
 * Adapts an outside source (a port, a connection) into cells; run modes as for producers.
 */
public interface ICellAdaptor {

	ICover run(IProgress progress, ICell base, int mode);
}
