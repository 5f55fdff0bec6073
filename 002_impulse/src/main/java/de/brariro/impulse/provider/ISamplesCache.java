/*
 * Cache contract that maps samples providers to their samples, to deducers and dependent providers
 * keyed by samples, and to free data per cell and key. A cache has a mode, can derive a new cache
 * in another mode, and can later take over another cache's contents through apply. Getters called
 * with fromInvalidated set read the invalidated entries instead of the valid ones.
 */
package de.brariro.impulse.provider;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.toolkits.pattern.element.ICell;

public interface ISamplesCache {

    static public final int MODE_FETCH = 0;
    static public final int MODE_BUILD_ALL = 1;
    static public final int MODE_UPDATE_SAMPLES = 2;

    public int getMode();

    public ISamplesCache derive(int mode);

    public void apply(ISamplesCache cache);

    public void clear();

    public IReadableSamples getSamples(ISamplesProvider provider, boolean fromInvalidated);

    public ISamplesProcessor getDeducer(ISamplesProvider provider, IReadableSamples samples, boolean fromInvalidated);

    public ISamplesProvider getProvider(ISamplesProvider provider, IReadableSamples samples);

    public void putSamples(ISamplesProvider provider, IReadableSamples samples);

    public void putDeducer(ISamplesProvider provider, IReadableSamples samples, ISamplesProcessor deducer);

    public void putProvider(ISamplesProvider provider, IReadableSamples samples, ISamplesProvider provided);

    public Object get(ICell cell, String key);

    public void put(ICell cell, String key, Object data);
}
