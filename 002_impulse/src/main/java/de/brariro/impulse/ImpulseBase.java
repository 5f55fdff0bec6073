package de.brariro.impulse;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * The base of the core part: the class loader scripts and compiled classes load project classes
 * with, and the default console.
 */
public class ImpulseBase {

	private static final ConsoleStream console = new ConsoleStream();

	/** The loader of the core part's classes. */
	public static ClassLoader getClassLoader() {
		return ImpulseBase.class.getClassLoader();
	}

	public static ConsoleStream defaultConsoleStream() {
		return console;
	}

	/** The default console: writes lines to the standard output. */
	public static class ConsoleStream {

		/** Writes the values, separated by blanks, as one line. */
		public void println(Object... values) {
			System.out.println(Arrays.stream(values).map(String::valueOf).collect(Collectors.joining(" ")));
		}
	}
}
