/*
 * Wraps another readable samples object and answers each property either from that reference or
 * from the values held by the Samples base class, chosen per property group by the bit mask in
 * refer. Simple properties (id, label, format, range, count, legend, data and so on) go to the
 * reference only when their flag is set and the reference test passes. Group, layer, value,
 * iterator and member queries ignore the mask. They go to the reference whenever the test passes
 * and otherwise return empty defaults. setReference links both sides by storing this wrapper under
 * the "REF" data key of the reference.
 */
package de.brariro.impulse.samples.base;

import de.brariro.impulse.samples.IGroupIterator;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableGroup;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISampleIterator;
import de.brariro.impulse.samples.ISamplePack;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesLegend;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.raw.Enumeration;

import java.util.Collections;
import java.util.List;

public class AdoptedReadableSamples extends Samples implements IReadableSamples {

	/**
	 * Source the wrapper reads from; while it is null every getter falls back to the base class or
	 * to the empty defaults further down.
	 */
	protected IReadableSamples reference;
	/**
	 * Set through updated(boolean) and read only in the reference test; as checkReference is
	 * written here, a non-null reference passes that test either way.
	 */
	protected boolean updated;
	/**
	 * Bit mask of the REFER_ constants, fixed at construction; each set bit routes one group of
	 * getters to the reference.
	 */
	protected int refer;
	
	/**
	 * Single-bit flags combined with | into refer. Some flags cover more than one getter:
	 * REFER_INFORMATION covers label, description and icon, and REFER_SIGNALTYPE covers sample
	 * type and scale.
	 */
	protected final static int REFER_ID = 1 << 1 ;
	protected final static int REFER_INFORMATION = 1 << 2 ;
	protected final static int REFER_SIGNALTYPE = 1 << 4 ;
	protected final static int REFER_FORMAT = 1 << 5 ;
	protected final static int REFER_TAG = 1 << 6 ;
	protected final static int REFER_TAGDOMAIN = 1 << 7 ;
	protected final static int REFER_PROCESSTYPE = 1 << 8 ;
	protected final static int REFER_DOMAINBASE = 1 << 9 ;
	protected final static int REFER_START = 1 << 10 ;
	protected final static int REFER_END = 1 << 11;
	protected final static int REFER_RATE = 1 << 12 ;
	protected final static int REFER_COUNT = 1 << 13 ;
	protected final static int REFER_LEGEND = 1 << 14 ;
	protected final static int REFER_RELEASE = 1 << 15 ;
	protected final static int REFER_DATA = 1 << 16 ;
	/**
	 * Unlike the read flags, this one routes setData writes to the reference instead of to the
	 * base class store.
	 */
	protected final static int REFER_LISTENER = 1 << 17;
	/**
	 * Passed to checkReference by the group and member queries, which never test it against refer.
	 */
	protected final static int REFER_OTHER = 1 << 18;
	
	
	
	public AdoptedReadableSamples() {
		
	}

	/**
	 * Passes fixed defaults for sample type, scale, format and domain base to the base class, so
	 * whichever of these are not flagged keep those defaults.
	 */
	public AdoptedReadableSamples(String id, String label, String description, String icon, int refer ) {
		super(id, label, description, icon, 0, -1,FORMAT_DEFAULT,DomainBases.Unknown);
		this.refer = refer;
	}
	
	public AdoptedReadableSamples(String id, String label, String description, String icon, int sampleType, int scale, String format, IDomainBase base, int refer ) {
		super(id, label, description, icon, sampleType, scale, format, base);
		this.refer = refer;
	}

	
	/**
	 * Also gives the base class a start, end and step size, whose values back the range getters
	 * when their flags are clear or no reference is set.
	 */
	public AdoptedReadableSamples(String id, String label, String description, String icon, int sampleType, int scale, String format, IDomainBase base, long start, long end, long stepSize, int refer ) {
		super(id, label, description, icon, sampleType, scale,format, base, start, end, stepSize);
		this.refer = refer;
	}
	
	
	/**
	 * Removes the back link from the previous reference before linking the new one, so only the
	 * current reference holds this wrapper under "REF"; passing null just unlinks.
	 */
	public void setReference( IReadableSamples reference ) {
		if(this.reference!=null)
			this.reference.setData("REF",null);
		this.reference = reference;
		if(this.reference!=null)
			this.reference.setData("REF",this);
	}

