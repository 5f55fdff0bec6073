/*
 * Turns the text messages of one FlexNoC signal into transaction phases. findPhases takes the
 * first non-null sample pointer, walks the iterator, and reads the "Message" member of each
 * sample. It recognises two message prefixes: request lines start a request and response-end lines
 * start a response. Both go through the inherited beginReq and beginResp together with the shared
 * buffer map. filterSignals decides for each signal by its name alone.
 */
package de.brariro.impulse.usecase.eda.transaction.implementation;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplePointerIterator;
import de.brariro.impulse.usecase.eda.transaction.ITransaction;
import de.brariro.impulse.usecase.eda.transaction.TransactionMetrics;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.producer.ICellProducerDescriptor;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.List;
import java.util.Map;

/**
 * Transaction analyzer for FlexNoC message signals. Request and response phases are derived from the text of the
 * "Message" member.
 */
@RegistryAnnotation(annotation = FlexNocTransactionAnalyzer.Annotation.class)
public class FlexNocTransactionAnalyzer extends TransactionMetrics
        implements ITransaction.PhasesFinder<TransactionMetrics.Pending> {

    /**
     * Registry annotation.
     */
    public static class Annotation extends TransactionMetrics.Annotation {
        public static final String id = "de.brariro.impulse.cellProducer.test";
        public static final String label = "test"; //$NON-NLS-1$
        public static final String iconId = null;
        public static final String description = null;
        public static final String helpURL = null;

    }

    /**
     * Instantiates a new analyzer.
     */
    public FlexNocTransactionAnalyzer() {
        super();
    }

    /**
     * Instantiates a new analyzer.
     *
     * @param description the description
     * @param id          the id
     * @param rootName    the rootName
     * @param index       the index
     * @param cells       the cells
     */
    public FlexNocTransactionAnalyzer(ICellProducerDescriptor description, String id, String rootName, String[][] index,
            List<ICell> cells) {
        super(description, id, rootName, index, getPropertyModel(description, null), cells);
    }

    @Override
    protected boolean filterSignals(IRecord.Signal signal) {
        String name = signal.getName();
        // Returns true for every name except one that both starts with "_CP_" and ends with "I";
        // an empty name also returns true.
        return Utils.isEmpty(name) || !name.startsWith("_CP_") || !name.endsWith("I");
    }

    @Override
    public boolean findPhases(IProgress progress, IConsoleStream c, ISamplePointerIterator it,
            Map<Object, ISamplePointer> pointers, ITransaction.PhasesListener<TransactionMetrics.Pending> callback,
            Map<Long, TransactionMetrics.Pending> buffer) {
        // Only the first non-null pointer is used, so with several signals the result depends on
        // the map's iteration order; a null map or one holding only nulls yields false.
        ISamplePointer pointer = pointers == null ? null
                : pointers.values().stream().filter(p -> p != null).findFirst().orElse(null);
        if (pointer == null)
            return false;

        // Resolved once before the loop and reused for every sample.
        IMemberDescriptor strValue = pointer.getMemberDescriptor("Message");
        while (it.hasNext()) {
            long time = it.next();
            IReadableSample sample = pointer.compound(2);

            String value = sample.stringValueOf(strValue);
            // Samples without message text are skipped.
            if (Utils.isEmpty(value))
                continue;

            if (value.startsWith("request incoming ")) {
                // 17 is the length of "request incoming ", so the tokens below start right after
                // the prefix.
                value = value.substring(17);
                String[] parts = value.split("\\s+");
                // The uid is the ninth token with its first four characters dropped, so the
                // message needs at least nine tokens after the prefix; a parse failure falls back
                // to -1, which the uid check below turns into a skipped event.
                long uid = Utils.parseLong(parts[8].substring(4), -1);
                // The address is the first token without its first character, given a "0x" prefix
                // before parsing.
                long address = Utils.parseLong("0x" + parts[0].substring(1), -1);
                String cmd = parts[1];
                // The data length is the third token minus its first four characters, or 0 if it
                // does not parse.
                int dLen = Utils.parseInt(parts[2].substring(4), 0);
                // Requests are always reported as non-partial.
                boolean partial = false;
                if (uid >= 0)
                    beginReq(time, uid, partial, 0, sample, true, buffer, cmd, address, dLen);
                continue;
            }
            if (value.startsWith("got response end for ")) {
                // 21 is the length of "got response end for ".
                value = value.substring(21);
                String[] parts = value.split("\\s+");
                long uid = Utils.parseLong(parts[8].substring(4), -1);
                int dLen = Utils.parseInt(parts[2].substring(4), 0);
                int response = Utils.parseInt(parts[10], 0);
                // The response is partial when the eleventh token is below the data length, e.g. 4
                // against 16 gives true, while an equal or larger value gives false.
                boolean partial = response < dLen;
                if (uid >= 0)
                    beginResp(time, uid, partial, response, sample, true, buffer);
                continue;
            }

        }
        // Returns true once the iterator is exhausted.
        return true;
    }

}
