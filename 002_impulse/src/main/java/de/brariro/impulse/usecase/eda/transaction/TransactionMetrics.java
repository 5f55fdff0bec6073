/*
 * Builds a per-command statistics table from transaction signals. run gathers the input signals
 * the collector accepts, picks a phases finder for each one and lets that finder drive the handle
 * callback, which fills the statistics and pending maps for the current signal. After each signal,
 * run writes one struct row per command into a single Statistics output signal. Each row holds
 * count, time span, latency, beats, bandwidth, outstanding count and interleave flags, plus
 * relations back to the source and to some of that command's pending transactions. The maps and
 * the samples reader are per-signal state that run resets before each finder call, and handle
 * relies on them.
 */
package de.brariro.impulse.usecase.eda.transaction;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.cellProducer.AbstractRecordProducer;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.impulse.samples.raw.StructMember;
import de.brariro.impulse.samples.writer.StructSamplesWriter;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.producer.ICellProducerDescriptor;
import de.brariro.toolkits.pattern.filter.FilterExpression;
import de.brariro.toolkits.pattern.ide.ConfiguredConsoleStream;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The registry takes this producer's id, label, description, icon and help entries from the nested
 * Annotation class.
 */
@RegistryAnnotation(annotation = TransactionMetrics.Annotation.class)
public class TransactionMetrics extends AbstractRecordProducer implements ITransaction.PhasesListener<TransactionMetrics.Pending> {

    protected IConsoleStream console = IConsoleStream.DUMMY;
    private boolean ignoreMore;
    private List<FilterExpression> include, exclude;

    public static class Annotation {
        public static final String id = "de.brariro.impulse.cellProducer.transactionMetrix"; //$NON-NLS-1$
        public static final String label = I18n.CellProducer_TransactionMetrics;
        public static final String description = I18n.CellProducer_TransactionMetrics_Description;
        public static final String iconId = I18n.CellProducer_TransactionMetrics_IconId;
        public static final String helpURL = I18n.CellProducer_TransactionMetrics_HelpURL;
        public static final String certificate = "";
    }

    /**
     * Current input signal and its reader, reassigned for each scanned signal; handle reads
     * samples to pick the domain base of a new Stat.
     */
    IRecord.Signal signal;
    IReadableSamples samples;
    protected List<ICell> cells = new ArrayList();
    /**
     * Both maps are recreated for every input signal, so statistics never mix signals;
     * LinkedHashMap keeps insertion order, which decides which pending entries get relations.
     */
    Map<Long, Pending> pending;
    Map<String, Stat> statistics;

    public TransactionMetrics() {

    }

    public TransactionMetrics(final ICellProducerDescriptor descriptor, final String version, final String name, final String[][] ports,
            final List<ICell> in) {
        super(descriptor, version, name, ports, getPropertyModel(descriptor, null), in);
    }

    public TransactionMetrics(final ICellProducerDescriptor descriptor, final String version, final String name, final String[][] ports,
            final IPropertyModel pmodel, final List<ICell> in) {
        super(descriptor, version, name, ports, pmodel, in);
    }

    /**
     * Accepts only an Integer source whose bits all lie inside 0x3000: 0x1000 or 0 pass, 0x1001
     * fails. Any non-Integer becomes -1, and -1 & 0x3000 differs from -1, so it is rejected.
     */
    public static boolean supports(Object source, Object uiContext) {
        int cat = source instanceof Integer ? ((Integer) source).intValue() : -1;
        return cat == (cat & 0x3000);
    }

    public static IPropertyModel getPropertyModel(final ICellProducerDescriptor descriptor, final Object ui) {
        return ConfiguredConsoleStream.getPropertyModel();
    }

    /**
     * Default hook that filters nothing, so the collector takes every signal; returning true drops
     * that signal.
     */
    protected boolean filterSignals(IRecord.Signal signal) {
        return false;
    }

    // collects all signals that are not filtered out (1), skips everything else (0)
    protected ICell.CellCollector collector = (cell) -> {
        if (!(cell instanceof IRecord.Signal)) {
            return 0;
        }
        return filterSignals((IRecord.Signal) cell) ? 0 : 1;
    };

