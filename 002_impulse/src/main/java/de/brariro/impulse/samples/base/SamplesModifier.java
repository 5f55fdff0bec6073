/*
 * Declares an empty public class with no fields or methods.
 */
package de.brariro.impulse.samples.base;

public class SamplesModifier {
}
