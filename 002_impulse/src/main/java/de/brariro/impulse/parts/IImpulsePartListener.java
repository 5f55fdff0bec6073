/*
 * Callback interface told when an impulse part is created and when it is disposed.
 */
package de.brariro.impulse.parts;

public interface IImpulsePartListener {

    public void created(IImpulsePart part);
    
    public void disposed(IImpulsePart part);

}
