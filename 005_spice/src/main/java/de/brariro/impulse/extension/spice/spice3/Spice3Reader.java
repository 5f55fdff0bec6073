/*
 * Parses SPICE3 raw output, in ASCII or binary form, into a record with one scope per plot. parse
 * reads header lines (title, plot name, flags, variable count, point count, variable list) until a
 * "Values:" or "Binary:" line, then pulls values in chunks of up to 1000 points through
 * readValues, which for binary data builds each double from eight chars via readBinDouble. The
 * first chunk decides the domain: the first variable gives each point's position when its steps
 * are never negative and not all zero, otherwise point indices are used. After each plot the
 * header state is cleared so one file can hold several plots, and a plot with a single point
 * becomes one struct sample instead of signals.
 */
package de.brariro.impulse.extension.spice.spice3;

import de.brariro.impulse.cells.record.RecordScope;
import de.brariro.impulse.cells.record.IRecord.Signal;
import de.brariro.impulse.samples.domain.AmpsBase;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.FloatBase;
import de.brariro.impulse.samples.domain.FrequencyBase;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.samples.domain.VoltsBase;
import de.brariro.impulse.samples.IFloatSamplesWriter;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.IStructSamplesWriter;
import de.brariro.impulse.serializer.AbstractParsingRecordReader;
import de.brariro.toolkits.utils.serializer.ParseException;
import de.brariro.impulse.samples.raw.StructMember;
import de.brariro.toolkits.core.Complex;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.pageable.PageTable;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Spice3Reader extends AbstractParsingRecordReader {

	public Spice3Reader() {
		super();
	}

	public Spice3Reader(String id, InputStream stream) {
		super(id, stream);
	}

	public static IPropertyModel getPropertyModel(Class serviceClass) {
		return getPropertyModel();
	}

	public static IPropertyModel getPropertyModel() {
		return AbstractParsingRecordReader.getDefaultPropertyModel();
	}

	protected int isApplicable(String fileName, String contentType) {
		if (fileName != null && !fileName.endsWith(".raw"))
			return -1;

		return 0x100;
	}

	protected int isApplicable(byte[] start) {
		String str = new String(start);
		// Both markers must appear within the given start bytes.
		if (!(str.contains("Title:") && str.contains("Date:")))
			return -1;

		return 0;
	}

	@Override
	protected void parse(IProgress monitor, InputStream stream)	throws ParseException {
		boolean binary = false;
		int numVariables = 0;
		int points = 0;
		boolean complex = false;
		String title = null;
		String plotName = null;
		String[] variables = null;
		String[] types = null;
		BufferedReader reader = null;
        // Kept at method level so the finally block can close leftover writers at the last
        // position reached.
        long maxUnits = 0;
        long minUnits = 0;
		
		boolean bigEndianess= true;
		int length=-1;
		int read=0;
		long time = System.currentTimeMillis();

		try {
			// ISO-8859-1 maps each byte to one char of the same value, which readBinDouble relies
			// on to rebuild binary doubles from the character stream.
			reader = new BufferedReader(new InputStreamReader(stream,"ISO-8859-1"));
			// The initial available byte count is the base for progress; when it is 0 or unknown
			// (left at -1), no progress is reported.
			length = stream.available();
			PageTable.setBoost(true);
		} catch (UnsupportedEncodingException e) {
			return;
		} catch (IOException e) {
			//
		}

		try {
			String line = null;
			boolean first = true;

			while (true) {
				
				// The mark lets the "Binary:" branch rewind to the start of this line.
				reader.mark(256);
				line = reader.readLine();
				if (line == null) break;
				
				line = line.trim();
				if (Utils.isEmpty(line)) continue;
				String val = line.toLowerCase();

				if (val.startsWith("title:")) {
					title = line.substring(6).trim();
				} 
				else if (val.startsWith("date:")) {
					String date = line.substring(5).trim();
				} 
				else if (val.startsWith("plotname:")) {
					plotName = line.substring(9).trim();
				} 
				else if (val.startsWith("flags:")) {
					// Flags are taken from the lower-cased line, so "Complex" in any case turns on
					// complex mode.
					String flags = val.substring(6).trim();
					if (flags.contains("complex")) complex = true;
				} 
				else if (val.startsWith("no. variables:")) {
					String numVars = line.substring(14).trim();
					numVariables = Utils.parseInt(numVars, 0);
				} 
				else if (val.startsWith("no. points:")) {
					String npoints = line.substring(11).trim();
					points = Utils.parseInt(npoints, 0);
				} else if (val.startsWith("command:")) {
					String command = line.substring(8).trim();
				} 
				else if (val.startsWith("variables:")) {

					// Sized by the earlier "No. Variables:" line; entries whose index falls
					// outside 0..numVariables-1 are dropped.
					variables = new String[numVariables];
					types = new String[numVariables];

					do {
						reader.mark(256);
						line = reader.readLine();
						if (line == null) break;
						// Variable entries are indented; the first unindented line ends the list
						// and is pushed back so the outer loop parses it as a header line.
						if (!line.isEmpty() && !Character.isWhitespace(line.charAt(0))) {
							reader.reset();
							break;
						}
						line = line.trim();
						if (Utils.isEmpty(line)) continue;
						String[] splitted = line.split("[\\s]+");
						if (splitted.length >= 3) {
							int index = Utils.parseInt(splitted[0], -1);
							String var = splitted[1];
							String type = splitted[2];

							if (index >= 0 && index < numVariables) {
								variables[index] = var;
								types[index] = type;
							}
						}
					} while (true);

					continue;
				} 
				else if (val.startsWith("values:") || val.startsWith("binary:")) {
					
					if (val.startsWith("binary:")) {		
						// Rewinds to the mark set before this line and skips the 8 chars of
						// "Binary:" plus a single newline, so the next char read is the first data
						// byte.
						reader.reset();
						reader.skip("Binary:\n".length()); 
						binary=true;
					}
					
					if (title != null && variables != null && types != null) {
						// initRecord runs only for the first plot; later plots add scopes to the
						// same record.
						if (first)
							initRecord(title);
						first = false;

						if (plotName == null || plotName.isEmpty())
							plotName = "Plot";

						// Parse double/Complex values
						List<Number> values = new ArrayList<Number>();
						int readPoints = 0;
						// index of the first point in values
						int chunkStart = 0;
						// Chunking bounds memory: 2500 points are read as 1000, 1000 and 500, and
						// the next request for 0 points returns an empty list that ends the write
						// loop.
						int part = Math.min(points, 1000);
						readPoints = readValues(reader,binary,complex,bigEndianess,numVariables,readPoints,part,values);

						if (readPoints > 1) {

							// Analyse sampling rate
							double start = values.get(0).doubleValue();
							// Index of the first variable of the last point in the chunk.
							double endValue = values.get((values.size() / numVariables - 1) * numVariables).doubleValue();
							double baseDiff = Float.MAX_VALUE;
							double min = Float.MAX_VALUE;
							// Finds the smallest nonzero step of the first variable between
							// consecutive points; times 0, 1e-9, 2e-9 give 1e-9, while any falling
							// step makes the minimum negative.
							for (int i = 1; i < values.size() / numVariables; i++) {
								double lastV = values.get((i) * numVariables).doubleValue();
								double act = values.get((i - 1) * numVariables).doubleValue();
								double diff = lastV - act;
								if (diff != 0 && diff < min) {
									min = diff;
								}
								if (baseDiff > min) {
									baseDiff = min;
								}
							}

							// Check for an index signal
							Class<? extends IDomainBase> base = IndexBase.class;
							IDomainBase timeBase = null;
							BigDecimal units = null;
							// A positive step selects a float domain refined by the first
							// variable's type; no nonzero step, or a negative one, falls back to
							// point indices from 0 to readPoints-1.
							if (min != Float.MAX_VALUE && baseDiff > 0) {
								base = FloatBase.class;

								// Determine type
								if (types.length > 0) {
									if ("time".equalsIgnoreCase(types[0])) base = TimeBase.class;
									else if ("voltage".equalsIgnoreCase(types[0])) base = VoltsBase.class;
									else if ("frequency".equalsIgnoreCase(types[0])) base = FrequencyBase.class;
									else if ("current".equalsIgnoreCase(types[0])) base = AmpsBase.class;
								}

								// Get units
								timeBase = DomainBases.bestFit(base, baseDiff);
								// The quantum of the chosen base converts first-variable values
								// into integer positions.
								units = ((IDomainBase.I3x10DomainBase) timeBase).getQuantum();
								minUnits = DomainBases.toUnits(start, units);
								maxUnits = DomainBases.toUnits(endValue, units);
							} 
							else {
								timeBase = IndexBase.n;

								// Get units
								minUnits = 0;
								maxUnits = readPoints - 1;
							}

							// Check for real/complex types
							boolean[] isComplex = new boolean[numVariables];
							// Values can be Complex only in complex mode; a variable that holds
							// plain doubles keeps a single signal.
							if (complex) {
								for (int k = 0; k < numVariables; k++) {
									for (int i = 1; i < readPoints; i++) {
										if (values.get(i * numVariables + k) instanceof Complex) {
											isComplex[k] = true;
											break;
										}
									}
								}
							}

							// Create scope and signals
							Signal[][] signals = new de.brariro.impulse.cells.record.IRecord.Signal[numVariables][2];
							RecordScope scope = addScope(null,plotName);
							for (int i = 0; i < numVariables; i++) {
								signals[i][0] = addSignal(scope, variables[i]+ (isComplex[i]?".r":""),
										"Type:" + types[i], null, 3, -1, ISamples.FORMAT_DEFAULT, timeBase);

								if (isComplex[i]) {
									signals[i][1] = addSignal(scope, variables[i]+ ".i",
											"Type:" + types[i], null,
											3, -1,
											ISamples.FORMAT_DEFAULT, timeBase);
								}
							}

							// Prepare signals
							for (int i = 0; i < numVariables; i++)
								for (int j = 0; j < 2; j++) {
									// Every writer opens at the position of the first point of the
									// first chunk.
									if (signals[i][j] != null)
										((IFloatSamplesWriter) getWriter(signals[i][j])).open(minUnits);
								}

							// Write values
							Number number;
							long unit;
							while (!values.isEmpty()) {
								// Each point's position comes from its first value converted to
								// units, or from the running point index in index mode.
								for (int i = 0; i < values.size() / numVariables; i++) {
									number = values.get(i * numVariables);
									// In index mode the position is the running point index across
									// all chunks.
									unit = timeBase == IndexBase.n ? chunkStart + i : DomainBases.toUnits(number.doubleValue(), units);
									for (int k = 0; k < numVariables; k++) {
										number = values.get(i * numVariables + k);
										// A Double goes to the single signal; a Complex is split
										// into its real and imaginary signals.
										if (number instanceof Double) {
											((IFloatSamplesWriter) getWriter(signals[k][0])).write(unit, false,(	number.doubleValue()));
										} 
										else if (number instanceof Complex && signals[k][1] != null) {
											((IFloatSamplesWriter) getWriter(signals[k][0])).write(unit, false,	(((Complex) number).re()));
											((IFloatSamplesWriter) getWriter(signals[k][1])).write(unit, false,	(((Complex) number).im()));
										}
									}
								}

								// Progress is the share of the stream consumed since the last
								// report, measured by the drop in available bytes.
								if (monitor != null && length>0) {
									int al = 0;
									try {
										al = stream.available();
										int rd= length-read-al;
										monitor.done(rd*1.0/length);
										read+=rd;
									} catch (IOException e) {
									}
									// Cancelling leaves the loop; the writers are still closed
									// below before parse returns.
									if (monitor.isCanceled())
										break;
								}
								// chunkStart records the index of the first point of the next
								// chunk for index mode.
								chunkStart = readPoints;
								readPoints += readValues(reader,binary,complex,bigEndianess, numVariables, readPoints,	Math.max(0, Math.min(points - readPoints, 1000)),values);
								// maxUnits follows the position of the last point read so far,
								// which sets where the writers are closed.
								if (!values.isEmpty()) {
									if (timeBase == IndexBase.n)
										endValue = maxUnits = readPoints - 1;
									else {
										endValue = values.get((values.size() / numVariables - 1) * numVariables).doubleValue();
										maxUnits = DomainBases.toUnits(endValue,	units);
									}
								}
							}

							// There are no more values to read
							for (int i = 0; i < numVariables; i++) {
								for (int j = 0; j < 2; j++) {
									if (signals[i][j] != null) {
										((IFloatSamplesWriter) getWriter(signals[i][j])).close(maxUnits + 1);
									}
								}
							}
							if (monitor != null && monitor.isCanceled())
								return;

						}

						// A single point gives no step to analyse, so its values become members of
						// one struct sample named after the plot.
						if (readPoints == 1) {
							// There is only one point so store StructMember value
							Signal signal = addSignal(null, plotName, null,
									"log", 7,
									-1, ISamples.FORMAT_DEFAULT, IndexBase.n);

							((IStructSamplesWriter) getWriter(signal)).open(0);
							StructMember[] members = new StructMember[numVariables];
							for (int i = 0; i < numVariables; i++) {
								// values holds exactly numVariables entries here, taken in
								// variable order.
								Number number = values.remove(0);
								members[i]=new StructMember(-1,null,variables[i],null,null,null,3,-1,null,number.doubleValue());
							}
							((IStructSamplesWriter) getWriter(signal)).write(0,false,members);
							((IStructSamplesWriter) getWriter(signal)).close(1);
						}

						// Reset header state for the next plot
						plotName = null;
						complex = false;
						numVariables = 0;
						variables = null;
						types = null;
						points = 0;
						binary = false;

					} else
						throw new ParseException("Invalid header!");
				}
			};

		} catch (Throwable t) {
			// Every failure, including I/O errors and invalid headers, is rethrown as a
			// ParseException at position 0.
			throw new ParseException(0, t.getMessage(), t);
		}
		finally {
			try {
				PageTable.setBoost(false);
				// Each writer in the inherited writers collection is closed at the last maxUnits,
				// even after a failure or cancel.
				for (ISamplesWriter writer : writers) {
					writer.close(maxUnits);
				}		
				reader.close();
			} catch (IOException e) {
				//
			}
		}
	}

	/**
	 * Refills values with up to part points and returns how many points this call read; values is
	 * cleared first, so each call replaces the previous chunk.
	 */
	private int readValues(BufferedReader reader, boolean binary,boolean complex, boolean swap, int numVariables,int currentReadPoints, int part, List<Number> values) throws IOException, ParseException {
		int readPoints=0;
		values.clear();
			while (values.size() < part * numVariables) {
				// In binary mode the values are consecutive doubles, or re/im pairs in complex
				// mode, with no point index.
				if (binary) {
					if (complex) {
						values.add(new Complex(readBinDouble(reader,swap),readBinDouble(reader,swap)));
					}
					else values.add(readBinDouble(reader,swap));
		 			readPoints = values.size() / numVariables;
				}
				else {
					String line = reader.readLine();
					if (line == null) break;
					line = line.trim();
					if (Utils.isEmpty(line)) continue;

					// In ASCII mode an unindented line starts a point with its index, which must
					// continue the count across chunks, so the first point of the second
					// 1000-point chunk must be 1000; indented lines carry the point's further
					// variables.
					if (!Character.isWhitespace(line.charAt(0))) {
						String[] splitted = line.split("[\\s]+");
						if (splitted.length >= 2) {
							line = line.substring(splitted[0].length());
							int value = Utils.parseInt(splitted[0], -1);
							if (value != readPoints+currentReadPoints) throw new ParseException("Value index invalid!");
							readPoints++;
						}
					}
		
					if (complex) {
						String[] valuesString = line.trim().split(",");
						// A complex value is written as "re,im", while a lone number is kept as a
						// Double; unparsable numbers become 0.
						if (valuesString.length == 2) values.add(new Complex(Utils.parseDouble(valuesString[0], 0), Utils.parseDouble(valuesString[1], 0)));
						else values.add(Utils.parseDouble(valuesString[0], 0));
					} 
					else {
						values.add(Utils.parseDouble(line, 0));
					}
				}
			}
			return readPoints;
	}
	
	/**
	 * Builds a double from the next eight chars, each masked to a byte and shifted in first to
	 * last; parse always passes swap as true, so the bytes are reversed and the value is read
	 * little-endian.
	 */
	double readBinDouble(BufferedReader reader,boolean swap) throws IOException {
		long  long_value;
		long_value = 0L;
		for (int i=0; i < 8; i++) {
			long_value <<= 8;
			long_value |= (reader.read() & 0xff);
		}
		if (swap) long_value=Long.reverseBytes(long_value);
		return Double.longBitsToDouble(long_value);
	}

}
