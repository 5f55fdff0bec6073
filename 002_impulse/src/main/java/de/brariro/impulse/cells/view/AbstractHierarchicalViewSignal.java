package de.brariro.impulse.cells.view;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.provider.IHierarchicalSamplesProvider;
import de.brariro.impulse.provider.ISamplesCache;
import de.brariro.impulse.provider.ISamplesContext;
import de.brariro.impulse.samples.IHierarchicalSamples;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.provider.IContext;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A view signal whose samples have child samples: the children of hierarchical samples, else the
 * children of a deducer over the samples (deduceProducer for the signal's own samples, else the
 * default deducer of the samples). A child is addressed by its hid, the fragment of its id.
 */
public class AbstractHierarchicalViewSignal extends AbstractViewSignal implements IHierarchicalSamplesProvider {

	@Override
	protected IReadableSamples getSamples(IContext context, String hid, HashSet<AbstractViewTreeCell> cycleCheck) {
		IReadableSamples samples = super.getSamples(context, null, cycleCheck);
		// Walks down the children whose hid is the wanted one or a prefix of it.
		while (samples != null && hid != null && !hid.equals(IHierarchicalSamples.hid(samples.getId()))) {
			IReadableSamples next = null;
			for (IReadableSamples child : getChildSamples(context, samples)) {
				String h = child != null ? IHierarchicalSamples.hid(child.getId()) : null;
				if (h != null && (hid.equals(h) || hid.startsWith(h + ".")))
					next = child;
			}
			samples = next;
		}
		return samples;
	}

	@Override
	public IReadableSamples getSamples(IContext context, String childSamplesUri) {
		return getSamples(context, IHierarchicalSamples.hid(childSamplesUri), null);
	}

	@Override
	public boolean hasChildSamples(IContext context, IReadableSamples samples) {
		return !getChildSamples(context, samples).isEmpty();
	}

	/**
	 * The child samples of the samples, or of this signal's samples when null.
	 */
	@Override
	public List<IReadableSamples> getChildSamples(IContext context, IReadableSamples samples) {
		if (samples == null)
			samples = getSamples(context);
		if (samples instanceof IHierarchicalSamples && ((IHierarchicalSamples) samples).hasChildren())
			return ((IHierarchicalSamples) samples).getChildren();
		ISamplesProcessor deducer = samples != null ? getDeducer(context, samples) : null;
		return deducer != null ? deducer.getChildren() : Collections.emptyList();
	}

	/**
	 * The deducer of the samples, kept in the context's samples cache and brought up to date from
	 * the one cached before.
	 */
	protected ISamplesProcessor getDeducer(IContext context, IReadableSamples samples) {
		ISamplesCache cache = context instanceof ISamplesContext ? ((ISamplesContext) context).getSamplesCache() : null;
		ISamplesProcessor deducer = cache != null ? cache.getDeducer(this, samples, false) : null;
		if (deducer != null)
			return deducer;
		// A child keeps its own id, so the hids of its children extend its hid.
		boolean child = IHierarchicalSamples.hasHid(samples.getId());
		String id = !child && !Utils.isEmpty(deduceProducer) ? deduceProducer : ImpulseRegistry.processors.getDefaultDeducerId(samples);
		ISamplesProcessorDescriptor descriptor = ImpulseRegistry.processors.get(id);
		if (descriptor == null)
			return null;
		Map<Object, IReadableSamples> sources = new LinkedHashMap<Object, IReadableSamples>();
		sources.put(this, samples);
		deducer = descriptor.update(cache != null ? cache.getDeducer(this, samples, true) : null, IElement.getFragment(id), child ? samples.getId() : getSamplesUri(),
				getName(), description, tags, sources, child ? null : deduceProperties, 2);
		if (deducer != null && cache != null)
			cache.putDeducer(this, samples, deducer);
		return deducer;
	}

	protected static class Controls extends AbstractViewSignal.Controls {

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}
	}
}
