/*
 * Holds the settings for turning matched log records into signals, and builds the editor form for
 * them. The outer cell stores an action, twenty member slots (each a name memberN, a signal type
 * sN and a descriptor dN), and options for naming, domain values and tags. The FieldAnnotation
 * affects lists tie each field to the fields whose controls depend on it. The nested Controls
 * provider lays out the form in fillThis and gives every control an enabled rule that reads the
 * cell's current values, so nearly everything switches off while action is ACTION_IGNORE. In this
 * class, hasValidSource, getSourceIdentifier and getMaxSource report no sources at all.
 */
package de.brariro.impulse.usecase.logging;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.cells.EnableDescriptionCell;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.controller.base.CompositeController;
import de.brariro.toolkits.ui.controller.base.LabelController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.proposal.ContentProposal;
import de.brariro.toolkits.ui.proposal.ContentProposalExtension;
import de.brariro.toolkits.ui.proposal.PatternContentProposal;
import de.brariro.toolkits.ui.proposal.SimpleDateContentProposal;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;

import java.util.Arrays;

/**
 * Member slot n, its type sN, its descriptor dN and source n all share one index from 1 to 20. The
 * accessors below build field names such as "member"+n from that index and read them by name.
 */
public class AbstractLogOption extends EnableDescriptionCell {

	/**
	 * Values for the action field. Every control built in Controls is disabled while action equals
	 * ACTION_IGNORE.
	 */
	public static final int ACTION_IGNORE = 0;
	public static final int ACTION_START = 1;
	public static final int ACTION_ADD = 2;
	public static final int ACTION_TERMINATE = 3;
	
	/**
	 * Marked as affecting every field, because each control's enabled rule checks action.
	 */
	@FieldAnnotation(affects = "__ALL_FIELDS")
	public int action = ACTION_IGNORE;

	/**
	 * SOURCE_NONE is the "no source" choice that SourceSelectController always offers at index 0.
	 * Several enabled rules test against it.
	 */
	public static final int SOURCE_NONE = 0;
	public static final int SOURCE_MIN = 1;
	/**
	 * Member slots run from member1 to member20, so any member index passed to the accessors must
	 * lie in this range.
	 */
	public static final int MEMBER_MIN = 1;
	public static final int MEMBER_MAX = 20;
	/**
	 * Changing a member name changes which types TypeController offers and whether the descriptor
	 * is enabled, so s1 and d1 depend on it.
	 */
	@FieldAnnotation(affects = { "s1", "d1" })
	public String member1;
	
	@FieldAnnotation(affects = { "s2", "d2" })
	public String member2;
	@FieldAnnotation(affects = { "s3", "d3" })
	public String member3;
	@FieldAnnotation(affects = { "s4", "d4" })
	public String member4;
	@FieldAnnotation(affects = { "s5", "d5" })
	public String member5;
	@FieldAnnotation(affects = { "s6", "d6" })
	public String member6;
	@FieldAnnotation(affects = { "s7", "d7" })
	public String member7;
	@FieldAnnotation(affects = { "s8", "d8" })
	public String member8;
	@FieldAnnotation(affects = { "s9", "d9" })
	public String member9;
	@FieldAnnotation(affects = { "s10", "d10" })
	public String member10;
	@FieldAnnotation(affects = { "s11", "d11" })
	public String member11;
	@FieldAnnotation(affects = { "s12", "d12" })
	public String member12;
	@FieldAnnotation(affects = { "s13", "d13" })
	public String member13;
	@FieldAnnotation(affects = { "s14", "d14" })
	public String member14;
	@FieldAnnotation(affects = { "s15", "d15" })
	public String member15;
	@FieldAnnotation(affects = { "s16", "d16" })
	public String member16;
	@FieldAnnotation(affects = { "s17", "d17" })
	public String member17;
	@FieldAnnotation(affects = { "s18", "d18" })
	public String member18;
	@FieldAnnotation(affects = { "s19", "d19" })
	public String member19;
	@FieldAnnotation(affects = { "s20", "d20" })
	public String member20;

	public static final int SIGNAL_NONE = 0;
	public static final int SIGNAL_INTEGER = 1;
	public static final int SIGNAL_FLOAT = 2;
	public static final int SIGNAL_TEXT = 3;
	public static final int SIGNAL_ENUMERATION = 4;
	/**
	 * SIGNAL_LABELS and SIGNAL_OPTIONS are parallel arrays indexed by the SIGNAL_ constant's
	 * value. TypeController relies on this when it picks SIGNAL_LABELS[4] together with
	 * SIGNAL_OPTIONS[4] for an enumeration.
	 */
	public static final String[] SIGNAL_LABELS = new String[] { I18n.General_None, I18n.Samples_SignalType_Integer, I18n.Samples_SignalType_Float, I18n.Samples_SignalType_Text, I18n.Samples_SignalType_Enumeration };
	public static final Object[] SIGNAL_OPTIONS = new Object[] { SIGNAL_NONE, SIGNAL_INTEGER, SIGNAL_FLOAT, SIGNAL_TEXT, SIGNAL_ENUMERATION };

