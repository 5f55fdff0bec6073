/*
 * Provider of a record signal, fetched either without a context or resolved against a given
 * context, with nested marker types for signal cells and folder cells.
 */
package de.brariro.impulse.provider;

import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.pattern.provider.IProvider;

public interface ISignalProvider extends IProvider {

    public RecordSignal getSignal();

    public RecordSignal getSignal(IContext context);

    static public interface Cell extends ISignalProvider, ICell {

    }

    static public interface FolderCell extends ICell {

    }

}
