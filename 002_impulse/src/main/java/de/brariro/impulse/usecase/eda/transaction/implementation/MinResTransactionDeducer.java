/*
 * Builds transaction phases from the structured TLM members of one signal rather than from message
 * text. findPhases first resolves member descriptors, the enumeration constants of the phase and
 * return-path phase members, and one AXI3, AXI4 or ACE attribute set. It also converts each delay
 * enumeration label into a time offset. It then walks the iterator, shifts each sample's time by
 * its delay, and dispatches the phase to the inherited beginReq, endReq, beginResp or endResp with
 * the shared buffer. Partial phases follow the same paths as full ones with the partial flag set.
 */
package de.brariro.impulse.usecase.eda.transaction.implementation;

import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplePointerIterator;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.usecase.eda.transaction.AbstractTransactionAnalyzer;
import de.brariro.impulse.usecase.eda.transaction.ITransaction;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.HashMap;
import java.util.Map;

@RegistryAnnotation(annotation = MinResTransactionDeducer.Annotation.class)
public class MinResTransactionDeducer extends AbstractTransactionAnalyzer {
    public static class Annotation {
        public static final String id = "de.brariro.impulse.cellProducer.testminres";
        public static final String label = "testminres"; //$NON-NLS-1$
        public static final String iconId = null;
        public static final String description = null;
        public static final String helpURL = null;

    }

    public MinResTransactionDeducer() {
    }

    public MinResTransactionDeducer(ISamplesProcessorDescriptor description, String id, String rootName, String iconId,
            String helpURL, String constraint, Map<Object, IReadableSamples> capacitySamples, String[][] index,
            int metricsSize) {
        super(description, id, rootName, iconId, helpURL, constraint, capacitySamples, index, 2);
    }

