/*
 * Receives notices that the sample position, the selection list or the content has changed, and
 * each call also passes the part that caused it as source.
 */
package de.brariro.impulse.parts;

import de.brariro.impulse.provider.SamplePosition;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.util.List;

public interface IRecordViewerChildListener {

    public void positionChanged(SamplePosition position, final ITlkPart source);

    public void selectionChanged(List<Object> selection, final ITlkPart source);

    public void contentChanged(final ITlkPart source);

}
