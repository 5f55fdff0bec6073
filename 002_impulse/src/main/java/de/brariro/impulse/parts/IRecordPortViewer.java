/*
 * Adds boolean port connect and stream toggles and a port cancel to record viewers.
 */
package de.brariro.impulse.parts;

public interface IRecordPortViewer extends IRecordViewer {
    
    
    public void connectPort(boolean yes);
    
    public void streamPort(boolean yes);
    

    public void cancelPort();
}