	/**
	 * Every slot starts as text, so a slot counts as typed (getType != 0) as soon as it has a
	 * name.
	 */
	public int s1 = SIGNAL_TEXT;
	public int s2 = SIGNAL_TEXT;
	public int s3 = SIGNAL_TEXT;
	public int s4 = SIGNAL_TEXT;
	public int s5 = SIGNAL_TEXT;
	public int s6 = SIGNAL_TEXT;
	public int s7 = SIGNAL_TEXT;
	public int s8 = SIGNAL_TEXT;
	public int s9 = SIGNAL_TEXT;
	public int s10 = SIGNAL_TEXT;
	public int s11 = SIGNAL_TEXT;
	public int s12 = SIGNAL_TEXT;
	public int s13 = SIGNAL_TEXT;
	public int s14 = SIGNAL_TEXT;
	public int s15 = SIGNAL_TEXT;
	public int s16 = SIGNAL_TEXT;
	public int s17 = SIGNAL_TEXT;
	public int s18 = SIGNAL_TEXT;
	public int s19 = SIGNAL_TEXT;
	public int s20 = SIGNAL_TEXT;

	/**
	 * Descriptor strings for each slot, edited through DescriptorController with proposals such as
	 * "default<df=Hex>".
	 */
	public String d1;
	public String d2;
	public String d3;
	public String d4;
	public String d5;
	public String d6;
	public String d7;
	public String d8;
	public String d9;
	public String d10;
	public String d11;
	public String d12;
	public String d13;
	public String d14;
	public String d15;
	public String d16;
	public String d17;
	public String d18;
	public String d19;
	public String d20;

	
	public static final int DOMAIN_UNDEFINED = 0;
	public static final int DOMAIN_FLOAT = 1;
	public static final int DOMAIN_INTEGER = 2;
	public static final int DOMAIN_DATE = 3;
	public static final int DOMAIN_RECORD_CURRENT = 4;
	public static final int DOMAIN_SIGNAL_CURRENT = 5;
	public static final int DOMAIN_RECORD_INC = 6;
	public static final int DOMAIN_SIGNAL_INC = 7;
	public static final int DOMAIN_RECEPTION = 8;
	/**
	 * Parallel arrays indexed by the DOMAIN_ constant's value, in the same style as the signal
	 * arrays.
	 */
	public static final String[] DOMAIN_LABELS = new String[] { I18n.General_Undefined, I18n.Logging_DomainFloat, I18n.Logging_DomainInteger, I18n.Logging_DomainDate, I18n.Logging_DomainSame, I18n.Logging_DomainSameSignal, I18n.Logging_DomainIncrementing, I18n.Logging_DomainIncrementingSignal, I18n.Logging_DomainReceptionTime };
	public static final Object[] DOMAIN_OPTIONS = new Object[] { DOMAIN_UNDEFINED, DOMAIN_FLOAT, DOMAIN_INTEGER, DOMAIN_DATE, DOMAIN_RECORD_CURRENT, DOMAIN_SIGNAL_CURRENT, DOMAIN_RECORD_INC, DOMAIN_SIGNAL_INC, DOMAIN_RECEPTION };
	/**
	 * The mode decides which of the source, date format, unit and extension controls are enabled,
	 * so all of them depend on it.
	 */
	@FieldAnnotation(affects = {"domainSource","dateFormat","domainUnit","domain2Mode"})
	public int domainMode = DOMAIN_UNDEFINED;
	
	@FieldAnnotation(affects = {"dateFormat","domainUnit"})
	public int domainSource = SOURCE_NONE;
	/**
	 * The default is a date pattern string, edited with SimpleDateContentProposal and enabled only
	 * in DOMAIN_DATE mode.
	 */
	public String dateFormat = "yyyy-MM-dd HH:mm:ss,SSS"; 
	public String domainUnit;
	
