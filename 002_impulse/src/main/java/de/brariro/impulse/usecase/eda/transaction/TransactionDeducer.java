/*
 * Turns one readable input into transaction signals. findPhases walks the input with a
 * single-pointer iterator and calls handle for each phase event of a pending transaction, and
 * handle writes struct samples to up to three child outputs, for transactions, requests and
 * responses. preInit picks the input and reads options, postInit creates the three outputs, and
 * instatiate has to run before execute because it builds the iterator, the writers, the member
 * arrays and the pending and command maps. For each distinct command string a CommandProcessor is
 * created on first use; it adds an activity signal with pending-count, latency and sliding-window
 * bandwidth children. Subclasses can append struct members after the fixed five and fill them on
 * every event.
 */
package de.brariro.impulse.usecase.eda.transaction;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.impulse.samples.IFloatSamplesWriter;
import de.brariro.impulse.samples.IIntegerSamplesWriter;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.IStructSamplesWriter;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.impulse.samples.processor.AbstractMasterSamplesProcessor;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.impulse.samples.raw.StructMember;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.ide.ConfiguredConsoleStream;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the phase listener and the Pending factory for findPhases, so the objects that
 * createPending builds are the ones handed back to handle.
 */
public abstract class TransactionDeducer extends AbstractMasterSamplesProcessor implements ITransaction.PhasesListener<TransactionDeducer.Pending>, ITransaction.PhasesFinder<TransactionDeducer.Pending> {

	protected IConsoleStream console;
	protected IReadableSamples source;

	/**
	 * Map of open transactions passed to findPhases on each execute; instatiate replaces it with
	 * an empty map.
	 */
	protected Map<Long, Pending> pending;

	protected DefaultSlaveProcessor transactions;

	protected IStructSamplesWriter transactionsWriter;

	/**
	 * Reused value array for the transactions output, in the order of the MEMBER_ constants;
	 * handle refills it before every write.
	 */
	protected StructMember[] transactionsValue;

	protected DefaultSlaveProcessor requests;

	protected IStructSamplesWriter requestsWriter;

	protected StructMember[] requestsValue;

	protected DefaultSlaveProcessor responses;

	protected IStructSamplesWriter responsesWriter;

	protected StructMember[] responsesValue;

	/**
	 * One CommandProcessor per command string, created lazily in handle and only touched while a
	 * transactions writer exists.
	 */
	protected Map<String, CommandProcessor> commands;
	
	public TransactionDeducer() {
		super();
	}

	public TransactionDeducer(ISamplesProcessorDescriptor descriptor, String action, String label, String name, String iconId,  String toolTip,
			List<IReadableSamples> source, String[][] informations) {
		// getPropertyModel ignores both of its arguments, so passing null as the source makes no
		// difference.
		super(descriptor, action, label, name, iconId, toolTip, source, getPropertyModel(descriptor, null), informations, 2);
		init();
	}

	/**
	 * Anything that is not an Integer keeps format at -1, which has bits outside the mask, so the
	 * result is false. For an Integer, 4 gives 4 & 0x300c = 4 and is accepted, while 1 gives 0 and
	 * is rejected.
	 */
	public static boolean supports(Object samples, Object processor) {
		int format = -1;
		if (samples instanceof Integer)
			format = (Integer) samples;

		// only formats that stay within the supported format mask
		return !(format != (format & 0x300c));
	}

