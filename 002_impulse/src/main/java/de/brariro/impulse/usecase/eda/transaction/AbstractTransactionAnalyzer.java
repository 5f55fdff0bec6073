/*
 * Turns the events of one input trace into request/response transaction signals. instatiate sets
 * up the writers, and execute hands the input to findPhases. Each phase change comes back through
 * handle with a Pending record, and handle writes struct samples to the transactions, requests and
 * responses outputs. It also links each request sample to its response sample. Per command, a
 * CommandProcessor records activity, the number of open transactions, latencies and a
 * sliding-window bandwidth. If bit 0 of mode is set, transactions go into this processor's own
 * packed output instead of a separate child signal.
 */
package de.brariro.impulse.usecase.eda.transaction;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.impulse.samples.IFloatSamplesWriter;
import de.brariro.impulse.samples.IIntegerSamplesWriter;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesDisplayInformation;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.IStructSamplesWriter;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.IDomainBase;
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
 * A master processor that both finds transaction phases and listens to them; it also supplies its
 * own display information (colour index, paint style).
 */
public abstract class AbstractTransactionAnalyzer extends AbstractMasterSamplesProcessor implements  ITransaction.PhasesListener<AbstractTransactionAnalyzer.Pending>,  ITransaction.PhasesFinder<AbstractTransactionAnalyzer.Pending>, ISamplesDisplayInformation {

	/**
	 * Stays a no-op stream until preInit builds a configured console from the processor
	 * properties.
	 */
	protected IConsoleStream console = IConsoleStream.DUMMY;
	/**
	 * Open transactions shared with findPhases; it is created fresh in each instatiate run.
	 */
	protected Map<Long, Pending> pending;
	protected  DefaultSlaveProcessor transactions;
	protected  IStructSamplesWriter transactionsWriter;
	protected  StructMember[] transactionsValue;
	
	protected  DefaultSlaveProcessor requests;
	protected  IStructSamplesWriter requestsWriter;
	protected  StructMember[] requestsValue;	
	
	protected  DefaultSlaveProcessor responses;
	protected  IStructSamplesWriter responsesWriter;
	protected  StructMember[] responsesValue;		
	
	/**
	 * One sample pointer per source, built in instatiate and walked by the iterator that execute
	 * passes on.
	 */
	protected Map<Object, ISamplePointer> pointers;
	protected  PropertyPaintStyle paintStyle;

	/**
	 * Per-command statistics, filled lazily the first time handle sees a command string.
	 */
	protected Map<String,CommandProcessor> commands;
	
	
	/**
	 * Signal ids are passed to the member hooks and compared with handle's eventType; only
	 * SIGNAL_TRANSACTIONS and SIGNAL_RESPONSES decide branches in handle.
	 */
	public static final int SIGNAL_TRANSACTIONS = 0;
	public static final int SIGNAL_REQUESTS = 1;
	public static final int SIGNAL_RESPONSES = 2;
	
	
	/**
	 * Indices into each StructMember array; they hold only because createMembers adds State,
	 * Event, Cmd, Address and Progress in this order, with subclass members from MEMBER_ADDITIONAL
	 * on.
	 */
	public static final int MEMBER_STATE = 0;
	public static final int MEMBER_EVENT = 1;
	public static final int MEMBER_CMD = 2;
	public static final int MEMBER_ADDRESS = 3;
	public static final int MEMBER_PROGRESS = 4;
	public static final int MEMBER_ADDITIONAL = 5;
	
   public AbstractTransactionAnalyzer() {
	   super();
    }
	
	
	public AbstractTransactionAnalyzer(ISamplesProcessorDescriptor descriptor, String name,
			String label, String description, String styleId, String backstyleId,
			Map<Object, IReadableSamples> sources, String[][] properties, int state) {
		
		// The property model is built statically because the instance is not yet constructed when
		// the super constructor needs it.
		super(descriptor, name, label, description, styleId, backstyleId,sources, getPropertyModel(descriptor,null), properties, state); 

		init();
	}

	/**
	 * True only when every set bit of the integer lies inside the mask; a non-Integer becomes -1,
	 * whose bits exceed the mask, so it always yields false.
	 */
	public static boolean supports(Object instance, Object option) {
		int input =  instance instanceof Integer ? (Integer) instance : -1;
		return input == (input & 0x7042);
	}