    @Override
    public boolean findPhases(IProgress progress, IConsoleStream c, ISamplePointerIterator it,
            Map<Object, ISamplePointer> pointers,
            ITransaction.PhasesListener<AbstractTransactionAnalyzer.Pending> callback,
            Map<Long, AbstractTransactionAnalyzer.Pending> buffer) {
        // Only the first non-null pointer is analysed; without one the method returns false before
        // resolving any members.
        ISamplePointer pointer = pointers == null ? null
                : pointers.values().stream().filter(p -> p != null).findFirst().orElse(null);
        if (pointer == null)
            return false;

        IMemberDescriptor mdTransUID = pointer.getMemberDescriptor("trans.uid");
        IMemberDescriptor mdTransCmd = pointer.getMemberDescriptor("trans.cmd");
        Enumeration cmdRead = pointer.getMemberEnum(mdTransCmd, "READ");
        Enumeration cmdWrite = pointer.getMemberEnum(mdTransCmd, "WRITE");
        IMemberDescriptor mdTransAdr = pointer.getMemberDescriptor("trans.address");
        IMemberDescriptor mdTransLen = pointer.getMemberDescriptor("trans.data_length");
        IMemberDescriptor mdDelay = pointer.getMemberDescriptor("delay");

        IMemberDescriptor idPhase = pointer.getMemberDescriptor("tlm_phase");
        // Phase constants are looked up once by label, so the loop compares enumeration values
        // instead of strings.
        Enumeration bReq = pointer.getMemberEnum(idPhase, "BEGIN_REQ");
        Enumeration eReq = pointer.getMemberEnum(idPhase, "END_REQ");
        Enumeration bResp = pointer.getMemberEnum(idPhase, "BEGIN_RESP");
        Enumeration eResp = pointer.getMemberEnum(idPhase, "END_RESP");
        Enumeration bPReq = pointer.getMemberEnum(idPhase, "BEGIN_PARTIAL_REQ");
        Enumeration ePReq = pointer.getMemberEnum(idPhase, "END_PARTIAL_REQ");
        Enumeration bPResp = pointer.getMemberEnum(idPhase, "BEGIN_PARTIAL_RESP");
        Enumeration ePResp = pointer.getMemberEnum(idPhase, "END_PARTIAL_RESP");

        // A second phase member read from the same sample; the begin branches pass true as their
        // sixth argument only when it holds the matching end phase, e.g. BEGIN_REQ here with
        // END_REQ there.
        IMemberDescriptor idPhaseFlag = pointer.getMemberDescriptor("tlm_phase[return_path]");
        Enumeration bReqFlag = pointer.getMemberEnum(idPhaseFlag, "BEGIN_REQ");
        Enumeration eReqFlag = pointer.getMemberEnum(idPhaseFlag, "END_REQ");
        Enumeration bRespFlag = pointer.getMemberEnum(idPhaseFlag, "BEGIN_RESP");
        Enumeration eRespFlag = pointer.getMemberEnum(idPhaseFlag, "END_RESP");
        Enumeration bPReqFlag = pointer.getMemberEnum(idPhaseFlag, "BEGIN_PARTIAL_REQ");
        Enumeration ePReqFlag = pointer.getMemberEnum(idPhaseFlag, "END_PARTIAL_REQ");
        Enumeration bPRespFlag = pointer.getMemberEnum(idPhaseFlag, "BEGIN_PARTIAL_RESP");
        Enumeration ePRespFlag = pointer.getMemberEnum(idPhaseFlag, "END_PARTIAL_RESP");

        IMemberDescriptor mdTransAxi3ID = pointer.getMemberDescriptor("trans.axi3.id");
        IMemberDescriptor mdTransAxi3Length = null;
        IMemberDescriptor mdTransAxi3Burst = null;
        IMemberDescriptor mdTransAxi3Cache = null;
        IMemberDescriptor mdTransAxi3Prot = null;
        // The attribute set is chosen in the order AXI3, AXI4, ACE by which id member exists; the
        // variables keep their Axi3 names for all three and stay null when none exists.
        if (mdTransAxi3ID != null) {
            mdTransAxi3Length = pointer.getMemberDescriptor("trans.axi3.length");
            mdTransAxi3Burst = pointer.getMemberDescriptor("trans.axi3.burst");
            mdTransAxi3Cache = pointer.getMemberDescriptor("trans.axi3.cache");
            mdTransAxi3Prot = pointer.getMemberDescriptor("trans.axi3.prot");
        } else if (pointer.getMemberDescriptor("trans.axi4.id") != null) {
            mdTransAxi3Length = pointer.getMemberDescriptor("trans.axi4.length");
            mdTransAxi3Burst = pointer.getMemberDescriptor("trans.axi4.burst");
            mdTransAxi3Cache = pointer.getMemberDescriptor("trans.axi4.cache");
            mdTransAxi3Prot = pointer.getMemberDescriptor("trans.axi4.prot");
        } else if (pointer.getMemberDescriptor("trans.ace.id") != null) {
            mdTransAxi3Length = pointer.getMemberDescriptor("trans.ace.length");
            mdTransAxi3Burst = pointer.getMemberDescriptor("trans.ace.burst");
            mdTransAxi3Cache = pointer.getMemberDescriptor("trans.ace.cache");
            mdTransAxi3Prot = pointer.getMemberDescriptor("trans.ace.prot");
        }

        Map<Enumeration, Long> delayEnums = new HashMap<>();
        if (mdDelay != null) {
            // Each possible delay value is parsed once here, so the loop needs only a map lookup
            // per sample.
            for (Enumeration delayEnum : pointer.getMemberEnums(mdDelay)) {

                Number n = pointer.getDomainBase().parseMultiple(delayEnum.label, 4, null);
                // A label that does not parse counts as zero delay.
                long delay = n != null ? n.longValue() : 0;
                delayEnums.put(delayEnum, delay);
            }
        }

        while (it.hasNext()) {
            long time = it.next();
            IReadableSample sample = pointer.compound(2);

            long uid = sample.longValueOf(mdTransUID);
            Enumeration phase = sample.enumValueOf(idPhase);
            Enumeration phaseFlag = sample.enumValueOf(idPhaseFlag);
            // With no delay member the map stays empty, so the lookup returns null and the time is
            // unchanged; otherwise a delay parsed as 5 moves a sample at time 100 to 105.
            Long delayAdd = delayEnums.get(sample.enumValueOf(mdDelay));
            if (delayAdd != null)
                time += delayAdd;
            // Samples with uid 0 or without a phase value are ignored, and a phase matching none
            // of the eight constants falls through without a call.
            if (uid != 0 && phase != null) {
                // Command, address and length are read only for begin-request phases, because only
                // beginReq takes them.
                if (Utils.equals(bReq, phase)) {
                    String transCmd = sample.stringValueOf(mdTransCmd);
                    long address = sample.longValueOf(mdTransAdr);
                    int length = sample.intValueOf(mdTransLen);
                    // The sixth argument is true when the return-path phase in this sample is
                    // END_REQ.
                    beginReq(time, uid, false, 0, sample, Utils.equals(eReqFlag, phaseFlag), buffer, transCmd, address,
                            length);
                } else if (Utils.equals(eReq, phase)) {
                    endReq(time, uid, sample, buffer);
                } else if (Utils.equals(bResp, phase)) {
                    beginResp(time, uid, false, 0, sample, Utils.equals(eRespFlag, phaseFlag), buffer);
                } else if (Utils.equals(eResp, phase)) {
                    endResp(time, uid, sample, buffer);
                } else if (Utils.equals(bPReq, phase)) {
                    String transCmd = sample.stringValueOf(mdTransCmd);
                    long address = sample.longValueOf(mdTransAdr);
                    int length = sample.intValueOf(mdTransLen);
                    beginReq(time, uid, true, 0, sample, Utils.equals(ePReqFlag, phaseFlag), buffer, transCmd, address,
                            length);
                } else if (Utils.equals(ePReq, phase)) {
                    // Full and partial ends share endReq; only the begin calls carry the partial
                    // flag.
                    endReq(time, uid, sample, buffer);
                } else if (Utils.equals(bPResp, phase)) {
                    // Partial response begins are paired with END_PARTIAL_RESP on the return path.
                    beginResp(time, uid, true, 0, sample, Utils.equals(ePRespFlag, phaseFlag), buffer);
                } else if (Utils.equals(ePResp, phase)) {
                    endResp(time, uid, sample, buffer);
                }
            }

        }
        // Returns true after the iterator is exhausted, whatever was dispatched.
        return true;
    }

}
