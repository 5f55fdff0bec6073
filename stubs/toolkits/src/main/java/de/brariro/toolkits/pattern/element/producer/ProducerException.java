// Stand-in for the toolkits' producer exception (de.brariro.toolkits.pattern.element.producer), written from the project's callers.
package de.brariro.toolkits.pattern.element.producer;

public class ProducerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProducerException(String message) {
		super(message);
	}

	public ProducerException(String message, Throwable cause) {
		super(message, cause);
	}
}
