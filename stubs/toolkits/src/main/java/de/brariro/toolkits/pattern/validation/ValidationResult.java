// Stand-in for the toolkits' validation result (de.brariro.toolkits.pattern.validation), written from the project's callers.
package de.brariro.toolkits.pattern.validation;

import java.util.List;

public class ValidationResult implements IValidationResult {

	public static final IValidationResult OK = new ValidationResult(0, null);

	private final int severity;
	private final String message;

	public ValidationResult(int severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	public static IValidationResult info(String message) {
		return new ValidationResult(1, message);
	}

	public static IValidationResult error(String message) {
		return new ValidationResult(4, message);
	}

	/** The most severe result in the list (the first of equals), or null if none. */
	public static IValidationResult mostSevere(List<?> results) {
		IValidationResult most = null;
		if (results != null)
			for (Object o : results)
				if (o instanceof IValidationResult && (most == null || ((IValidationResult) o).getSeverity() > most.getSeverity()))
					most = (IValidationResult) o;
		return most;
	}

	public static IValidationResult validOnNull(IValidationResult result) {
		return result != null ? result : OK;
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message != null ? message : "OK";
	}
}
