// Stand-in for the toolkits' validation result (de.brariro.toolkits.pattern.validation), written from the project's callers.
package de.brariro.toolkits.pattern.validation;

/**
 * Outcome of a validation: a severity (0 ok, 1 info, 2 warning, 4 error) and a message.
 */
public interface IValidationResult {

	int getSeverity();

	String getMessage();

	/** Valid unless an error. */
	default boolean isValid() {
		return getSeverity() < 4;
	}
}
