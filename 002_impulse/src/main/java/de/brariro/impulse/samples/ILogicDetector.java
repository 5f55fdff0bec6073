package de.brariro.impulse.samples;

/**
 * Interface for logic state detection.
 * Used to determine high/low logic states.
 */
public interface ILogicDetector {


	
}
