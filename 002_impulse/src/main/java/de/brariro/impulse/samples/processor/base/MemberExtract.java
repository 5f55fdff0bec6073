/*
 * Extracts a single member from each sample of a source and writes it out as its own signal.
 * preInit takes the member from the "member" property. postInit copies the sample type and format
 * from the source's member descriptor. execute then walks the iterator, reads each member value by
 * that type, and writes values or none entries to the target writer. Controls supplies the editor
 * field, whose suggestions come from the primary source's member paths.
 */
package de.brariro.impulse.samples.processor.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.provider.ISamplesContext;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.processor.AbstractExtractProcessor;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.controller.source.PropertySource;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Class MemberExtract.
 */
@RegistryAnnotation(annotation = MemberExtract.Annotation.class)
public class MemberExtract extends AbstractExtractProcessor {

	/**
	 * Instantiates a new member extract.
	 */
	public MemberExtract() {
		super();
	}

	/**
	 * Null until preInit sets it to an Integer index or a String name; execute may replace a name
	 * with the descriptor's NId.
	 */
	private Object member;

	/**
	 * Instantiates a new member extract.
	 * 
	 * @param descriptor
	 *            the descriptor
	 * @param sourceId
	 *            the source id
	 * @param label
	 *            the label
	 * @param iconId
	 *            the icon id
	 * @param description
	 *            the description
	 * @param helpURL
	 *            the help url
	 * @param readables
	 *            the readables
	 * @param cols
	 *            the cols
	 * @param type
	 *            the type
	 */
	public MemberExtract(ISamplesProcessorDescriptor descriptor, String sourceId, String label, String iconId, String description, String helpURL, Map<Object, IReadableSamples> readables, String[][] cols,
			int type) {
		// A null owner is never the Preference class, so this model includes the member property
		// and the Controls entry.
		super(descriptor, sourceId, label, iconId, description, helpURL, readables, getPropertyModel(descriptor, null), cols);
		init();
	}

	/**
	 * Supports.
	 * 
	 * @param archetype
	 *            the archetype
	 * @param string
	 *            the string
	 * @return true, if successful
	 */
	public static boolean supports(Object archetype, Object string) {
		// Any archetype that is not an Integer becomes -1, whose bits exceed the mask, so it is
		// rejected.
		int type = (archetype != null && (archetype instanceof Integer)) ? ((Integer) archetype).intValue() : -1;
		// Accepts only types whose set bits all lie within 0x3041. For example, 1 gives 1 & 0x3041
		// = 1 and passes, while 2 gives 0 and fails; a type of 0 always passes.
		if (type != (type & 0x3041)) return false;
		return true;
	}

