// Stand-in for the toolkits' assertions (de.brariro.toolkits.core), written from the project's callers.
package de.brariro.toolkits.core;

/**
 * Runtime assertions; a failed one throws an IllegalStateException.
 */
public class Assert {

	public static void isTrue(boolean condition) {
		isTrue(condition, "Assertion failed");
	}

	public static void isTrue(boolean condition, String message) {
		if (!condition)
			throw new IllegalStateException(message);
	}

	public static void isFalse(boolean condition) {
		isTrue(!condition);
	}

	public static void isNotNull(Object object) {
		isTrue(object != null, "Assertion failed: null");
	}
}
