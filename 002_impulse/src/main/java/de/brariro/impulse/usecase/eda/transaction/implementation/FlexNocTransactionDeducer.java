/*
 * Derives FlexNoC transaction phases from the text of a signal's "Message" member and reports them
 * to the listener passed in. isDefault judges a sample source by its id. findPhases handles the
 * same request-incoming and response-end messages as the metrics analyzer. On signals whose id
 * ends with "T" it also treats '@' lines as requests and RELEASE lines as responses. The checks
 * run in order and the first match wins, so a message with a known prefix never reaches the
 * target-side rules.
 */
package de.brariro.impulse.usecase.eda.transaction.implementation;

import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplePointerIterator;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.impulse.usecase.eda.transaction.AbstractTransactionAnalyzer;
import de.brariro.impulse.usecase.eda.transaction.ITransaction;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.Map;

public class FlexNocTransactionDeducer extends AbstractTransactionAnalyzer {

    /**
     * True only for an IReadableSamples whose id contains "_CP_" and ends with "_T" or "_I", e.g.
     * "X_CP_T" qualifies but "X_CP_TI" does not; any other object yields false.
     */
    public static boolean isDefault(Object source) {
        if (source instanceof IReadableSamples) {
            String id = ((IReadableSamples) source).getId();
            if (id.contains("_CP_"))
                if (id.endsWith("_T") || id.endsWith("_I")) {
                    return true;
                }
        }
        return false;
    }

    public FlexNocTransactionDeducer() {
    }

    public FlexNocTransactionDeducer(ISamplesProcessorDescriptor description, String id, String rootName, String iconId,
            String helpURL, String constraint, Map<Object, IReadableSamples> capacitySamples, String[][] index,
            int metricsSize) {
        super(description, id, rootName, iconId, helpURL, constraint, capacitySamples, index, 2);
    }

    @Override
    public boolean findPhases(IProgress progress, IConsoleStream c, ISamplePointerIterator pointerIterator,
            Map<Object, ISamplePointer> pointers,
            ITransaction.PhasesListener<AbstractTransactionAnalyzer.Pending> callback,
            Map<Long, AbstractTransactionAnalyzer.Pending> buffer) {
        // Only the first non-null pointer drives the analysis; a null map or one with only null
        // values returns false without calling the listener.
        ISamplePointer pointer = pointers == null ? null
                : pointers.values().stream().filter(p -> p != null).findFirst().orElse(null);
        if (pointer == null)
            return false;

        IMemberDescriptor strValue = pointer.getMemberDescriptor("Message");
        while (pointerIterator.hasNext()) {
            long time = pointerIterator.next();
            IReadableSample sample = pointer.compound(2);

            String value = sample.stringValueOf(strValue);
            if (Utils.isEmpty(value))
                continue;

            // Strips the 17 characters of "request incoming ".
            if (value.startsWith("request incoming ")) {
                value = value.substring(17);
                String[] parts = value.split("\\s+");
                // The uid is the ninth token after its first four characters; a parse failure
                // gives -1, which the uid check turns into a skipped event.
                long uid = Utils.parseLong(parts[8].substring(4), -1);
                long address = Utils.parseLong("0x" + parts[0].substring(1), -1);
                String cmd = parts[1];
                int dLen = Utils.parseInt(parts[2].substring(4), 0);
                if (uid >= 0) {
                    boolean partial = false;
                    callback.beginReq(time, uid, partial, 0, sample, true, buffer, cmd, address, dLen);
                }
                continue;
            }
            if (value.startsWith("got response end for ")) {
                // Strips the 21 characters of "got response end for ".
                value = value.substring(21);
                String[] parts = value.split("\\s+");
                long uid = Utils.parseLong(parts[8].substring(4), -1);
                int dLen = Utils.parseInt(parts[2].substring(4), 0);
                int response = Utils.parseInt(parts[10], 0);
                // Partial when the eleventh token's value is below the data length, e.g. 8 against
                // 32.
                boolean partial = response < dLen;
                if (uid >= 0) {
                    callback.beginResp(time, uid, partial, response, sample, true, buffer);
                }
                continue;
            }

            // request lines starting with '@' on target-side signals
            if (value.startsWith("@") && !value.contains("???") && pointer.getId().endsWith("T")) {
                String[] parts = value.split("\\s+");
                long uid = Utils.parseLong(parts[8].substring(4), -1);
                long address = Utils.parseLong("0x" + parts[0].substring(1), -1);
                String cmd = parts[1];
                int dLen = Utils.parseInt(parts[2].substring(4), 0);
                if (uid >= 0) {
                    boolean partial = false;
                    callback.beginReq(time, uid, partial, 0, sample, true, buffer, cmd, address, dLen);
                }
                continue;
            }
            if (value.startsWith("RELEASE") && value.contains("inTransaction") && pointer.getId().endsWith("T")) {
                // The uid lies between "ptr=" and the next space; ptrPartBegin > 0 is enough
                // because the message starts with "RELEASE", so "ptr=" cannot sit at index 0.
                int ptrPartBegin = value.indexOf("ptr=");
                int ptrPartEnd = value.indexOf(" ", ptrPartBegin + 1);
                if (ptrPartBegin > 0) {
                    long uid = Utils.parseLong(value.substring(ptrPartBegin + 4, ptrPartEnd), -1);
                    if (uid >= 0) {
                        // A release starts a non-partial response with length 0, and no data
                        // length is parsed here.
                        callback.beginResp(time, uid, false, 0, sample, true, buffer);
                    }
                }
            }

        }
        // Returns true once the iterator is exhausted.
        return true;
    }

}