	/**
	 * Built by indexing DOMAIN_LABELS with the constants, so the extension domain offers only
	 * undefined, float and integer with the same labels.
	 */
	public static final String[] DOMAIN2_LABELS = new String[] { DOMAIN_LABELS[DOMAIN_UNDEFINED], DOMAIN_LABELS[DOMAIN_FLOAT], DOMAIN_LABELS[DOMAIN_INTEGER]};
	public static final Object[] DOMAIN2_OPTIONS = new Object[] { DOMAIN_UNDEFINED, DOMAIN_FLOAT, DOMAIN_INTEGER};
	@FieldAnnotation(affects = {"domain2Source","domain2Unit"})
	public int domain2Mode = DOMAIN_UNDEFINED;
	@FieldAnnotation(affects = "domain2Unit")
	public int domain2Source = SOURCE_NONE;
	public String domain2Unit;


	
	public static final int NAME_UNDEFINED = 0;
	public static final int NAME_SOURCE = 1;
	public static final int NAME_SOURCE_HIERARCHY = 2;
	public static final int NAME_EXPLICIT = 3;
	public static final int NAME_EXPLICIT_HIERARCHY = 4;
	/**
	 * Parallel arrays indexed by the NAME_ constant's value.
	 */
	public static final String[] NAME_LABELS = new String[] {I18n.General_Undefined,  I18n.Logging_NameSource,  I18n.Logging_NameHierarchySource, I18n.Logging_NameExplicit, I18n.Logging_NameHierarchyExplicit};
	public static final Object[] NAME_OPTIONS = new Object[] {NAME_UNDEFINED, NAME_SOURCE, NAME_SOURCE_HIERARCHY, NAME_EXPLICIT, NAME_EXPLICIT_HIERARCHY};
	
	/**
	 * The name extension can only be undefined or taken from a source.
	 */
	public static final String[] NAME2_LABELS = new String[] {I18n.General_Undefined, I18n.Logging_NameExtensionSource};
	public static final Object[] NAME2_OPTIONS = new Object[] {NAME_UNDEFINED, NAME_SOURCE};
	/**
	 * The mode decides whether the explicit name, the source, the separator and the prefix are
	 * enabled.
	 */
	@FieldAnnotation(affects = {"name0","name1Source","name2Mode","nameSeparator","namePrefix"})
	public int nameMode = NAME_UNDEFINED;
	public String name0;
	public int name1Source = SOURCE_NONE;
	@FieldAnnotation(affects = "name2Source")
	public int name2Mode = NAME_UNDEFINED;
	public int name2Source =  SOURCE_NONE;
	/**
	 * Holds backslash-dot as the default separator, which is a regular-expression escaped dot. It
	 * is used only in the hierarchy modes.
	 */
	public String nameSeparator = "\\.";
	public String namePrefix = null;

	/**
	 * The tag patterns are editable only once a tag source is chosen, so they all depend on
	 * tagSource.
	 */
	@FieldAnnotation(affects = {"fatalPattern","errorPattern","warningPattern","successPattern","infoPattern","debugPattern","tracePattern"})
	public int tagSource = SOURCE_NONE;
	public String fatalPattern;
	/**
	 * The default patterns list alternatives separated by "|".
	 */
	public String errorPattern = "error|ERROR|Error";
	public String warningPattern = "WARN|warning|WARNING|Warning";
	public String successPattern;
	public String infoPattern;
	public String debugPattern;
	public String tracePattern;


	
	/**
	 * Always returns false in this class. As a result, hasValidMember is false for every slot, and
	 * the source selectors offer only the "no source" entry.
	 */
	public boolean hasValidSource(int source) {
		return false;
	}
	
	/**
	 * Returns null in this class, so getSourceLabel falls back to sourceLabels.
	 */
	public String  getSourceIdentifier(int source) {
		return null;
	}
	
	/**
	 * Returns 0 in this class, so the member batches in the form stay hidden and the source combos
	 * loop over no sources.
	 */
	public int getMaxSource() {
		return 0;
	}
	
	public boolean hasValidMember(int member) {
		// All three must hold. For example, member1 = " Temp " trims to "Temp", and s1 =
		// SIGNAL_TEXT (3) is non-zero, so the result then depends on hasValidSource(1). The member
		// index doubles as the source index.
		return !Utils.isEmpty(getMemberName(member)) && getType(member) != 0 && hasValidSource(member);
	}
	
	public String getMemberName(int member){
		// The name is read reflectively and trimmed, so a name made only of whitespace counts as
		// empty in hasValidMember.
		return Utils.trim((String)getValue("member"+member, String.class));
	}
	
	public int getType(int member){
		// Returns the raw SIGNAL_ constant. It is 0 (SIGNAL_NONE) when the slot is switched off.
		return getValueAsInt("s"+member);

	}

