package de.brariro.impulse.extension.spice.nanosim;

import static de.brariro.impulse.extension.spice.Records.applicable;
import static de.brariro.impulse.extension.spice.Records.message;
import static de.brariro.impulse.extension.spice.Records.read;
import static de.brariro.impulse.extension.spice.Records.samples;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.AbstractPreferenceCell;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class NanoSimReaderTest {

	private static final String ID = "de.brariro.impulse.serializer.nanosim";

	/**
	 * R3: the reader runs the converter named by its "command" property (here the sp2sp stand-in
	 * of the host) and reads its table: values hold until changed, times in seconds.
	 */
	@Test
	void readsTheConvertedTable() {
		String module = System.getProperty("basedir", ".");
		System.setProperty("impulse.workspace", System.getProperty("impulse.workspace", Path.of(module, "target", "workspace").toString()));
		ImpulsePreferences.require();
		Path sp2sp = Path.of(module, "../stubs/host/src/main/java/de/brariro/impulse/host/Sp2Sp.java");
		((AbstractPreferenceCell) Elements.serializers.get(ID).getPreferences()).properties = new String[][] {
				{ "command", Path.of(System.getProperty("java.home"), "bin", "java") + " " + sp2sp.toAbsolutePath().normalize() + " -t nsout %f" } };

		byte[] data = String.join("\n", ";! output_format 5.3", "; NanoSim sample", ".time_resolution 0.01", ".voltage_resolution 0.001",
				".index v(in) 1 v", ".index v(out) 2 v", "0", "1 0", "2 0", "100", "1 1000", "2 500", "300", "2 1000", "").getBytes();
		assertEquals(ID, applicable("x.out", data));
		ICell record = read(ID, "x.out", data);
		assertNull(message(record));
		ISamplesReader out = samples(record, "v(out)");
		assertEquals(TimeBase.ns, out.getDomainBase());
		assertEquals(3, out.getCount());
		assertEquals(3, out.multPosAt(2));
		assertEquals(0.5, out.doubleValueAt(1));
		assertEquals(1.0, samples(record, "v(in)").doubleValueAt(2));
	}
}
