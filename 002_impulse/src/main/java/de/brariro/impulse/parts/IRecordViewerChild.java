/*
 * Marker interface that adds nothing to IImpulsePart and identifies record viewer child parts.
 */
package de.brariro.impulse.parts;

public interface IRecordViewerChild extends IImpulsePart {
       
}
