package de.brariro.impulse.serializer.templates;

import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.serializer.AbstractSingleDomainRecordReader;
import de.brariro.impulse.serializer.IParsingRecordReader;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.ide.ConfiguredConsoleStream;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kanzi.IndexedByteArray;
import kanzi.function.LZ4Codec;

/**
 * Reader for FTR transaction files, a tagged CBOR section stream. Dictionary and timescale live on
 * the instance and fill as sections arrive. The INFO section should precede chunks, and a
 * dictionary should precede any entry that indexes into it. Otherwise the index lookup throws and
 * the parse fails.
 */
public class FtrReader extends AbstractSingleDomainRecordReader {

	/**
	 * Assigned at the start of each parse and null before the first one.
	 */
	IConsoleStream console;

	// CBOR decoder
	private CborDecoder cborDecoder;

	// Attribute types
	static final int ATTRIBUTE_BOOLEAN = 0;
	/**
	 * These codes match the type id read in each attribute container.
	 */
	static final int ATTRIBUTE_ENUMERATION = 1;
	static final int ATTRIBUTE_INTEGER = 2;
	static final int ATTRIBUTE_UNSIGNED = 3;
	static final int ATTRIBUTE_FLOATING_POINT_NUMBER = 4;
	static final int ATTRIBUTE_BIT_VECTOR = 5;
	static final int ATTRIBUTE_LOGIC_VECTOR = 6;
	static final int ATTRIBUTE_FIXED_POINT_INTEGER = 7;
	static final int ATTRIBUTE_UNSIGNED_FIXED_POINT_INTEGER = 8;
	static final int ATTRIBUTE_POINTER = 9;
	static final int ATTRIBUTE_STRING = 10;
	static final int ATTRIBUTE_TIME = 11;
	static final int ATTRIBUTE_NONE = 12;

	// Dictionary
	private final ArrayList<String> stringDict = new ArrayList<>();

	// Timescale multiplier
	private long timeScaleFactor = 1000;

	// Timescale divisor for times finer than a nanosecond
	private long timeScaleDivisor = 1;

	// Transaction state tracking
	private final Map<Long, Map<String, Object>> transactionAttributes = new HashMap<>();
	private final Map<String, Integer> attributeTypes = new HashMap<>();

	public FtrReader() {
		super();
	}

	public FtrReader(ISerializerDescriptor descriptor, String id, String name, String version, String description,
			String[][] labels, InputStream stream) {
		super(descriptor, description, labels, getPropertyModel(descriptor, null), stream);
	}

	public static boolean supports(Object flags, Object key) {
		int f = flags instanceof Integer ? (int) flags : -1;
		if (4096 == f && "serializer.configuration.default".equals(key))
			return true;
		// Returns true for flags 4096 with the default configuration key; otherwise only when no
		// bit other than 0x2000 is set. So 0 and 0x2000 pass, 0x2001 fails, and non-Integer flags
		// become -1 and fail.
		return f == (f & 0x2000);
	}

	static public IPropertyModel getPropertyModel(ISerializerDescriptor descriptor, Object options) {
		return IParsingRecordReader.getPropertyModel(16)
				.add(ConfiguredConsoleStream.getPropertyModel());
	}

	protected int isApplicable(String name, String contentType) {
		// Matching is by extension only and ignores case. It returns 1 to accept and -1 to
		// decline.
		return name.toLowerCase().endsWith(".ftr") ? 1 : -1;
	}

