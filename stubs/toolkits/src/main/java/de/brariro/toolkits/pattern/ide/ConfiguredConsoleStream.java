// Stand-in for the toolkits' configured console (de.brariro.toolkits.pattern.ide), written from the project's callers.
package de.brariro.toolkits.pattern.ide;

import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;

/**
 * A console writing to the standard output at a logging level: 0 off, 1 errors and major
 * results, 2 also warnings and infos, 3 also details.
 */
public class ConfiguredConsoleStream implements IConsoleStream {

	private static final String LOGGING = "logging";

	private final String label;
	private final int level;

	public ConfiguredConsoleStream(Object console, Object level) {
		this(console, null, level);
	}

	public ConfiguredConsoleStream(Object console, Object label, Object level) {
		this.label = label != null ? label.toString() : null;
		this.level = level instanceof Number ? ((Number) level).intValue() : 1;
	}

	/** The logging property of jobs that write to a console. */
	public static IPropertyModel getPropertyModel() {
		return new PropertyModel().add(LOGGING, 1, new String[] { "Off", "Errors", "Info", "Details" }, null, null,
				new String[] { "Console logging", null, "What the job writes to the console" });
	}

	/** The logging level in properties (a property model or a {name, value} table); 1 if none. */
	public static int logging(Object properties) {
		IPropertyModel m = properties instanceof IPropertyModel ? (IPropertyModel) properties : getPropertyModel().setTotal(properties);
		return m.getVal(LOGGING) != null ? m.getTyped(LOGGING, Integer.class) : 1;
	}

	private void print(int minimum, String kind, Object message, Object... values) {
		if (level < minimum)
			return;
		StringBuilder b = new StringBuilder();
		if (label != null)
			b.append('[').append(label).append("] ");
		b.append(kind).append(message);
		for (Object v : values)
			b.append(' ').append(v);
		System.out.println(b);
	}

	@Override
	public void error(Object message) {
		print(1, "Error: ", message instanceof Throwable ? ((Throwable) message).getMessage() : message);
	}

	@Override
	public void warning(String message) {
		print(2, "Warning: ", message);
	}

	@Override
	public void major(String message, Object... values) {
		print(1, "", message, values);
	}

	@Override
	public void info(String message, Object... values) {
		print(2, "", message, values);
	}

	@Override
	public void log(String message) {
		print(3, "", message);
	}
}