    @Override
    public ICover run(IProgress monitor, ICell cover, int flags) {
        super.run(monitor, cover, flags);

        ignoreMore = (Boolean) getTypedProperty("ignoreMore", Boolean.class);
        include = FilterExpression.createList(getProperty("include"), 3);
        exclude = FilterExpression.createList(getProperty("exclude"), 3);

        for (ICell input : in)
            if (in != null)
                input.collectTribe(cells, collector);

        // This local output signal shadows the field this.signal, which holds the current input;
        // the final flush must use this local one.
        IRecord.Signal signal = addSignal(null, "Statistics", null, null, 7, -1, ISample.FORMAT_DEFAULT, IndexBase.n);
        StructSamplesWriter writer = (StructSamplesWriter) getWriter(signal);
        int index = 0;
        writer.open(index);

        StructMember root = null;
        // Fixed row layout: index positions here must match the setValue calls in the scan loop,
        // and entries 6, 7 and 10 are group parents whose children are the members6, members7 and
        // members10 arrays.
        StructMember[] members = new StructMember[11];
        members[0] = new StructMember(-1, root, I18n.General_Label, null, null, "label", 4, -1, ISample.FORMAT_DEFAULT, null);
        members[1] = new StructMember(-1, root, I18n.General_Location, null, null, null, 4, -1, ISample.FORMAT_DEFAULT, null);
        members[2] = new StructMember(-1, root, "Cmd", "TLM Command", "ri-command-fill", null, 4, -1,
                ISample.FORMAT_DEFAULT, null);
        members[3] = new StructMember(-1, root, "Count", null, null, null, 2, -1, ISample.FORMAT_DEFAULT, null);
        members[4] = new StructMember(-1, root, "Begin", null, null, null, 3, -1, "ns", null);
        members[5] = new StructMember(-1, root, "End", null, null, null, 3, -1, "ns", null);

        members[6] = new StructMember(-1, root, "Latency", null, null, "latency", 7, -1, ISample.FORMAT_DEFAULT, null);
        StructMember[] members6 = new StructMember[3];
        members6[0] = new StructMember(-1, members[6], "Min", null, null, "latency,min", 3, -1, "ns", null);
        members6[1] = new StructMember(-1, members[6], "Max", null, null, "latency,max", 3, -1, "ns", null);
        members6[2] = new StructMember(-1, members[6], "Med", null, null, "latency,med", 3, -1, "ns", null);

        members[7] = new StructMember(-1, root, "Beats", null, null, null, 7, -1, ISample.FORMAT_DEFAULT, null);
        StructMember[] members7 = new StructMember[4];
        members7[0] = new StructMember(-1, members[7], "Req.Min", null, null, null, 2, -1, ISample.FORMAT_DEFAULT, null);
        members7[1] = new StructMember(-1, members[7], "Req.Max", null, null, null, 2, -1, ISample.FORMAT_DEFAULT, null);
        members7[2] = new StructMember(-1, members[7], "Res.Min", null, null, null, 2, -1, ISample.FORMAT_DEFAULT, null);
        members7[3] = new StructMember(-1, members[7], "Res.Max", null, null, null, 2, -1, ISample.FORMAT_DEFAULT, null);
        members[8] = new StructMember(-1, root, "Bandwidth", null, null, null, 3, -1, "dec/#GB", null);
        members[9] = new StructMember(-1, root, "Pending", null, null, null, 2, -1, ISample.FORMAT_DEFAULT, null);
        members[10] = new StructMember(-1, root, "Interleave", null, null, null, 7, -1, ISample.FORMAT_DEFAULT, null);
        StructMember[] members10 = new StructMember[4];
        members10[0] = new StructMember(-1, members[10], "Req.Same", null, null, null, 2, -1, "bool", null);
        members10[1] = new StructMember(-1, members[10], "Req.Other", null, null, null, 2, -1, "bool", null);
        members10[2] = new StructMember(-1, members[10], "Res.Same", null, null, null, 2, -1, "bool", null);
        members10[3] = new StructMember(-1, members[10], "Res.Other", null, null, null, 2, -1, "bool", null);

        /**
         * scan all transactions.
         */
        for (ICell cell : cells) {
            if (!(cell instanceof IRecord.Signal))
                continue;

            this.signal = (IRecord.Signal) cell;
            samples = PackedSamples.createReader(this.signal);
            if (samples == null)
                continue;

            ITransaction.PhasesFinder finder = null;

            // A subclass that implements PhasesFinder itself is used directly; otherwise the
            // registry's default deducer for these samples is built with its no-argument
            // constructor, and only if its class implements PhasesFinder. Signals without a finder
            // produce no rows.
            if (this instanceof ITransaction.PhasesFinder)
                finder = (ITransaction.PhasesFinder) this;
            else {
                ISamplesProcessorDescriptor descriptor = ImpulseRegistry.processors.getDefaultDeducer(samples);
                Class clazz = descriptor != null ? descriptor.getClazz() : null;
                if (clazz != null && ITransaction.PhasesFinder.class.isAssignableFrom(clazz))
                    finder = (ITransaction.PhasesFinder) descriptor.newInstance(new Class<?>[0], new Object[0]);
            }
            if (finder == null)
                continue;

            pending = new LinkedHashMap<>();
            statistics = new LinkedHashMap<>();

            SamplePointer samplePointer = new SamplePointer(samples);
            DefaultSamplePointerIterator spi = new DefaultSamplePointerIterator(samplePointer);
            // The finder gets a map from the input signal to its sample pointer, with this object
            // as listener and the fresh pending map to fill.
            Map signals = new HashMap<>();
            signals.put(this.signal, samplePointer);
            // When findPhases reports failure, the signal is skipped and no rows are written for
            // it.
            if (!finder.findPhases(monitor, console, spi, signals, this, pending))
                continue;

            // Rows are written in sorted command-name order, one row per command seen for this
            // signal.
            List<String> cmds = statistics.keySet().stream().sorted().collect(Collectors.toList());
            for (String key : cmds) {
                Stat s = statistics.get(key);
                members[0].setValue(samplePointer.getLabel() + "/" + key);
                members[1].setValue(samplePointer.getId());
                members[2].setValue(key);
                members[3].setValue(s.count);
                members[4].setValue(s.base.convertTo(TimeBase.ns, s.begin));
                members[5].setValue(s.base.convertTo(TimeBase.ns, s.end));

                members6[0].setValue(s.base.convertTo(TimeBase.ns, s.latency[0]));
                members6[1].setValue(s.base.convertTo(TimeBase.ns, s.latency[1]));
                // The third latency slot holds a sum, so this column is the mean: totals 90 and
                // 110 over count 2 give 100. A command with count 0 gives 0.0/0, which is NaN.
                members6[2].setValue(s.base.convertTo(TimeBase.ns, s.latency[2] / s.count));
                members[6].setValue(members6, true);

                members7[0].setValue(s.beatsReq[0]);
                members7[1].setValue(s.beatsReq[1]);
                members7[2].setValue(s.beatsRes[0]);
                members7[3].setValue(s.beatsRes[1]);
                members[7].setValue(members7, true);

                // The data sum is scaled down by 1,000,000 and divided by the begin-to-end span in
                // seconds: 4,000,000 over 2,000,000 ns (0.002 s) gives 4 / 0.002 = 2000.
                members[8].setValue((s.data / 1000000) / s.base.convertTo(TimeBase.s, (s.end - s.begin)));

                members[9].setValue(s.pending);

                members10[0].setValue(s.reqInterleaveSame ? 1 : 0);
                members10[1].setValue(s.reqInterleaveOther ? 1 : 0);
                members10[2].setValue(s.resInterleaveSame ? 1 : 0);
                members10[3].setValue(s.resInterleaveOther ? 1 : 0);
                members[10].setValue(members10, true);

                // index advances once per row across all input signals, and the final close uses
                // the total row count.
                writer.write(index++, false, members);
                writer.attachRelation(16, samplePointer.getId(), "Source/8/dashdot/dot", 0L);

                // The post-decrement runs only for matching commands, so at most the first 8
                // pending entries of this command, in map insertion order, get a relation.
                int count = 8;
                for (Pending p : pending.values()) {
                    if (Utils.equals(p.cmd, key) && count-- > 0)
                        writer.attachRelation(6, samplePointer.getId(), "Pending@" + Long.toHexString(p.address) + "/3", p.beginReq,
                                samples.getDomainBase(), 1, p.beginReqSample.getIndex());
                }
            }
        }

        writer.close(index);
        writer.flushAndUpdateSignal(signal);

        return this.cover;
    }