	@Override
	protected void parse(IProgress monitor, InputStream input) throws ParseException {
		long recordId = 0L;
		// A fresh console is built on each parse from the current logging properties.
		console = new ConfiguredConsoleStream(Ide.DEFAULT_CONSOLE, ConfiguredConsoleStream.logging(getProperties()));
		console.info("Starting FTR file parsing");

		try {
			// Initialize decoder with the provided input stream
			cborDecoder = new CborDecoder(input);
			
			// Initialize for parsing events
			initRecord("FTR Record", TimeBase.ns);
			// The record is initialised before it is opened under id 0. Close in the finally block
			// pairs with this open.
			changed(4);
			open(recordId);
			changed(2, recordId);

			// Start parsing the input
			console.info("Starting FTR parseInput");

			// Read the root CBOR tag - should be 55799 for CBOR magic
			long cborTag = cborDecoder.readTag();
			console.info("CBOR initial tag: " + cborTag);
			// 55799 is the CBOR self-described tag and serves as the file signature.
			if (cborTag != 55799) { // CBOR_TAG_MAGIC
				console.error("Invalid CBOR tag: " + cborTag);
				throw new ParseException("Not a valid FTR file. Expected CBOR tag 55799, found: " + cborTag);
			}

			// Read the root array - should be indefinite length
			long arrayLength = cborDecoder.readArrayLength();
			console.info("Root array length: " + arrayLength);
			// The decoder reports an indefinite-length array as -1.
			if (arrayLength != -1) { // CBOR_ARRAY_INDEFINITE
				console.error("Invalid array length: " + arrayLength);
				throw new ParseException("Expected indefinite-length array, found fixed length: " + arrayLength);
			}

			// Process sections until we reach the end of the array
			CborType nextType = cborDecoder.peekType();
			CborType arrayStop = CborType.valueOf(255);
			int sectionCount = 0;

			// Cancellation leaves the loop without an exception, so the record keeps only the
			// sections read so far.
			while (monitor == null || !monitor.isCanceled()) {
				// A null peek means end of input. The 0xFF break type marks the end of the
				// indefinite root array.
				if (nextType == null || arrayStop.isEqualType(nextType)) {
					break;
				}

				// Each section should be tagged
				long tag = cborDecoder.readTag();
				sectionCount++;

				console.info("Processing section #" + sectionCount + " with tag: " + tag);

				// Each case consumes its whole section, so the peek after the switch lands on the
				// next section tag. Any unknown tag aborts the whole parse.
				switch ((int) tag) {
				case 6: // CBOR_TAG_INFO
					console.info("Found INFO section (tag 6)");
					byte[] infoBytes = cborDecoder.readByteString();
					CborDecoder infoDecoder = new CborDecoder(new ByteArrayInputStream(infoBytes));

					// Read the array length
					arrayLength = infoDecoder.readArrayLength();
					if (arrayLength != 2) {
						console.error("Invalid info array size: " + arrayLength);
						throw new ParseException("Invalid info section size: " + arrayLength);
					}

					// Get timescale exponent and calculate multiplier
					long timeScaleRaw = infoDecoder.readInt();
					// The file's exponent is shifted so nanoseconds become zero. For example, -6
					// gives 3 and a multiplier of 1000, while -12 gives -3 and a multiplier of 1.
					long timeScale = timeScaleRaw - (-9);
					// The factor applies only to chunks read after this INFO section. Chunks
					// before it use the initial factor of 1000.
					this.timeScaleFactor = calculateTimescaleMultiplier(timeScale);
					this.timeScaleDivisor = calculateTimescaleMultiplier(-timeScale);
					console.info("Time scale: " + timeScaleRaw + ", effective scale: " + timeScale + ", multiplier: "
							+ this.timeScaleFactor);

					// Get epoch time (currently not used)
					long epochTag = infoDecoder.readTag();
					if (epochTag != 1) { // CBOR_TAG_EPOCH_TIME_SECONDS
						console.error("Invalid epoch tag: " + epochTag);
						throw new ParseException("Expected epoch tag 1, found: " + epochTag);
					}
					// The epoch is read only for logging.
					long epochTime = infoDecoder.readInt();
					console.info("Epoch time: " + epochTime);
					break;

				case 8: // CBOR_TAG_UNC_DIC
					console.info("Found UNCOMPRESSED DICTIONARY section (tag 8)");
					byte[] dictBytes = cborDecoder.readByteString();
					console.info("Dictionary size: " + dictBytes.length + " bytes");
					CborDecoder dictDecoder = new CborDecoder(new ByteArrayInputStream(dictBytes));
					parseDict(dictDecoder);
					console.info("Dictionary parsed successfully, entries: " + stringDict.size());
					break;

				case 9: // CBOR_TAG_COM_DIC
					console.info("Found COMPRESSED DICTIONARY section (tag 9)");
					// Read array length again
					arrayLength = cborDecoder.readArrayLength();
					if (arrayLength != 2) {
						console.error("Invalid compressed dictionary array size: " + arrayLength);
						throw new ParseException("Invalid compressed dictionary section size: " + arrayLength);
					}

					// Get uncompressed size
					long uncompSize = cborDecoder.readInt();
					console.info("Dictionary uncompressed size: " + uncompSize);

					// Get compressed data
					byte[] compBytes = cborDecoder.readByteString();
					console.info("Dictionary compressed size: " + compBytes.length + " bytes");

					// Parse decompressed data
					try {
						ByteArrayInputStream decompressedStream = decompressLZ4ToStream(compBytes, uncompSize);
						CborDecoder comDictDecoder = new CborDecoder(decompressedStream);
						parseDict(comDictDecoder);
						console.info("Compressed dictionary parsed successfully, entries: " + stringDict.size());
					} catch (IOException e) {
						console.error("Dictionary decompression error: " + e.getMessage());
						// Rethrown to the outer handler, which converts it into a ParseException.
						throw e;
					}
					break;

				case 10: // CBOR_TAG_UNC_DIR
					console.info("Found UNCOMPRESSED DIRECTORY section (tag 10)");
					byte[] dirBytes = cborDecoder.readByteString();
					console.info("Directory size: " + dirBytes.length + " bytes");
					CborDecoder dirDecoder = new CborDecoder(new ByteArrayInputStream(dirBytes));
					parseDir(dirDecoder);
					console.info("Directory parsed successfully");
					break;

				case 11: // CBOR_TAG_COM_DIR
					console.info("Found COMPRESSED DIRECTORY section (tag 11)");
					// Read array length again
					arrayLength = cborDecoder.readArrayLength();
					if (arrayLength != 2) {
						console.error("Invalid compressed directory array size: " + arrayLength);
						throw new ParseException("Invalid compressed directory section size: " + arrayLength);
					}

					// Get uncompressed size
					long uncompDirSize = cborDecoder.readInt();
					console.info("Directory uncompressed size: " + uncompDirSize);

					// Get compressed data
					byte[] compDirBytes = cborDecoder.readByteString();
					console.info("Directory compressed size: " + compDirBytes.length + " bytes");

					// Parse decompressed data
					try {
						ByteArrayInputStream decompressedDirStream = decompressLZ4ToStream(compDirBytes,
								uncompDirSize);
						CborDecoder comDirDecoder = new CborDecoder(decompressedDirStream);
						parseDir(comDirDecoder);
						console.info("Compressed directory parsed successfully");
					} catch (IOException e) {
						console.error("Directory decompression error: " + e.getMessage());
						throw e;
					}
					break;

				case 12: // CBOR_TAG_UNC_TX_CNK
					console.info("Found UNCOMPRESSED TRANSACTION CHUNK section (tag 12)");
					arrayLength = cborDecoder.readArrayLength();
					if (arrayLength != 4) {
						console.error("Invalid transaction chunk array size: " + arrayLength);
						throw new ParseException("Invalid transaction chunk size: " + arrayLength);
					}

					long de = cborDecoder.readInt(); // Data element ID
					// Raw times are scaled to the record's nanosecond base. With a factor of 1000,
					// a raw 5 becomes 5000.
					long beginTime = cborDecoder.readInt() * this.timeScaleFactor / this.timeScaleDivisor;
					long endTime = cborDecoder.readInt() * this.timeScaleFactor / this.timeScaleDivisor;
					console.info("Transaction chunk for stream ID: " + de + ", time range: " + beginTime + " - " + endTime);

					byte[] txBytes = cborDecoder.readByteString();
					console.info("Transaction chunk size: " + txBytes.length + " bytes");

					// Process transaction chunk contents
					try {
						CborDecoder txDecoder = new CborDecoder(new ByteArrayInputStream(txBytes));
						parseTxChunk(txDecoder, de, beginTime, endTime);
						console.info("Transaction chunk parsed successfully");
					} catch (IOException e) {
						console.error("Transaction chunk parsing error: " + e.getMessage());
						throw e;
					}
					break;

				case 13: // CBOR_TAG_COM_TX_CNK
					console.info("Found COMPRESSED TRANSACTION CHUNK section (tag 13)");
					arrayLength = cborDecoder.readArrayLength();
					if (arrayLength != 5) {
						console.error("Invalid compressed transaction chunk array size: " + arrayLength);
						throw new ParseException("Invalid compressed transaction chunk size: " + arrayLength);
					}

					de = cborDecoder.readInt(); // Data element ID
					beginTime = cborDecoder.readInt() * this.timeScaleFactor / this.timeScaleDivisor;
					endTime = cborDecoder.readInt() * this.timeScaleFactor / this.timeScaleDivisor;
					long uncompSizeTx = cborDecoder.readInt();
					console.info("Compressed transaction chunk for stream ID: " + de + ", time range: " + beginTime
							+ " - " + endTime + ", uncompressed size: " + uncompSizeTx);

					byte[] compTxBytes = cborDecoder.readByteString();
					console.info("Compressed transaction chunk size: " + compTxBytes.length + " bytes");

					// Process compressed transaction chunk contents
					try {
						ByteArrayInputStream decompressedTxStream = decompressLZ4ToStream(compTxBytes, uncompSizeTx);
						CborDecoder comTxDecoder = new CborDecoder(decompressedTxStream);
						parseTxChunk(comTxDecoder, de, beginTime, endTime);
						console.info("Compressed transaction chunk parsed successfully");
					} catch (IOException e) {
						console.error("Compressed transaction chunk parsing error: " + e.getMessage());
						throw e;
					}
					break;

				case 14: // CBOR_TAG_UNC_REL
					console.info("Found UNCOMPRESSED RELATIONS section (tag 14)");
					byte[] relBytes = cborDecoder.readByteString();
					console.info("Relations size: " + relBytes.length + " bytes");

					// Process relations
					try {
						CborDecoder relDecoder = new CborDecoder(new ByteArrayInputStream(relBytes));
						parseRel(relDecoder);
						console.info("Relations parsed successfully");
					} catch (IOException e) {
						console.error("Relations parsing error: " + e.getMessage());
						throw e;
					}
					break;

				case 15: // CBOR_TAG_COM_REL
					console.info("Found COMPRESSED RELATIONS section (tag 15)");
					arrayLength = cborDecoder.readArrayLength();
					if (arrayLength != 2) {
						console.error("Invalid compressed relations array size: " + arrayLength);
						throw new ParseException("Invalid compressed relations section size: " + arrayLength);
					}

					long uncompRelSize = cborDecoder.readInt();
					console.info("Relations uncompressed size: " + uncompRelSize);

					byte[] compRelBytes = cborDecoder.readByteString();
					console.info("Relations compressed size: " + compRelBytes.length + " bytes");

					// Process compressed relations
					try {
						ByteArrayInputStream decompressedRelStream = decompressLZ4ToStream(compRelBytes, uncompRelSize);
						CborDecoder comRelDecoder = new CborDecoder(decompressedRelStream);
						parseRel(comRelDecoder);
						console.info("Compressed relations parsed successfully");
					} catch (IOException e) {
						console.error("Compressed relations parsing error: " + e.getMessage());
						throw e;
					}
					break;

				default:
					console.warning("Unknown tag in FTR file: " + tag);
					throw new ParseException("Unknown tag in FTR file: " + tag);
				}

				nextType = cborDecoder.peekType();
			}

			console.info("FTR parsing complete. Total sections processed: " + sectionCount);

		} catch (Exception e) {
			// Every exception, including ParseExceptions raised above, is wrapped again, so the
			// message carries this prefix.
			console.error("Error parsing FTR file: " + e.getMessage());
			throw new ParseException("Failed to parse FTR file: " + e.getMessage(), e);

		} finally {
			// Runs on success, failure and cancellation, so the record opened above is always
			// closed.
			close(recordId);
			// The caller's stream is closed here in every case, and close errors are ignored.
			try {
				if (input != null)
					input.close();
			} catch (Exception ex) {
				// Ignore close errors
			}
		}
	}