	public ISamples getReference() {
		return this.reference;
	}

	protected boolean hasReference( ) {
		return this.reference!=null;
	}

	/**
	 * Ignores its argument and passes whenever a reference is set. Each getter ORs it with
	 * (reference!=null && !updated), so here the combined test equals reference!=null. A subclass
	 * can override it to decide per flag, which is also the only way updated can matter.
	 */
	protected boolean checkReference(int refer) {
		return reference!=null;
	}

	public final boolean isUpdated() {
		return updated;
	}

	public void updated(boolean updated) {
		this.updated = updated;
	}

	@Override
	public String getId() {
		// Worked example: with refer = REFER_ID | REFER_COUNT (2 + 8192 = 8194) and a reference
		// set, getId and getCount return the reference's values. getLabel, whose REFER_INFORMATION
		// bit is clear, returns the base class label. Without a reference every getter uses the
		// base class.
		return (refer&REFER_ID)!=0?(((reference!=null && 
				 !updated) || checkReference(REFER_ID)  )?reference.getId():super.getId()):super.getId();
	}

	@Override
	public String getLabel() {
		// The same REFER_INFORMATION bit governs getDescription and getIconId, so label,
		// description and icon always switch source together.
		return (refer&REFER_INFORMATION)!=0?(((reference!=null && 
				 !updated) || checkReference(REFER_INFORMATION)  )?reference.getLabel():super.getLabel()):super.getLabel();
	}

	@Override
	public String getDescription() {
		return (refer&REFER_INFORMATION)!=0?(((reference!=null && 
				 !updated) || checkReference(REFER_INFORMATION)  )?reference.getDescription():super.getDescription()):super.getDescription();
	}

	@Override
	public String getIconId() {
		return (refer&REFER_INFORMATION)!=0?(((reference!=null && 
				 !updated) || checkReference(REFER_INFORMATION)  )?reference.getIconId():super.getIconId()):super.getIconId();
	}

	@Override
	public String getTags() {
		return (refer&REFER_TAG)!=0?(((reference!=null && 
				 !updated) || checkReference(REFER_TAG)  )?reference.getTags():super.getTags()):super.getTags();
	}

	@Override
	public int getSampleType() {
		// getScale shares REFER_SIGNALTYPE, so type and scale always come from the same source.
		return (refer&REFER_SIGNALTYPE)!=0?(((reference!=null && 
				 !updated) || checkReference(REFER_SIGNALTYPE)  )?reference.getSampleType():super.getSampleType()):super.getSampleType();
	}

	@Override
	public int getScale() {
		return (refer&REFER_SIGNALTYPE)!=0?(((reference!=null && 
				 !updated) || checkReference(REFER_SIGNALTYPE)  )?reference.getScale():super.getScale()):super.getScale();
	}


	@Override
	public String getFormat() {
		return (refer&REFER_FORMAT)!=0?(((reference!=null && 
				 !updated) || checkReference(REFER_FORMAT)  )?reference.getFormat():super.getFormat()):super.getFormat();
	}

	@Override
	public IDomainBase getDomainBase() {
		return (refer&REFER_DOMAINBASE)!=0?(((reference!=null && 
				 !updated) || checkReference(REFER_DOMAINBASE)  )? reference.getDomainBase() : super.getDomainBase() ) : super.getDomainBase() ;
	}

