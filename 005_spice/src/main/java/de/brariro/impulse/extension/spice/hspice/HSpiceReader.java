/*
 * Reads simulation results in text or binary form into records of signals. Detection checks the
 * file name and the first bytes. Parse then reads a fixed-width header of counts, version, title,
 * output types and names, which must end in a marker. It then collects every data value into one
 * list until end of input. Only after that is the list split into blocks ended by 1e30, and each
 * block is written as sampled signals, or as one struct for a single row. A block can sit inside a
 * scope labelled with its sweep parameter values. The read helpers share one BufferedReader and
 * rely on its mark and reset.
 */
package de.brariro.impulse.extension.spice.hspice;

import de.brariro.impulse.cells.record.RecordScope;
import de.brariro.impulse.cells.record.IRecord.Signal;
import de.brariro.impulse.samples.domain.AmpsBase;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.FloatBase;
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
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.LinkedList;

public class HSpiceReader extends AbstractParsingRecordReader
{
	public HSpiceReader()
	{
	}

	public HSpiceReader(String id,InputStream in)
	{
		super(id,in);
	}

	public static IPropertyModel getPropertyModel(Class clazz)
	{
		return getPropertyModel();
	}
	
	public static IPropertyModel getPropertyModel()
	{
		return AbstractParsingRecordReader.getDefaultPropertyModel();
	}
	
	@Override
	protected int isApplicable(String filename, String mime)
	{
		// A null file name is not rejected, so detection can go on by content alone; any other
		// name must end in .tr0.
		if(filename!=null && !filename.endsWith(".tr0"))
			return -1;
		return 36;
	}

	@Override
	protected int isApplicable(byte[] buffer)
	{
		// A first byte from 32 to 57 selects the text layout, where the version field sits at
		// offset 16; otherwise the binary layout puts it at offset 32. Both layouts accept only
		// versions 9007 and 9601.
		if(buffer[0]>=32 && buffer[0]<=57){
			int flag=Utils.parseInt(new String(buffer, 16, 4),-1);
			return flag==9007 || flag==9601 ? 0 : -1;  // ASCII
		}else{
			int flag=Utils.parseInt(new String(buffer, 32, 4),-1);
			return flag==9007 || flag==9601 ? 0 : -1;  // Binary
		}
	}

