// Stand-in for the toolkits' expression engine (de.brariro.toolkits.pattern.expression), written from the project's callers.
package de.brariro.toolkits.pattern.expression;

import java.util.Objects;

/**
 * A parsed expression over named variables.
 */
public interface IExpression {

	/**
	 * Binds the given values to the first registers of the builder, in order, and evaluates.
	 */
	Object eval(Object... registers) throws ExpressionException;

	/**
	 * Binds a value to a variable, declared as register or not.
	 */
	void set(String name, Object value);

	/**
	 * Self-check: evaluates the expression without arguments and fails unless the result equals
	 * the expected value.
	 */
	public static void test(Builder builder, String expression, Object expected) throws ExpressionException {
		Object result = builder.parse(expression).eval();
		if (!Objects.equals(result, expected))
			throw new ExpressionException(expression + " gives " + result + " instead of " + expected, expression, -1, null);
	}

	/**
	 * Turns text into expressions.
	 */
	public static abstract class Builder {

		public abstract IExpression parse(String text) throws ExpressionException;
	}

	/**
	 * A parse or evaluation error, with the expression text and the position in it (-1 if none).
	 */
	public static class ExpressionException extends Exception {

		private static final long serialVersionUID = 1L;

		public final String text;
		public final int position;

		public ExpressionException(String message, String text, int position, Throwable cause) {
			super(message, cause);
			this.text = text;
			this.position = position;
		}

		/**
		 * The message with the position and the text around it.
		 */
		public String getFullMessage() {
			return getMessage() + (text != null && position >= 0 ? " at " + position + ": " + createSnippet() : "");
		}

		/**
		 * Up to 20 characters on each side of the position, marked with '^'.
		 */
		public String createSnippet() {
			if (text == null)
				return null;
			int p = Math.max(0, Math.min(position, text.length()));
			return text.substring(Math.max(0, p - 20), p) + "^" + text.substring(p, Math.min(text.length(), p + 20));
		}
	}
}
