/*
 * Hooks for preparing an insert point under a parent cell and syncing a record with it.
 */
package de.brariro.impulse.samples.adaptors.old;

import de.brariro.impulse.cells.record.RecordInterface;
import de.brariro.toolkits.pattern.element.ICell;

public interface IPortAdapter3 {

	void prepareInsertPoint(ICell parent);

	boolean needsSync();

	boolean sync(RecordInterface record, ICell parent);


}