	public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor, Object source) {
		// The base model for 0 is extended with the console-stream options, which preInit reads
		// back through getProperties.
		IPropertyModel model = ISamplesProcessor.getPropertyModel(0);
		return model.add(ConfiguredConsoleStream.getPropertyModel());
	}

	@Override
	protected void preInit() {
		console = new ConfiguredConsoleStream(Ide.DEFAULT_CONSOLE, ConfiguredConsoleStream.logging(getProperties()));
		// Counts the non-null inputs; when several exist, source ends up as the last one found.
		int sources = 0;
		for (int i = 0; i < this.sources.size(); i++) {
			if (sourceReadables.get(i) != null) {
				sources++;
				source = sourceReadables.get(i);
			}
		}
		// With zero inputs both errors are set, and with two or more only the invalid-count error
		// is set.
		if (sources == 0)
			setError(I18n.General_NoInput);
		if (sources != 1)
			setError(I18n.General_InvalidNoOfInput);
		// The three boolean options are read before super.preInit so they are already set when the
		// base class continues.
		keepTags = getTypedProperty("keepTags", Boolean.class);
		ignoreNone = getTypedProperty("ignoreNone", Boolean.class);
		hideIdentical = getTypedProperty("hideIdentical", Boolean.class);
		super.preInit();
	}

	@Override
	public void postInit() {
		super.postInit();
		
		// The three outputs are built the same way, with seven as their type argument and a gantt
		// paint style; each gets its own style object.
		transactions = new DefaultSlaveProcessor(this, "transactions", "Transactions", null, "codicon-symbol-structure", null, 7, -1,
				ISamples.FORMAT_DEFAULT, domainBase, 0, 0, 0, 26816);
		PropertyPaintStyle transactionsProperty = new PropertyPaintStyle("de.brariro.impulse.diagram.gantt", new String[][] { //
				{ "multiColor", "true" }, //
				{ "colors", "2:0x31d" }, //
				{ "valueFormat", "values" }, //
		});
		
		transactions.setPaintStyle(transactionsProperty);
		
		requests = new DefaultSlaveProcessor(this, "requests", "Requests", null, "codicon-arrow-right", null, 7, -1,
				ISamples.FORMAT_DEFAULT, domainBase, 0, 0, 0, 26816);
		PropertyPaintStyle requestsProperty = new PropertyPaintStyle("de.brariro.impulse.diagram.gantt", new String[][] { //
				{ "multiColor", "true" }, //
				{ "colors", "2:0x31d" }, //
				{ "valueFormat", "values" }, //
		});
		
		requests.setPaintStyle(requestsProperty);

		responses = new DefaultSlaveProcessor(this, "responses", "Responses", null, "codicon-arrow-left", null, 7, -1,
				ISamples.FORMAT_DEFAULT, domainBase, 0, 0, 0, 26816);
		PropertyPaintStyle responsesProperty = new PropertyPaintStyle("de.brariro.impulse.diagram.gantt", new String[][] { //
				{ "multiColor", "true" }, //
				{ "colors", "2:0x31d" }, //
				{ "valueFormat", "values" }, //
		});

		responses.setPaintStyle(responsesProperty);

	}

	/**
	 * Builds the struct layout for one output. The add order fixes the indices used by the MEMBER_
	 * constants: State 0, Event 1, Cmd 2, Address 3, Progress 4, then subclass members from 5.
	 */
	private StructMember[] createMembers(int stream, IStructSamplesWriter writer) {
		List<StructMember> members = new ArrayList<>();
		StructMember member;
		// The State enum values are the same ones the switch in handle tests on pending.state.
		members.add(member = writer.createMember(null, "State", null, null, "state", 1, -1, "label"));
		member.setEnum(1, "Request waiting");
		member.setEnum(9, "Request transfer");
		member.setEnum(2, "Requested");
		member.setEnum(3, "Response waiting");
		member.setEnum(11, "Response transfer");
		member.setEnum(4, "Responded");
		members.add(member = writer.createMember(null, "Event", null, null, "event", 1, -1, "label"));
		member.setEnum(1, "Begin request");
		member.setEnum(17, "Begin partial request");
		member.setEnum(4, "Begin response");
		member.setEnum(20, "Begin partial response");
		member.setEnum(2, "End request");
		member.setEnum(18, "End partial request");
		member.setEnum(8, "End response");
		member.setEnum(24, "End partial response");
		
		members.add(writer.createMember(null, "Cmd", null, null, null, 1, -1, "label"));
		members.add(writer.createMember(null, "Address", null, null, null, 2, -1, "hex"));
		members.add(writer.createMember(null, "Progress", null, null, null, 2, -1, ISample.FORMAT_DEFAULT));
		// Subclass members come last so the fixed indices stay valid.
		members.addAll(createAdditionalMembers(stream, writer));
		return members.toArray(new StructMember[members.size()]);
	}
	
	
	/**
	 * Hook for subclasses to add members per stream; the default adds none.
	 */
	protected List<StructMember> createAdditionalMembers(int stream, IStructSamplesWriter writer) {
		return Collections.emptyList();
	}
	/**
	 * Hook called from handle after the five fixed members are set, with the stream index 0, 1 or
	 * 2 and the request and response extras of the pending transaction.
	 */
	protected void setAdditionalMembers(int stream, StructMember[] members, Object[] reqAdditional, Object[] respAdditional) {
	}

	void setMembers() {
	}
	/**
	 * Runs before execute: the slave outputs are instantiated first because their writers are
	 * fetched below, and only outputs that exist get a writer and member array.
	 */
	@Override
	protected boolean instatiate(IProgress monitor) {
		ISamplePointer[] pointers = new ISamplePointer[] { //
				new SamplePointer(source), //
		};
		for(AbstractSlaveProcessor processor : slaveProductions ) {
			processor.instantiate();
		}

		// The iterator walks the single source pointer; execute reads the same pointer back out of
		// it.
		iter = new DefaultSamplePointerIterator(pointers);

		if(transactions != null) {
			transactionsWriter = (IStructSamplesWriter) transactions.getWriter();
			transactionsValue = createMembers(SIGNAL_TRANSACTIONS, transactionsWriter);
		}
		if(requests != null) {
			requestsWriter = (IStructSamplesWriter) requests.getWriter();
			requestsValue = createMembers(SIGNAL_REQUESTS, requestsWriter);
		}
		if(responses != null) {
			responsesWriter = (IStructSamplesWriter) responses.getWriter();
			responsesValue = createMembers(SIGNAL_RESPONSES, responsesWriter);
		}
		
		// Fresh maps mean a new run starts with no open transactions and no command entries.
		pending = new HashMap<>();
		commands = new HashMap<>();
		return true;
	}

	@Override
	protected void updateInit() {
		super.updateInit();
	}

	/**
	 * Stream ids given to createMembers and compared with the id passed to handle, which decides
	 * whether an event starts a new bar or continues one.
	 */
	public static final int	SIGNAL_TRANSACTIONS	= 0;
	public static final int	SIGNAL_REQUESTS		= 1;
	public static final int	SIGNAL_RESPONSES		= 2;

	
	/**
	 * Indices into the member arrays, in the order createMembers adds them; MEMBER_ADDITIONAL is
	 * the index of the first subclass member.
	 */
	public static final int	MEMBER_STATE			= 0;
	public static final int	MEMBER_EVENT			= 1;
	public static final int	MEMBER_CMD			= 2;

	public static final int	MEMBER_ADDRESS			= 3;
	public static final int	MEMBER_PROGRESS		= 4;
	public static final int	MEMBER_ADDITIONAL	= 5;

	@Override
	protected boolean execute(IProgress monitor) {
		// Only the first pointer exists, the one made for source in instatiate.
		ISamplePointer[] pointers = iter.pointers();
		findPhases(monitor, iter, pointers[0], this, pending);

		return true;
	}

	@Override
	public Pending createPending() {
		return new Pending();
	}

	/**
	 * Extends the pending data with layer and request bookkeeping, so later events can continue
	 * the same bar and link a response back to its request sample.
	 */
	public class Pending extends AbstractPending {
		int transactionlayer;
		int requestLayer;
		int requestIdx;
		long requestPosition;

		int responseLayer;

	};
	/**
	 * Writes the current state of one transaction to every existing output. The id tells which
	 * output an event opens: SIGNAL_TRANSACTIONS opens the transaction and request bars,
	 * SIGNAL_RESPONSES opens the response bar, and any other id continues the layer stored in
	 * pending.
	 */
	@Override
	public void handle(long position, int id, int event, Pending pending) {
		// Events without a pending transaction are dropped.
		if (pending == null)
			return;
		// All member values are set before the switch, so every write below carries the state,
		// event, command, address and progress as they are at this position.
		if (transactionsWriter != null) {
			transactionsValue[MEMBER_STATE].setValue(pending.state);
			transactionsValue[MEMBER_EVENT].setValue(event);
			transactionsValue[MEMBER_CMD].setValue(pending.cmd);
			transactionsValue[MEMBER_ADDRESS].setValue(pending.address);
			transactionsValue[MEMBER_PROGRESS].setValue(pending.progress);
			setAdditionalMembers(0, transactionsValue, pending.reqAdditional, pending.resAdditional);
		}
		if (requestsWriter != null) {
			requestsValue[MEMBER_STATE].setValue(pending.state);
			requestsValue[MEMBER_EVENT].setValue(event);
			requestsValue[MEMBER_CMD].setValue(pending.cmd);
			requestsValue[MEMBER_ADDRESS].setValue(pending.address);
			requestsValue[MEMBER_PROGRESS].setValue(pending.progress);
			setAdditionalMembers(1, requestsValue, pending.reqAdditional, pending.resAdditional);
		}
		if (responsesWriter != null) {
			responsesValue[MEMBER_STATE].setValue(pending.state);
			responsesValue[MEMBER_EVENT].setValue(event);
			responsesValue[MEMBER_CMD].setValue(pending.cmd);
			responsesValue[MEMBER_ADDRESS].setValue(pending.address);
			responsesValue[MEMBER_PROGRESS].setValue(pending.progress);
			setAdditionalMembers(2, responsesValue, pending.reqAdditional, pending.resAdditional);
		}
		// States that are not handled by a case produce no samples, although the member arrays
		// have already been filled.
		switch (pending.state) {
		case 1: // request waiting

			if (transactionsWriter != null) {
				if (id == SIGNAL_TRANSACTIONS) {
					// A free layer is taken so overlapping transactions are drawn on separate
					// rows; the layer is kept in pending for the later writes.
					pending.transactionlayer = transactionsWriter.getFreeLayer();
					transactionsWriter.write(position, false, 0, pending.transactionlayer, transactionsValue);
					CommandProcessor cmdProcessor = commands.get(pending.cmd);
					if (cmdProcessor == null) {
						commands.put(pending.cmd, cmdProcessor = new CommandProcessor(pending.cmd));
					}
					cmdProcessor.handleInitial(pending);
				} else {
					transactionsWriter.write(position, false, 1, pending.transactionlayer, transactionsValue);
				}
			}
			if (requestsWriter != null) {
				if (id == SIGNAL_TRANSACTIONS) {
					pending.requestLayer = requestsWriter.getFreeLayer();
					requestsWriter.write(position, false, 0, pending.requestLayer, requestsValue);
				} else {
					requestsWriter.write(position, false, 1, pending.requestLayer, requestsValue);
				}
			}
			break;
		case 2: // requested
			if (transactionsWriter != null) {
				// A transaction first seen already in the requested state is opened here, and the
				// command count is raised just as in the waiting states.
				if (id == SIGNAL_TRANSACTIONS) {
					pending.transactionlayer = transactionsWriter.getFreeLayer();
					transactionsWriter.write(position, false, 0, pending.transactionlayer, transactionsValue);
					CommandProcessor initial = commands.get(pending.cmd);
					if (initial == null) {
						commands.put(pending.cmd, initial = new CommandProcessor(pending.cmd));
					}
					initial.handleInitial(pending);
				} else {
					transactionsWriter.write(position, false, 1, pending.transactionlayer, transactionsValue);
				}
				// Looks up the command again so the request latency is written whether or not the
				// transaction was just opened.
				CommandProcessor cmdProcessor = commands.get(pending.cmd);
				if (cmdProcessor == null) {
					commands.put(pending.cmd, cmdProcessor = new CommandProcessor(pending.cmd));
				}
				cmdProcessor.handleRequested(pending);
			}
			if (requestsWriter != null) {
				if (id == SIGNAL_TRANSACTIONS) {
					pending.requestLayer = requestsWriter.getFreeLayer();
					// getCount before the write is the index of the sample about to be written,
					// which is kept so the response can later point at this request.
					pending.requestIdx = requestsWriter.getCount();
					pending.requestPosition = position;
					requestsWriter.write(position, false, 3, pending.requestLayer, requestsValue);
				} else {
					pending.requestIdx = requestsWriter.getCount();
					pending.requestPosition = position;
					requestsWriter.write(position, false, 2, pending.requestLayer, requestsValue);
				}
			}
			break;
		case 3: // response waiting
			if (transactionsWriter != null) {
				transactionsWriter.write(position, false, 1, pending.transactionlayer, transactionsValue);
			}
			if (responsesWriter != null) {
				if (id == SIGNAL_RESPONSES) {
					pending.responseLayer = responsesWriter.getFreeLayer();
					// Index of the response sample about to be written, used as the target of the
					// relation from the request.
					int resRef = responsesWriter.getCount();
					responsesWriter.write(position, false, 0, pending.responseLayer, responsesValue);
					if (requestsWriter != null) {
						// The two relations link both samples: a request at 100 and a response at
						// 250 give +150 on the request and -150 on the response.
						requestsWriter.insertRelationAt(pending.requestIdx, 4, responsesWriter.getId(), null, position-pending.requestPosition, null, 1, resRef);
						responsesWriter.attachRelation(5, requestsWriter.getId(), null, pending.requestPosition-position, null, 1, pending.requestIdx);
					}
				} else {
					responsesWriter.write(position, false, 1, pending.responseLayer, responsesValue);
				}
			}
			break;
		case 4: // responded
			if (transactionsWriter != null) {
				// Closes the transaction bar and lets the command processor record latencies and
				// bandwidth.
				transactionsWriter.write(position, false, 2, pending.transactionlayer, transactionsValue);
				CommandProcessor cmdProcessor = commands.get(pending.cmd);
				if (cmdProcessor == null) {
					commands.put(pending.cmd, cmdProcessor = new CommandProcessor(pending.cmd));
				}
				cmdProcessor.handleResponded(pending);
			}
			if (responsesWriter != null) {
				if (id == SIGNAL_RESPONSES) {
					pending.responseLayer = responsesWriter.getFreeLayer();
					int resRef = responsesWriter.getCount();

					responsesWriter.write(position, false, 3, pending.responseLayer, responsesValue);
					if (requestsWriter != null) {
						requestsWriter.insertRelationAt(pending.requestIdx, 4, responsesWriter.getId(), null, position-pending.requestPosition,  null, 1, resRef);
						responsesWriter.attachRelation(5, requestsWriter.getId(), null, pending.requestPosition-position, null, 1, pending.requestIdx);
					}
				} else {
					responsesWriter.write(position, false, 2, pending.responseLayer, responsesValue);
				}
			}
			break;
		case 9: // request transfer
			if (transactionsWriter != null) {
				if (id == SIGNAL_TRANSACTIONS) {
					pending.transactionlayer = transactionsWriter.getFreeLayer();
					transactionsWriter.write(position, false, 0, pending.transactionlayer, transactionsValue);
					CommandProcessor cmdProcessor = commands.get(pending.cmd);
					if (cmdProcessor == null) {
						commands.put(pending.cmd, cmdProcessor = new CommandProcessor(pending.cmd));
					}
					// This path and the starts in the request waiting and requested states increment
					// the per-command pending count; handleResponded decrements it.
					cmdProcessor.handleInitial(pending);
				} else {
					transactionsWriter.write(position, false, 1, pending.transactionlayer, transactionsValue);
				}
			}
			if (requestsWriter != null) {
				if (id == SIGNAL_TRANSACTIONS) {
					pending.requestLayer = requestsWriter.getFreeLayer();
					requestsWriter.write(position, false, 0, pending.requestLayer, requestsValue);
				} else {
					requestsWriter.write(position, false, 1, pending.requestLayer, requestsValue);
				}
			}
			break;
		case 11: // response transfer
			// A response transfer only continues the transaction bar; the response output is
			// handled as in the response waiting state.
			if (transactionsWriter != null) {
				transactionsWriter.write(position, false, 1, pending.transactionlayer, transactionsValue);
			}
			if (responsesWriter != null) {
				if (id == SIGNAL_RESPONSES) {
					pending.responseLayer = responsesWriter.getFreeLayer();
					int resRef = responsesWriter.getCount();

					responsesWriter.write(position, false, 0, pending.responseLayer, responsesValue);
					if (requestsWriter != null) {
						requestsWriter.insertRelationAt(pending.requestIdx, 4, responsesWriter.getId(), null, position-pending.requestPosition,  null, 1, resRef);
						responsesWriter.attachRelation(5, requestsWriter.getId(), null, pending.requestPosition-position, null, 1, pending.requestIdx);
					}
				} else {
					responsesWriter.write(position, false, 1, pending.responseLayer, responsesValue);
				}
			}
			break;
		// Other states write nothing beyond the member values already set above.
		default:
			break;
		}

	}
	/**
	 * Control provider whose fillThis reports success without adding controls.
	 */
	public static class Controls extends AbstractControlProvider {

		@Override
		protected boolean fillThis() {
			return true;
		}

	}

	/**
	 * Per-command statistics: an on/off activity signal named after the command, with child
	 * signals for the number of open transactions, the three latencies and a bandwidth over a
	 * sliding time window.
	 */
	class CommandProcessor {
		protected DefaultSlaveProcessor active;
		protected IIntegerSamplesWriter activeWriter;
		protected DefaultSlaveProcessor pending;
		protected IIntegerSamplesWriter pendingWriter;
		protected DefaultSlaveProcessor fullLat;
		protected IFloatSamplesWriter fullLatWriter;
		protected DefaultSlaveProcessor reqLat;
		protected IFloatSamplesWriter reqLatWriter;
		protected DefaultSlaveProcessor respLat;
		protected IFloatSamplesWriter respLatWriter;
		protected DefaultSlaveProcessor bandWidth;
		protected IFloatSamplesWriter bandWidthWriter;

		/**
		 * Creates and instantiates all six outputs at once, so a command's signals only appear
		 * after its first transaction is seen.
		 */
		CommandProcessor(String cmd) {
			active = new DefaultSlaveProcessor(TransactionDeducer.this, cmd, cmd, null, "ri-command-fill", null, 2, -1,
							"bool", domainBase, 0, 0, 0, 26816);
			PropertyPaintStyle activeProperty = new PropertyPaintStyle("de.brariro.impulse.diagram.gantt", new String[][] { //
							{ "multiColor", "true" }, //
							{ "colors", "2:0x31d" }, //
							{ "valueFormat", "none" }, //
			});
			
			active.setPaintStyle(activeProperty);
			// instantiate must come before getWriter, here and for each child below.
			active.instantiate();
			activeWriter = (IIntegerSamplesWriter) active.getWriter();
			// The children use active as parent, so they are grouped under the command signal.
			pending = new DefaultSlaveProcessor(active, "pending", "Pending", null, "codicon-activate-breakpoints", null, 2, -1,
							ISamples.FORMAT_DEFAULT, domainBase, 0, 0, 0, 26816);
			pending.setPaintStyle(new PropertyPaintStyle("de.brariro.impulse.diagram.line", new String[][] { //
					new String[0], //
			}));
			pending.setPreferedCombine(0);
			pending.setPreferedHeight(40);
			pending.setColorIdx(0);


			pending.instantiate();
			pendingWriter = (IIntegerSamplesWriter) pending.getWriter();

			// The latency outputs use domainBase as their format, so values are raw differences in
			// domain units.
			fullLat = new DefaultSlaveProcessor(active, "fullLat", "Latency", null, "ri-rest-time-fill", null, 3, -1,
							Utils.toString(domainBase), domainBase, 0, 0, 0, 26816);
			fullLat.setPaintStyle(new PropertyPaintStyle("de.brariro.impulse.diagram.line", new String[][] { //
					new String[0], //
			}));
			fullLat.setPreferedCombine(0);
			fullLat.setColorIdx(1);
			fullLat.instantiate();
			fullLatWriter = (IFloatSamplesWriter) fullLat.getWriter();

			reqLat = new DefaultSlaveProcessor(active, "reqLat", "Req. Latency", null, "ri-rest-time-line", null, 3, -1,
							Utils.toString(domainBase), domainBase, 0, 0, 0, 26816);
			reqLat.setPaintStyle(new PropertyPaintStyle("de.brariro.impulse.diagram.line", new String[][] { //
					new String[0], //
			}));
			reqLat.setPreferedCombine(1);
			reqLat.setColorIdx(2);
			reqLat.instantiate();
			reqLatWriter = (IFloatSamplesWriter) reqLat.getWriter();

			respLat = new DefaultSlaveProcessor(active, "respLat", "Resp. Latency", null, "ri-rest-time-line", null, 3, -1,
					Utils.toString(domainBase), domainBase, 0, 0, 0, 26816);
			respLat.setPaintStyle(new PropertyPaintStyle("de.brariro.impulse.diagram.line", new String[][] { //
					new String[0], //
			}));
			respLat.setPreferedCombine(1);
			respLat.setColorIdx(3);
			respLat.instantiate();
			respLatWriter = (IFloatSamplesWriter) respLat.getWriter();

			// The MB/s format matches the division by 1000000 in calcBandwidth.
			bandWidth = new DefaultSlaveProcessor(active, "bandwidth", "BandWidth", null, "ri-speed-fill", null, 3, -1,
					"dec/######MB/s", domainBase, 0, 0, 0, 26816);
			bandWidth.setPaintStyle(new PropertyPaintStyle("de.brariro.impulse.diagram.line", new String[][] { //
					new String[0], //
			}));
			bandWidth.setPreferedCombine(0);
			bandWidth.setPreferedHeight(40);
			bandWidth.setColorIdx(4);
			bandWidth.instantiate();
			bandWidthWriter = (IFloatSamplesWriter) bandWidth.getWriter();
			// Both arrays are sized by maxSamples, whose initializer has already run before the
			// constructor body.
			times = new long[maxSamples];
			bytes = new int[maxSamples];
		}

		/**
		 * Open transactions of this command; raised by handleInitial and lowered by
		 * handleResponded.
		 */
		int pendings = 0;

		

// Properties
		private long windowSize = 1000000;

// Circular buffer
		private final int maxSamples = 100;
		/**
		 * Ring buffers of end timestamps and byte lengths; totalBytes holds the sum of the lengths
		 * still in the buffer.
		 */
		private final long[] times;
		private final int[] bytes;
		private int writeIndex = 0;
		private int count = 0;
		private long totalBytes = 0;

		/**
		 * Returns MB per second over the recent window. beginTimestamp is only used to reject
		 * invalid input, and the rate is taken from the oldest retained end time to this end time.
		 */
		public double calcBandwidth(long beginTimestamp, long endTimestamp, int dataLength) {

			// Invalid input returns 0 without being recorded.
			if (endTimestamp <= beginTimestamp || dataLength < 0) {
				return 0.0;
			}

// Zeitfenster-Grenze berechnen
			final long currentWindowEnd = endTimestamp;

			addDataPoint(endTimestamp, dataLength);
			// Drops entries older than windowSize domain units before this end time.
			removeOldData(currentWindowEnd - windowSize);

			if (count < 1) {
				return 0.0;
			}

			// Tatsächliche Zeitspanne berechnen
			final long actualTimeSpan = currentWindowEnd - getOldestTime();
			// With 2,000,000 bytes retained and a span that converts to 0.5 s, the result is
			// 2000000 / 0.5 / 1000000 = 4.0. A single retained point gives a span of 0 and
			// therefore 0.
			double convertTo = domainBase.convertTo(TimeBase.s, actualTimeSpan);
			return convertTo > 0 ? (double) totalBytes / convertTo/1000000 : 0.0;
		}

		/**
		 * Adds one entry; on a full buffer the slot at writeIndex holds the oldest entry, so its
		 * bytes are removed from the total before it is overwritten.
		 */
		private void addDataPoint(long time, int length) {
			if (count == maxSamples) {
// Ring buffer voll → alten Eintrag überschreiben
				totalBytes -= bytes[writeIndex];
			} else {
				count++;
			}

			times[writeIndex] = time;
			bytes[writeIndex] = length;
			totalBytes += length;

			writeIndex = (writeIndex + 1) % maxSamples;
		}

		/**
		 * Removes entries from the oldest end; the oldest slot is (writeIndex - count +
		 * maxSamples) % maxSamples, for example writeIndex 3 and count 5 give 98.
		 */
		private void removeOldData(long windowStart) {
			if (count == 0)
				return;

// Alte Daten vom Anfang des Buffers entfernen
			int readIndex = (writeIndex - count + maxSamples) % maxSamples;

			// Stops at the first entry that is recent enough, which relies on times being added in
			// non-decreasing order.
			while (count > 0 && times[readIndex] < windowStart) {
				totalBytes -= bytes[readIndex];
				count--;
				readIndex = (readIndex + 1) % maxSamples;
			}
		}

		/**
		 * Returns 0 when the buffer is empty.
		 */
		private long getOldestTime() {
			if (count == 0)
				return 0;

			int readIndex = (writeIndex - count + maxSamples) % maxSamples;
			return times[readIndex];
		}

		/**
		 * Counts one more open transaction and writes the activity and count at the request begin.
		 */
		public void handleInitial(Pending pending) {
			pendings++;
			// pendings is at least 1 after the increment, so a start always writes 1.
			activeWriter.write(pending.beginReq, false, pendings > 0 ? 1 : 0);
			pendingWriter.write(pending.beginReq, false, pendings);
		}


		public void handleRequested(Pending pending) {
			// Request latency is written at the end of the request.
			reqLatWriter.write(pending.endReq, false, pending.endReq - pending.beginReq);
		}

		/**
		 * Counts the transaction as closed and writes the activity and count at the response end;
		 * activity drops to 0 only when no other transaction of this command is open.
		 */
		public void handleResponded(Pending pending) {
			pendings--;
			activeWriter.write(pending.endRes, false, pendings > 0 ? 1 : 0);
			pendingWriter.write(pending.endRes, false, pendings);
			respLatWriter.write(pending.endRes, false, pending.endRes - pending.beginRes);
			// Full latency spans from request begin to response end, while the response latency
			// uses only the response phase.
			fullLatWriter.write(pending.endRes, false, pending.endRes - pending.beginReq);
			// The bandwidth sample is written at the response end, using the window that
			// calcBandwidth keeps for this command.
			double bw = calcBandwidth(pending.beginReq, pending.endRes, pending.dataLength);
			bandWidthWriter.write(pending.endRes, false, bw);

		}

	}


}