    /**
     * Per-command accumulator. Each latency array holds min, max and sum, and each beats array
     * holds min and max; the minimum slots start at MAX_VALUE so the first completed transaction
     * always replaces them.
     */
    protected class Stat {
        IDomainBase base;
        long count;
        long pending;
        double begin, end;
        double[] latReq = new double[] { Double.MAX_VALUE, 0, 0 };
        double[] latR2r = new double[] { Double.MAX_VALUE, 0, 0 };
        double[] latRes = new double[] { Double.MAX_VALUE, 0, 0 };
        double[] latency = new double[] { Double.MAX_VALUE, 0, 0 };
        double data;
        int[] beatsReq = new int[] { Integer.MAX_VALUE, 0 };
        int[] beatsRes = new int[] { Integer.MAX_VALUE, 0 };
        boolean reqInterleaveSame, resInterleaveSame;
        boolean reqInterleaveOther, resInterleaveOther;

        public Stat(IDomainBase base) {
            this.base = base;
        }
    }

    /**
     * Adds layer and position fields to the base pending record. handle and the update methods
     * read cmd, state, timing, beat and data fields inherited from the base.
     */
    public class Pending extends ITransaction.PhasesListener.AbstractPending {
        int transactionlayer;
        int requestLayer, requestIdx;
        long requestPosition;
        int responseLayer;
    }

