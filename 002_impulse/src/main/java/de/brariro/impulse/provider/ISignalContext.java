/*
 * Context that also exposes a record of type IRecord.Record.
 */
package de.brariro.impulse.provider;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.toolkits.pattern.provider.IContext;

public interface ISignalContext extends IContext {

    public IRecord.Record getRecord();

}
