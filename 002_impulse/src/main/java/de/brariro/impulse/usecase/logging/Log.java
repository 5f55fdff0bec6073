package de.brariro.impulse.usecase.logging;

import de.brariro.impulse.samples.ISample;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The predefined members of log messages and the log tags. Member types: 1 enumeration, 2
 * integer, 3 float, 4 text. Tag i (1 fatal ... 7 trace) is written with tag id i.
 */
public final class Log {

	public static final String[] MEMBERS = { "Message", "Level", "Logger", "Thread", "Class", "Method", "File", "Line", "NDC", "Throwable" };

	private static final int[] TYPES = { 4, 1, 4, 4, 4, 4, 4, 2, 4, 4 };

	public static final String[] TAGS = { "", "Fatal", "Error", "Warning", "Success", "Info", "Debug", "Trace" };

	private Log() {
	}

	public static boolean contains(String name) {
		return Arrays.asList(MEMBERS).contains(name);
	}

	/**
	 * The type of a predefined member, 0 for other names.
	 */
	public static int memberType(String name) {
		int i = Arrays.asList(MEMBERS).indexOf(name);
		return i >= 0 ? TYPES[i] : 0;
	}

	/**
	 * The content tag of a predefined member: the message is the label of a log sample.
	 */
	public static String memberContent(String name) {
		return "Message".equals(name) ? "label" : null;
	}

	public static String memberFormat(String name) {
		return ISample.FORMAT_DEFAULT;
	}

	/**
	 * Puts the predefined members first, in their order; the other names keep theirs.
	 */
	public static void sort(List<String> members) {
		members.sort(Comparator.comparingInt(m -> contains(m) ? Arrays.asList(MEMBERS).indexOf(m) : MEMBERS.length));
	}
}
