// Stand-in for the toolkits' scripting interface (de.brariro.toolkits), written from the project's callers.
package de.brariro.toolkits.pattern.scripting;

import java.util.function.Consumer;

import de.brariro.toolkits.pattern.threading.IProgress;

/**
 * A script ready to run: {@link #run} evaluates the whole script, {@link #invoke} calls one of the functions it
 * defined. Failures go to the {@link IScriptInitInterface#onException} handler, or are thrown unchecked.
 */
public interface IScripting {

	/** Sets up a new scripting (symbols, loader, handlers). */
	@FunctionalInterface
	public interface IScriptInit {
		void init(IScriptInitInterface init);
	}

	public interface IScriptInitInterface {

		/** Puts a named value into the script's scope; also works after the script has run. */
		void setSymbol(String name, Object value);

		void setLoader(ClassLoader loader);

		/** 0 drops the script's print output, above 0 it goes to the standard output. */
		void setLogging(int logging);

		void onException(Consumer<Throwable> handler);

		void onThreadDeath(Consumer<Throwable> handler);
	}

	/** Evaluates the whole script with the symbol <code>progress</code> set. */
	void run(IProgress progress);

	void invoke(String function, Object... args);

	/** True when the script, once run, defined a function of that name. */
	boolean hasFunction(String function);

}
