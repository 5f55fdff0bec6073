// Stand-in for the toolkits' system log (de.brariro.toolkits.pattern.systemLog), written from the project's callers.
package de.brariro.toolkits.pattern.systemLog;

import java.util.Arrays;

/**
 * The application log: messages and failures go to the standard error stream.
 */
public class SystemLog {

	public static void error(Throwable e) {
		System.err.println("[error] " + e);
		e.printStackTrace();
	}

	public static void error(Object message) {
		System.err.println("[error] " + message);
	}

	public static void error(Object message, Object detail) {
		System.err.println("[error] " + message + ": " + detail);
	}

	public static void info(Object... parts) {
		System.err.println("[info] " + Arrays.deepToString(parts));
	}

	public static void log(Throwable e) {
		System.err.println("[log] " + e);
	}
}
