/*
 * Keeps a registry of sample members (tree nodes with label, description, icon, tags, sample type,
 * scale and format) and of enumerations, and persists both as records in a byte pageable.
 * Enumeration domains 0 to 7 are held in legend-wide maps, while a domain of 8 or more is routed
 * to the member whose id is the domain minus 8. setMember and setEnum are the single entry points
 * that index new items and, while the legend is open, queue them on stacks. write() drains those
 * stacks into fragments, and read() parses fragments back through the same two setters, resuming
 * where the previous read stopped. A legend is either read-only (constructed from a pageable) or
 * must be opened before additions are persisted, and close() writes any pending items before
 * closing the pageable.
 */
package de.brariro.impulse.samples.legend;

import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.ISamplesLegend;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.toolkits.pattern.pageable.BytesPageable;
import de.brariro.toolkits.pattern.pageable.Pageable;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.utils.collections.SimpleStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SamplesLegend implements ISamplesLegend {

	/**
	 * Size of the staging buffer that write() fills; it is flushed to the pageable before a record
	 * could overrun it.
	 */
	private final static int BUFFER_SIZE = 4096;
	/**
	 * A new fragment is started each time the item count reaches a multiple of this value, for
	 * example after 4096 records.
	 */
	private final static int MAX_ITEMS_PER_FRAGMENT = BUFFER_SIZE;
	/**
	 * Every fragment starts with these bytes followed by one version byte, so its header takes
	 * ID.length + 1 bytes.
	 */
	private final static byte ID[] = "Legend".getBytes();
	private final static int VERSION = 7;

	/*
	 * Data
	 */
	private Pageable<byte[]> pageable;
	/**
	 * Counts the member and enum records written by write(); together with MAX_ITEMS_PER_FRAGMENT
	 * it decides when a new fragment begins.
	 */
	private int itemsInPageable;
	/**
	 * Release of the pageable taken over after the last successful write().
	 */
	private long release;

	private boolean open;
	/**
	 * Staging area allocated by open() and dropped by close(); write() does nothing while it is
	 * null.
	 */
	byte[] buffer;

	/**
	 * Fragment id and byte offset reached by the last read(), so that update() parses only data
	 * appended since then.
	 */
	private int currentFragment = -1, currentPos; // used for updates

	private Map<Integer, MemberDescriptor> membersById;
	/**
	 * Lazy path index, built on the first path lookup and kept current by setMember afterwards.
	 */
	private Map<String, MemberDescriptor> membersByPath;
	
	/**
	 * Arrays of 8 maps indexed by domain; only domains 0 to 7 are stored here.
	 */
	protected Map<Integer, Enumeration>[] enumsByValue;
	protected Map<String, Enumeration>[] enumsByLabel;

	/**
	 * Items queued for the next write(); both stacks are null while closed, so items created then
	 * are indexed but not queued.
	 */
	protected SimpleStack<Enumeration> enumsAdded;
	protected SimpleStack<MemberDescriptor> membersAdded;


	/*
	 * Construction
	 */

	public SamplesLegend() {

	}

	/**
	 * Loads existing content at once, which lets a legend be queried without being opened.
	 */
	public SamplesLegend(Pageable<byte[]> pageable) {
		this.pageable = pageable;
		if (this.pageable != null)
			read();
	}

	/*
	 * ISamplesLegend
	 */
	public void open() {
		// Opens onto a fresh in-memory pageable.
		open(new BytesPageable());
	}

	public boolean open(Pageable<byte[]> pageable) {
		// Opening twice, or with no pageable, is refused so the current stacks and buffer are not
		// replaced.
		if (pageable == null || open)
			return false;

		this.pageable = pageable;

		open = true;
		this.buffer = new byte[BUFFER_SIZE];
		
		this.membersAdded = new SimpleStack<>();
		this.enumsAdded = new SimpleStack<>();

		this.pageable.open();
		return true;
	}

	public void flush() {
		// Persists pending items but, unlike close(), leaves the pageable and the stacks usable.
		if (this.open) {
			write();
		}
	}

	public void close() {
		if (this.open) {
			// Pending items are written before the pageable is closed; afterwards the stacks are
			// null and later additions are no longer queued.
			write();
			this.pageable.close();
			this.open = false;
			this.buffer = null;
			
			this.membersAdded = null;
			this.enumsAdded = null;
		}
	}

	public boolean isOpen() {
		return open;
	}

	public boolean hasChanges() {
		return (this.open && this.membersAdded != null && !this.membersAdded.isEmpty()) ||
				(this.enumsAdded != null && !this.enumsAdded.isEmpty());
	}

	@Override
	public Pageable<byte[]> getPageable() {
		return pageable;
	}

	@Override
	public long getRelease() {
		return release;
	}

	@Override
	public int update() {
		// Yields 1 when read() reports success, including when it logged an exception, and 0 when
		// a fragment is missing, too short or lacks the header.
		if (read()) {
			return 1;
		}
		return 0;
	}

	@Override
	public MemberDescriptor addMember(String label, String tags, int sampleType, String format) {
		return addMember(-1, label, null, null, tags, sampleType, -1, format);
	}

	@Override
	public MemberDescriptor setMember(int id, String label, String tags, int sampleType, String format) {
		return setMember(id, -1, label, null, null, tags, sampleType, -1, format);
	}

	@Override
	public MemberDescriptor addMember(int parentNId, String label, String description, String iconId, String tags, int sampleType, int scale, String format) {
		if (this.membersById == null) {
			this.membersById = new HashMap<>();
		}
		// The next id is the current number of members; if that id is already taken, setMember
		// returns null.
		return setMember(this.membersById.size(), parentNId, label, description, iconId, tags, sampleType, scale, format);
	}
	
	private MemberDescriptor findMember(int parentNId, String label, String description, String iconId, String tags, int sampleType, int scale, String format) {
		if (this.membersById != null) {
			// Only ids 0 to size-1 are scanned, and the first match in id order is returned.
			for (int id = 0; id < this.membersById.size(); id++) {
				MemberDescriptor member = this.membersById.get(id);
				if (member != null && member.matches(parentNId, label, description, iconId, tags, sampleType, scale, format))
					return member;
			}
		}
		return null;
	}

	/**
	 * Resolves the ancestor chain from the top down: each level is first matched under the parent
	 * found one level higher, and failing that as a top-level member with the same attributes.
	 */
	private MemberDescriptor findParent(IMemberDescriptor parent) {
		IMemberDescriptor grandParent = parent.getParent();
		MemberDescriptor found = grandParent == null ? null : findParent(grandParent);
		MemberDescriptor member = found == null ? null : findMember(found.getNId(), parent.getLabel(), parent.getDescription(), parent.getIconId(), parent.getTags(), parent.getSampleType(), parent.getScale(), parent.getFormat());
		return member != null ? member : findMember(-1, parent.getLabel(), parent.getDescription(), parent.getIconId(), parent.getTags(), parent.getSampleType(), parent.getScale(), parent.getFormat());
	}
	
	@Override
	public MemberDescriptor assertMember(int parentNId, String label, String description, String iconId, String tags, int sampleType, int scale, String format) {
		MemberDescriptor member = findMember(parentNId, label, description, iconId, tags, sampleType, scale, format);
		// Returns an existing member with identical attributes, so repeated calls with the same
		// values create only one member.
		return member == null ? addMember(parentNId, label, description, iconId, tags, sampleType, scale, format) : member;
	}

	@Override
	public MemberDescriptor assertMember(IMemberDescriptor memberDescriptor) {
		IMemberDescriptor parent = memberDescriptor.getParent();
		// The parent is matched here by its attributes and those of its ancestors, rather than by
		// reusing its NId. If no match is found, the member is added without a parent.
		if (parent != null) parent = findParent(parent);
		MemberDescriptor member = assertMember(parent == null ? -1 : parent.getNId(), memberDescriptor.getLabel(), memberDescriptor.getDescription(), memberDescriptor.getIconId(), memberDescriptor.getTags(), memberDescriptor.getSampleType(), memberDescriptor.getScale(), memberDescriptor.getFormat());
		// Enumerations can only be copied when the descriptor is this concrete type, since
		// getEnums is read from it.
		if (memberDescriptor instanceof MemberDescriptor) {
			for (Enumeration e:(((MemberDescriptor)memberDescriptor).getEnums())) {
				member.assertEnum(e);
			}
		}
		return member;
	}

	@Override
	public MemberDescriptor setMember(int id, int parentNId, String label, String description, String iconId, String tags, int sampleType, int scale, String format) {
		if (this.membersById == null) {
			this.membersById = new HashMap<>();
		}
		// Rejects a null label, a negative type, a type whose low four bits exceed 11 (for example
		// 0x2C has low bits 12) and a parent id that is not registered.
		if (label == null || sampleType < 0 || (sampleType & 0xf) > 11 || (parentNId >= 0 && getMember(parentNId) == null))
			return null;
		if (this.membersById.get(id) != null)
			return null;

		// The parent must exist before the child, which is why write() stores parents first and
		// read() replays records in file order.
		MemberDescriptor member = new MemberDescriptor(this, id, (parentNId >= 0 ? getMember(parentNId) : null), label, description, iconId, tags, sampleType, scale, format);
		this.membersById.put(id, member);
		// The path index is updated only if it was already built; otherwise getMember(String)
		// builds it later from membersById.
		if (this.membersByPath != null) this.membersByPath.put(member.getPath(), member);
		if (this.membersAdded != null) this.membersAdded.push(member);
		return member;
	}

	@Override
	public MemberDescriptor getMember(int id) {
		// Returns null before any member has been created.
		return this.membersById == null ? null : this.membersById.get(id);
	}

	@Override
	public MemberDescriptor getMember(String path) {
		if (this.membersById == null)
			return null;
		
		if (membersByPath == null) {
			membersByPath = new HashMap<>();
			for (MemberDescriptor descr:this.membersById.values()) {
				if (descr != null) this.membersByPath.put(descr.path, descr);
			}
		}
		
		// Builds the index from all non-null members on first use, so any path lookup after that
		// is a single map access.
		return membersByPath == null ? null : membersByPath.get(path);
	}

	@Override
	public MemberDescriptor getMember(Object identifier) {
		if (identifier instanceof String) {
			return getMember((String)identifier);
		} else if (identifier instanceof Integer) {
			// An Integer is treated as the member id and an IMemberDescriptor is looked up by its
			// NId; any other type yields null.
			return getMember((int)((Integer)identifier).intValue());
		} else if (identifier instanceof IMemberDescriptor) {
			return getMember(((IMemberDescriptor)identifier).getNId());
		}
		return null;
	}

	@Override
	public List<IMemberDescriptor> getMembersForTag(String tag) {
		List<IMemberDescriptor> memberList = new ArrayList<>();
		
		if (this.membersById != null) {
			// Like findMember, this walks ids 0 to size-1 in ascending order, so the list comes
			// back sorted by id.
			for (int id = 0; id < this.membersById.size(); id++) {
				IMemberDescriptor member = this.membersById.get(id);
				if (member != null && member.hasTag(tag)) memberList.add(member);
			}
		}

		return memberList;
	}

	@Override
	public List<IMemberDescriptor> getMembers() {
		// Returns a new list in map order, so callers may modify it without affecting the legend.
		return this.membersById == null ? Collections.emptyList() : new ArrayList<IMemberDescriptor>(this.membersById.values());
	}

	@Override
	public Enumeration addMemberEnum(Object identifier, String label) {
		MemberDescriptor member = getMember(identifier);
		return member == null ? null : member.addEnum(label);
	}

	@Override
	public Enumeration setMemberEnum(Object identifier, int value, String label) {
		MemberDescriptor member = getMember(identifier);
		return member == null ? null : member.setEnum(value, label);
	}

	@Override
	public Integer assertMemberEnum(Object identifier, String label) {
		MemberDescriptor member = getMember(identifier);
		return member == null ? null : member.assertEnum(label);
	}

	@Override
	public Integer assertMemberEnum(Object identifier, int value, String label) {
		MemberDescriptor member = getMember(identifier);
		return member == null ? null : member.assertEnum(value, label);
	}

	@Override
	public Integer assertMemberEnum(Enumeration enumeration) {
		// A member's enumeration domain is its id plus 8, so domain 11 resolves to member 3.
		MemberDescriptor member = getMember(enumeration.domain - 8);
		return member == null ? null : member.assertEnum(enumeration.value, enumeration.label);
	}

	@Override
	public Enumeration getMemberEnum(Object identifier, int value) {
		MemberDescriptor member = getMember(identifier);
		return member == null ? null : member.getEnum(value);
	}

	@Override
	public Enumeration getMemberEnum(Object identifier, String label) {
		MemberDescriptor member = getMember(identifier);
		return member == null ? null : member.getEnum(label);
	}

	@Override
	public List<Enumeration> getMemberEnums(Object identifier) {
		MemberDescriptor member = getMember(identifier);
		return member == null ? Collections.emptyList() : member.getEnums();
	}

	@Override
	public Enumeration addEnum(int domain, String label) {
		if (label == null || domain < 0)
			return null;

		// domains from 8 on refer to members
		if (domain >= 8) {
			MemberDescriptor member = getMember(domain - 8);
			if (member != null)
				return member.addEnum(label);
			domain = 0;
		}
		// The first candidate value is the domain size plus one, then it is bumped past taken
		// values; with values 1, 2 and 4 present it starts at 4 and settles on 5.
		int value = 1;
		if (this.enumsByValue != null && this.enumsByValue[domain] != null)
			value = this.enumsByValue[domain].size() + 1;
		while (this.enumsByValue != null && this.enumsByValue[domain] != null && this.enumsByValue[domain].containsKey(value))
			value++;

		return setEnum(domain, value, label);
	}

	@Override
	public Enumeration setEnum(int domain, int value, String label) {
		if (label == null || domain < 0)
			return null;

		if (domain >= 8) {
			MemberDescriptor member = getMember(domain - 8);
			if (member != null)
				return member.setEnum(value, label);
			domain = 0;
		}
		// Setting an existing value replaces its entry in the value map, while the old label stays
		// in the label index if that index was built.
		Enumeration e = new Enumeration(domain, value, label);
		// The array is created on the first shared enum; each per-domain map is created on first
		// use.
		if (this.enumsByValue == null) this.enumsByValue = new Map[8]; 
		if (this.enumsByValue[domain] == null) this.enumsByValue[domain] = new HashMap<>();
		if (this.enumsByValue[domain] != null) this.enumsByValue[domain].put(value, e);
		// The label index is only maintained once built; getEnum(int, String) creates it lazily.
		if (this.enumsByLabel != null && this.enumsByLabel[domain] != null) this.enumsByLabel[domain].put(label, e);
		if (this.enumsAdded != null) this.enumsAdded.push(e);

		return e;
	}

	@Override
	public Integer assertEnum(int domain, String label) {
		if (label == null || domain < 0)
			return null;

		if (domain >= 8) {
			MemberDescriptor member = getMember(domain - 8);
			if (member != null)
				return member.assertEnum(label);
			domain = 0;
		}
		Enumeration e = getEnum(domain, label);
		if (e != null) {
			return e.value;
		} else {
			e = addEnum(domain, label);
			return e == null ? null : e.value;
		}
	}

	@Override
	public Integer assertEnum(int domain, int value, String label) {
		if (label == null || domain < 0)
			return null;

		if (domain >= 8) {
			MemberDescriptor member = getMember(domain - 8);
			if (member != null)
				return member.assertEnum(value, label);
			domain = 0;
		}
		// An enum found by label but with a different value is overwritten through setEnum, which
		// stores the requested value under that label.
		Enumeration e = getEnum(domain, label);
		if (e != null && e.value == value) {
			return e.value;
		} else {
			e = setEnum(domain, value, label);
			return e == null ? null : e.value;
		}
	}

	@Override
	public Integer assertEnum(Enumeration enumeration) {
		// The domain of the given enumeration decides where it goes, with member domains routed
		// like any other call.
		return assertEnum(enumeration.domain, enumeration.value, enumeration.label);
	}

	@Override
	public Enumeration getEnum(int domain, int value) {
		if (domain < 0)
			return null;

		if (domain >= 8) {
			MemberDescriptor member = getMember(domain - 8);
			if (member != null)
				return member.getEnum(value);
			domain = 0;
		}
		if (this.enumsByValue == null || this.enumsByValue[domain] == null)
			return null;
		return this.enumsByValue[domain].get(value);
	}

	@Override
	public Enumeration getEnum(int domain, String label) {
		if (domain < 0)
			return null;

		if (domain >= 8) {
			MemberDescriptor member = getMember(domain - 8);
			if (member != null)
				return member.getEnum(label);
			domain = 0;
		}
		// With no values in the domain there is nothing to index, so null is returned before any
		// index is built.
		if (this.enumsByValue == null || this.enumsByValue[domain] == null)
			return null;
		if (this.enumsByLabel == null || this.enumsByLabel[domain] == null) {
			// The label index is rebuilt from the value map for that domain; entries with a null
			// label are left out.
			if (this.enumsByLabel == null) this.enumsByLabel = new Map[8]; 
			this.enumsByLabel[domain] = new HashMap<>();
			for (Enumeration e:this.enumsByValue[domain].values()){
				if (e != null && e.label != null) this.enumsByLabel[domain].put(e.label, e);
			}
		}

		return this.enumsByLabel == null || this.enumsByLabel[domain] == null ? null : this.enumsByLabel[domain].get(label);
	}

	@Override
	public List<Enumeration> getEnums(int domain) {
		if (domain < 0)
			return Collections.emptyList();

		if (domain >= 8) {
			MemberDescriptor member = getMember(domain - 8);
			if (member != null)
				return member.getEnums();
			domain = 0;
		}
		if (this.enumsByValue == null || this.enumsByValue[domain] == null)
			return Collections.emptyList();
		// Returns a copy, so the order follows the map and not the insertion order.
		return new ArrayList<>(this.enumsByValue[domain].values());
	}

	@Override
	public int valOfEnum(int domain, String label) {
		Enumeration e = getEnum(domain, label);
		// -1 signals an unknown label because values returned otherwise come from the stored enum.
		return e != null ? e.value : -1;
	}

	@Override
	public String labelOfEnum(int domain, int value) {
		Enumeration e = getEnum(domain, value);
		return e != null ? e.label : null;
	}
	
	/*
	 * I/O
	 */

	private void write() {
		// Nothing is written while closed or when both queues are empty, so a flush without
		// changes leaves the release untouched.
		if (this.pageable == null || this.buffer == null || !this.open || (this.membersAdded.isEmpty() && this.enumsAdded.isEmpty()))
			return;
		try {
			// Members are reordered so that they are written oldest first and a parent precedes its children.
			List<MemberDescriptor> pending = new ArrayList<>();
			while (!this.membersAdded.isEmpty()) pending.add((MemberDescriptor) this.membersAdded.pop());
			for (MemberDescriptor m : pending) this.membersAdded.push(m);
			// Each pass writes one batch: a member count with that many member records, then an
			// enum count with that many enum records, matching the pairs read() expects.
			while (!this.membersAdded.isEmpty() || !this.enumsAdded.isEmpty()) {
				int pos = 0;

				// create new fragment
				if (this.pageable.getFragmentCount() == 0 || ((itemsInPageable % MAX_ITEMS_PER_FRAGMENT == 0) && itemsInPageable != 0)) {
					this.pageable.addFragment();
					System.arraycopy(ID, 0, buffer, pos, ID.length);
					pos += ID.length;
					buffer[pos++] = VERSION;
				}

				// add new members
				int addMembers = MAX_ITEMS_PER_FRAGMENT - itemsInPageable % MAX_ITEMS_PER_FRAGMENT;
				int countMembers = Math.min(this.membersAdded.size(), addMembers);

				pos += PackedSamples.plusWrite(buffer, pos, countMembers);
				int countEnums = addMembers - countMembers;
				while (countMembers-- > 0) {
					// After the reordering above, the oldest pending member is popped first.
					IMemberDescriptor member = (IMemberDescriptor) this.membersAdded.pop();
					if (member == null)
						continue;

					byte[] emptyBuffer = new byte[0];
					
					byte[] labelBuffer = member.getLabel() == null ? emptyBuffer : member.getLabel().getBytes("UTF-8");
					byte[] descriptionBuffer = member.getDescription() == null ? emptyBuffer : member.getDescription().getBytes("UTF-8");
					byte[] iconIdBuffer = member.getIconId() == null ? emptyBuffer : member.getIconId().getBytes("UTF-8");
					byte[] tagsBuffer = member.getTags() == null ? emptyBuffer : member.getTags().getBytes("UTF-8");
					byte[] formatBuffer = member.getFormat() == null ? emptyBuffer : member.getFormat().getBytes("UTF-8");

					// Estimates the record as the text bytes plus 32 bytes for counters and scale;
					// if it may not fit, the buffered bytes are appended to the pageable and the
					// buffer restarts at 0.
					if (labelBuffer.length + descriptionBuffer.length + tagsBuffer.length + iconIdBuffer.length + formatBuffer.length + 4 * 8 + pos >= BUFFER_SIZE) {
						this.pageable.extend(this.buffer, 0, pos);
						pos = 0;
					}

					pos += PackedSamples.plusWrite(buffer, pos, member.getNId());
					// Parents are stored as id + 1 so that 0 can mean no parent; parent 4 is
					// written as 5.
					pos += PackedSamples.plusWrite(buffer, pos, member.getParentNId() < 0 ? 0 : member.getParentNId() + 1);
					pos += PackedSamples.plusWrite(buffer, pos, labelBuffer.length);
					System.arraycopy(labelBuffer, 0, buffer, pos, labelBuffer.length);
					pos += labelBuffer.length;
					pos += PackedSamples.plusWrite(buffer, pos, descriptionBuffer.length);
					System.arraycopy(descriptionBuffer, 0, buffer, pos, descriptionBuffer.length);
					pos += descriptionBuffer.length;
					pos += PackedSamples.plusWrite(buffer, pos, iconIdBuffer.length);
					System.arraycopy(iconIdBuffer, 0, buffer, pos, iconIdBuffer.length);
					pos += iconIdBuffer.length;
					pos += PackedSamples.plusWrite(buffer, pos, tagsBuffer.length);
					System.arraycopy(tagsBuffer, 0, buffer, pos, tagsBuffer.length);
					pos += tagsBuffer.length;
					// Only one byte of the sample type is stored, and read() reads it back as an
					// unsigned byte.
					buffer[pos++] = (byte) ((int) member.getSampleType());
					// The scale is a fixed 4-byte integer, unlike the variable-length counters
					// written by plusWrite.
					PackedSamples.intWrite(buffer, pos, (int) member.getScale());
					pos += 4;
					pos += PackedSamples.plusWrite(buffer, pos, formatBuffer.length);
					System.arraycopy(formatBuffer, 0, buffer, pos, formatBuffer.length);
					pos += formatBuffer.length;

					itemsInPageable++;
				}
				// Members are appended before any enum of the batch so the member count is
				// followed by its records in the pageable.
				if (pos > 0) this.pageable.extend(this.buffer, 0, pos);
				pos = 0;

				// When the fragment is full of members, the next pass opens a new fragment instead
				// of writing enums here.
				if (countEnums == 0 && (!this.membersAdded.isEmpty() || !this.enumsAdded.isEmpty()))
					continue;

				// new enums
				countEnums = Math.min(this.enumsAdded.size(), countEnums);
				// The enum count is written even when it is zero, since read() always expects an
				// enum count after the members.
				pos += PackedSamples.plusWrite(buffer, pos, countEnums);

				addMembers = countEnums;
				while (countEnums-- > 0) {
					Enumeration e = (Enumeration) this.enumsAdded.pop();
					if (e == null)
						continue;

					byte[] labelBuffer = e.label == null ? new byte[0] : e.label.getBytes("UTF-8");

					// 16 bytes cover the label length prefix, the domain and the 4-byte value.
					if (labelBuffer.length + 16 + pos >= BUFFER_SIZE) {
						this.pageable.extend(this.buffer, 0, pos);
						pos = 0;
					}

					pos += PackedSamples.plusWrite(buffer, pos, labelBuffer.length);
					System.arraycopy(labelBuffer, 0, buffer, pos, labelBuffer.length);
					pos += labelBuffer.length;
					// The domain is stored as given, so member enums keep their id + 8 domain and
					// are routed back to the member on reading.
					pos += PackedSamples.plusWrite(buffer, pos, e.domain);
					PackedSamples.intWrite(buffer, pos, e.value);
					pos += 4;
					itemsInPageable++;
				}
				if (pos > 0) this.pageable.extend(this.buffer, 0, pos);
				pos = 0;

				// A batch that wrote no enums but left items pending loops again to start the next
				// batch.
				if (addMembers == 0 && (!this.membersAdded.isEmpty() || !this.enumsAdded.isEmpty()))
					continue;

			}
			// The release is only taken over when the whole write succeeds. Any exception is
			// logged, and the remaining items stay pending.
			this.release = pageable.getRelease();
		} catch (Throwable t) {
			// On failure the release is not taken over, and items already popped are not pushed
			// back.
			SystemLog.error(t);
		}
	}

	private boolean read() {
		if (this.pageable == null) return false;
		
		int lengths[] = new int[2]; // value and byte count of PackedSamples.plusRead
		int pos;
		
		try {
			// A previous read leaves a position behind; fragments before it are skipped and
			// reading continues at that offset.
			boolean jump = currentFragment != -1;
			
			for (int fragment:pageable.ids()) {
				if (jump) {
					if (currentFragment != fragment) {
						continue;
					} else {
						pos = currentPos;
					}
					jump = false;
				} else {
					pos = 0;
				}
				
				// Recorded before parsing so that a later update() resumes in this fragment.
				this.currentFragment = fragment;				
				byte[] buffer = pageable.getBytes(fragment);
				
				if (buffer == null) {
					return false;
				}
				// A fragment no longer than the header cannot hold a batch; reading stops with
				// false.
				if (buffer.length <= ID.length + 1)
					return false;
				if (!compare(ID, buffer, 0))
					return false;
				
				// Fragments with a lower version byte are skipped entirely, keeping only the
				// parsed members and enums of the others.
				int version = buffer[ID.length];
				int offset = 1;
				// A fresh fragment is parsed right after the 7-byte header, while a resumed one
				// starts at the saved position.
				pos = pos == 0 ? ID.length + offset : pos;
				
				
				if (version >= VERSION) {
					// Batches are read until the end of the fragment, each as a member count,
					// member records, an enum count and enum records, mirroring write().
					while (pos < buffer.length) {
						PackedSamples.plusRead(buffer, pos, lengths);
						pos += lengths[1];
						int len = lengths[0];

						for (int i = 0; i < len; i++) {
							PackedSamples.plusRead(buffer, pos, lengths);
							int nId = lengths[0];
							pos += lengths[1];
							PackedSamples.plusRead(buffer, pos, lengths);
							// Undoes the id + 1 encoding of write(); a stored 0 becomes -1,
							// meaning no parent.
							int parentNId = lengths[0] > 0 ? lengths[0] - 1 : -1;
							pos += lengths[1];

							PackedSamples.plusRead(buffer, pos, lengths);
							pos += lengths[1];
							// A zero-length string comes back as null, so empty text and null are
							// not told apart after a round trip.
							String label = lengths[0] > 0 ? new String(buffer, pos, lengths[0], "UTF-8") : null;
							pos += lengths[0];
							PackedSamples.plusRead(buffer, pos, lengths);
							pos += lengths[1];
							String description = lengths[0] > 0 ? new String(buffer, pos, lengths[0], "UTF-8") : null;
							pos += lengths[0];
							PackedSamples.plusRead(buffer, pos, lengths);
							pos += lengths[1];
							String iconId = lengths[0] > 0 ? new String(buffer, pos, lengths[0], "UTF-8") : null;
							pos += lengths[0];
							PackedSamples.plusRead(buffer, pos, lengths);
							pos += lengths[1];
							String tags = lengths[0] > 0 ? new String(buffer, pos, lengths[0], "UTF-8") : null;
							pos += lengths[0];
							int sampleType = buffer[pos++] & 0xff;
							int scale = PackedSamples.intRead(buffer, pos);
							pos += 4;
							PackedSamples.plusRead(buffer, pos, lengths);
							pos += lengths[1];
							String format = lengths[0] > 0 ? new String(buffer, pos, lengths[0], "UTF-8") : null;
							pos += lengths[0];

							// Records go through the same validation as new members; a duplicate
							// id or unknown parent is skipped silently.
							setMember(nId, parentNId, label, description, iconId, tags, sampleType, scale, format);
						}
						PackedSamples.plusRead(buffer, pos, lengths);
						pos += lengths[1];
						len = lengths[0];
						for (int i = 0; i < len; i++) {
							PackedSamples.plusRead(buffer, pos, lengths);
							pos += lengths[1];
							// Unlike member fields, an empty enum label is read as an empty string
							// and not as null.
							String label = new String(buffer, pos, lengths[0], "UTF-8");
							pos += lengths[0];

							PackedSamples.plusRead(buffer, pos, lengths);
							int domain = lengths[0];
							pos += lengths[1];

							int value = PackedSamples.intRead(buffer, pos);
							pos += 4;

							// Member domains of 8 or more are forwarded to their member, which
							// must therefore be read before its enums.
							setEnum(domain, value, label);
						}
						// Updated after each whole batch, so a resumed read begins at the next
						// batch boundary.
						currentPos = pos; // for updates	
					}
				}
			}
			return true;
		} catch (Throwable t) {
			SystemLog.error(t);
			// Parse errors are logged and still reported as success, so update() returns 1 in that
			// case too.
			return true;
		}
	}

	private boolean compare(byte[] a, byte[] b, int offset) {
		// Compares a against the bytes of b starting at offset; the caller checks beforehand that
		// b is longer than a.
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i + offset])
				return false;
		}
		return true;
	}

}
