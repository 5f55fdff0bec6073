package de.brariro.impulse.samples;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.Map;

/**
 * Samples produced from source samples. Mode 1 produces the samples themselves, mode 2 loops
 * through a source and produces slave samples. update returns 1 when a source changed, 0 when none
 * did and -1 when the processor cannot follow. Slave samples are its children.
 */
public interface ISamplesProcessor extends IHierarchicalSamples {

	/**
	 * Told when a processor flushed a new release.
	 */
	interface IFlushListener {
		void flushed(ISamplesProcessor processor, long release);
	}

	/**
	 * Samples produced by a master processor along with its own.
	 */
	interface ISlaveProcessor extends IReadableSamples {

		ISamplesProcessor getSamplesMaster();

		IHierarchicalSamples getSamplesParent();

		void instantiate();

		boolean isInstantiated();

		void flush();

		void close();
	}

	interface IWritableSlaveProcessor extends ISlaveProcessor {
		ISamplesWriter getWriter();
	}

	Map<Object, IReadableSamples> getSources();

	int update();

	int update(Map<Object, IReadableSamples> sources);

	int update(String name, String label, String description, String category, String group, Map<Object, IReadableSamples> sources, String[][] links, int auto);

	int getMode();

	void produce(IProgress progress, boolean async);

	boolean cancel();

	/**
	 * The standard properties of processors, picked by flags: 1 keepTags, 2 ignoreNone, 4
	 * hideIdentical, 8 sampleType and scale, 16 tags, 32 format, 64 domainBase with domainStart,
	 * domainEnd and domainRate.
	 */
	static IPropertyModel getPropertyModel(int flags) {
		return new PropertyModel()
				.addIf((flags & 1) != 0, "keepTags", true, null, new String[] { I18n.SamplesProcessor_KeepTags, null, I18n.SamplesProcessor_KeepTagsComment })
				.addIf((flags & 2) != 0, "ignoreNone", true, null, new String[] { I18n.SamplesProcessor_IgnoreNone, null, I18n.SamplesProcessor_IgnoreNoneComment })
				.addIf((flags & 4) != 0, "hideIdentical", true, null, new String[] { I18n.SamplesProcessor_HideIdentical, null, I18n.SamplesProcessor_HideIdenticalComment })
				.addIf((flags & 8) != 0, "sampleType", 0, null, null, null, new String[] { I18n.General_Type, null, null })
				.addIf((flags & 8) != 0, "scale", -1, null, null, null, new String[] { "Scale", null, null })
				.addIf((flags & 16) != 0, "tags", (String) null, null, null, new String[] { I18n.General_Tag, null, null })
				.addIf((flags & 32) != 0, "format", ISample.FORMAT_DEFAULT, null, null, new String[] { "Format", null, null })
				.addIf((flags & 64) != 0, "domainBase", (String) null, null, null, new String[] { I18n.Samples_DomainUnit, null, null })
				.addIf((flags & 64) != 0, "domainStart", (String) null, null, null, new String[] { I18n.General_From, null, null })
				.addIf((flags & 64) != 0, "domainEnd", (String) null, null, null, new String[] { I18n.General_To, null, null })
				.addIf((flags & 64) != 0, "domainRate", (String) null, null, null, new String[] { "Rate", null, null });
	}
}
