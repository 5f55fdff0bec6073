// Stand-in for the toolkits' console stream (de.brariro.toolkits.pattern.ide), written from the project's callers.
package de.brariro.toolkits.pattern.ide;

/**
 * A console for job output. Messages are text followed by further values.
 */
public interface IConsoleStream {

	/** A console that drops everything. */
	IConsoleStream DUMMY = new IConsoleStream() {
		@Override
		public void error(Object message) {
		}

		@Override
		public void warning(String message) {
		}

		@Override
		public void major(String message, Object... values) {
		}

		@Override
		public void info(String message, Object... values) {
		}

		@Override
		public void log(String message) {
		}
	};

	/** An error text or failure. */
	void error(Object message);

	void warning(String message);

	/** Main results, shown unless logging is off. */
	void major(String message, Object... values);

	void info(String message, Object... values);

	/** Details, shown only at the highest logging level. */
	void log(String message);
}
