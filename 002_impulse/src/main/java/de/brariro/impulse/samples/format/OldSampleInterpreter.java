/*
 * Declares an empty class with no fields, methods or supertype.
 */
package de.brariro.impulse.samples.format;

public class OldSampleInterpreter {

}
