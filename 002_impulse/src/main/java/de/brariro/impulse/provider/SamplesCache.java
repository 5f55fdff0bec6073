/*
 * The mode decides how a derived cache relates to its parent. A fetch-mode derivative shares every
 * map and the lock. A build-all one reads the parent's valid map as its invalidated map and gets
 * fresh data and its own lock. An update-samples one does the same but shares data and the lock.
 * After a rebuild, apply takes over the other cache's valid and data maps and drops the
 * invalidated map. Writes go only to the valid map, which is created on first use.
 */
package de.brariro.impulse.provider;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.provider.IProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds samples per provider, deducers and dependent providers keyed by root samples, and free
 * data keyed by string. Every public method synchronizes on the lock, which derived caches that
 * share maps with this one share as well.
 */
public class SamplesCache implements ISamplesCache {

    /**
     * Entry per provider: root holds the provider's samples, while deducers and provider map a
     * samples object, by default the root, to its deducer or dependent provider; both maps are
     * created on first put.
     */
    class CachedSamples {
        IReadableSamples root;
        Map<IReadableSamples, ISamplesProcessor> deducers;
        Map<IReadableSamples, ISamplesProvider> provider;
    }

    private int mode;
    /**
     * Current entries; null until the first put and again after clear.
     */
    private HashMap<IProvider, CachedSamples> valid;
    /**
     * Entries of an earlier cache, read only through the fromInvalidated flag; set only by derive
     * and set to null by apply and clear.
     */
    private HashMap<IProvider, CachedSamples> invalidated;
    /**
     * Maps each key text to a map from cell to data; null until the first put.
     */
    private HashMap<String, Object> data;
    /**
     * Monitor for all public methods; it is this cache unless derive replaced it with the parent's
     * lock to share maps.
     */
    private Object lock = this;

    public SamplesCache() {
        mode = MODE_FETCH;
    }

    public SamplesCache(int mode) {
        this.mode = mode;
    }

    @Override
    public int getMode() {
        return mode;
    }

    /**
     * Example: derive(MODE_BUILD_ALL) returns a cache whose getSamples(p, true) reads the parent's
     * current entries, while its own puts fill a new valid map that the parent does not see until
     * parent.apply(derived). Any other mode value returns an empty cache with its own lock.
     */
    public SamplesCache derive(int mode) {
        synchronized (lock) {
            SamplesCache derived = new SamplesCache(mode);
            if (mode == MODE_FETCH) {
                derived.valid = valid;
                derived.invalidated = invalidated;
                derived.data = data;
                derived.lock = lock;
            }
            else if (mode == MODE_BUILD_ALL) {
                // The parent's valid map is only read here; valid and data start empty, and the
                // lock is the new cache's own.
                derived.invalidated = valid;
            }
            else if (mode == MODE_UPDATE_SAMPLES) {
                // Sharing data and the lock makes data puts reach the parent at once, while
                // samples go to a fresh valid map.
                derived.invalidated = valid;
                derived.data = data;
                derived.lock = lock;
            }
            return derived;
        }
    }

    /**
     * Takes over the other cache's valid and data maps by reference, so both caches then share
     * them while each keeps its own lock; if cache is not a SamplesCache, only the invalidated map
     * is dropped.
     */
    @Override
    public void apply(ISamplesCache cache) {
        synchronized (lock) {
            if (cache instanceof SamplesCache) {
                this.valid = ((SamplesCache) cache).valid;
                this.data = ((SamplesCache) cache).data;
            }
            this.invalidated = null;
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            invalidated = null;
            valid = null;
            data = null;
        }
    }

    @Override
    public IReadableSamples getSamples(ISamplesProvider provider, boolean fromInvalidated) {
        synchronized (lock) {
            // A null map and a missing provider both give null.
            HashMap<IProvider, CachedSamples> samples = fromInvalidated ? invalidated : valid;
            if (samples != null) {
                CachedSamples cell = samples.get(provider);
                return cell != null ? cell.root : null;
            }
            return null;
        }
    }

    @Override
    public ISamplesProcessor getDeducer(ISamplesProvider provider, IReadableSamples root, boolean fromInvalidated) {
        synchronized (lock) {
            HashMap<IProvider, CachedSamples> samples = fromInvalidated ? invalidated : valid;
            if (samples != null) {
                CachedSamples cell = samples.get(provider);
                if (cell != null) {
                    root = root != null ? root : cell.root;
                    return cell.deducers != null ? cell.deducers.get(root) : null;
                }
            }
            return null;
        }
    }

    @Override
    public ISamplesProvider getProvider(ISamplesProvider provider, IReadableSamples root) {
        synchronized (lock) {
            if (valid != null) {
                CachedSamples cell = valid.get(provider);
                if (cell != null) {
                    return cell.provider != null && root != null ? cell.provider.get(root) : null;
                }
            }
            return null;
        }
    }

    @Override
    public void putSamples(ISamplesProvider provider, IReadableSamples samples) {
        // Creates the entry or replaces its root, keeping the existing deducer and provider maps,
        // which stay keyed by the old root.
        synchronized (lock) {
            if (valid == null) {
                valid = new HashMap<IProvider, CachedSamples>();
            }
            if (!valid.containsKey(provider)) {
                CachedSamples cell = new CachedSamples();
                cell.root = samples;
                valid.put(provider, cell);
            }
            else
                valid.get(provider).root = samples;
        }
    }

    @Override
    public void putDeducer(ISamplesProvider provider, IReadableSamples root, ISamplesProcessor deducer) {
        synchronized (lock) {
            if (valid == null) {
                valid = new HashMap<IProvider, CachedSamples>();
            }
            // Ignored unless putSamples has already made an entry for provider in this valid map,
            // although the map itself is still created.
            if (valid.containsKey(provider)) {
                CachedSamples cell = valid.get(provider);

                if (cell.deducers == null)
                    cell.deducers = new HashMap<IReadableSamples, ISamplesProcessor>();
                root = root != null ? root : cell.root;
                cell.deducers.put(root, deducer);
            }
        }
    }

    @Override
    public void putProvider(ISamplesProvider provider, IReadableSamples root, ISamplesProvider dependant) {
        synchronized (lock) {
            if (valid == null) {
                valid = new HashMap<IProvider, CachedSamples>();
            }
            // Ignored unless an entry for provider exists; a null root is stored under the entry's
            // current root.
            if (valid.containsKey(provider)) {
                CachedSamples cell = valid.get(provider);
                if (cell.provider == null)
                    cell.provider = new HashMap<IReadableSamples, ISamplesProvider>();
                root = root != null ? root : cell.root;
                cell.provider.put(root, dependant);
            }
        }
    }

    @Override
    public Object get(ICell cell, String key) {
        synchronized (lock) {
            // The map key is the key text, and its value maps each cell to that cell's data.
            if (data != null) {
                Object cells = data.get(key);
                // Any value under the key that is not a map gives null.
                return cells instanceof Map ? ((Map<?, ?>) cells).get(cell) : null;
            }
            return null;
        }
    }

    @Override
    public void put(ICell cell, String key, Object d) {
        synchronized (lock) {
            if (data == null)
                data = new HashMap<String, Object>();
            if (data != null) {
                @SuppressWarnings("unchecked")
                Map<ICell, Object> cells = (Map<ICell, Object>) data.get(key);
                if (cells == null) {
                    cells = new HashMap<ICell, Object>();
                    data.put(key, cells);
                }
                // A second put for the same cell and key replaces the earlier data.
                cells.put(cell, d);
            }
        }
    }
}