	/**
	 * Gets the property model.
	 * 
	 * @param descriptor
	 *            the descriptor
	 * @param owner
	 *            the owner
	 * @return the property model
	 */
	public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor, Object owner) {
		// The base extract properties and the generic processor properties are always added; the
		// member property and Controls are left out for the Preference owner.
		return new PropertyModel()

				.addIf(owner != IRegistryObject.Preference.class, "member", "", null, null, new String[] { I18n.Samples_Member, null, null }) //

				.add((PropertyModel) AbstractExtractProcessor.getPropertyModel(descriptor, owner)) //
				.add(ISamplesProcessor.getPropertyModel(127)) //

				.addIf(owner != IRegistryObject.Preference.class, Controls.class);
	}

	@Override
	public void preInit() {
		String p = getProperty("member");
		// An absent or empty member marks the processor as failed and leaves the member field
		// unchanged.
		if (p == null || Utils.isEmpty(p)) setError(I18n.SamplesProcessor_MemberUndefined);
		else {
			// Text such as "3" becomes the Integer 3 and addresses the member by index, while
			// unparsable text such as "Level" is kept as a name. A literal "-1" matches the
			// fallback value and is therefore kept as the String.
			int oldIndex = Utils.parseInt(p, -1);
			if (oldIndex != -1) this.member = oldIndex;
			else this.member = p;
		}
		super.preInit();
	}

	@Override
	public void postInit() {
		super.postInit();
		// With no source, or no descriptor for the member, sampleType, scale and format keep their
		// inherited values.
		IMemberDescriptor member2 = source != null ? source.getMemberDescriptor(member) : null;
		if (member2 != null) {
			this.sampleType = member2.getSampleMainType();
			this.scale = -1;
			this.format = member2.getFormat();
		}
	}

	private int detSignalType(int type, IMemberDescriptor member2) {
		switch (type) {
		case 7:
			type = 4;
			if (member2 != null && member2.getSampleMainType() != 0) type = member2.getSampleMainType();
			break;
		case 8:
			type = 1;
			break;
		case 9:
			type = 2;
			break;
		case 10:
			type = 3;
			break;
		case 11:
			type = 4;
			break;
		}
		return type;
	}

	/**
	 * Det member id.
	 * 
	 * @param target
	 *            the target
	 * @return the member id
	 */
	protected Object detMemberId(Object target) {
		// Only names are translated, and only when a descriptor matches; Integers and unknown
		// names pass through unchanged.
		if (target instanceof String) {
			IMemberDescriptor md = source.getMemberDescriptor(target);
			if (md != null) return md.getNId();
		}
		return target;
	}

	@Override
	protected boolean execute(IProgress progress) {
		ISamplePointer[] pointers = iter.pointers();
		member = detMemberId(member);
		int j = 0;
		ISamplesWriter targetWriter = this.targetWriter;
		while (iter.hasNext() && !progress.isCanceled()) {
			Long timestamp = iter.next();
			// Reads the compound sample at the first pointer's current position; timestamps
			// without one are skipped and write nothing.
			IReadableSample targetSample = pointers[0].compound(2);
			if (targetSample == null) {
				continue;
			}
			boolean hasMember = targetSample.hasMember(member);
			boolean nullSample = targetSample.isNone() || !hasMember;
			if (ignoreNone && nullSample) {
				continue;
			}
			// A present sample whose value comes back null, for example with sampleType 0, is
			// dropped without writing.
			Object v = !nullSample ? value(targetSample, member, sampleType) : null;
			if (nullSample || v != null) {
				boolean t = keepTags && targetSample != null && targetSample.isTagged();
				// With hideIdentical set, an entry is written only when its tag or value differs
				// from the last written one; previousTag and previousValue change only on a write.
				if (!hideIdentical || t != previousTag || !Utils.equals(v, previousValue)) {
					if (nullSample) targetWriter.writeNone(timestamp, t);
					else targetWriter.writeSample(timestamp, t, v);
					previousTag = t;
					previousValue = v;
				}
				// j counts the entries that reached this check, so flushing and progress happen at
				// the 1st, 1001st, 2001st and later such entries.
				if (j++ % 1000 == 0) {
					flushAndSetProgress(progress);
				}
			}
		}
		return true;
	}

	// reads the member value matching the given sample type
	private Object value(IReadableSample s, Object member, int sampleType2) {
		// Types 2 and 3 both read numbers and types 8 to 11 use the untyped accessor; 0 and
		// unknown types yield null.
		switch (sampleType2) {
		case 0:
			return null;
		case 1:
			return s.enumValueOf(member);
		case 2:
			return s.numberValueOf(member);
		case 3:
			return s.numberValueOf(member);
		case 4:
			return s.stringValueOf(member);
		case 5:
			return s.logicValueOf(member);
		case 6:
			return s.bytesValueOf(member);
		case 7:
			return s.structValueOf(member);
		case 8:
			return s.valueOf(member);
		case 9:
			return s.valueOf(member);
		case 10:
			return s.valueOf(member);
		case 11:
			return s.valueOf(member);
		}
		return null;
	}

	/**
	 * The Class Controls.
	 */
	public static class Controls extends AbstractControlProvider {

		@Override
		protected boolean fillThis() {
			tlk().addText(container(), new TextController(editor(), new PropertySource("member")) {
				@Override
				protected ITlkControl.Options.Option[] fetchOptions(String actual, boolean initial) {
					// The initial request gets no options; only later requests list members.
					if (!initial) {
						ISamplesProvider.PrimarySource cell = (ISamplesProvider.PrimarySource) editor().getCell(ISamplesProvider.PrimarySource.class);
						ISamplesContext context = (ISamplesContext) editor().getContainer(ISamplesContext.class);
						IReadableSamples samples = cell != null ? cell.getPrimarySourceSamples(context) : null;
						List<String> l = new ArrayList<String>();
						// When there are no primary source samples, a fixed list of names and
						// indices is offered instead.
						if (samples != null) {
							for (IMemberDescriptor m : samples.getMemberDescriptors())
								l.add(m.getPath());
						} else {
							l.add("Message");
							l.add("Level");
							l.add("0");
							l.add("1");
							l.add("2");
						}
						// Each path becomes an option whose label and value are both the path.
						return l != null ? fetchOptions(actual, $ -> l, o -> new ITlkControl.Options.Option(((String) o), (String) o, "codicon-symbol-enum-member", 0), false, 1) : null;
					}
					return null;
				}
			}, cols(), 1048577, new String[] { I18n.Samples_Member });
			return true;
		}

	}

	/**
	 * The Class Annotation.
	 */
	public static class Annotation {

		/** The id. */
		static public final String id = "de.brariro.impulse.processor.memberExtract";

		/** The label. */
		static public final String label = I18n.SamplesProcessor_MemberExtract;

		/** The icon id. */
		static public final String iconId = I18n.SamplesProcessor_MemberExtract_IconId;

		/** The description. */
		static public final String description = I18n.SamplesProcessor_MemberExtract_Description;

		/** The help url. */
		static public final String helpURL = I18n.SamplesProcessor_MemberExtract_HelpURL;

	}

}