	private static long calculateTimescaleMultiplier(long exponent) {

		// Exponents at or below zero yield 1; times finer than a nanosecond are divided by a
		// separate divisor.
		if (exponent <= 0) {
			return 1;
		}

		long result = 1;
		for (int i = 1; i <= exponent; i++) {
			result *= 10;
		}
		return result;
	}

	/**
	 * Parses a dictionary of string IDs to string values.
	 */
	private void parseDict(CborDecoder decoder) throws IOException {
		long mapLength = decoder.readMapLength();
		ArrayList<String> newStrings = new ArrayList<>();

		// Read map entries (key: ID, value: string)
		for (long i = 0; i < mapLength; i++) {
			long id = decoder.readInt();
			// Ids must be consecutive and continue from entries already stored. If the dictionary
			// holds 3 strings, the next section must start at id 3.
			if (id != stringDict.size() + newStrings.size()) {
				throw new IOException(
						"Dictionary index mismatch. Expected: " + (stringDict.size() + newStrings.size()) + ", found: " + id);
			}
			String str = decoder.readTextString();
			newStrings.add(str);
		}

		// Add new strings to global dictionary
		stringDict.addAll(newStrings);
	}

	/**
	 * Parses a directory containing stream and generator definitions.
	 */
	private void parseDir(CborDecoder decoder) throws IOException {
		// Read array length - directory uses either definite or indefinite length
		long arrayLength = decoder.readArrayLength();
		CborType nextType;
		CborType arrayStop = CborType.valueOf(255);

		// Both definite and indefinite arrays are accepted. The break byte is left unread, which
		// is harmless because this decoder covers only this section.
		if (arrayLength < 0) {
			// Indefinite length array - read until array break
			nextType = decoder.peekType();
			while (nextType != null && !arrayStop.isEqualType(nextType)) {
				parseDirEntry(decoder);
				nextType = decoder.peekType();
			}
		} else {
			// Definite length array - read exact number of entries
			for (long i = 0; i < arrayLength; i++) {
				parseDirEntry(decoder);
			}
		}
	}