	// maps the selected signal type to the log signal type (1 enumeration, 2 integer, 3 float, 4 text)
	public int getSignalType(int member){
		int st =  getValueAsInt("s"+member);
		// For example, s3 = SIGNAL_FLOAT (2) gives 3, and SIGNAL_NONE or any unknown value gives
		// 0.
		switch (st) {
		case SIGNAL_INTEGER: st = 2; break;
		case SIGNAL_FLOAT: st = 3; break;
		case SIGNAL_TEXT: st = 4; break;
		case SIGNAL_ENUMERATION: st = 1; break;
		default:
			st = 0;
		}
		return st;

	}

	// maps the selected signal type to the log member type (1 enumeration, 2 integer, 3 float, 4 text)
	public int getMemberType(int member){
		int st =  getValueAsInt("s"+member);
		// Uses the same mapping as getSignalType, so both methods always return equal values for
		// the same slot.
		switch (st) {
		case SIGNAL_INTEGER: st = 2; break;
		case SIGNAL_FLOAT: st = 3; break;
		case SIGNAL_TEXT: st = 4; break;
		case SIGNAL_ENUMERATION: st = 1; break;
		default:
			st = 0;
		}
		return st;

	}

	
	/**
	 * Builds the editing form for an AbstractLogOption cell. Each control asks the bound cell for
	 * its values and for source availability on every update.
	 */
	public static class Controls extends AbstractControlProvider {
		
		/**
		 * Fallback source labels indexed by source number. Index 0 labels the "no source" entry.
		 * No value is assigned here, so the array must be set before populate or getSourceLabel
		 * run.
		 */
		protected String[] sourceLabels;
		
		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		/**
		 * Without an AbstractLogOption cell (for example, before a cell is bound), every source
		 * counts as valid, so controls are not disabled on that ground.
		 */
		private boolean hasValidSource(IController host, int source) {
			if(host.hasCell() && host.getCell() instanceof AbstractLogOption)
				return ((AbstractLogOption)host.getCell()).hasValidSource(source);
			else
				return true;
		}

		/**
		 * Without a bound cell, the number of fallback labels serves as the source count.
		 */
		private int getMaxSource(IController host) {
			if(host.hasCell() && host.getCell() instanceof AbstractLogOption)
				return ((AbstractLogOption)host.getCell()).getMaxSource();
			else
				return sourceLabels.length;
		}
		
		/**
		 * A valid source with an identifier is shown quoted: an identifier abc gives 'abc'.
		 * Otherwise the fallback label is used, and an index beyond sourceLabels gives an empty
		 * string.
		 */
		private String getSourceLabel(IController host, int source) {
			String label = null;
			if(host.hasCell() && host.getCell() instanceof AbstractLogOption && ((AbstractLogOption)host.getCell()).hasValidSource(source)) 
				label = ((AbstractLogOption)host.getCell()).getSourceIdentifier(source);
			if(label != null)
				return "'" + label + "'";
			else
				return source < sourceLabels.length ? sourceLabels[source] : "";
		}
		
		class SourceLabelController extends LabelController {
			
			int source;

			public SourceLabelController(ITlkPart part, int source) {
				// Not bound to any field. The label text comes from value(), which recomputes the
				// source label on each update.
				super(part,null);
				this.source = source;
			}
			
			@Override
			public Object value() {
				return getSourceLabel(this, source);
			}
			
		}
		
		class MemberController extends TextController {
			
			int source;

			public MemberController(ITlkPart part, int source) throws NoSuchFieldException, SecurityException {
				// Binds to the public field member<n>. An index outside 1 to 20 has no such field,
				// and getField throws NoSuchFieldException.
				super(part, clazz().getField("member"+source));
				this.source = source;
			}
			
			@Override
			protected ITlkControl.Options.Option[] fetchOptions(String pattern, boolean filter) {
				// Offers the known Log.MEMBERS names as completions for the member name.
				return fetchOptions(pattern, (x)-> {return Arrays.asList(Log.MEMBERS);}, (x)->{return new ITlkControl.Options.Option((String) x);}, filter, 1);
			}
			
			@Override
			public boolean enabled(Object target) {
				// Editable only while an action is set and this slot's source is valid.
				return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE && hasValidSource(this,source);
			}
			
		}
		
		class DescriptorController extends TextController {
			
			int source;
			
