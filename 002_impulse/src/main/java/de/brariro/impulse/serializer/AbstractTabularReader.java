/*
 * Judges an input by its first two non-blank lines, then parses it by reading every row into
 * memory before it builds anything. The domain base is chosen only after all rows are read,
 * because it depends on the smallest step of the first column. Only then does parse call
 * initRecord with that base, add one float signal for each further column, and write each row at
 * its position. The first row's position opens every writer, and close ends them one past the last
 * position.
 */
package de.brariro.impulse.serializer;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.samples.IFloatSamplesWriter;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.FloatBase;
import de.brariro.impulse.samples.domain.FrequencyBase;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.serializer.ICellReader;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A reader of tabular text: a header line of column names, then one row a position, the columns
 * separated by tabs if the header has one, else by blanks. The first column is the domain; every
 * other column becomes a float signal.
 */
public class AbstractTabularReader extends AbstractSingleDomainRecordReader implements ICellReader {

	public AbstractTabularReader() {
	}

	public AbstractTabularReader(String id, InputStream in) {
		super(id, in);
	}

	/**
	 * Every name is accepted here (1), so whether the reader applies rests on the content check
	 * below.
	 */
	protected int isApplicable(String name, String contentType) {
		return 1;
	}

	/**
	 * A header of at least two names and a first row of as many numbers: 1 more; else none.
	 */
	protected int isApplicable(byte[] start) {
		// ISO-8859-1 maps every byte to a character, so any head decodes. The limit of 3 keeps
		// only the header and the first row apart; the rest stays in the third element and is
		// ignored.
		String[] lines = new String(start, StandardCharsets.ISO_8859_1).trim().split("\\R+", 3);
		if (lines.length < 2)
			return -1;
		String separator = lines[0].contains("\t") ? "\t" : "\\s+";
		String[] names = lines[0].trim().split(separator), row = lines[1].trim().split(separator);
		if (names.length < 2 || names.length != row.length)
			return -1;
		// Each cell of the first row must give a number. For example, "t a b" over "0 1.5 x" is
		// rejected by the "x".
		for (String cell : row)
			if (Double.isNaN(Utils.parseDouble(cell, Double.NaN)))
				return -1;
		return 1;
	}

	@Override
	protected void parse(IProgress progress, InputStream in) throws ParseException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line = null, separator = null;
		int lineNo = 0;
		try {
			String[] names = null;
			List<double[]> rows = new ArrayList<>();
			// A cancel stops the reading, but the rows read so far are still written below.
			while ((line = reader.readLine()) != null && (progress == null || !progress.isCanceled())) {
				lineNo++;
				if (line.isBlank())
					continue;
				if (names == null) {
					separator = line.contains("\t") ? "\t" : "\\s+";
					names = line.trim().split(separator);
					continue;
				}
				String[] cells = line.trim().split(separator);
				// Rows must have exactly as many cells as the header. The error carries the line
				// number counted over all lines, blank ones included.
				if (cells.length != names.length)
					throw new ParseException(lineNo, names.length + " columns expected, " + cells.length + " found");
				double[] row = new double[cells.length];
				for (int i = 0; i < cells.length; i++)
					row[i] = Double.parseDouble(cells[i]);
				rows.add(row);
			}
			if (names == null)
				throw new ParseException(0, "No header line");
			// From here on, a ParseException has no input line to show, so the snippet must not
			// keep the last line read.
			line = null;

			// the smallest step of the domain column gives the base; a falling domain gives the index
			double min = Double.MAX_VALUE;
			for (int i = 1; i < rows.size(); i++) {
				double step = rows.get(i)[0] - rows.get(i - 1)[0];
				if (step < 0) {
					min = -1;
					break;
				}
				if (step > 0 && step < min)
					min = step;
			}
			String domain = names[0].toLowerCase();
			IDomainBase base = IndexBase.n;
			BigDecimal quantum = null;
			// A single row, or all equal domain values, leaves min at MAX_VALUE, and a falling
			// domain sets it to -1. Both keep IndexBase.n with row numbers as positions. With a
			// "Time" column of 0, 0.5, 0.75, min is 0.25 and a TimeBase fits 0.25.
			if (min > 0 && min != Double.MAX_VALUE) {
				IDomainBase.I3x10DomainBase fit = DomainBases.bestFit(domain.startsWith("time") ? TimeBase.class : domain.startsWith("freq") ? FrequencyBase.class : FloatBase.class, min);
				quantum = fit.getQuantum();
				base = fit;
			}

			initRecord("Table", base);
			IRecord.Signal[] signals = new IRecord.Signal[names.length];
			for (int i = 1; i < names.length; i++)
				signals[i] = addSignal(null, names[i], null, null, 3, -1, ISamples.FORMAT_DEFAULT);
			long position = 0;
			for (int r = 0; r < rows.size(); r++) {
				position = quantum != null ? DomainBases.toUnits(rows.get(r)[0], quantum) : r;
				// Writers are opened at the first row's position, so signals added earlier all
				// start there.
				if (r == 0)
					open(position);
				for (int i = 1; i < names.length; i++)
					((IFloatSamplesWriter) getWriter(signals[i])).write(position, false, rows.get(r)[i]);
			}
			// An empty table still opens and closes the record, giving the range 0 to 1.
			if (rows.isEmpty())
				open(0);
			close(position + 1);
		} catch (ParseException e) {
			e.snippet = line;
			throw e;
		} catch (NumberFormatException e) {
			ParseException p = new ParseException(lineNo, "Invalid number: " + e.getMessage(), e);
			p.snippet = line;
			throw p;
		} catch (IOException e) {
			throw new ParseException(lineNo, e.getMessage(), e);
		}
	}
}
