/*
 * Tracks request/response transactions, keyed by a long id, as a small state machine and reports
 * each transition to a listener. A finder walks samples and calls the listener's beginReq, endReq,
 * beginResp and endResp defaults, which share a map of pending records passed in by the caller.
 * Each call looks up the record and checks its current state. When the state allows the step, it
 * updates timing and beat counts, then calls handle with the old state and an event bit mask. A
 * request must reach REQUESTED before any response is accepted, and a finished response removes
 * the record from the map.
 */
package de.brariro.impulse.usecase.eda.transaction;

import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplePointerIterator;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.Map;

public class ITransaction
{
    /**
     * Event values are single bits so one handle call can report several, e.g. a request that
     * begins and ends in one call gives 1|2 = 3, plus 16 when partial.
     */
    public static final int EVENT_BEGIN_REQUEST = 1;
    public static final int EVENT_END_REQUEST = 2;
    public static final int EVENT_BEGIN_RESPONSE = 4;
    public static final int EVENT_END_RESPONSE = 8;
    public static final int EVENT_PARTIAL = 16;

    public static final int STATE_NONE = 0;
    public static final int STATE_REQUESTING = 1;
    public static final int STATE_REQUESTED = 2;
    public static final int STATE_RESPONDING = 3;
    public static final int STATE_RESPONDED = 4;
    /**
     * Main states fit in the low three bits, so masking with 7 strips the TRANSFER flag, e.g. 9 &
     * 7 = 1 (REQUESTING).
     */
    public static final int STATE_MASK_MAIN = 7;

    /**
     * ORed onto REQUESTING or RESPONDING while a beat has begun but not yet ended; the end methods
     * act only on exactly 9 or 11.
     */
    public static final int STATE_TRANSFER = 8;
    public static final int STATE_WAITING = STATE_NONE;

    public interface PhasesListener<P extends PhasesListener.AbstractPending>
    {

        public void handle( long timestamp, int oldState, int events, P pending);
        
        public P createPending( );


        /**
         * Creates the pending record on the first begin for an id and fixes its address, command,
         * data length and begin time only then. A begin is accepted only from WAITING or plain
         * REQUESTING (between partial beats), not while a beat is in transfer or after the request
         * has ended. With complete set, begin and end happen in one call: the beat is counted and
         * a non-partial beat ends the request, while a partial one returns to REQUESTING to await
         * the next beat.
         */
        public default void beginReq( long timestamp, long id, boolean partial, int progress, IReadableSample sample, boolean complete, Map<Long, P> pending, String cmd, long address, int dataLength, Object ...reqAdditional ) {
            P p = pending.get( id );
            int oldState = p != null ? p.state : STATE_WAITING;
            if( p == null ) {
                pending.put( id, p = createPending());
                p.beginReqSample = sample;
                p.beginReq = timestamp;
                p.address = address;
                p.cmd = cmd;
                p.reqAdditional = reqAdditional;
                p.dataLength = dataLength;
            }

            if( oldState == STATE_WAITING || oldState == STATE_REQUESTING ) {
                p.progress = progress;
                p.state = ITransaction.STATE_REQUESTING | ITransaction.STATE_TRANSFER;
                p.partial = partial;
                if( !complete ) {
                    handle( timestamp, oldState, ITransaction.EVENT_BEGIN_REQUEST | (p.partial ? EVENT_PARTIAL : 0), p );
                } else {
                    p.beatsReq++;
                    if( !p.partial ) {
                        p.endReq = timestamp;
                        p.state = ITransaction.STATE_REQUESTED;
                    } else p.state = ITransaction.STATE_REQUESTING;
                    handle( timestamp, oldState, ITransaction.EVENT_BEGIN_REQUEST | ITransaction.EVENT_END_REQUEST | (p.partial ? EVENT_PARTIAL : 0), p );
                }

            }
        }
        