	@Override
	public long getStartAsMultiple() {
		return (refer&REFER_START)!=0?(((reference!=null && !updated) || checkReference(REFER_START) )?reference.getStartAsMultiple():super.getStartAsMultiple()):super.getStartAsMultiple();
	}

	@Override
	public long getEndAsMultiple() {
		return (refer&REFER_END)!=0?(((reference!=null && !updated) || checkReference(REFER_END) )?reference.getEndAsMultiple():super.getEndAsMultiple()):super.getEndAsMultiple();
	}

	@Override
	public long getRateAsMultiple() {
		return (refer&REFER_RATE)!=0?(((reference!=null && !updated) || checkReference(REFER_RATE) )?reference.getRateAsMultiple():super.getRateAsMultiple()):super.getRateAsMultiple();
	}

	@Override
	public int getCount() {
		return (refer&REFER_COUNT)!=0?(((reference!=null && !updated) || checkReference(REFER_COUNT) )?reference.getCount():super.getCount()):super.getCount();
	}


	@Override
	public ISamplesLegend getLegend() {
		return (refer&REFER_LEGEND)!=0?(((reference!=null && !updated) || checkReference(REFER_LEGEND) )?reference.getLegend():super.getLegend()):super.getLegend();
	}

	@Override
	public long getRelease() {
		return (refer&REFER_RELEASE)!=0?(((reference!=null && !updated) || checkReference(REFER_RELEASE) )?reference.getRelease():super.getRelease()):super.getRelease();
	}

	@Override
	public Object getData() {
		// Reads depend on REFER_DATA while writes in setData depend on REFER_LISTENER. The two are
		// independent: with only REFER_DATA set, writes land in the base class while reads come
		// from the reference.
		return (refer&REFER_DATA)!=0?(((reference!=null && !updated) || checkReference(REFER_DATA) )?reference.getData():super.getData()):super.getData();
	}

	@Override
	public Object getData(String model) {
		return (refer&REFER_DATA)!=0?(((reference!=null && !updated) || checkReference(REFER_DATA) )?reference.getData(model):super.getData(model)):super.getData(model);
	}
	
	@Override
	public void setData(Object data) {
		// Writes go to the reference only when REFER_LISTENER is set and a reference exists;
		// updated and checkReference play no part here.
		if((refer&REFER_LISTENER)!=0 && reference!=null )
			reference.setData(data);
		else
			super.setData(data);
	}

	@Override
	public void setData(String model, Object data) {
		if((refer&REFER_LISTENER)!=0 && reference!=null )
			reference.setData(model,data);
		else
			super.setData(model,data);
	}
	
	@Override
	public boolean isSettled() {
		// Without a reference this reports true; otherwise it mirrors the reference.
		return reference!=null?reference.isSettled():true;
	}


	@Override
	public int getGroups() {
		// From here on the queries skip the refer mask and forward whenever the reference test
		// passes. Otherwise they answer as an empty source: 0 groups and layers, -1 for indexes
		// and group or layer numbers, and null for values, iterators, attachments and compounds.
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.getGroups():0;
	}

	@Override
	public boolean isNoneAt(int group) {
		// Without a reference every group counts as none, matching the zero group count.
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.isNoneAt(group):true;
	}