    @Override
    public Pending createPending() {
        return new Pending();
    }

    @Override
    public void handle(long timeStamp, int phase, int beatIndex, Pending pending) {
        // A Stat is created the first time a command reaches phase 0, using the current signal's
        // domain base; later callbacks look it up by cmd.
        if (phase == 0 && !statistics.containsKey(pending.cmd))
            statistics.put(pending.cmd, new Stat(samples.getDomainBase()));

        // The low three bits of state select the work: 1 and 3 only set interleave flags, and only
        // on phases 0 and 2 respectively; 2 and 4 update request and response statistics.
        switch (pending.state & 7) {
        case 1:
            if (phase != 0)
                break;
            // Any other pending entry also in state 1 means two requests overlap. The same command
            // marks its own flag, while different commands mark the Other flag on both commands'
            // stats.
            for (Pending p : this.pending.values()) {
                if (p == pending || (p.state & 7) != 1)
                    continue;
                if (Utils.equals(p.cmd, pending.cmd))
                    statistics.get(pending.cmd).reqInterleaveSame = true;
                else {
                    statistics.get(pending.cmd).reqInterleaveOther = true;
                    statistics.get(p.cmd).reqInterleaveOther = true;
                }
            }

            break;
        case 3:
            if (phase != 2)
                break;
            // Same overlap check for responses, comparing against other entries in state 3.
            for (Pending p : this.pending.values()) {
                if (p == pending || (p.state & 7) != 3)
                    continue;
                if (Utils.equals(p.cmd, pending.cmd))
                    statistics.get(pending.cmd).resInterleaveSame = true;
                else {
                    statistics.get(pending.cmd).resInterleaveOther = true;
                    statistics.get(p.cmd).resInterleaveOther = true;
                }
            }
            break;
        case 2:
            updateReqStat(statistics.get(pending.cmd), pending);
            break;
        case 4:
            updateResStat(statistics.get(pending.cmd), pending);
            break;
        }
    }

    /**
     * A null stat, meaning no phase 0 has been seen for the command, is ignored. Because count
     * only grows in updateResStat, begin takes each request start recorded before the first
     * completed response, then stays fixed. pending counts requests, and updateResStat decrements
     * it, so the final value is requests without a completed response.
     */
    protected void updateReqStat(Stat stat, Pending p) {
        if (stat == null)
            return;
        if (stat.count == 0)
            stat.begin = p.beginReq;
        stat.pending++;
    }

    /**
     * Tracks min, max and sum for four spans. For beginReq 100, endReq 120, beginRes 150 and
     * endRes 190, these are request 20, gap 30, response 40 and total 90. end keeps the last
     * completed response end.
     */
    protected void updateResStat(Stat stat, Pending p) {
        if (stat == null)
            return;
        stat.count++;
        stat.end = p.endRes;
        stat.data += p.dataLength;
        stat.pending--;

        double diff = p.endReq - p.beginReq;
        if (stat.latReq[0] > diff)
            stat.latReq[0] = diff;
        if (stat.latReq[1] < diff)
            stat.latReq[1] = diff;
        stat.latReq[2] += diff;

        diff = p.beginRes - p.endReq;
        if (stat.latR2r[0] > diff)
            stat.latR2r[0] = diff;
        if (stat.latR2r[1] < diff)
            stat.latR2r[1] = diff;
        stat.latR2r[2] += diff;

        diff = p.endRes - p.beginRes;
        if (stat.latRes[0] > diff)
            stat.latRes[0] = diff;
        if (stat.latRes[1] < diff)
            stat.latRes[1] = diff;
        stat.latRes[2] += diff;

        diff = p.endRes - p.beginReq;
        if (stat.latency[0] > diff)
            stat.latency[0] = diff;
        if (stat.latency[1] < diff)
            stat.latency[1] = diff;
        stat.latency[2] += diff;

        // Beat counts track only min and max; run writes both for requests and responses.
        if (stat.beatsReq[0] > p.beatsReq)
            stat.beatsReq[0] = p.beatsReq;
        if (stat.beatsReq[1] < p.beatsReq)
            stat.beatsReq[1] = p.beatsReq;
        if (stat.beatsRes[0] > p.beatsRes)
            stat.beatsRes[0] = p.beatsRes;
        if (stat.beatsRes[1] < p.beatsRes)
            stat.beatsRes[1] = p.beatsRes;
    }

    public static class Controls extends AbstractControlProvider {

        protected boolean fillThis() {
            return true;
        }
    }

}