			public DescriptorController(ITlkPart part, int source) throws NoSuchFieldException, SecurityException {
				super(part, clazz().getField("d" + source));
				this.source = source;
				// The proposal list is rebuilt on every request: clear() first, then the generic
				// entry, then type-specific entries, then entries shared by all types.
				add(new ContentProposalExtension(true) {
					
					@Override
					public ContentProposal[] getProposals(String p, int pos) {
						// like : default<>
						clear();
						add("default<>",null,null);
						
						// Reads the slot's current type, so the proposals follow changes made in
						// the type combo.
						switch (getCellValueAsInt("s"+source)) {
						case AbstractLogOption.SIGNAL_INTEGER:
							add("default<df=Decimal>",null,null);
							add("default<df=Hex>",null,null);
							add("default<df=Bin>",null,null);
							break;
						case AbstractLogOption.SIGNAL_FLOAT:
							add("default<df=Decimal>",null,null);
							add("default<df=UserDec0>",null,null);
							break;
						case AbstractLogOption.SIGNAL_TEXT:
							add("label<df=Text>",null,null);
							add("event<df=Text>",null,null);
							add("state<df=Text>",null,null);
							break;
						case AbstractLogOption.SIGNAL_ENUMERATION:
							add("default<df=Event>",null,null);
							add("default<df=Text>",null,null);
							add("label<df=Text>",null,null);
							add("event<df=Text>",null,null);
							add("state<df=Text>",null,null);
							break;
						default:
							break;
						}
						add("default<df=None>",null,null);
						add("default<df=Index>",null,null);
						add("default<df=ΔDomain>",null,null);
						add("default<df=ΔValue>",null,null);
						return super.getProposals(p, pos);
					}
				});
			}
			
			@Override
			public boolean enabled(Object target) {
				// Descriptors apply only to free-form names. The field is disabled for empty names
				// and for names found in Log.
				return super.enabled(target) && getCellValueAsInt("action") != ACTION_IGNORE && 
						!Log.contains(getCellValueAsString("member"+source)) &&
						!Utils.isEmpty(getCellValueAsString("member"+source)) &&
					   hasValidSource(this,source);
			}
			
		}
		
		class TypeController extends ComboController {
			
			int source;

			@Override
			public boolean needsUpdate(IElementEvent change) {
				// The item list depends on the member name, so the combo repopulates on any
				// change.
				return true;
			}
			
			@Override
			public void populate() {
				// Does nothing until the underlying control exists.
				if (!checkControl())
					return;
				String name = getCellValueAsString("member"+source); 
				// A name not in Log gets the full list of signal types.
				if (!Log.contains(name)) {
					super.populate();
					return;
				}
				// For a known Log member, None is always offered first, followed by at most the
				// one type that matches the member.
				addItem(SIGNAL_LABELS[0], SIGNAL_OPTIONS[0]);
	
				// log member types: 1 enumeration, 2 integer, 3 float, 4 text
				switch (Log.memberType(name)) {
				case 1 :
					addItem(SIGNAL_LABELS[4], SIGNAL_OPTIONS[4]);
					break;
				case 2 :
					addItem(SIGNAL_LABELS[1], SIGNAL_OPTIONS[1]);
					break;
				case 3 :
					addItem(SIGNAL_LABELS[2], SIGNAL_OPTIONS[2]);
					break;
				case 4 :
					addItem(SIGNAL_LABELS[3], SIGNAL_OPTIONS[3]);
					break;
				default:
					break;
				}
				
			}
			
			@Override
			public Object value() {
				String name = getCellValueAsString("member"+source);
				if (Utils.isEmpty(name)) {
					return SIGNAL_NONE;
				} else if (!Log.contains(name))
					return super.value();
				else if(super.getValueAsInt() == SIGNAL_NONE)
					return super.value();
				else
				switch (Log.memberType(name)) {
				case 1 :
					return SIGNAL_ENUMERATION;
				case 2 :
					return SIGNAL_INTEGER;
				case 3 :
					return SIGNAL_FLOAT;
				case 4 :
					return SIGNAL_TEXT;
				default:
					// An unknown Log member type yields null rather than a SIGNAL_ constant.
					return null;
				}
			}
			
			public TypeController(ITlkPart part, int source) throws NoSuchFieldException, SecurityException {
				// Binds to the field s<n> with the full signal label and option arrays as the
				// default item list.
				super(part, clazz().getField("s"+source), SIGNAL_LABELS,SIGNAL_OPTIONS);
				this.source = source;
			}
			
			@Override
			public boolean enabled(Object target) {
				return super.enabled(target) && getCellValueAsInt("action") != ACTION_IGNORE && hasValidSource(this,source);
			}
			
		}
		
		/**
		 * Empty hook. fillThis calls it after the name and description controls and before the
		 * member group, so anything it adds appears in between.
		 */
		protected void fillMatch() throws NoSuchFieldException, SecurityException {
		}
		
