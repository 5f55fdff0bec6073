/*
 * Reads a level 5 MAT-file fully into memory, walks its top-level data elements, inflating
 * compressed ones, and turns every numeric matrix into one float signal per column on the index
 * domain. parse drives the work: element cuts one tagged element out of a buffer and reports its
 * type through a one-slot array, matrix decodes a matrix element into names and column arrays, and
 * value converts one stored number to double. Signals are created only after the whole file has
 * been scanned, so every column is held as a double array until writing starts.
 */
package de.brariro.impulse.extension.spice.matlab;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.samples.IFloatSamplesWriter;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.impulse.serializer.AbstractSingleDomainRecordReader;
import de.brariro.toolkits.utils.serializer.ParseException;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

/**
 * Reader for files ending in ".mat" whose content starts with "matlab"; parse reads level 5
 * MAT-files: numeric matrices become float signals over the index domain.
 */
public class MatReader extends AbstractSingleDomainRecordReader {
	
	public MatReader() {
		super();
	}
	
	public MatReader(String id, InputStream stream) {
		super(id, stream);
	}

	@Override
	protected int isApplicable(String fileName, String contentType) {
		if (fileName != null && !fileName.toLowerCase().endsWith(".mat"))
			return -1;

		return 0x20;
	}

	@Override
	protected int isApplicable(byte[] start) {
		// Lower-casing lets the standard "MATLAB" header text match.
		if (!new String(start).toLowerCase().startsWith("matlab"))
			return -1;

		return 0;
	}

	@Override
	protected void parse(IProgress monitor, InputStream stream)	throws ParseException {
		try {
			byte[] bytes = stream.readAllBytes();
			// The first 116 header bytes are descriptive text; the part before its first comma
			// later becomes the record name.
			String text = new String(bytes, 0, Math.min(116, bytes.length), StandardCharsets.ISO_8859_1);
			// Bytes 126 and 127 are the endian indicator: "IM" means the file was written
			// little-endian and "MI" big-endian; any other pair, or a file shorter than the
			// 128-byte header, is rejected.
			if (bytes.length < 128 || !text.startsWith("MATLAB 5.0 MAT-file") || (bytes[126] != 'I' || bytes[127] != 'M') && (bytes[126] != 'M' || bytes[127] != 'I'))
				throw new ParseException(0, "No level 5 MAT-file header");
			ByteBuffer file = ByteBuffer.wrap(bytes, 128, bytes.length - 128).order(bytes[126] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
			List<String> names = new ArrayList<>();
			List<double[]> columns = new ArrayList<>();
			// One-slot array so element can hand back the element type alongside the data buffer.
			int[] type = new int[1];
			while (file.remaining() >= 8 && (monitor == null || !monitor.isCanceled())) {
				ByteBuffer data = element(file, type);
				// Type 15 holds zlib-compressed data without padding; it is inflated and the
				// single element inside is read with the file's byte order.
				if (type[0] == 15) { // compressed: one element inside
					byte[] raw = new byte[data.remaining()];
					data.get(raw);
					data = ByteBuffer.wrap(new InflaterInputStream(new ByteArrayInputStream(raw)).readAllBytes()).order(file.order());
					data = element(data, type);
				}
				// Type 14 is a matrix; any other top-level element is skipped.
				if (type[0] == 14)
					matrix(data, names, columns);
			}
			initRecord(text.split(",")[0].trim(), IndexBase.n);
			int rows = 0;
			List<IRecord.Signal> signals = new ArrayList<>();
			for (int n = 0; n < names.size(); n++) {
				// Every signal lives on the index domain, with sample r at index r.
				signals.add(addSignal(null, names.get(n), null, null, 3, -1, ISamples.FORMAT_DEFAULT));
				// Columns may differ in length, and the record is closed at the longest one, e.g.
				// columns of 5 and 3 values close at 5.
				rows = Math.max(rows, columns.get(n).length);
			}
			open(0);
			for (int n = 0; n < names.size(); n++) {
				double[] column = columns.get(n);
				for (int r = 0; r < column.length; r++)
					((IFloatSamplesWriter) getWriter(signals.get(n))).write(r, false, column[r]);
			}
			close(rows);
		} catch (ParseException e) {
			throw e;
		} catch (Throwable t) {
			throw new ParseException(0, t.getMessage(), t);
		}
	}

	/**
	 * The data of the next element of b (tag, data, padding to 8 bytes; small elements hold up
	 * to 4 bytes inside their tag), its type in type[0].
	 */
	private static ByteBuffer element(ByteBuffer b, int[] type) {
		// In the small format the upper 16 bits of the first word hold a nonzero size and the
		// lower 16 bits the type, with the data in the next 4 bytes.
		int tag = b.getInt(), size = tag >>> 16, next;
		if (size != 0) { // small element
			type[0] = tag & 0xffff;
			next = b.position() + 4;
		} else {
			type[0] = tag;
			size = b.getInt();
			// Ordinary data is padded to a multiple of 8, e.g. size 13 advances 16 bytes;
			// compressed data is not padded.
			next = type[0] == 15 ? b.position() + size : b.position() + (size + 7 & ~7);
		}
		ByteBuffer data = b.slice(b.position(), size).order(b.order());
		// Clamping keeps a last element whose padding would run past the end from throwing.
		b.position(Math.min(next, b.limit()));
		return data;
	}

	/**
	 * Adds the columns of a numeric matrix (classes 6 double ... 15 uint64; real part), one per
	 * column, named after the variable ("name[column]" when there are several). A row vector
	 * counts as one column.
	 */
	private static void matrix(ByteBuffer b, List<String> names, List<double[]> columns) {
		int[] type = new int[1];
		// The first subelement is the array flags, whose low byte is the class.
		int clazz = element(b, type).getInt(0) & 0xff;
		ByteBuffer dims = element(b, type);
		// All dimensions after the first are multiplied into the column count, so a 3x2x2 array
		// yields 4 columns of 3 rows.
		int rows = dims.getInt(0), cols = 1;
		for (int i = 4; i < dims.limit(); i += 4)
			cols *= dims.getInt(i);
		String name = StandardCharsets.UTF_8.decode(element(b, type)).toString();
		// Non-numeric classes such as cells, structs or chars are skipped once the name has been
		// read.
		if (clazz < 6 || clazz > 15)
			return;
		ByteBuffer real = element(b, type);
		// A 1xN row vector becomes one column of N values instead of N single-value columns.
		if (rows == 1) {
			rows = cols;
			cols = 1;
		}
		for (int c = 0; c < cols; c++) {
			double[] column = new double[rows];
			for (int r = 0; r < rows; r++)
				column[r] = value(real, type[0], c * rows + r);
			names.add(cols > 1 ? name + "[" + c + "]" : name);
			columns.add(column);
		}
	}

	/** The i-th number of data of the given type. */
	private static double value(ByteBuffer b, int type, int i) {
		switch (type) {
		case 1: return b.get(i);
		case 2: return b.get(i) & 0xff;
		case 3: return b.getShort(i * 2);
		case 4: return b.getShort(i * 2) & 0xffff;
		case 5: return b.getInt(i * 4);
		case 6: return b.getInt(i * 4) & 0xffffffffL;
		case 7: return b.getFloat(i * 4);
		case 9: return b.getDouble(i * 8);
		case 12: return b.getLong(i * 8);
		// Unsigned 64-bit values go through their decimal string so numbers above Long.MAX_VALUE
		// stay positive.
		case 13: return Double.parseDouble(Long.toUnsignedString(b.getLong(i * 8)));
		default: throw new IllegalArgumentException("Unknown data type " + type);
		}
	}



}
