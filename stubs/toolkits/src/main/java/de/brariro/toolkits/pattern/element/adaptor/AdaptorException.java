// Stand-in for the toolkits' adaptor exception (de.brariro.toolkits.pattern.element.adaptor), written from the project's callers.
package de.brariro.toolkits.pattern.element.adaptor;

public class AdaptorException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdaptorException(String message) {
		super(message);
	}

	public AdaptorException(String message, Throwable cause) {
		super(message, cause);
	}
}
