package de.brariro.impulse.paint;

/**
 * The look a painted control and its charts are made with.
 */
public interface ITheme {
}