	@Override
	public int indexAt(long pos) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.indexAt(pos):-1;
	}

	@Override
	public int indexAt(long pos, long dur) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.indexAt(pos,dur):-1;
	}

	@Override
	public int indexAt(DomainValue pos) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.indexAt(pos):-1;
	}

	@Override
	public long multPosAt(int group) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.multPosAt(group):0;
	}

	@Override
	public DomainLongValue positionAt(int group) {
		// DomainLongValue.NONE rather than null is the fallback, so callers get a non-null
		// position even without a reference.
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.positionAt(group):DomainLongValue.NONE;
	}

	@Override
	public int groupAt(int group) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.groupAt(group):-1;
	}

	@Override
	public int orderAt(int group) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.orderAt(group):0;
	}

	@Override
	public int layerAt(int group) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.layerAt(group):-1;
	}


	@Override
	public List<IAttachment> attachmentsAt(int group) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.attachmentsAt(group):null;
	}

	
	@Override
	public Object valuesAtGroup(int group) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.valuesAtGroup(group):null;
	}
	
	@Override
	public Object valuesAtGroup(int group, int layer) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.valuesAtGroup(group,layer):null;
	}

	@Override
	public List<IAttachment> attachmentsAtGroup( int group ) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.attachmentsAtGroup(group):null;
	}
	
	@Override
	public IReadableGroup compoundAtGroup( int group ) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.compoundAtGroup(group):null;
	}

	@Override
	public IReadableGroup compoundAtGroup(int group, int layer) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.compoundAtGroup(group,layer):null;
	}
	
	@Override
	public List<IAttachment> attachmentsAtGroup(int group, int layer) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.attachmentsAtGroup(group,layer):null;
	}

	@Override
	public int indexAtGroup( int group ) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.indexAtGroup(group):-1;
	}

	@Override
	public int getLayers() {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.getLayers():0;
	}

	@Override
	public IGroupIterator groupIterator(long startFrom, long endIn, int layer) {
		// Iterators are null when no reference is set, so callers must check before iterating.
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.groupIterator(startFrom,endIn,layer):null;
	}

	@Override
	public ISampleIterator sampleIterator(long startFrom, long endIn) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.sampleIterator(startFrom,endIn):null;
	}

	
	@Override
	public ISamplePack packedAt(int group, int layer) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.packedAt(group,layer):null;
	}

	@Override
	public List<IAttachment> attachmentsAt(int group, int layer) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.attachmentsAt(group,layer):null;
	}

	
	@Override
	public boolean isTaggedAt(int group) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.isTaggedAt(group):false;
	}

	@Override
	public int getTagAt(int group) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.getTagAt(group):0;
	}

	@Override
	public Object valueAt(int group) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.valueAt(group):null;
	}
	
	@Override
	public Object valueAt(int group, int layer) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.valueAt(group,layer):null;
	}

	@Override
	public IReadableSample compoundAt(int group) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.compoundAt(group):null;
	}

	@Override
	public IReadableSample compoundAt(int group, int layer) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.compoundAt(group,layer):null;
	}


	@Override
	public SamplesStat getStat(int state, int group, int layer) {
		// This class computes no statistics itself; without a reference the result is null.
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.getStat(state,group,layer):null;
	}
	
	
	@Override
	public List<IMemberDescriptor> getMemberDescriptors() {
		// List fallbacks use the shared immutable Collections.EMPTY_LIST, so callers must not add
		// to the returned list when no reference is set.
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.getMemberDescriptors():Collections.EMPTY_LIST;
	}

	@Override
	public List<Enumeration> getEnums(int startFrom) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.getEnums(startFrom):Collections.EMPTY_LIST;
	}

	@Override
	public IMemberDescriptor getMemberDescriptor(Object nameOrId) {
		// Single descriptor and enum lookups return null without a reference, while the
		// list-returning lookups return an empty list.
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.getMemberDescriptor(nameOrId):null;
	}
	@Override
	public List<Enumeration> getMemberEnums(Object nameOrId) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.getMemberEnums(nameOrId):Collections.EMPTY_LIST;
	}

	@Override
	public Enumeration getMemberEnum(Object nameOrId, String memberEnum) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.getMemberEnum(nameOrId,memberEnum):null;
	}

	@Override
	public Enumeration getMemberEnum(Object nameOrId, int value) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.getMemberEnum(nameOrId,value):null;
	}

	@Override
	public List<IMemberDescriptor> getMembersForTag(String tag ) {
		return ((reference!=null && !updated) || checkReference(REFER_OTHER) )?reference.getMembersForTag(tag):Collections.EMPTY_LIST;
	}
	
}
