// Stand-in for the external converter sp2sp that the NanoSim reader runs ("sp2sp -t nsout %f").
package de.brariro.impulse.host;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a NanoSim output file (nsout) to a table on standard output: a header line "TIME" and
 * the signal names, then one line a time step with the time in seconds and every signal's value
 * at that time. Only the input type nsout is known: {@code Sp2Sp [-t nsout] file}. Runs as a
 * single source file too: {@code java Sp2Sp.java -t nsout file}.
 */
public class Sp2Sp {

	public static void main(String[] args) throws IOException {
		String type = "nsout", file = null;
		for (int i = 0; i < args.length; i++)
			if ("-t".equals(args[i]) && i + 1 < args.length)
				type = args[++i];
			else
				file = args[i];
		if (!"nsout".equals(type) || file == null) {
			System.err.println("usage: Sp2Sp [-t nsout] file");
			System.exit(2);
		}
		try (BufferedReader in = "-".equals(file) ? new BufferedReader(new InputStreamReader(System.in)) : new BufferedReader(new FileReader(file))) {
			convert(in, System.out);
		}
		System.out.flush();
	}

	/** Reads nsout lines and prints the table; values hold until changed, unset ones are 0. */
	static void convert(BufferedReader in, PrintStream out) throws IOException {
		BigDecimal time = BigDecimal.ONE.scaleByPowerOfTen(-9); // seconds per time unit
		Map<String, BigDecimal> resolution = new HashMap<>(); // per index type letter (v, i)
		Map<String, Integer> column = new HashMap<>(); // index -> column
		List<String> names = new ArrayList<>(), kinds = new ArrayList<>();
		BigDecimal[] values = null;
		String step = null;
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";"))
				continue;
			String[] f = line.split("\\s+");
			if (line.startsWith(".")) {
				if (f[0].equals(".time_resolution") && f.length > 1)
					time = new BigDecimal(f[1]).scaleByPowerOfTen(-9);
				else if (f[0].endsWith("_resolution") && f.length > 1)
					resolution.put(f[0].startsWith(".current") ? "i" : f[0].substring(1, 2), new BigDecimal(f[1]));
				else if (f[0].equals(".index") && f.length > 3) {
					column.put(f[2], names.size());
					names.add(f[1]);
					kinds.add(f[3].substring(0, 1).toLowerCase());
				}
				continue;
			}
			if (values == null) {
				values = new BigDecimal[names.size()];
				Arrays.fill(values, BigDecimal.ZERO);
				out.println("TIME " + String.join(" ", names));
			}
			if (f.length == 1) {
				if (step != null)
					row(out, step, time, values);
				step = f[0];
			} else {
				Integer c = column.get(f[0]);
				if (c == null)
					throw new IOException("Unknown index " + f[0] + ": " + line);
				values[c] = new BigDecimal(f[1]).multiply(resolution.getOrDefault(kinds.get(c), BigDecimal.ONE));
			}
		}
		if (step != null)
			row(out, step, time, values);
	}

	private static void row(PrintStream out, String step, BigDecimal time, BigDecimal[] values) {
		StringBuilder b = new StringBuilder(new BigDecimal(step).multiply(time).stripTrailingZeros().toString());
		for (BigDecimal v : values)
			b.append(' ').append(v.stripTrailingZeros());
		out.println(b);
	}
}
