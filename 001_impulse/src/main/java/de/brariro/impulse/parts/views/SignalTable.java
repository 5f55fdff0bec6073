/*
 * Empty class with no fields or methods.
 */
package de.brariro.impulse.parts.views;

public class SignalTable {
}