		/**
		 * Empty hook, called right after fillMatch.
		 */
		protected void fillAction() throws NoSuchFieldException, SecurityException {
		}
		
		
		/**
		 * Lays out the whole form in a fixed order: name and description, the match and action
		 * hooks, member batches, then the name, domain and tag groups.
		 */
		@Override
		public boolean fillThis() {
			try {
			
				fillNameDescriptionEnable(true, true);
				
				fillMatch();
				fillAction();
					
				ITlkGroup ggs = tlk().addGroup(container(), null, cols(),tlk().ld(cols(),4,-1), 0,new String[] {I18n.Samples_Members,null});
				
				// With 4 slots per batch, w takes the values 1, 5, 9, 13 and 17 (the bound is 20 -
				// 4 + 1 = 17), so five batches cover slots 1 to 20. With a batchsize that does not
				// divide 20, trailing slots would get no controls.
				int batchsize = 4;
				for(int w=1;w<=(20-batchsize+1);w=w+batchsize) {
					// Copied into an effectively final variable so the anonymous controller below
					// can read it; the loop variable w changes.
					final int idx = w;
					ITlkComposite gg = tlk().addComposite(ggs, new CompositeController(editor(),null) {
						
						@Override
						public void doUpdateControl(IElementEvent change) {
							super.doUpdateControl(change);
							// Re-lays out the form when showControl reports true for the batch's
							// visibility.
							if(tlk().showControl(enabled, this))
								tlk().reflow();
						}
						
						@Override
						public boolean isAffected(IElementEvent change) {
							// Reacting to every change lets the batch re-evaluate its visibility
							// whenever action or the source count might change.
							return true;
						}
	
						@Override
						public boolean needsUpdate(IElementEvent change) {
							return true;
						}
						
						
						@Override
						public boolean enabled(Object target) {
							// A batch shows only when its first slot has a source. For example,
							// with getMaxSource = 6, the batches starting at 1 and 5 show and the
							// one at 9 hides.
							return super.enabled(target) && getCellValueAsInt("action") != ACTION_IGNORE && getMaxSource(this) >= idx;
						}
						
					}, batchsize+1, cols(), 0,new String[] {null,null});
					
					// Each row holds a header label followed by one cell per slot, which matches
					// the batchsize + 1 columns of the composite.
					tlk().addLabel(gg, null, tlk().ld(1,4, 10),0,new String[] {I18n.General_Source,null});
					for(int i=w;i<w+batchsize;i++)
						tlk().addLabel(gg, new SourceLabelController(editor(),i), tlk().ld(1,4,0),0,new String[] {null,null});

					tlk().addLabel(gg, null, tlk().ld(1,4, 10),0,new String[] {I18n.General_Name,null});
					for(int i=w;i<w+batchsize;i++)
						tlk().addText(gg, new MemberController(editor(), i), tlk().ld(1,4,0),0,new String[] {});

					tlk().addLabel(gg, null, tlk().ld(1,4, 10),0,new String[] {I18n.General_Type,null});
					for(int i=w;i<w+batchsize;i++)
						tlk().addCombo(gg, new TypeController(editor(), i), tlk().ld(1,4,0),0,new String[] {});
				}
	
				// Two-column composite holding the naming, domain and tag groups.
				ITlkComposite tb = tlk().addComposite(container(), null, 2, tlk().ld(cols(),4,-1), 0,new String[] {null,null});
				ITlkGroup ggt = tlk().addGroup(tb, null, cols(), tlk().ld(1,4,-1,4,-1), 0,new String[] {I18n.Logging_SignalScopeName,null});
				tlk().addCombo	(ggt, new ComboController(editor(), clazz().getField("nameMode"),NAME_LABELS,NAME_OPTIONS) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE;
					}
				}, cols(), 1,new String[] {I18n.General_Mode});
				// The name source is used only in the two source-based name modes.
				tlk().addCombo	(ggt, new SourceSelectController(editor(), clazz().getField("name1Source")) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  &&( getCellValueAsInt("nameMode") == NAME_SOURCE || getCellValueAsInt("nameMode") == NAME_SOURCE_HIERARCHY) && getCellValueAsInt("action") != ACTION_IGNORE;
					}
					
