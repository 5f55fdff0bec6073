// Stand-in for the toolkits' parse exception (de.brariro.toolkits.utils.serializer), written from the project's callers.
package de.brariro.toolkits.utils.serializer;

/**
 * A parse failure with the position in the input (-1 if unknown) and an optional input snippet.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public long position = -1;
	public String snippet;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public ParseException(int position, String message) {
		super(message);
		this.position = position;
	}

	public ParseException(int position, Throwable cause) {
		super(cause != null ? cause.getMessage() : null, cause);
		this.position = position;
	}

	public ParseException(int position, String message, Throwable cause) {
		super(message, cause);
		this.position = position;
	}

}
