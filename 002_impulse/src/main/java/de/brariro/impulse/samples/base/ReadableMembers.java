/*
 * Answers member queries (count, names, paths, ids, indexes, descriptors, values) about the object
 * returned by val(). A value that implements IMemberAccess handles every query itself. Otherwise
 * arrays and IArrayValue are treated as index-addressed members, whose names and ids come from the
 * legend of getLegend() with the index itself as fallback. A byte[] counts as having no members,
 * and a null value yields the empty answers.
 */
package de.brariro.impulse.samples.base;

import de.brariro.impulse.samples.IMemberAccess;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableMembers;
import de.brariro.impulse.samples.ISamplesLegend;
import de.brariro.impulse.samples.format.FormattedMembers;
import de.brariro.impulse.samples.raw.IArrayValue;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.List;

public abstract class ReadableMembers extends FormattedMembers implements IReadableMembers {

	public ReadableMembers() {
		super();
	}

	@Override
	public int noOfMembers() {
		// Example: an int[3] gives 3 through Array.getLength. A byte[] gives 0 although it is an
		// array, because its check comes first. Any other non-array value gives 0.
		Object val = val();
		if(val instanceof IMemberAccess)
			return ((IMemberAccess) val).noOfMembers();
		if(val instanceof IArrayValue)
			return ((IArrayValue) val).length();
		if(val instanceof byte[] )
			return 0;
		if(val!=null && val.getClass().isArray() )
			return Array.getLength(val);
		return 0;  
	}

	@Override
	public String nameOfIdx(int idx) {
		Object val = val();
		if(val instanceof IMemberAccess)
			return ((IMemberAccess) val).nameOfIdx(idx);
		if(val!=null) {
			// The legend is consulted for any non-null value, not only arrays; without a matching
			// descriptor, idx 2 becomes "2".
			ISamplesLegend  legend = getLegend();
			IMemberDescriptor descr = legend!=null? legend.getMember(idx):null;
			if( descr!=null)
				return descr.getLabel();
		}
		return String.valueOf(idx);  
	}

	@Override
	public String pathOfIdx(int idx) {
		Object val = val();
		if(val instanceof IMemberAccess)
			return ((IMemberAccess) val).pathOfIdx(idx);
		return nameOfIdx(idx);  
	}

	@Override
	public int idOfIdx(int idx) {
		Object val = val();
		if(val instanceof IMemberAccess)
			return ((IMemberAccess) val).idOfIdx(idx);
		// Plain values use the index itself as the id; -1 marks a null value.
		if(val!=null)
			return idx;
		return -1;
	}

	@Override
	public int indexOf(Object nameOrId) {
		Object val = val();
		if(val instanceof IMemberAccess)
			return ((IMemberAccess) val).indexOf(nameOrId);
		if(val!=null) {
			// An Integer is returned without a range check, so it may exceed the member count;
			// hasMember and valueOf do the range handling.
			if(nameOrId instanceof Integer)
				return (Integer) nameOrId;
			if(nameOrId instanceof IMemberDescriptor)
				return  ((IMemberDescriptor)nameOrId).getNId();
			ISamplesLegend  legend = getLegend();
			IMemberDescriptor descr = legend!=null?legend.getMember(nameOrId):null;
			// Names and other keys resolve through the legend to the descriptor's numeric id, or
			// to -1 when there is no legend or no match.
			return descr!=null?descr.getNId():-1;
		}
		return -1;  
	}

	@Override
	public String nameOf(Object nameOrId) {
		Object val = val();
		if(val instanceof IMemberAccess)
			return ((IMemberAccess) val).nameOf(nameOrId);
		if(val!=null) {
			ISamplesLegend  legend = getLegend();
			IMemberDescriptor descr = legend!=null?legend.getMember(nameOrId):null;
			if( descr!=null)
				return descr.getLabel();
		}
		return String.valueOf(nameOrId);  
	}

	@Override
	public String pathOf(Object nameOrId) {
		Object val = val();
		if(val instanceof IMemberAccess)
			return ((IMemberAccess) val).pathOf(nameOrId);
		return nameOf(nameOrId);  
	}

	@Override
	public List<IMemberDescriptor> getMembersForTag(String tag) {
		Object val = val();
		
		if(val instanceof IMemberAccess)
			return ((IMemberAccess) val).getMembersForTag(tag);
		if(val!=null ) {
			ISamplesLegend  legend = getLegend();
			return legend!=null?legend.getMembersForTag(tag):Collections.EMPTY_LIST;
		}  
		return Collections.EMPTY_LIST;
	}
	
	
	@Override
	public IMemberDescriptor descriptorOf(Object nameOrId) {
		Object val = val();
		if(val instanceof IMemberAccess)
			return ((IMemberAccess) val).descriptorOf(nameOrId);
		if(val!=null) {
			if(nameOrId instanceof IMemberDescriptor)
				return  (IMemberDescriptor)nameOrId;
			ISamplesLegend  legend = getLegend();
			return legend!=null?legend.getMember(nameOrId):null;
		}
		return null;  
	}
	
	
	@Override
	public boolean hasMember(Object nameOrId) {
		Object val = val();
		if(val instanceof IMemberAccess)
			return ((IMemberAccess) val).hasMember(nameOrId);
		if(val!=null ) {
			// Checked before indexOf because a byte[] is an array and would otherwise pass the
			// length check below.
			if(val instanceof byte[])
				return false;
			int idx = indexOf(nameOrId);
			if(idx<0)
				return false;
			if(val instanceof IArrayValue)
				return idx<((IArrayValue) val).length();
			// Non-array values that are not IMemberAccess fall through to false even when the
			// legend knows the name.
			if(val.getClass().isArray() )
				return idx<Array.getLength(val);
		}
		return  false;
	}

	@Override
	public Object valueOf(Object nameOrId) {
		Object val = val();
		if(val instanceof IMemberAccess)
			return ((IMemberAccess) val).valueOf(nameOrId);
		if(val!=null ) {
			if(val instanceof byte[])
				return null;
			int idx = indexOf(nameOrId);
			if(idx<0)
				return null;
			if(val instanceof IArrayValue) 
				val = ((IArrayValue) val).getArray();
			if(val.getClass().isArray() ) {
				// An index past the end throws here and is turned into null, as is any other
				// failure of the reflective read.
				try {
					return Array.get(val,idx);
				} catch (Throwable e) {
					return null;
				}
			}
		}
		return  null;
	}

}