					@Override
					public void doUpdateControl(IElementEvent change) {
						super.doUpdateControl(change);
						tlk().showControl(enabled, this);
					}
					
				}, cols(), 1,new String[] {I18n.General_Source});
				// The explicit name applies only in the two explicit modes.
				tlk().addText	(ggt, new TextController(editor(), clazz().getField("name0")) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && (getCellValueAsInt("nameMode") == NAME_EXPLICIT || getCellValueAsInt("nameMode") == NAME_EXPLICIT_HIERARCHY) && getCellValueAsInt("action") != ACTION_IGNORE;
					}
					
					@Override
					public void doUpdateControl(IElementEvent change) {
						super.doUpdateControl(change);
						tlk().showControl(enabled, this);
					}
					
				}.add(new PatternContentProposal()), cols(), 1048577, new String[] {I18n.General_Name});
				// The separator and the prefix (next) apply only to the hierarchy modes, whether
				// source-based or explicit.
				tlk().addText(ggt, new TextController(editor(), clazz().getField("nameSeparator")) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && ( getCellValueAsInt("nameMode") == NAME_EXPLICIT_HIERARCHY || getCellValueAsInt("nameMode") == NAME_SOURCE_HIERARCHY ) && getCellValueAsInt("action") != ACTION_IGNORE;
					}
					
					@Override
					public void doUpdateControl(IElementEvent change) {
						super.doUpdateControl(change);
						tlk().showControl(enabled, this);
					}
					
				}.add(new PatternContentProposal()), cols()-1, 1048577, new String[] {I18n.Logging_HierarchySepPrefix});
				tlk().addText(ggt, new TextController(editor(), clazz().getField("namePrefix")) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && ( getCellValueAsInt("nameMode") == NAME_EXPLICIT_HIERARCHY || getCellValueAsInt("nameMode") == NAME_SOURCE_HIERARCHY ) && getCellValueAsInt("action") != ACTION_IGNORE;
					}
					
					@Override
					public void doUpdateControl(IElementEvent change) {
						super.doUpdateControl(change);
						tlk().showControl(enabled, this);
					}
					
				}.add(new PatternContentProposal()), 1, 1048576, new String[] {});
				tlk().addCombo	(ggt, new ComboController(editor(), clazz().getField("name2Mode"),NAME2_LABELS,NAME2_OPTIONS) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE;
					}
					
					@Override
					public void doUpdateControl(IElementEvent change) {
						super.doUpdateControl(change);
						tlk().showControl(enabled, this);
					}
					
				}, cols(), 1,new String[] {I18n.Logging_ExtensionMode});
				// The extension source is offered only once an extension mode is chosen.
				tlk().addCombo	(ggt, new SourceSelectController(editor(), clazz().getField("name2Source")) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE && getCellValueAsInt("name2Mode") != NAME_UNDEFINED;
					}
					
					@Override
					public void doUpdateControl(IElementEvent change) {
						super.doUpdateControl(change);
						tlk().showControl(enabled, this);
					}
					
				}, cols(), 1,new String[] {I18n.Logging_ExtensionSource});

				ITlkGroup gg = tlk().addGroup(tb, null, cols(), tlk().ld(1,4,-1,4,-1), 0,new String[] {"Domain value (e.g. time-stamp)",null});
				tlk().addCombo	(gg, new ComboController(editor(), clazz().getField("domainMode"),DOMAIN_LABELS,DOMAIN_OPTIONS) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE;
					}
				}, cols(), 1,new String[] {I18n.General_Mode});
				// A domain source is needed only for the float, integer and date modes. The other
				// modes take their value without a source.
				tlk().addCombo	(gg, new SourceSelectController(editor(), clazz().getField("domainSource")) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE && 
								(getCellValueAsInt("domainMode") == DOMAIN_FLOAT || getCellValueAsInt("domainMode") == DOMAIN_INTEGER || getCellValueAsInt("domainMode") == DOMAIN_DATE);
					}
					
					@Override
					public void doUpdateControl(IElementEvent change) {
						super.doUpdateControl(change);
						tlk().showControl(enabled, this);
					}
					
				}, cols(), 1,new String[] {I18n.General_Source});
				// The date format applies only when the date mode reads from a chosen source.
				tlk().addText	(gg, new TextController(editor(), clazz().getField("dateFormat")) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE  && getCellValueAsInt("domainSource") != SOURCE_NONE && getCellValueAsInt("domainMode") == DOMAIN_DATE;
					}
					
					@Override
					public void doUpdateControl(IElementEvent change) {
						super.doUpdateControl(change);
						tlk().showControl(enabled, this);
					}
					
				}.add(new SimpleDateContentProposal()), cols(), 1048577, new String[] {I18n.General_DateFormat});
				// The extra null item lets the unit stay unset, labelled "Parse unit from value".
				tlk().addCombo	(gg, new ComboController(editor(), clazz().getField("domainUnit"), DomainBases.ALL_LABELS_ARRAY, DomainBases.ALL_OPTIONS_ARRAY) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE  && getCellValueAsInt("domainSource") != SOURCE_NONE && (getCellValueAsInt("domainMode") == DOMAIN_INTEGER || getCellValueAsInt("domainMode") == DOMAIN_FLOAT);
					}
					
					@Override
					public void doUpdateControl(IElementEvent change) {
						super.doUpdateControl(change);
						tlk().showControl(enabled, this);
					}
					
				}.initNullItem("Parse unit from value"), cols(), 1,new String[] {I18n.Samples_DomainUnit});
				tlk().addCombo	(gg, new ComboController(editor(), clazz().getField("domain2Mode"),DOMAIN2_LABELS,DOMAIN2_OPTIONS) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE;
					}

				}, cols(), 1,new String[] {I18n.Logging_ExtensionMode});
				// Enabled for the float, integer and date modes, although the extension mode combo
				// offers only undefined, float and integer.
				tlk().addCombo	(gg, new SourceSelectController(editor(), clazz().getField("domain2Source")) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE && (getCellValueAsInt("domain2Mode") == DOMAIN_FLOAT || getCellValueAsInt("domain2Mode") == DOMAIN_INTEGER || getCellValueAsInt("domain2Mode") == DOMAIN_DATE);
					}

					@Override
					public void doUpdateControl(IElementEvent change) {
						super.doUpdateControl(change);
						tlk().showControl(enabled, this);
					}

				}, cols(), 1,new String[] {I18n.Logging_ExtensionSource});
				tlk().addCombo	(gg, new ComboController(editor(), clazz().getField("domain2Unit"), DomainBases.ALL_LABELS_ARRAY, DomainBases.ALL_OPTIONS_ARRAY) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE  && getCellValueAsInt("domain2Source") != SOURCE_NONE && (getCellValueAsInt("domain2Mode") == DOMAIN_INTEGER || getCellValueAsInt("domain2Mode") == DOMAIN_FLOAT);
					}
					
					@Override
					public void doUpdateControl(IElementEvent change) {
						super.doUpdateControl(change);
						tlk().showControl(enabled, this);
					}
					
				}.initNullItem(I18n.Logging_ParseFromValue), cols(), 1,new String[] {I18n.Logging_ExtensionUnit});
				
				// Six-column tag group: the source combo spans 4 columns, and each pattern text
				// spans 2.
				ITlkGroup gg1 = tlk().addGroup(tb, null, 6, tlk().ld(2,4,-1,4,-1), 0,new String[] {I18n.General_Tag,null});
				tlk().addCombo	(gg1, new SourceSelectController(editor(), clazz().getField("tagSource")) {
					@Override
					public boolean enabled(Object target) {
						return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE;
					}
				}, tlk().ld(4,4, 0), 1,new String[] {I18n.General_Source});
				
				// Each non-empty tag name is lower-cased and joined with I18n.General_Pattern to
				// name its pattern field. A name that matches no field throws
				// NoSuchFieldException, which stops building the remaining controls.
				for(java.lang.String p : Log.TAGS) {
					if(!Utils.isEmpty(p))
						tlk().addText(gg1, new TextController(editor(), clazz().getField(p.toLowerCase()+I18n.General_Pattern)) {
						@Override
						public boolean enabled(Object target) {
							return super.enabled(target)  && getCellValueAsInt("tagSource") != SOURCE_NONE && getCellValueAsInt("action") != ACTION_IGNORE;
						}
						
						@Override
						public void doUpdateControl(IElementEvent change) {
							super.doUpdateControl(change);
							tlk().showControl(enabled, this);
						}
						
					}.add(new PatternContentProposal()), 2, 1048577, new String[] {p+" pattern:"});
				}
				
				return true;
			} catch (SecurityException | NoSuchFieldException e) {
			}
			return true;
		}
		
		/**
		 * Combo listing the sources by label, bound to an int field holding the chosen source
		 * number.
		 */
		class SourceSelectController extends ComboController {
			
			String labels[];
			
			public SourceSelectController(ITlkPart part, Object field)
					throws NoSuchFieldException, SecurityException {
				super(part, field);
			}

			@Override
			public boolean needsUpdate(IElementEvent change) {
				// The available sources can change with the bound cell, so the list is rebuilt on
				// every update.
				return true;
			}
			
			@Override
			public void populate() {
				super.populate();
				// Index 0 is always the "no source" entry labelled sourceLabels[0]. After it come
				// only the valid sources from 1 to getMaxSource, each stored under its own number.
				addItem(sourceLabels[0], 0);
				for(int i=1;i<=getMaxSource(this);i++)
					if(hasValidSource(this, i))
						addItem(getSourceLabel(this, i), i);
			}
			
			@Override
			public boolean enabled(Object target) {
				// Like every other control in the form, disabled while action is ACTION_IGNORE.
				return super.enabled(target)  && getCellValueAsInt("action") != ACTION_IGNORE;
			}
			
		}

		
		
	}
	
	
}
