// Stand-in for the workbench's start (host): starts the parts and opens record files in the record viewer, headless.
package de.brariro.impulse.host;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.view.View;
import de.brariro.impulse.parts.viewer.RecordViewer;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;
import de.brariro.toolkits.pattern.preferences.Preferences;
import de.brariro.toolkits.pattern.registry.Registry;

import java.io.File;
import java.io.IOException;

/**
 * The start: {@code Main [--reader ID[#CONFIGURATION]] [--png FILE] FILE...}. Reads every
 * plugin.xml and the preferences (workspace folder: system property impulse.workspace), then
 * opens each file in a record viewer, shows it as text and paints its view into the PNG file
 * (options apply to the files after them).
 */
public class Main {

	static final String[] TYPES = { "none", "event", "integer", "float", "text", "logic", "binary", "struct", "event[]", "integer[]", "float[]", "text[]" };

	public static void main(String[] args) {
		String reader = null, png = null;
		int failed = 0;
		start();
		for (int i = 0; i < args.length; i++)
			if (args[i].equals("--reader") && i + 1 < args.length)
				reader = args[++i];
			else if (args[i].equals("--png") && i + 1 < args.length)
				png = args[++i];
			else
				try {
					RecordViewer viewer = open(new File(args[i]), reader);
					System.out.print(screen(viewer));
					if (png != null)
						ViewPainter.paint((View) viewer.getView(), viewer, 1000, new File(png));
				} catch (IllegalArgumentException | IOException e) {
					System.err.println(e.getMessage());
					failed++;
				}
		// As the workbench at its end, keeps the preferences with the hints the run set (a zoom, the first paint's axis).
		Preferences.save();
		System.exit(failed);
	}

	/** Reads every plugin.xml, then loads the preferences, which attaches them to the registries. */
	public static void start() {
		Registry.start();
		ImpulsePreferences.require();
	}

	/**
	 * A record viewer showing the file, read by the reader of the id, else by the one that applies
	 * best. A missing file, or one that no reader reads, gives an IllegalArgumentException.
	 */
	public static RecordViewer open(File file, String reader) {
		if (!file.isFile())
			throw new IllegalArgumentException("No such file: " + file);
		RecordViewer viewer = new RecordViewer();
		if (!viewer.open(file, reader))
			throw new IllegalArgumentException((reader != null ? "The reader " + reader + " did not read " : "No reader applies to ") + file);
		return viewer;
	}

	/** The viewer as text: its controls, then the record's messages, scopes and signals. */
	public static String screen(RecordViewer viewer) {
		StringBuilder b = new StringBuilder(viewer.tlk().print());
		print(b, viewer.getRecord(), "");
		return b.toString();
	}

	static void print(StringBuilder b, ICell cell, String indent) {
		if (cell instanceof IRecord.Signal) {
			IRecord.Signal s = (IRecord.Signal) cell;
			IReadableSamples samples = (IReadableSamples) s.getSamples();
			int n = samples != null ? samples.getCount() : 0;
			b.append(indent).append(s.getName()).append(": ").append(TYPES[s.getSampleMainType()]).append(", ").append(n).append(" samples");
			if (n > 0)
				b.append(", first ").append(samples.positionAt(0)).append(' ').append(samples.formatAt(0, s.getFormat())).append(", last ")
						.append(samples.positionAt(n - 1)).append(' ').append(samples.formatAt(n - 1, s.getFormat()));
			b.append('\n');
			return;
		}
		if (cell instanceof CellProducerMessage)
			b.append(indent).append(((CellProducerMessage) cell).getMessage()).append('\n');
		else if (cell != null)
			b.append(indent).append(cell.getLabel()).append('\n');
		if (cell != null)
			for (ICell c : cell.getChildren())
				print(b, c, indent + "  ");
	}
}