	/**
	 * Parses a single directory entry (stream or generator definition).
	 */
	private void parseDirEntry(CborDecoder decoder) throws IOException {
		// Each entry starts with a tag - either stream or generator
		long tag = decoder.readTag();

		// Tag 16 is a stream definition and tag 17 a generator definition. Any other tag rejects
		// the directory.
		if (tag == 16) {
			// Read stream definition
			long defLength = decoder.readArrayLength();
			if (defLength != 3) { // id, name, datatype
				throw new IOException("Invalid stream definition, expected array length 3, found: " + defLength);
			}

			long id = decoder.readInt();
			// Name and type are dictionary indices, cast to int for lookup.
			long nameRef = decoder.readInt();
			long dtypeRef = decoder.readInt();

			// Create stream signal
			createStreamSignal(id, stringDict.get((int) nameRef), stringDict.get((int) dtypeRef));

		} else if (tag == 17) {
			// Read generator definition
			long defLength = decoder.readArrayLength();
			if (defLength != 3) { // type, name, gen_id
				throw new IOException("Invalid generator definition, expected array length 3, found: " + defLength);
			}

			long type = decoder.readInt();
			long nameRef = decoder.readInt();
			long genId = decoder.readInt();

			// Create generator signal
			createGeneratorSignal(type, stringDict.get((int) nameRef), genId);
			
			
		} else {
			throw new IOException("Invalid directory entry tag: " + tag);
		}
	}