        public default void endReq( long timestamp, long id, IReadableSample sample, Map<Long, P> pending ) {
            P p = pending.get( id );
            int oldState = p != null ? p.state : STATE_WAITING;
            // Only a request beat in transfer (REQUESTING|TRANSFER = 9) can end; an unknown id
            // yields 0 and is ignored, so p is never dereferenced when null.
            if( oldState == (STATE_TRANSFER | STATE_REQUESTING) ) {
                p.beatsReq++;
                if( !p.partial ) {
                    p.endReq = timestamp;
                    p.state = ITransaction.STATE_REQUESTED;
                } else p.state = ITransaction.STATE_REQUESTING;
                handle( timestamp, oldState, ITransaction.EVENT_END_REQUEST | (p.partial ? EVENT_PARTIAL : 0), p );
            }
        }
        public default void beginResp( long timestamp, long id, boolean partial, int progress, IReadableSample sample, boolean complete, Map<Long, P> pending, Object ...resAdditional ) {
            P p = pending.get( id );
            int oldState = p != null ? p.state : STATE_WAITING;
            
            // An unknown id gives WAITING and fails this test, so p is non-null inside; responses
            // are refused until the request has fully ended.
            if( oldState == STATE_REQUESTED | oldState == STATE_RESPONDING ) {
                // Response begin time and extras are recorded only on the first response beat, not
                // on later partial beats that start from RESPONDING.
                if( p.state == STATE_REQUESTED ) {
                    p.beginRes = timestamp;
                    p.resAdditional = resAdditional;
                }
                p.progress = progress;
                p.state = ITransaction.STATE_RESPONDING | ITransaction.STATE_TRANSFER;
                p.partial = partial;
                if( !complete ) {
                    handle( timestamp, oldState, ITransaction.EVENT_BEGIN_RESPONSE | (p.partial ? EVENT_PARTIAL : 0), p );
                } else {
                    p.beatsRes++;
                    if( !p.partial ) {
                        // Removing the record lets the same id start a new transaction later;
                        // handle still receives it, with state RESPONDED.
                        pending.remove( id );
                        p.endRes = timestamp;
                        p.state = ITransaction.STATE_RESPONDED;
                    } else p.state = ITransaction.STATE_RESPONDING;
                    handle( timestamp, oldState, ITransaction.EVENT_BEGIN_RESPONSE | ITransaction.EVENT_END_RESPONSE | (p.partial ? EVENT_PARTIAL : 0), p );
                }

            }

            
        }
        public default void endResp( long timestamp, long id, IReadableSample sample, Map<Long, P> pending ) {
            P p = pending.get( id );
            int oldState = p != null ? p.state : STATE_WAITING;
            if( oldState == (STATE_TRANSFER | STATE_RESPONDING) ) {
                p.beatsRes++;
                if( !p.partial ) {
                    pending.remove( id );
                    p.endRes = timestamp;
                    p.state = ITransaction.STATE_RESPONDED;
                } else p.state = ITransaction.STATE_RESPONDING;
                handle( timestamp, oldState, ITransaction.EVENT_END_RESPONSE | (p.partial ? EVENT_PARTIAL : 0), p );
            }
        }


        /**
         * Per-transaction record; createPending may return a subclass carrying extra data. state
         * holds a main state, possibly ORed with TRANSFER, and the beat counters count ended
         * request and response beats.
         */
        public class AbstractPending
        {
            IReadableSample beginReqSample;
            int state;
            boolean partial;
            int progress;
            
            long address;
            String cmd;
            int dataLength;

            long beginReq;
            Object[] reqAdditional;
            int beatsReq;

            long endReq;

            long beginRes;
            Object[] resAdditional;
            int beatsRes;

            long endRes;

        }

    }

    public interface PhasesFinder<P extends PhasesListener.AbstractPending>
    {
        /**
         * Implementations receive the listener, the shared pending map its default methods update,
         * an iterator over samples and one sample pointer per channel key.
         */
        public boolean findPhases( IProgress progress, IConsoleStream console, ISamplePointerIterator iter, Map<Object, ISamplePointer> channelPointer, PhasesListener<P> handler, Map<Long, P> pending );
    }

}
