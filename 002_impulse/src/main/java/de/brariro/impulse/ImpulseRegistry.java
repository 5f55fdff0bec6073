/*
 * Extends the shared registry with static descriptor collections for sample processors, diagrams,
 * searches and formatters, and turns numeric signal, cursor and tag indices into keys that are
 * looked up in the inherited colors registry. Each index maps to a name in a fixed palette of
 * keys.
 */
package de.brariro.impulse;

import de.brariro.impulse.painttree.diagrams.DiagramDescriptors;
import de.brariro.impulse.samples.formatter.SamplesFormatters;
import de.brariro.impulse.samples.processor.SamplesProcessorDescriptors;
import de.brariro.impulse.samples.search.SamplesSearchDescriptors;
import de.brariro.toolkits.pattern.registry.Registry;

public class ImpulseRegistry extends Registry {
	public static SamplesProcessorDescriptors processors = new SamplesProcessorDescriptors();
	public static DiagramDescriptors diagrams = new DiagramDescriptors();
	public static SamplesSearchDescriptors searches = new SamplesSearchDescriptors();
	public static SamplesFormatters formatters = new SamplesFormatters();

	/**
	 * Signal indices wrap every 32, so index 33 resolves to key signal.1. A negative index skips
	 * the lookup and gives null, or -1 in the RGB variant.
	 */
	public final static Object signalColor(int index) {
		return index >= 0 ? colors.getColor("de.brariro.impulse.color.signal." + (index % 32)) : null;
	}

	public final static int signalRgbInt(int index) {
		return index >= 0 ? colors.getRgbInt("de.brariro.impulse.color.signal." + (index % 32)) : -1;
	}

	/**
	 * Cursor indices wrap every 16: index 17 resolves to cursor.1.
	 */
	public final static Object cursorColor(int index) {
		return index >= 0 ? colors.getColor("de.brariro.impulse.color.cursor." + (index % 16)) : null;
	}

	public final static int cursorRgbInt(int index) {
		return index >= 0 ? colors.getRgbInt("de.brariro.impulse.color.cursor." + (index % 16)) : -1;
	}

	/**
	 * Tags count from 1 and wrap within 1..8. For example, index 9 gives (8 % 8) + 1 = 1. Zero or
	 * a negative index yields null here and -1 in the RGB variant.
	 */
	public final static Object tagColor(int index) {
		return index > 0 ? colors.getColor("de.brariro.impulse.color.tag." + ((index - 1) % 8 + 1)) : null;
	}

	public final static int tagRgbInt(int index) {
		return index > 0 ? colors.getRgbInt("de.brariro.impulse.color.tag." + ((index - 1) % 8 + 1)) : -1;
	}

}
