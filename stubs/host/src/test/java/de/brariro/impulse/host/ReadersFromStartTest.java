package de.brariro.impulse.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.flux.FluxParser;
import de.brariro.impulse.serializer.base.FluxReader;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.serializer.SingletonSerializerPreference;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.part.dialog.Dialogs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The readers of the parts, each taken by the start for a file the test makes (the one that
 * applies best unless named), and the record shown as text.
 */
class ReadersFromStartTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() {
		System.setProperty("impulse.workspace", dir.resolve("workspace").toString());
		Main.start();
	}

	/** Opens the file from the start and asserts that the screen shows each of the parts. */
	static void shows(String name, byte[] content, String reader, String... parts) throws IOException {
		String screen = Main.screen(Main.open(Files.write(dir.resolve(name), content).toFile(), reader));
		for (String part : parts)
			assertTrue(screen.contains(part), screen);
	}

	static ByteBuffer little(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static String spice3(String plot, String flags, int points, String... variables) {
		StringBuilder b = new StringBuilder("Title: rc test\nDate: Mon Jan  1 00:00:00 2024\nPlotname: " + plot + "\nFlags: " + flags + "\nNo. Variables: "
				+ variables.length + "\nNo. Points: " + points + "\nVariables:\n");
		for (int i = 0; i < variables.length; i++)
			b.append('\t').append(i).append('\t').append(variables[i]).append('\n');
		return b.toString();
	}

	/** SPICE3 raw plots, ascii and binary, real and complex, each a scope of the record. */
	@Test
	void readsSpice3() throws IOException {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.writeBytes((spice3("Transient Analysis", "real", 3, "time\ttime", "v(out)\tvoltage") + "Values:\n0\t0.0e+00\n\t0.0e+00\n1\t1.0e-09\n\t5.0e-01\n2\t3.0e-09\n\t1.0e+00\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		file.writeBytes((spice3("AC Analysis", "complex", 2, "frequency\tfrequency", "v(out)\tvoltage") + "Binary:\n").getBytes(StandardCharsets.ISO_8859_1));
		ByteBuffer ac = little(64);
		for (double d : new double[] { 1e3, 0, 1, -0.5, 3162.28, 0, 0.25, -2 })
			ac.putDouble(d);
		file.writeBytes(ac.array());
		file.writeBytes((spice3("Operating Point", "real", 1, "v(in)\tvoltage", "v(out)\tvoltage") + "Values:\n0\t1.0e+00\n\t5.0e-01\n").getBytes(StandardCharsets.ISO_8859_1));
		shows("rc.raw", file.toByteArray(), null, "Serializer: SPICE3 Raw Reader\n", "rc test\n  Transient Analysis\n    time: ",
				"    v(out): float, 3 samples, first 0fs 0.0, last 3ns 1.0\n  AC Analysis\n", "    v(out).i: float, 2 samples, first 1kHz -0.5, last 3162280mHz -2.0\n",
				"  Operating Point: struct, 1 samples, first 0n v(in):1.0; v(out):0.5,");
	}

	static String hspice(String version, int sweeps, String... names) {
		StringBuilder b = new StringBuilder(String.format("%04d0000%04d0000%s%-92s%72s   1%72s", names.length - sweeps, sweeps, version, "rc test", "", ""));
		for (int i = sweeps; i < names.length; i++)
			b.append(String.format("%-8d", i == sweeps ? 1 : 2));
		b.append("    ");
		for (int i = sweeps; i < names.length; i++)
			b.append(String.format("%-16s", names[i]));
		for (int i = 0; i < sweeps; i++)
			b.append(String.format("%-16s", names[i]));
		return b.append("$&%#    ").toString();
	}

	/** HSpice files of versions 9601 and 9007, the sweeps of the latter a scope each. */
	@Test
	void readsHSpice() throws IOException {
		shows("rc.tr0", (hspice("9601", 0, "TIME", "v(out)") + "\n0.00000E+000.00000E+000.10000E-080.50000E+000.30000E-080.10000E+01\n0.10000E+31\n").getBytes(), null,
				"Serializer: HSpice Reader\n", "rc test\n", "  v(out): float, 3 samples, first 0fs 0.0, last 3ns 1.0\n");
		shows("sweep.tr0", (hspice("9007", 2, "temp", "vdd", "TIME", "v(out)") + "\n0.25000E+020.33000E+010.00000E+000.00000E+000.10000E-080.50000E+00\n0.10000E+31\n").getBytes(),
				null, "  temp=25.0 vdd=3.3 \n", "    v(out): float, 2 samples, first 0fs 0.0, last 1ns 0.5\n");
	}

	/**
	 * A NanoSim file converted by the command of a configuration of the reader (the sp2sp stand-in), set in the configuration's dialog,
	 * and read as a table, values scaled by the resolution of their kind.
	 */
	@Test
	void readsNanoSim() throws IOException {
		String sp2sp = Path.of(System.getProperty("java.home"), "bin", "java") + " -cp " + Sp2Sp.class.getProtectionDomain().getCodeSource().getLocation().getPath() + " "
				+ Sp2Sp.class.getName();
		ICell standin = ((ICell) Elements.serializers.get("de.brariro.impulse.serializer.nanosim").getPreferences())
				.addChild(Elements.cells.newInstance(SingletonSerializerPreference.DefaultSerializerConfiguration.TYPE));
		standin.setName("standin");
		ControlProviderDialog dialog = Dialogs.open(Dialogs.getForElements(List.of(standin)), null, List.of(standin), false);
		dialog.find("command").setValue(sp2sp + " -t nsout %f");
		dialog.ok();
		shows("x.out", String.join("\n", ";! output_format 5.3", "; NanoSim sample", ".time_resolution 0.01", ".voltage_resolution 0.001", ".current_resolution 1e-06", ".index v(in) 1 v",
				".index v(out) 2 v", ".index i(vdd) 3 i", "0", "1 0", "2 0", "3 -5", "100", "1 1000", "2 500", "300", "2 1000", "").getBytes(),
				"de.brariro.impulse.serializer.nanosim#standin", "Serializer: NanoSim Reader\n", "Serializer configuration: standin\n",
				"  v(in): float, 3 samples, first 0fs 0.0, last 3ns 1.0\n", "  v(out): float, 3 samples, first 0fs 0.0, last 3ns 1.0\n",
				"  i(vdd): float, 3 samples, first 0fs -5.0E-6, last 3ns -5.0E-6\n");
	}

	/** A MATLAB data element: type, size, data padded to 8 bytes. */
	static byte[] element(int type, byte[] data) {
		return little(8 + (data.length + 7 & ~7)).putInt(type).putInt(data.length).put(data).array();
	}

	/** A numeric MATLAB matrix of class double whose data have the given type. */
	static byte[] matrix(String name, int rows, int cols, int type, byte[] data) {
		byte[] head = little(16).putInt(6).putInt(0).putInt(rows).putInt(cols).array();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(element(6, Arrays.copyOf(head, 8)));
		b.writeBytes(element(5, Arrays.copyOfRange(head, 8, 16)));
		b.writeBytes(element(1, name.getBytes()));
		b.writeBytes(element(type, data));
		return element(14, b.toByteArray());
	}

	/** A MATLAB file: a matrix of doubles gives a signal a column, a compressed row vector of bytes one signal. */
	@Test
	void readsMatlab() throws IOException {
		ByteBuffer doubles = little(48);
		for (double d : new double[] { 1.5, 3, 5, 2, 4, 6.25 })
			doubles.putDouble(d);
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
			z.write(matrix("v", 1, 4, 2, new byte[] { 1, 2, 3, (byte) 250 }));
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.writeBytes(String.format("%-124s", "MATLAB 5.0 MAT-file, Platform: test").getBytes());
		file.writeBytes(new byte[] { 0, 1, 'I', 'M' });
		file.writeBytes(matrix("m", 3, 2, 9, doubles.array()));
		file.writeBytes(little(8).putInt(15).putInt(packed.size()).array());
		file.writeBytes(packed.toByteArray());
		shows("x.mat", file.toByteArray(), null, "Serializer: MATLAB Reader\n", "  m[0]: float, 3 samples, first 0n 1.5, last 2n 5.0\n",
				"  m[1]: float, 3 samples, first 0n 2.0, last 2n 6.25\n", "  v: float, 4 samples, first 0n 1.0, last 3n 250.0\n");
	}

	/** Tabular text: the first column is the domain, the others are signals. */
	@Test
	void readsTable() throws IOException {
		shows("x.txt", "TIME v(in) v(out)\n1.5e-09 0 0\n3e-09 1 0.5\n\n4.5e-09 1 1\n".getBytes(), null, "Serializer: Tabular Text Reader\n",
				"  v(in): float, 3 samples, first 1500ps 0.0, last 4500ps 1.0\n", "  v(out): float, 3 samples, first 1500ps 0.0, last 4500ps 1.0\n");
	}

	/** Log4j 1.2 XML events, a struct signal per logger and thread below scopes of the logger's package. */
	@Test
	void readsLog4jXml() throws IOException {
		shows("app.log", ("<log4j:event logger=\"com.acme.app.Main\" timestamp=\"1700000000000\" level=\"INFO\" thread=\"main\">\n"
				+ "<log4j:message><![CDATA[started]]></log4j:message>\n"
				+ "<log4j:locationInfo class=\"com.acme.app.Main\" method=\"main\" file=\"Main.java\" line=\"12\"/>\n</log4j:event>\n"
				+ "<log4j:event logger=\"com.acme.db.Pool\" timestamp=\"1700000000250\" level=\"ERROR\" thread=\"db-1\">\n"
				+ "<log4j:message>connection lost</log4j:message><log4j:throwable>java.io.IOException</log4j:throwable>\n</log4j:event>\n").getBytes(), null,
				"Serializer: Log4j 1.2 XML Reader\n", "      app\n        Main (main): struct, 1 samples, first 0us Message:started; Level:INFO; Class:com.acme.app.Main; Method:main;",
				"      db\n        Pool (db-1): struct, 1 samples, first 250us Message:connection lost; Level:ERROR; Throwable:java.io.IOException,");
	}

	/** Bytes of a flux trace: numbers as plus varints, texts with their length, byte arrays as they are. */
	static byte[] flux(Object... items) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object item : items)
			if (item instanceof byte[])
				out.writeBytes((byte[]) item);
			else if (item instanceof String) {
				byte[] text = ((String) item).getBytes(StandardCharsets.UTF_8);
				out.writeBytes(flux(text.length, text));
			} else
				for (long v = ((Number) item).longValue();; v >>>= 7)
					if (v < 0x80) {
						out.write((int) v);
						break;
					} else
						out.write((int) v | 0x80);
		return out.toByteArray();
	}

	/** A flux trace read with a flux configuration made by its instancer, whose script renames the signals. */
	@Test
	void readsFlux() throws IOException {
		ICell preference = (ICell) Elements.serializers.get(FluxReader.Annotation.id).getPreferences();
		ICell configuration = preference.addChild(Elements.instancers.get("de.brariro.instancer.impulse.serializer.configuration.flux").createOne(null, preference));
		configuration.setName("upper");
		configuration.setValue("script", configuration.getValue("script", String.class) + "\nfunction entry(producer, kind, fields) { if (kind == 3) fields[2] = fields[2].toUpperCase(); }");
		byte[] value = little(8).putDouble(1.5).array();
		shows("trace.flux", flux(FluxParser.SYNC, 1, "trace", 2, 1, 0, "cpu", //
				3, 1, 1, "count", "", 2, 1, "ns", 3, 2, 0, "volts", "", 3, 1, "ns", 3, 3, 0, "state", "", 4, 1, "ns", 3, 4, 0, "frame", "", 6, 1, "ns", //
				4, 1, 0, 6, 4, 2, 0, value, 4, 3, 5, "run", 4, 4, 5, new byte[] { 1, (byte) 0xAB }, 4, 1, 10, 5, 6, 20), FluxReader.Annotation.id + "#upper",
				"Serializer configuration: upper\n", "trace\n  cpu\n    COUNT: integer, 2 samples, first 0ns 3, last 10ns -3\n  VOLTS: float, 1 samples, first 0ns 1.5,",
				"  STATE: text, 1 samples, first 5ns run,", "  FRAME: binary, 1 samples, first 5ns 1 bytes starting with: ab,");
	}
}