	public static boolean isDefault(Object options) {
		return false;
	}

	
	/**
	 * The base model is extended with the console properties so that preInit can read the logging
	 * settings through getProperties.
	 */
	public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor, Object options) {
			return ISamplesProcessor.getPropertyModel(0).add(ConfiguredConsoleStream.getPropertyModel());
	}


	/**
	 * Counts the non-null sources and flags an error when there are none, before the base class
	 * continues its own pre-initialisation.
	 */
	protected void preInit() {
		console = new ConfiguredConsoleStream(Ide.DEFAULT_CONSOLE,  ConfiguredConsoleStream.logging(getProperties()));		
		int nb = 0;
		for (int i = 0; i < sourceList.size(); i++) {
			IReadableSamples source = sourceList.get(i);
			if (source != null)
				nb++;
		}
		
		if (nb == 0) {
			setError(I18n.General_NoInput);
		}
		if (nb > 1 && supports(16, null)) {
			setError(I18n.General_InvalidNoOfInput);
		}

		
		super.preInit();
	}
	
	
	@Override
	public void postInit() {
		super.postInit();
		// With bit 0 of mode clear, transactions get their own child signal; with it set, this
		// processor itself becomes the struct signal (sample type and format set here) and keeps
		// the Gantt paint style in the field.
		if ((mode & 1) == 0){
			transactions = new DefaultSlaveProcessor(this, "transactions", "Transactions", null, "codicon-symbol-structure", null, 7, -1, ISamples.FORMAT_DEFAULT, domainBase, 0, 0, 0, 26816);
			PropertyPaintStyle paintStyle = new PropertyPaintStyle("de.brariro.impulse.diagram.gantt", new String[][] { { "multiColor", "true" },  { "colors", "2:0x31d" },{ "valueFormat",  "values/Cmd,Address"} });
			transactions.setPaintStyle(paintStyle);
		}
		else{
			this.paintStyle = new PropertyPaintStyle("de.brariro.impulse.diagram.gantt", new String[][] { { "multiColor", "true" },  { "colors", "2:0x31d" },{ "valueFormat",  "values/Cmd,Address"} });
			sampleType = 7;
			format = ISamples.FORMAT_DEFAULT;
		}
		
			// Requests and responses are always separate child signals, whatever the mode, so
			// handle can rely on their writers once instatiate has run.
			requests = new DefaultSlaveProcessor(this, "requests", "Requests", null, "codicon-arrow-right", null, 7, -1, ISamples.FORMAT_DEFAULT, domainBase, 0, 0, 0, 26816);
			PropertyPaintStyle paintStyle = new PropertyPaintStyle("de.brariro.impulse.diagram.gantt", new String[][] { { "multiColor", "true" },  { "colors", "2:0x31d" },{ "valueFormat",  "values/Cmd,Address"} });
			requests.setPaintStyle(paintStyle);
			responses = new DefaultSlaveProcessor(this, "responses", "Responses", null, "codicon-arrow-left", null, 7, -1, ISamples.FORMAT_DEFAULT, domainBase, 0, 0, 0, 26816);
			PropertyPaintStyle paintStyle1 = new PropertyPaintStyle("de.brariro.impulse.diagram.gantt", new String[][] { { "multiColor", "true" },  { "colors", "2:0x31d" },{ "valueFormat",  "values/Cmd,Address"} });
			responses.setPaintStyle(paintStyle1);
	    
	}
	
	
	protected void updateInit() {
		super.updateInit();
	}
	
	@Override
	public int getColorIdx(){
		return -1;
	}
	
	@Override
	public ITlkPaintTree.PaintStyle getPaintStyle(){
		// Returns the field, which only the packed-mode branch of postInit assigns.
		return paintStyle;
	}
	
	/**
	 * Builds the struct layout for one output; the enum values on State and Event label the codes
	 * that handle writes from Pending.state and its transaction argument.
	 */
	private StructMember[] createMembers( int signal, IStructSamplesWriter writer) {
		List<StructMember> result = new ArrayList<>();
		StructMember m;
		result.add(m = writer.createMember(null, "State", null, null, "state", 1, -1, "label"));
		m.setEnum(1, "Request waiting");
		m.setEnum(9, "Request transfer");
		m.setEnum(2, "Requested");
		m.setEnum(3, "Response waiting");
		m.setEnum(11, "Response transfer");
		m.setEnum(4, "Responded");
		result.add(m = writer.createMember(null, "Event", null, null, "event", 1, -1, "label"));
		m.setEnum(1, "Begin request");
		m.setEnum(17, "Begin partial request");
		m.setEnum(4, "Begin response");
		m.setEnum(20, "Begin partial response");
		m.setEnum(2, "End request");
		m.setEnum(18, "End partial request");
		m.setEnum(8, "End response");
		m.setEnum(24, "End partial response");
		result.add(m = writer.createMember(null, "Cmd", null, null, null, 1, -1, "label"));
		result.add(m = writer.createMember(null, "Address", null, null, null, 2, -1, "hex"));
		result.add(m = writer.createMember(null, "Progress", null, null, null, 2, -1, ISample.FORMAT_DEFAULT));
	  	// Subclass members follow Progress, so their indices start at MEMBER_ADDITIONAL.
	  	result.addAll(createAdditionalMembers(signal, writer));
		
		return (StructMember[]) result.toArray(new StructMember[result.size()]);
	}


	/**
	 * Hook for extra struct members per signal; the default adds none, leaving five members.
	 */
	protected  List<StructMember> createAdditionalMembers(int signal, IStructSamplesWriter writer) {
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Hook run by handle after the five standard values are set, so a subclass can fill its extra
	 * members from the request and response additional data.
	 */
	protected   void setAdditionalMembers(int signal, StructMember[] members, Object[] reqAdditional, Object[] resAdditional){
		
	}
	
	void setMembers(){
		
	}

	@Override	
	protected boolean instatiate(IProgress progress) {
		// Slaves must be instantiated before getWriter is used on them below.
		pointers = SamplePointer.fromMap(sources);
		for (AbstractSlaveProcessor slave : slaveProductions) {
			slave.instantiate();
		}
		
		if (transactions != null){
			transactionsWriter = (IStructSamplesWriter) transactions.getWriter();
			transactionsValue = createMembers(SIGNAL_TRANSACTIONS,transactionsWriter);
		}
		
		if (requests != null){
			requestsWriter = (IStructSamplesWriter) requests.getWriter();
			requestsValue = createMembers(SIGNAL_REQUESTS,requestsWriter);
		}
		
		if (responses != null){
			responsesWriter = (IStructSamplesWriter) responses.getWriter();
			responsesValue = createMembers(SIGNAL_RESPONSES,responsesWriter);
		}
		
		// The pending map and command table are replaced on every run, so statistics from an
		// earlier run do not carry over.
		pending = new HashMap<Long, Pending>();
		commands = new HashMap();

		if ((mode & 1) != 0){
			// A null packed writer makes instantiation fail by returning false.
			targetWriter = PackedSamples.createWriter(this,  false);
			if (targetWriter == null){
				return false;
			}
			// The end is clamped to the start so the range is never reversed: with start 10 and
			// end 5 the writer opens over 10..10.
			targetWriter.open(start,end > start?end:start, rate, 0, null);
			
			// In packed mode the transactions output is this processor's own writer, so handle
			// writes to it exactly as it would to a child signal.
			transactionsWriter = (IStructSamplesWriter) targetWriter;
			transactionsValue = createMembers(SIGNAL_TRANSACTIONS,transactionsWriter);
			
			iter = new DefaultSamplePointerIterator(targetWriter, new ArrayList(pointers.values()));
			setReference(PackedSamples.createReader(targetWriter));
		}
		else{
			iter = new DefaultSamplePointerIterator(new ArrayList(pointers.values()));
			// Without a packed output, the first non-null source serves as the reference.
			setReference((IReadableSamples)sources.values().stream().filter(i->i!=null).findFirst().orElse(null));
		}
		
	
		return true;
	}

	@Override
	protected boolean execute(IProgress progress){
		// Passes the iterator, pointers, console and shared pending map to findPhases, with this
		// analyzer as its PhasesListener.
		findPhases(progress, console, iter, pointers, this, pending);
		return true;
	}
	
	@Override
	public Pending createPending() {
		return new Pending();
	}
	
	@Override
	public void handle(long time, int eventType, int transaction, Pending pending) {
		if (pending == null){
			return;
		}
		
		// Update writer Values
		if ( transactionsWriter != null ){
			transactionsValue[MEMBER_STATE].setValue(pending.state);
			transactionsValue[MEMBER_EVENT].setValue(transaction);
			transactionsValue[MEMBER_CMD].setValue(pending.cmd);
			transactionsValue[MEMBER_ADDRESS].setValue(pending.address);
			transactionsValue[MEMBER_PROGRESS].setValue(pending.progress);
			setAdditionalMembers(SIGNAL_TRANSACTIONS,transactionsValue,pending.reqAdditional,pending.resAdditional);
		}
		
		if ( requestsWriter != null ){
			requestsValue[MEMBER_STATE].setValue(pending.state);
			requestsValue[MEMBER_EVENT].setValue(transaction);
			requestsValue[MEMBER_CMD].setValue(pending.cmd);
			requestsValue[MEMBER_ADDRESS].setValue(pending.address);
			requestsValue[MEMBER_PROGRESS].setValue(pending.progress);
			setAdditionalMembers(SIGNAL_REQUESTS,requestsValue,pending.reqAdditional,pending.resAdditional);
		}
		
		if ( responsesWriter != null ){
			responsesValue[MEMBER_STATE].setValue(pending.state);
			responsesValue[MEMBER_EVENT].setValue(transaction);
			responsesValue[MEMBER_CMD].setValue(pending.cmd);
			responsesValue[MEMBER_ADDRESS].setValue(pending.address);
			responsesValue[MEMBER_PROGRESS].setValue(pending.progress);
			setAdditionalMembers(SIGNAL_RESPONSES,responsesValue,pending.reqAdditional,pending.resAdditional);
		}
		
		
		// States follow the State enum: 1/9 request waiting or transferring, 2 requested, 3/11
		// response waiting or transferring, 4 responded; other states only update the member
		// arrays.
		switch (pending.state) {
		// A transactions-type event opens a new layer and writes with 0; any other event writes
		// with 1 on the layer stored in Pending.
		case 1:
		case 9:
			if (transactionsWriter != null) {
				if (eventType == SIGNAL_TRANSACTIONS) {
					pending.transactionlayer = transactionsWriter.getFreeLayer();
					transactionsWriter.write( time, false, 0,pending.transactionlayer, transactionsValue);
					// The first event of a command creates its CommandProcessor; handleInitial
					// then counts the transaction as open.
					CommandProcessor handler = commands.get(pending.cmd);
					if (handler == null){
						commands.put(pending.cmd,handler=new CommandProcessor(pending.cmd));
					}
					handler.handleInitial(pending);
				} else {
					transactionsWriter.write( time, false, 1, pending.transactionlayer, transactionsValue);
				}
			}
			if (requestsWriter != null) {
				if (eventType == SIGNAL_TRANSACTIONS) {
					pending.requestLayer = requestsWriter.getFreeLayer();
					requestsWriter.write(time, false, 0, pending.requestLayer, requestsValue);
				} else {
					requestsWriter.write(time, false, 1, pending.requestLayer, requestsValue);
				}
			}
			break;
			
		// Requested can arrive without a prior waiting state, so a transactions-type event here
		// also opens the layer and counts the transaction before the request latency is recorded.
		case 2:
			if (transactionsWriter != null) {
				if (eventType == SIGNAL_TRANSACTIONS) {
					pending.transactionlayer = transactionsWriter.getFreeLayer();
					transactionsWriter.write(time, false, 0, pending.transactionlayer, transactionsValue);
					CommandProcessor handler = commands.get(pending.cmd);
					if (handler == null){
						commands.put(pending.cmd,handler=new CommandProcessor(pending.cmd));
					}
					handler.handleInitial(pending);
				} else {
					transactionsWriter.write(time, false, 1, pending.transactionlayer, transactionsValue);
				}
				
				CommandProcessor handler = commands.get(pending.cmd);
				if (handler == null){
					commands.put(pending.cmd,handler=new CommandProcessor(pending.cmd));
				}
				handler.handleRequested(pending);
			}
			
			if (requestsWriter != null) {
				if (eventType == SIGNAL_TRANSACTIONS) {
					pending.requestLayer = requestsWriter.getFreeLayer();
					// The request sample's index and time are kept so a later response can be
					// linked back to it.
					pending.requestIdx = requestsWriter.getCount();
					pending.requestPosition = time;
					requestsWriter.write(time, false, 3, pending.requestLayer, requestsValue);
				} else {
					pending.requestIdx = requestsWriter.getCount();
					pending.requestPosition = time;
					requestsWriter.write(time, false,  2,pending.requestLayer, requestsValue);
				}
			}
			
			break;
			
		// Response phases only continue the transaction sample; a responses-type event opens a new
		// response layer, other events write with 1.
		case 3:
		case 11:
			if (transactionsWriter != null) {
				transactionsWriter.write(time, false, 1, pending.transactionlayer, transactionsValue);
			}
			
			if (responsesWriter != null) {
				if ( eventType == SIGNAL_RESPONSES){
					pending.responseLayer = responsesWriter.getFreeLayer();
					// Read before the write so it names the index of the response sample about to
					// be written.
					int nextIdx = responsesWriter.getCount();
					responsesWriter.write(time, false, 0, pending.responseLayer, responsesValue);
					
					if (requestsWriter != null ){
						// Links request and response both ways; with the request at 100 and the
						// response at 250, the request gets offset 150 toward the response and the
						// response gets -150 back.
						requestsWriter.insertRelationAt(pending.requestIdx, 4, responsesWriter.getId(), null, time - pending.requestPosition,null,1,nextIdx);
						responsesWriter.attachRelation(5, requestsWriter.getId(), null, pending.requestPosition - time,null,1,pending.requestIdx);
					}
					
				}else {
					responsesWriter.write(time, false, 1, pending.responseLayer, responsesValue);
				}
			}
				
		break;
	
			
		// Ends the transaction (write with 2), then updates the command statistics; the response
		// link is made as in the 3/11 case when the response starts here.
		case 4:
			if (transactionsWriter != null) {
				transactionsWriter.write(time, false, 2, pending.transactionlayer, transactionsValue);
				CommandProcessor handler = commands.get(pending.cmd);
				if (handler == null){
					commands.put(pending.cmd,handler=new CommandProcessor(pending.cmd));
				}
				handler.handleResponded(pending);
			}
			if (responsesWriter != null) {

				if ( eventType == SIGNAL_RESPONSES){
					pending.responseLayer = responsesWriter.getFreeLayer();
					int nextIdx = responsesWriter.getCount();
					responsesWriter.write(time, false, 3, pending.responseLayer, responsesValue);
					
					if (requestsWriter != null){
						requestsWriter.insertRelationAt(pending.requestIdx, 4, responsesWriter.getId(), null, time - pending.requestPosition,null,1,nextIdx);
						responsesWriter.attachRelation(5, requestsWriter.getId(), null, pending.requestPosition - time,null,1,pending.requestIdx);
					}
				}else {
					responsesWriter.write(time, false, 2, pending.responseLayer, responsesValue);
				}
			}	
			break;
			
		}

	}
	
	/**
	 * Statistics for one command string. The active signal is a child of the analyzer, and the
	 * pending, latency and bandwidth signals are children of active, so they group under the
	 * command.
	 */
	class CommandProcessor{
		protected  DefaultSlaveProcessor active;
		protected IIntegerSamplesWriter activeWriter;
		protected  DefaultSlaveProcessor pending;
		protected IIntegerSamplesWriter pendingWriter;
		protected  DefaultSlaveProcessor fullLat;
		protected  IFloatSamplesWriter fullLatWriter;
		protected  DefaultSlaveProcessor reqLat;
		protected  IFloatSamplesWriter reqLatWriter;
		protected  DefaultSlaveProcessor respLat;
		protected  IFloatSamplesWriter respLatWriter;
		protected  DefaultSlaveProcessor bandWidth;
		protected  IFloatSamplesWriter bandWidthWriter;
		/**
		 * Number of transactions of this command begun but not yet responded; drives both the
		 * active flag and the pending curve.
		 */
		int pendings = 0;
		
		/******************************
		 * Bandwidth 
		 *****************************/
		private long windowSize = (long)1e6; // in time domain
	    private final int maxSamples = 100; // Ringpuffergröße

	    /**
	     * Ring buffer of end times and byte counts; totalBytes always equals the sum of the count
	     * live entries.
	     */
	    private final long[] times = new long[maxSamples];
	    private final int[] bytes = new int[maxSamples];
	    private int writeIndex = 0;
	    private int count = 0;
	    private long totalBytes = 0;

		
		CommandProcessor(String command){
			active = new DefaultSlaveProcessor(AbstractTransactionAnalyzer.this, command, command, null, "ri-command-fill", null, 2, -1, "bool", domainBase, 0, 0, 0, 26816);
			PropertyPaintStyle paintTree = new PropertyPaintStyle("de.brariro.impulse.diagram.gantt", new String[][] { { "multiColor", "true" },  { "colors", "2:0x31d" },{ "valueFormat",  "none"} });
			active.setPaintStyle(paintTree);
			active.instantiate();
			activeWriter = (IIntegerSamplesWriter) active.getWriter();
			// The parent is the active processor, not the analyzer, which nests this signal under
			// the command.
			pending = new DefaultSlaveProcessor(this.active, "pending", "Pending", null, "codicon-activate-breakpoints", null, 2, -1, ISamples.FORMAT_DEFAULT, domainBase, 0, 0, 0, 26816);
			pending.setPaintStyle(new PropertyPaintStyle("de.brariro.impulse.diagram.line", new String[][] { new String[0] }));
			pending.setPreferedCombine(0);
			pending.setPreferedHeight(40);
			pending.setColorIdx(0);
			pending.instantiate();
			pendingWriter = (IIntegerSamplesWriter) pending.getWriter();
			
			// Latencies are floats whose format comes from the domain base, so they display in the
			// same units as the time axis.
			fullLat = new DefaultSlaveProcessor(this.active, "fullLat", "Latency", null, "ri-rest-time-fill", null, 3, -1, Utils.toString(domainBase), domainBase, 0, 0, 0, 26816);
			fullLat.setPaintStyle(new PropertyPaintStyle("de.brariro.impulse.diagram.line", new String[][] { new String[0] }));
			fullLat.setPreferedCombine(0);
			fullLat.setColorIdx(1);
			fullLat.instantiate();
			fullLatWriter = (IFloatSamplesWriter) fullLat.getWriter();
			
			reqLat = new DefaultSlaveProcessor(this.active, "reqLat", "Req. Latency", null, "ri-rest-time-line", null, 3, -1, Utils.toString(domainBase), domainBase, 0, 0, 0, 26816);
			reqLat.setPaintStyle(new PropertyPaintStyle("de.brariro.impulse.diagram.line", new String[][] { new String[0] }));
			reqLat.setPreferedCombine(1);
			reqLat.setColorIdx(2);
			reqLat.instantiate();
			reqLatWriter = (IFloatSamplesWriter) reqLat.getWriter();
			
			respLat = new DefaultSlaveProcessor(this.active, "respLat", "Resp. Latency", null, "ri-rest-time-line", null, 3, -1, Utils.toString(domainBase), domainBase, 0, 0, 0, 26816);
			respLat.setPaintStyle(new PropertyPaintStyle("de.brariro.impulse.diagram.line", new String[][] { new String[0] }));
			respLat.setPreferedCombine(1);
			respLat.setColorIdx(3);
			respLat.instantiate();
			respLatWriter = (IFloatSamplesWriter) respLat.getWriter();
			
			bandWidth = new DefaultSlaveProcessor(this.active, "bandwidth", "BandWidth", null, "ri-speed-fill", null, 3, -1, "dec/######MB/s", domainBase, 0, 0, 0, 26816);
			bandWidth.setPaintStyle(new PropertyPaintStyle("de.brariro.impulse.diagram.line", new String[][] { new String[0] }));
			bandWidth.setPreferedCombine(0);
			bandWidth.setPreferedHeight(40);
			bandWidth.setColorIdx(4);
			bandWidth.instantiate();
			bandWidthWriter = (IFloatSamplesWriter) bandWidth.getWriter();
			
			
		}
		
		/**
		 * Records one completed transfer at txend, drops entries older than windowSize, and
		 * divides the bytes left by the span from the oldest entry to txend. A single entry gives
		 * span 0, so 0.0. Example: 1000 bytes at 0 and at 500000, with the domain turning 500000
		 * into 0.0005 s, gives 2000/0.0005/1e6 = 4. Invalid input returns 0 without being
		 * recorded.
		 */
		public double calcBandwidth(long txstart, long txend, int dataLength) {
			if (txend <= txstart || dataLength < 0) {
				return 0;
			}
	        long currentTime = txend; 
	        addDataPoint(currentTime, dataLength);
	        removeOldData(currentTime - windowSize);

	        if (count < 1) return 0.0;

	        long span = currentTime - getOldestTime();
	        double spanSec = domainBase.convertTo((IDomainBase) TimeBase.s, (double) span);
	        // Dividing by 1e6 matches the MB/s format of the bandwidth signal.
	        return spanSec > 0 ? (totalBytes / spanSec) / 1e6 : 0.0;
	    }

	    private void addDataPoint(long timestamp, int size) {
	        // When full, the oldest slot is overwritten, so its bytes leave the total first.
	        if (count == maxSamples) {
	            totalBytes -= bytes[writeIndex];
	        } else {
	            count++;
	        }

	        times[writeIndex] = timestamp;
	        bytes[writeIndex] = size;
	        totalBytes += size;

	        writeIndex = (writeIndex + 1) % maxSamples;
	    }

	    /**
	     * Moves forward from the oldest live entry, removing entries older than the limit;
	     * writeIndex stays put, so the oldest index moves because count shrinks.
	     */
	    private void removeOldData(long oldestAllowed) {
	        if (count == 0){
	        	return;
	        }
	        
	        // Oldest live slot; with writeIndex 3 and count 5 it is (3 - 5 + 100) % 100 = 98.
	        int readIndex = (writeIndex - count + maxSamples) % maxSamples;
	        while (count > 0 && times[readIndex] < oldestAllowed) {
	            totalBytes -= bytes[readIndex];
	            count--;
	            readIndex = (readIndex + 1) % maxSamples;
	        }
	    }

	    private long getOldestTime() {
	        if (count == 0) return 0;
	        int readIndex = (writeIndex - count + maxSamples) % maxSamples;
	        return times[readIndex];
	    }

	   
		
		/**
		 * The active flag is written only when the count leaves 0; the pending curve gets the new
		 * count at the request begin.
		 */
		public void handleInitial(Pending pending){
			boolean active = this.pendings != 0;
			this.pendings++;
			boolean newactive = this.pendings != 0;
			if (active != newactive) {
				activeWriter.write( pending.beginReq,false,newactive?1:0);
			}
			pendingWriter.write( pending.beginReq,false,pendings); 
		}
		
		public void handleRequested(Pending pending){
			reqLatWriter.write( pending.endReq,false,pending.endReq - pending.beginReq); 
		}
		
		/**
		 * Counts the transaction as finished; active drops to 0 only when the last open one ends.
		 * Latencies are measured from beginRes and beginReq to endRes, and bandwidth is recorded
		 * at endRes.
		 */
		public void handleResponded(Pending pending){
			boolean active = this.pendings != 0;
			this.pendings--;
			boolean newactive = this.pendings != 0;
			if (active != newactive) {
				activeWriter.write( pending.endRes,false,newactive?1:0);
			}
			pendingWriter.write( pending.endRes,false,pendings);
			respLatWriter.write( pending.endRes,false,pending.endRes -pending.beginRes); 
			fullLatWriter.write( pending.endRes,false,pending.endRes -pending.beginReq); 
			double bandwidth = calcBandwidth(pending.beginReq, pending.endRes, pending.dataLength);
			bandWidthWriter.write( pending.endRes,false,bandwidth); 
		}
		
	}

	/**
	 * Adds to the base record the output layers and the request sample's index and time that
	 * handle needs across events.
	 */
	public class Pending extends AbstractPending {
		int transactionlayer;
		int requestLayer;
		int requestIdx;
		long requestPosition;
		int responseLayer;
	}

	// Control provider that fills the available space.

	public static class Controls extends AbstractControlProvider {
		@Override
		protected boolean fillThis() {
			return true;
		}
	}


}
