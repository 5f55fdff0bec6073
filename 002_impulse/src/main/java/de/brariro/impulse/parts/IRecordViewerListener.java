/*
 * Adds record viewer events to the part lifecycle callbacks: input elements set with a main
 * element, a view name set for an element, and a refresh about to start.
 */
package de.brariro.impulse.parts;

import de.brariro.toolkits.pattern.element.IElement;

public interface IRecordViewerListener extends IImpulsePartListener {
    
    
    public void inputSet(IRecordViewer viewer, IElement[] elements, IElement mainElement);
    
    public void viewSet(IRecordViewer viewer, String view, IElement element);
    
    public void aboutToRefresh(IRecordViewer viewer);


     
}
