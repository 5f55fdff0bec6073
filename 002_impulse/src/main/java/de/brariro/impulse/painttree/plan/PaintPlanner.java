/*
 * Declares an empty public class with no fields or methods.
 */
package de.brariro.impulse.painttree.plan;

public class PaintPlanner  { 
}
