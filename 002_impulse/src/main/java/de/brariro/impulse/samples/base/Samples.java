/*
 * Holds the plain metadata of a samples series in fields: identity, text, type, scale, format,
 * domain base, and start, end and rate as multiples of that base. It also keeps a count, a status,
 * a release number and a legend. Two copy constructors snapshot all of this from another ISamples
 * or a RecordSignal while holding that source's monitor. Subclasses change the release through
 * release(long), which notifies the registered listeners only when the value actually changes. A
 * small untyped data store sits in one array, with an unkeyed slot followed by key/value pairs.
 * Value, compound and position lookups return null here.
 */
package de.brariro.impulse.samples.base;

import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesLegend;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.format.FormattedSamples;
import de.brariro.toolkits.pattern.element.exploits.Markers;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Abstract implementation for common meta data values. Implements thread save meta data copy constructor.
 * </p>
 * 
 * @see ISamples
 */
public abstract class Samples extends  FormattedSamples implements ISamples {

    protected String id;

    protected String label;

    protected String description;

    protected String tags;

    protected int sampleType = 0;

    protected int scale = -1;

    public String format = ISample.FORMAT_DEFAULT;
 
    protected IDomainBase domainBase = DomainBases.Unknown;

    protected long start;

    protected long end;

    protected long rate;

    protected ISamplesLegend legend;

    protected int count;

    protected int status;

    protected long release;

    /**
     * Release listeners; the list is created lazily by addListener and stays null until the first
     * call.
     */
    protected List<ISamplesReleasedListener> listeners;

    // Slot 0 holds the unkeyed data, followed by key/value pairs.
    private Object[] data;
    
	
	
    public Samples() {
        super();
    }


	/**
	 * Constructs a new samples object with the given property values.
	 * 
	 * @param id unique identifier
	 * @param label label name
	 * @param description textual description
	 * @param tags topic tags
	 * @param sampleType sampleType type
	 * @param scale scale factor
	 * @param format the format pattern definition
	 * @param base the domain base
	 */
	public Samples(String id, String label, String description, String tags, int sampleType, int scale, String format, IDomainBase base) {
		super();
		this.id = id;
		this.label = label;
		this.description = description;
		this.tags = tags;
		this.sampleType = sampleType;
		this.scale = scale;
		this.format = format;
		// A null base is replaced so these constructors never store a null domain base.
		this.domainBase = base != null ? base : DomainBases.Unknown;
		this.release = 0;
	}


    public Samples(String id, String label, String description, String tags, int sampleType, int scale, String format, IDomainBase base, long start, long end, long rate) {
        super();
        this.id = id;
        this.label = label;
        this.description = description;
        this.tags = tags;
        this.sampleType = sampleType;
        this.scale = scale;
        this.format = format;
        this.domainBase = base != null ? base : DomainBases.Unknown;
        this.release = 0;
        this.start = start;
        this.end = end;
        this.rate = rate;
    }


    /**
     * Copy constructor.
     * 
     * @param samples referenced meta data
     */
    public Samples(ISamples samples) {
        super();
        // Holding the source's monitor gives a consistent snapshot only against code that also
        // locks the source. Legend, status, listeners and data are not copied.
        synchronized (samples) {
            this.id = samples.getId();
            this.label = samples.getLabel();
            this.description = samples.getDescription();
            this.tags = samples.getTags();
            this.sampleType = samples.getSampleType();
            this.scale = samples.getScale();
            this.format = samples.getFormat();
            this.domainBase = samples.getDomainBase();
            // Start, end and rate are copied from the AsMultiple getters, so they hold the same
            // units this class's own getters return.
            this.start = samples.getStartAsMultiple();
            this.end = samples.getEndAsMultiple();
            this.rate = samples.getRateAsMultiple();
            this.count = samples.getCount();
            this.release = samples.getRelease();
        }
    }





    /**
     * Copy constructor.
     * 
     * @param signal referenced meta data
     */
    public Samples(RecordSignal signal) {
        super();
        synchronized (signal) {
            this.id = signal.getId();
            this.label = signal.getLabel();
            this.description = signal.getDescription();
            this.tags = signal.getTags();
            this.sampleType = signal.getSampleType();
            this.scale = signal.getScale();
            this.format = signal.getFormat();
            this.domainBase = signal.getDomainBase();
            this.start = signal.getStartAsMultiple();
            this.end = signal.getEndAsMultiple();
            this.rate = signal.getRateAsMultiple();
            this.count = signal.getCount();
            this.release = signal.getRelease();
        }
    }
    

    public String getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    public String getDescription() {
        return this.description;
    }

    public String getIconId() {
        return null;
    }

    public String getTags() {
        return this.tags;
    }

    public int getSampleType() {
        return this.sampleType;
    }

    public int getScale() {
        return this.scale;
    }

    public String getFormat() {
        return this.format;
    }