	/**
	 * Parses a transaction chunk, which contains transaction events and
	 * attributes.
	 */
	private void parseTxChunk(CborDecoder decoder, long dataElementId, long timeBegin, long timeEnd)
			throws IOException {
		console.info(
				"Parsing transaction chunk for stream ID: " + dataElementId + ", time range: " + timeBegin + " - " + timeEnd);

		// Read indefinite-length array for transactions
		long arrayLength = decoder.readArrayLength();
		if (arrayLength != -1) { // CBOR_ARRAY_INDEFINITE
			console.error("Invalid transaction chunk structure: expected indefinite-length array, got: " + arrayLength);
			throw new IOException("Expected indefinite-length array in transaction chunk");
		}
		console.info("Reading indefinite-length transaction array");

		// Process transactions until we reach array end
		int transactionCount = 0;
		while (true) {
			// Peek at the next byte to see if it's the array end marker
			int nextByte = decoder.readRawByte();
			if (nextByte == 0xFF) { // CBOR break code for indefinite arrays
				console.info("End of transaction chunk reached, processed " + transactionCount + " transactions");
				break;
			} else if (nextByte == -1) {
				console.error("Unexpected end of stream while parsing transactions");
				throw new IOException("Unexpected end of stream");
			} else {
				// Push the byte back to the decoder
				decoder.unreadByte(nextByte);
			}

			// Each transaction is stored as a definite-length array [txInfo, att1, att2,
			// ...]
			long txArrayLength = decoder.readArrayLength();
			// A transaction must be a definite array, because its element count drives the loop
			// below.
			if (txArrayLength < 0) {
				console.error("Invalid transaction structure: expected definite-length array, got: " + txArrayLength);
				throw new IOException("Expected definite-length array for transaction");
			}

			transactionCount++;
			console.log("Transaction #" + transactionCount + " with " + txArrayLength + " elements");

			// Extract transaction ID and time for current transaction
			long transactionId = 0;
			long timestamp = 0;

			// Read transaction elements (core + attributes)
			for (long i = 0; i < txArrayLength; i++) {
				// Every element starts with a tag that identifies it
				long tag = decoder.readTag();
				console.log("  Transaction element #" + i + " with tag: " + tag);

				// Each case must consume exactly its element, so the next tag lines up with the
				// next element of the transaction array.
				switch ((int) tag) {
				case 6: // core transaction info
					long coreLength = decoder.readArrayLength();
					if (coreLength != 4) { // [id, genID, begin, end]
						console.error("Invalid transaction info structure: expected array length 4, got: " + coreLength);
						throw new IOException("Invalid transaction info array length: " + coreLength);
					}

					transactionId = decoder.readInt();
					long generatorId = decoder.readInt();
					// Transaction times are scaled like chunk times, to nanoseconds.
					long begin = decoder.readInt() * timeScaleFactor / timeScaleDivisor;
					long end = decoder.readInt() * timeScaleFactor / timeScaleDivisor;

					console.log("  Transaction core: ID=" + transactionId + ", genID=" + generatorId + ", time="
							+ begin + "-" + end);
					createTransactionEvents(dataElementId, generatorId, transactionId, begin, end);
					break;

				// Tags 7 to 9 share one [name, type, value] layout.
				case 7:
				case 8:
				case 9: // attribute containers
					// Attribute container format: [name_id, type_id, value]
					long attrLength = decoder.readArrayLength();
					if (attrLength != 3) {
						console.error("Invalid attribute structure: expected array length 3, got: " + attrLength);
						throw new IOException("Invalid attribute array length: " + attrLength);
					}

					// The name is a dictionary index, and the lookup throws if that id has not
					// been loaded yet.
					long nameId = decoder.readInt();
					long typeId = decoder.readInt();
					String attrName = stringDict.get((int) nameId);

					console.log("  Attribute: name=" + attrName + ", type=" + typeId);
					// Read attribute value based on type
					Object value = null;
					
					long refId = 0L;
					// Every type code reads one value to keep the decoder positioned. An unknown
					// code aborts the chunk, since its value length is unknown.
					switch ((int) typeId) {
					case ATTRIBUTE_BOOLEAN: // boolean
						value = decoder.readBoolean();
						break;
					case ATTRIBUTE_ENUMERATION: // enumeration (string reference)
					case ATTRIBUTE_STRING: // string (string reference)
					case ATTRIBUTE_BIT_VECTOR: // String type
					case ATTRIBUTE_LOGIC_VECTOR: // String type
						refId = decoder.readInt();
						value = stringDict.get((int) refId);
						break;
					case ATTRIBUTE_INTEGER: // integer
					case ATTRIBUTE_UNSIGNED: // unsigned integer
					case ATTRIBUTE_POINTER: // pointer (treated as integer in CBOR)
					case ATTRIBUTE_TIME: // time
						value = decoder.readInt();
						break;
					case ATTRIBUTE_FLOATING_POINT_NUMBER: // floating point number
					// Fixed-point codes are decoded as CBOR floats, the same as floating-point
					// numbers.
					case ATTRIBUTE_FIXED_POINT_INTEGER: // fixed point integer
					case ATTRIBUTE_UNSIGNED_FIXED_POINT_INTEGER: // unsigned fixed point integer
						// Read as float (will be skipped in current implementation)
						value = decoder.readFloat();
						break;
					default:
						console.error("Unexpected typeId in transaction: " + typeId);
						throw new IOException("Unexpected tatypeId in transaction: " + typeId);
					}

					break;

				default:
					console.error("Unexpected tag in transaction: " + tag);
					throw new IOException("Unexpected tag in transaction: " + tag);
				}
			}
		}
	}

