/*
 * Adapter that implements every IRecordViewerListener callback, including the inherited created
 * and disposed, with empty bodies, so subclasses override only the events they handle.
 */
package de.brariro.impulse.parts;

import de.brariro.toolkits.pattern.element.IElement;

public class RecordViewerListener implements IRecordViewerListener {

  
    @Override
    public void created(IImpulsePart part) {

    }

    @Override
    public void disposed(IImpulsePart part) {

    }

    @Override
    public void aboutToRefresh(IRecordViewer viewer) {

    }

    @Override
    public void viewSet(IRecordViewer viewer, String view, IElement element) {

    }

    @Override
    public void inputSet(IRecordViewer viewer, IElement[] elements, IElement mainElement) {

    }
   
    

}
