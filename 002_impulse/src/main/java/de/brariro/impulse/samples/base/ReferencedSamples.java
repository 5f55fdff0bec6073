/*
 * Wraps another samples object and answers its metadata, domain range, status, count, legend and
 * data by delegating each call to that reference. When no reference is set, fixed defaults come
 * back instead: null, 0, -1, the default format, an unknown domain base or DomainLongValue.NONE.
 * References can form a chain, and getReference(Class) walks through nested ReferencedSamples to
 * find one of a wanted type. setReference keeps a "REF" entry in the referenced object's data
 * pointing back at the wrapper. The data accessors also forward to the reference, so the wrapper
 * and its reference share one data store.
 */
package de.brariro.impulse.samples.base;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.IReferencedSamples;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesLegend;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.format.FormattedSamples;
import de.brariro.toolkits.pattern.element.exploits.Markers;

public abstract class ReferencedSamples extends FormattedSamples implements IReferencedSamples {

	/**
	 * The wrapped samples object; while it is null every delegating getter returns its fallback
	 * value and the data setters do nothing.
	 */
	protected ISamples reference;

	public ReferencedSamples() {
		super();
	}

	/**
	 * Assigns the reference directly, so unlike setReference no "REF" entry is written on the
	 * referenced object.
	 */
	public ReferencedSamples(ISamples reference) {
		super();
		this.reference = reference;
	}


    // Moves the "REF" back link from the old reference to the new one.
    protected void setReference(ISamples reference) {
        // Clearing the old entry first stops the previous reference from still pointing back at
        // this wrapper once it has been replaced.
        if (this.reference != null)
            this.reference.setData("REF", null);
        this.reference = reference;
        if (this.reference != null)
            this.reference.setData("REF", this);
    }
    
	public ISamples getReference() {
		return this.reference;
	}

    protected boolean hasReference() {
        return this.reference != null;
    }

    // Walks down the chain of referenced samples until one of the given type is found.
    public ISamples getReference(Class<? extends ISamples> type) {
        // A null type means no filtering, so the direct reference is returned. Example: with this
        // -> B (a ReferencedSamples) -> C of the wanted type, B fails the type test, the call
        // recurses into B, and B returns C. A null reference fails both tests and yields null.
        if (type == null)
            return this.reference;
        if (type.isInstance(this.reference))
            return this.reference;
        if (this.reference instanceof ReferencedSamples)
            return ((ReferencedSamples)this.reference).getReference(type);
        return null;
    }

	public String getId() {
		return this.reference != null ? this.reference.getId() : null;
	}

	public String getLabel() {
		return this.reference != null ? this.reference.getLabel() : null;
	}

	public String getDescription() {
		return this.reference != null ? this.reference.getDescription() : null;
	}

	public String getIconId() {
		return this.reference != null ? this.reference.getIconId() : null;
	}

	public String[] getTagArray() {
		return this.reference != null ? this.reference.getTagArray() : null;
	}

	public String getTags() {
		return this.reference != null ? this.reference.getTags() : null;
	}

	public Markers getMarkers() {
		return this.reference != null ? this.reference.getMarkers() : null;
	}

	public int getSampleType() {
		return this.reference != null ? this.reference.getSampleType() : 0;
	}

	public int getScale() {
		// -1 is the fallback scale when nothing is referenced, the same value Samples starts its
		// scale field with.
		return this.reference != null ? this.reference.getScale() : -1;
	}

	public String getFormat() {
		return this.reference != null ? this.reference.getFormat() : ISample.FORMAT_DEFAULT;
	}

	public boolean hasTags() {
		return this.reference != null ? this.reference.hasTags() : false;
	}

    public IDomainBase getDomainBase() {
        return this.reference != null ? this.reference.getDomainBase() : DomainBases.Unknown;
    }

    public DomainLongValue getStart() {
        return this.reference != null ? this.reference.getStart() : DomainLongValue.NONE;
    }

    public DomainLongValue getEnd() {
        return this.reference != null ? this.reference.getEnd() : DomainLongValue.NONE;
    }

    /**
     * Returns the sampling rate within its domain.
     * 		
     * @return returns sampling rate
     */
    public DomainLongValue getRate() {
        return this.reference != null ? this.reference.getRate() : DomainLongValue.NONE;
    }

    /**
     * Returns the start of the samples as multiple of the domain base.
     * 		
     * @return returns start position
     */
    public long getStartAsMultiple() {
        return this.reference != null ? this.reference.getStartAsMultiple() : 0;
    }

    /**
     * Returns the end of the samples as multiple of the domain base.
     * 		
     * @return returns end position
     */
    public long getEndAsMultiple() {
        return this.reference != null ? this.reference.getEndAsMultiple() : 0;
    }

    /**
     * Returns the sampling rate as multiple of the domain base.
     * 		
     * @return returns sampling rate
     */
    public long getRateAsMultiple() {
        return this.reference != null ? this.reference.getRateAsMultiple() : 0;
    }

    public int getStatus() {
		// Status and count exist only on readable samples, so a reference that is not an
		// IReadableSamples, including a null one, gives 0.
		return this.reference instanceof IReadableSamples ? ((IReadableSamples)this.reference).getStatus() : 0;
	}

	public int getCount() {
		return this.reference instanceof IReadableSamples ? ((IReadableSamples)this.reference).getCount() : 0;
	}


    public ISamplesLegend getLegend() {
        return this.reference != null ? this.reference.getLegend() : null;
    }



    public Object getData() {
        return this.reference != null ? this.reference.getData() : null;
    }


    public Object getData(String key) {
        return this.reference != null ? this.reference.getData(key) : null;
    }


    /**
     * Writes go into the reference's store; without a reference the value is dropped.
     */
    public void setData(Object value) {
        if (this.reference != null)
            this.reference.setData(value);
    }


    public void setData(String key, Object value) {
        if (this.reference != null)
            this.reference.setData(key, value);
    }


    @Override
    public long getRelease() {
        return this.reference !=null ? this.reference.getRelease() : 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal only when they hold the very same reference object, compared by
        // identity and not by equals, whatever their other state; two wrappers without references
        // are equal.
        if (! (o instanceof ReferencedSamples))
            return false;
        ReferencedSamples samples = (ReferencedSamples)o;
        if (this.reference != samples.reference)
            return false;
        return true;
    }
}