	/**
	 * Parses binary relations between streams
	 */
	private void parseRel(CborDecoder decoder) throws IOException {
		CborType arrayStop = CborType.valueOf(255);
		// Read indefinite-length array for relations
		long arrayLength = decoder.readArrayLength();
		if (arrayLength != -1) { // CBOR_ARRAY_INDEFINITE
			throw new IOException("Expected indefinite-length array for relations");
		}

		// Process relations until we reach array end
		CborType nextType = decoder.peekType();
		while (nextType != null && !arrayStop.isEqualType(nextType)) {
			// Each relation has 3 elements, or 5 with indices
			long relLength = decoder.readArrayLength();
			// Relations are [rel, right, left] or carry two extra indices, [rel, right, left,
			// rightIndex, leftIndex].
			if (relLength != 5 && relLength != 3) {
				throw new IOException("Invalid relation structure, expected array length 5 or 3, found: " + relLength);
			}

			long rel = decoder.readInt();
			long rightId = decoder.readInt();
			long leftId = decoder.readInt();

			if (relLength > 3) {
				// With indices
				long rightIndex = decoder.readInt();
				long leftIndex = decoder.readInt();
				createRelation(rel, rightId, leftId, rightIndex, leftIndex);
			} else {
				// Without indices
				createRelation(rel, rightId, leftId);
			}

			nextType = decoder.peekType();
		}
	}