    public IDomainBase getDomainBase() {
        // Still guards against null, because the copy constructors and subclasses can store a null
        // base.
        return this.domainBase != null ? this.domainBase  : DomainBases.Unknown;
    }

    public long getStartAsMultiple() {
		return this.start;
	}

    public long getEndAsMultiple() {
		return this.end;
	}

    public long getRateAsMultiple() {
		return this.rate;
	}

	public int getCount() {
		return this.count;
	}	
	
	/**
	 * Sets an error status and message.
	 *
	 * @param description error message
	 */
	public void setError(String description) {
		this.description = description;
		// Status 4 is what this class uses for an error; clearError puts it back to 0 and drops
		// the message.
		this.status = 4;
	}

	/**
	 * Clears the error status and message.
	 */
	public void clearError() {
		this.description = null;
		this.status = 0;
	}

	
	public int getStatus() {
	    return this.status;
	}
	

	public long getRelease() {
		return this.release;
	}
	
	/**
	 * Sets the release of this samples object and notifies the listeners if it changed.
	 *
	 * @param release the new release
	 */
	protected void release(long release) {
		// Listeners hear only about real changes; setting the same release again does nothing.
		if (release!=this.release) {
			long oldRelease = this.release;
			this.release = release;
			List<ISamplesReleasedListener> current;
			synchronized (this) {
				// The list is copied under the lock and the listeners are called outside it. A
				// listener may therefore add or remove listeners during the callback without
				// disturbing the loop.
				current = this.listeners != null ? new ArrayList<ISamplesReleasedListener>(this.listeners) : null;
			}
			if (current !=null) {
				for (ISamplesReleasedListener listener : current)
					listener.released(this, oldRelease, release);
			}
	    }
	}
	

	public synchronized void addListener(ISamplesReleasedListener listener) {
		// The list is created even for a null listener; null and duplicate listeners are then
		// ignored.
		if (this.listeners==null)
			this.listeners = new ArrayList<ISamplesReleasedListener>();
		if (listener != null && ! this.listeners.contains(listener))
			this.listeners.add(listener);
	}

	
	public synchronized void removeListener(ISamplesReleasedListener listener) {
			if (listener != null && this.listeners!=null && this.listeners.contains(listener))
				this.listeners.remove(listener);
	}


    public ISamplesLegend getLegend() {
        return this.legend;
    }

    public Markers getMarkers() {
        return null;
    }
	

    public Object valueAt(int index) {
        return null;
    }


    public IReadableSample compoundAt(int index) {
        return null;
    }
    
    public DomainValue positionAt(int index) {
        return null;
    }
    
	@Override
	public String toString() {
	    // Missing parts become empty strings, so a label "Temp" with no id gives "Temp -  - "
	    // followed by the subclass's simple name.
	    return (this.label != null ? this.label : "")+ " - "+(this.id != null ? this.id : "")+" - "+this.getClass().getSimpleName();
	}

	
    public Object getData() {
        return this.data != null ? this.data[0] : null;
    }

    public Object getData(String key) {
        if (this.data != null) {
            // Keys sit at odd indexes 1, 3, 5 …, each followed by its value. Slot 0 is skipped
            // because it holds the unkeyed data. A freed pair has a null key and so never matches.
            for (int index = 1; index < this.data.length; index +=2) {
                if (key.equals(this.data[index]))
                    return this.data[index+1];
            }
        }
        return null;
    }

    public void setData(Object value) {
        // A length-1 array holds only the unkeyed value; a later keyed write grows it to length 3,
        // putting the first pair at indexes 1 and 2.
        if (this.data == null)
            this.data = new Object[1];
        this.data[0] = value;
    }

    public void setData(String key, Object value) {
        if (this.data != null) {
            for (int index = 1; index < this.data.length; index +=2) {
                if (key.equals(this.data[index])) {
                    this.data[index+1] = value;
                    // Writing null to an existing key also nulls the key, freeing the pair for
                    // reuse instead of shrinking the array.
                    if (value == null)
                        this.data[index] = null;
                    return;
                }
            }
            // Once the array exists, a new key with a null value is not stored at all.
            if (value != null) {
                // reuse a freed pair before growing the array
                for (int index = 1; index < this.data.length; index +=2) {
                    if (this.data[index]== null) {
                        this.data[index+1] = value;
                        this.data[index] = key;
                        return;
                    }
                }
                // Example: [null,"a",x] plus "b" grows to [null,"a",x,"b",y]. Removing "a" gives
                // [null,null,null,"b",y], and adding "c" then reuses indexes 1 and 2 instead of
                // growing.
                Object[] newData = new Object[this.data.length +2];
                System.arraycopy(this.data, 0, newData, 0, this.data.length);
                newData[this.data.length] = key;
                newData[this.data.length+1] = value;
                this.data = newData;
            }
        } else {
            // On the first keyed write slot 0 stays null for the unkeyed data, and the pair is
            // stored even when its value is null.
            this.data = new Object[3];
            this.data[1] = key;
            this.data[2] = value;
        }
    }
}
