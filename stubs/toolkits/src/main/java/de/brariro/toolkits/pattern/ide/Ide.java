// Stand-in for the toolkits' ide constants (de.brariro.toolkits.pattern.ide), written from the project's callers.
package de.brariro.toolkits.pattern.ide;

public class Ide {

	/** The console jobs write to (headless: the standard output). */
	public static final String DEFAULT_CONSOLE = "default";
}