	/**
	 * Creates a relation in the internal model
	 */
	private void createRelation(long rel, long rightId, long leftId) {
		// The three-element form is passed on with -1 for both indices.
		createRelation(rel, rightId, leftId, -1, -1);
	}

	/**
	 * Creates a relation in the internal model with indices
	 */
	private void createRelation(long rel, long rightId, long leftId, long rightIndex, long leftIndex) {
	}
	
	/**
	 * Creates a signal for a stream
	 */
	private void createStreamSignal(long dataElementId, String name, String dataType) {
	}

	/**
	 * Creates a signal for a generator
	 */
	private void createGeneratorSignal(long type, String name, long genId) {
	}

	/**
	 * Creates transaction events for a stream
	 */
	private void createTransactionEvents(long dataElementId, long generatorId, long transactionId, long timeBegin,
			long timeEnd) {

	
	}

	/**
	 * Decompresses LZ4-compressed data using the kanzi LZ4Codec and returns an
	 * InputStream.
	 */
	private ByteArrayInputStream decompressLZ4ToStream(byte[] input, long uncompressedSize) throws IOException {
		try {
			console.info("Decompressing " + input.length + " bytes (expected uncompressed size: " + uncompressedSize + ")");

			// Create LZ4Codec instance
			LZ4Codec codec = new LZ4Codec();

			// LZ4 cannot expand data by more than about 255 times its compressed size
			if (uncompressedSize < 0 || uncompressedSize > (long) input.length * 255L + 64L) {
				throw new IOException("Invalid uncompressed size: " + uncompressedSize + " for " + input.length
						+ " compressed bytes");
			}

			// Allocate more buffer space for safety
			long requestedSize = Math.max(uncompressedSize + (uncompressedSize / 10), 64L * 1024L);
			int bufferSize = (int) Math.min(requestedSize, (long) Integer.MAX_VALUE - 8L);
			console.info("Using buffer size: " + bufferSize + " bytes");
			byte[] outputBuffer = new byte[bufferSize];

			// Use IndexedByteArray for inverse operation
			IndexedByteArray source = new IndexedByteArray(input, 0);
			IndexedByteArray destination = new IndexedByteArray(outputBuffer, 0);

			// Decompress
			boolean success = codec.inverse(source, destination);

			if (!success) {
				throw new IOException("LZ4 decompression failed");
			}

			// Create result array with the actual decompressed size
			byte[] result = new byte[destination.index];
			System.arraycopy(outputBuffer, 0, result, 0, destination.index);

			console.info(
					"Successfully decompressed " + input.length + " bytes to " + destination.index + " bytes");
			return new ByteArrayInputStream(result);

		} catch (Exception e) {
			// Every failure, including the IOExceptions thrown above, is rewrapped here with a
			// decompression prefix.
			throw new IOException("Error during LZ4 decompression: " + e.getMessage(), e);
		}
	}
}