	@Override
	protected void parse(IProgress monitor,InputStream in) throws ParseException
	{
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(in,"ISO-8859-1")); //$NON-NLS-1$
		}
		catch(UnsupportedEncodingException e)
		{
			// If the encoding is unavailable, the method returns without producing a record or an
			// error.
			return;
		}
		
		long umin = 0;
		long umax = 0;

		
		try
		{
			try
			{

				// A one-character mark lets the first byte be peeked and then read again, because
				// in text form it belongs to the first integer field.
				reader.mark(1);
				byte b = (byte)reader.read();
				boolean isBinary = b < 0x20 | b > 0x39;
				boolean isReverse = b == (byte)0x04; // only for ascii false
				reader.reset();
				// Binary files carry 16 leading bytes before the header fields, and these are
				// skipped.
				if(isBinary) reader.skip(16);
				int oauto = readInteger(reader); // Number of auto outputs
				int oman = readInteger(reader); // Number of probe outputs
				int vbar = readInteger(reader); // Number of sweep parameters
				int hbar = readInteger(reader); // Multiplier for probe outputs
				// The probe count is extended by the multiplier; for example, oman 5 and hbar 1
				// give 10005 probe outputs.
				oman += 10000 * hbar;

				int sigCount = oman + oauto; // Number of outputs
				if(sigCount <= 0 || vbar < 0) throw new ParseException("Invalid no of signals"); //$NON-NLS-1$
				int version = readInteger(reader); // Version number
				if(version != 9007 && version != 9601) throw new ParseException("Unknown Version number"); //$NON-NLS-1$

				String title = readText(reader, 92).trim();// Title of input
				readText(reader, 72).trim(); // skipped header fields
				readInteger(reader);
				readText(reader, 72).trim();

				int[] sigType = new int[sigCount]; // Output type
				for(int i = 0; i < sigCount; i++) //
				{
					String s = readText(reader, 8).trim(); // Type
					sigType[i] = Utils.parseInt(s, -1); //
				}
				readText(reader, 4); // skip 4 characters
				// Entries after the first sigCount names belong to sweep parameters and are used
				// later to label scopes.
				String[] signames = new String[sigCount + vbar]; // signal names incl. param
				for(int i = 0; i < sigCount + vbar; i++) // signame
				{
					String name = readText(reader, 16);
					String signame = name; // signal names
					// In version 9601 a name may continue in further 16-character chunks for as
					// long as the last character of a chunk is not a space.
					while(version == 9601 && name.charAt(15) != ' '){
						name = readText(reader, 16);
						signame += name;
					}
					signames[i] = signame.trim(); //
				}
				String eoh = readText(reader, 8); //
				if(!"$&%#    ".equals(eoh)) throw new ParseException("Did not find 'End of head'"); //$NON-NLS-1$

				// Choose the domain from the type of the first output
				Class<? extends IDomainBase> domain = FloatBase.class;
				// Type codes other than 1, 3, 5 and 15 keep the float domain.
				if(sigType[0] == 1)
				{
					domain = TimeBase.class;
				}else if(sigType[0] == 3)
				{
					domain = VoltsBase.class;
				}else if(sigType[0] == 5)
				{
					domain = FloatBase.class;
				}else if(sigType[0] == 15)
				{
					domain = AmpsBase.class;
				}
					
				Signal[] sig = new Signal[sigCount];
				initRecord(title);

				// read data
				LinkedList<Float> values = new LinkedList<Float>();
				if(!isBinary)
					readLine(reader); // skip first line
				else
					readBinFloat(reader, isReverse); 
				
				// Each pass either finishes at end of input or appends one line or one binary
				// block to values; nothing is written to signals until the whole file has been
				// read.
				while(true)
				{
					if(isAtEnd(reader))
					{
						// End of file: write the collected blocks
						while(!values.isEmpty()){
							// count the values up to the next block end marker
							int count = 0;
							// Counting stops at the first 1e30 marker, so count covers only the
							// current block.
							for(Float float1 : values)
							{
								if(float1.equals(1e30f))
									break;
								count++;
							}
							// A block with fewer values than the parameter count is not written;
							// only its marker is removed.
							if(count >= vbar)
							{
								RecordScope scope = null;
								// handle parameter values
								String params= ""; //$NON-NLS-1$
								for(int i=0;i<vbar;i++){
									params+=signames[sigCount+i]+"="+values.remove(0)+ " "; //$NON-NLS-1$ //$NON-NLS-2$
								}
								if(vbar>0)
									scope = addScope(null, params);
								
								// Count events and compute data values
								int events= (count-vbar)/sigCount; // The x signal is counted as well
								if(events>1){ // Is discrete signal
									float samplesStart = values.get(0);
									float samplesEnd = values.get((events-1)*sigCount);
									float minDelta = Float.MAX_VALUE;
									// The smallest nonzero step between consecutive x values
									// chooses the domain base. If every step is zero, or any step
									// is negative, minDelta is not positive and the index base is
									// used instead.
									for(int i=1;i<events;i++){
										float delta = values.get(i*sigCount)-values.get((i-1)*sigCount);
										if(delta!=0 && delta<minDelta)minDelta=delta;
									}
									
									IDomainBase base = null;
									BigDecimal quantum = null;
									
									if(minDelta!=Float.MAX_VALUE && minDelta>0){									
										base = DomainBases.bestFit(domain, minDelta);
										quantum = ((IDomainBase.I3x10DomainBase) base).getQuantum();
										umin = DomainBases.toUnits(samplesStart, quantum);
										umax = DomainBases.toUnits(samplesEnd, quantum);
									}else{
										base = IndexBase.n;
										umin=0;
										umax=events-1;
									}									

									
									for(int i=0;i<sigCount;i++){
										sig[i] = addSignal(scope, signames[i], "Type:"+sigType[i], null, 3, -1, ISamples.FORMAT_DEFAULT, base); //$NON-NLS-1$
									}
									
									for(int i=0;i<sigCount;i++){
										((IFloatSamplesWriter)getWriter(sig[i])).open(umin);
									}
									
									// Rows are removed as they are written, so values.get(0) is
									// the current row's x value when the time index a is computed.
									for(int i=0;i<events;i++){
										long a=0;
										if(base==IndexBase.n)a=i;
										else a = DomainBases.toUnits(values.get(0), quantum);
										for(int j=0;j<sigCount;j++){
											((IFloatSamplesWriter)getWriter(sig[j])).write(a, false, values.remove(0));
										}
									}
									
									for(int i=0;i<sigCount;i++){
										((IFloatSamplesWriter)getWriter(sig[i])).close(umax + 1);
									}
								}
								// A single row cannot form a sampled signal, so all outputs become
								// members of one struct at index 0.
								if(events==1){ // Single event: write all values as one struct
									Signal signal = addSignal(scope, "Values", null, "log", 7, -1, ISamples.FORMAT_DEFAULT, IndexBase.n); //$NON-NLS-1$
									((IStructSamplesWriter)getWriter(signal)).open(0);
									StructMember[] members = new StructMember[sigCount];
									for(int i=0;i<sigCount;i++){
										Number number = values.remove(0);
										members[i] = new StructMember(-1, null, signames[i], null, null, null, 3, -1, null, number.doubleValue());
									}
									((IStructSamplesWriter)getWriter(signal)).write(0, false, members);
									((IStructSamplesWriter)getWriter(signal)).close(1);
								}
							}
							// Removing the 1e30 marker lets the next pass start at the following
							// block.
							if(values.size() > 0) values.remove(0); // remove the block end marker
						}
						break;
					}

					// read another line
					if(!isBinary)
					{
						String line = readLine(reader);
						// Text data use fixed 11-character fields, so a 33-character line gives
						// three values and any shorter remainder is ignored; 0 is passed as the
						// parse fallback.
						for(int i = 0; i < line.length() / 11; i++)
						{
							values.add(Utils.parseFloat(line.substring((i) * 11, (i + 1) * 11), 0));
						}						
					}else
					{
						// Each binary block starts with three 4-byte words that are skipped,
						// followed by a byte length; the same length must appear after the data.
						readBinFloat(reader, isReverse);
						readBinFloat(reader, isReverse);
						readBinFloat(reader, isReverse);
						int length = readBinInteger(reader, isReverse);
						for(int i = 0; i < length / 4; i++)
						{
							float f = readBinFloat(reader, isReverse);
							values.add(f);
							if(isAtEnd(reader)) break;
						}
						int length2 = readBinInteger(reader, isReverse);
						if(length != length2) throw new ParseException("Binary block header and footer do not match!"); //$NON-NLS-1$
					}

				}

			}
			catch(Throwable e)
			{
				// Any failure, including runtime errors, is rethrown as a ParseException that
				// carries the original cause.
				throw new ParseException(0, e.getMessage(), e);
			}
		}finally
		{
			try
			{
				// Writers are closed with umax even after a failure, and then the reader is
				// closed; an IOException here is ignored.
				for(ISamplesWriter w:writers){
					w.close(umax);
				}
				reader.close();
			}
			catch(IOException e)
			{
			}
		}
		
	}

	/**
	 * Reads one fixed 4-character field and parses its trimmed text, with -1 as the fallback.
	 */
	int readInteger(BufferedReader reader) throws IOException
	{
		int value=0;
		char[] buffer=new char[4];
		reader.read(buffer, 0, 4);
		value = Utils.parseInt(new String(buffer, 0, 4).trim(),-1);
		return value;
	}
	
	/**
	 * Line feeds and carriage returns do not count towards count, so a fixed-width field can span
	 * lines.
	 */
	String readText(BufferedReader reader, int count) throws IOException
	{
		StringBuffer b = new StringBuffer();
		for(int i=0;i<count;i++){
			int a = reader.read();
			if(a!=(byte)'\n' && a!=13)
				b.append((char)a);
			else
				i--;
		}

		return b.toString();
	}

	/**
	 * Stops at end of input, LF or CR, and returns the text without the terminator.
	 */
	String readLine(BufferedReader reader) throws IOException
	{
		StringBuffer b = new StringBuffer();
		while(true){
			int a = reader.read();
			if(a==-1 || a==(byte)'\n' || a==13)
				break;
			b.append((char)a);
		}

		return b.toString();
	}

	/**
	 * Peeks one character and then resets, so the stream position is left unchanged.
	 */
	private static boolean isAtEnd(BufferedReader reader) throws IOException
	{
		reader.mark(1);
		int next = reader.read();
		reader.reset();
		return next == -1;
	}

	/**
	 * Assembles four bytes, most significant first; isReverse swaps them for the opposite byte
	 * order.
	 */
	int readBinInteger(BufferedReader reader, boolean isReverse) throws IOException
	{
		int value=0;
		for(int i=0;i<4;i++){
			value=(value<<8)|reader.read();
		};
		if(isReverse) value=Integer.reverseBytes(value);
		return value;
	}

	/**
	 * Byte order is handled as in readBinInteger, with each byte masked to 0..255 before the 32
	 * bits are read as an IEEE float.
	 */
	float readBinFloat(BufferedReader reader, boolean isReverse) throws IOException
	{
		int value=0;
		for(int i=0;i<4;i++){
			value=(value<<8)|(reader.read()&0xFF);
		};
		if(isReverse) value=Integer.reverseBytes(value);
		return Float.intBitsToFloat(value);
	}	
}
