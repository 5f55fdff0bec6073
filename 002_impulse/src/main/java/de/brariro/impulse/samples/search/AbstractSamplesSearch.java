/*
 * Holds what a search was created from (descriptor, configuration, samples, properties) and keeps
 * one sample pointer per samples, all driven by a shared iterator. A subclass must call init
 * before find can start anything, because find returns false while there is no iterator. find
 * stores the progress and then hands doFind to Actives.run, and doFind can poll isCanceled to
 * stop. isSame lets the descriptor keep an existing search instead of building a new one.
 */
package de.brariro.impulse.samples.search;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplesSearch;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.INamedExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.Arrays;
import java.util.List;

/**
 * Base of searches: one pointer per samples, moved together by iter. find runs doFind in the
 * background; its properties come from the descriptor, the configuration and the given
 * properties.
 */
public abstract class AbstractSamplesSearch implements ISamplesSearch, IRegistryDescriptor.DescriptedObject {

	/**
	 * Null when the search was made with the no-arg constructor.
	 */
	private IRegistryDescriptor.DescriptedObject.DescriptorSet descriptorSet;
	private ISamplesSearchDescriptor descriptor;
	private String configuration;
	private String[][] properties;
	protected List<IReadableSamples> samples;
	protected ISamplePointer[] pointers;
	protected DefaultSamplePointerIterator iter;
	protected IProgress progress;

	/**
	 * Leaves every field null, so find returns false until init has run.
	 */
	public AbstractSamplesSearch() {
	}

	public AbstractSamplesSearch(ISamplesSearchDescriptor descriptor, String configuration, List<IReadableSamples> samples, IPropertyModel propertyModel, String[][] properties) {
		this.descriptorSet = new IRegistryDescriptor.DescriptedObject.DescriptorSet(descriptor, configuration, properties, propertyModel);
		this.descriptor = descriptor;
		this.configuration = configuration;
		this.properties = properties;
		this.samples = samples;
	}

	@Override
	public IRegistryDescriptor.DescriptedObject.DescriptorSet getDescriptorSet() {
		return descriptorSet;
	}

	public String getLabel() {
		return descriptor != null ? descriptor.getLabel() : null;
	}

	/**
	 * Creates the pointers and their iterator.
	 */
	protected void init() {
		// Null samples give no pointers. Pointer i belongs to samples i, in list order.
		pointers = new ISamplePointer[samples != null ? samples.size() : 0];
		for (int i = 0; i < pointers.length; i++)
			pointers[i] = new SamplePointer(samples.get(i));
		iter = new DefaultSamplePointerIterator(pointers);
	}

	boolean isSame(ISamplesSearchDescriptor descriptor, String configuration, List<IReadableSamples> samples, String[][] properties) {
		// The descriptor is compared by identity and the others by value, with properties compared
		// deeply.
		return this.descriptor == descriptor && Utils.equals(this.configuration, configuration) && Utils.equals(this.samples, samples) && Arrays.deepEquals(this.properties, properties);
	}

	public boolean isCanceled() {
		// False while no progress has been given.
		return progress != null && progress.isCanceled();
	}

	@Override
	public boolean find(IProgress progress, DomainValue from, boolean reverse, boolean wrap, boolean all, ISamplesSearch.FoundListener listener) {
		// Returns false without starting anything if init has not run or there is no start
		// position.
		if (iter == null || from == null)
			return false;
		// Kept in a field so isCanceled sees it while doFind runs; a later find replaces it.
		this.progress = progress;
		// The task is labelled with the search label and runs doFind with the find arguments:
		// reverse as backward, wrap as flipped and all as goForAll. The progress passed to execute
		// is not used.
		Actives.run(new INamedExecutable() {
			public String getLabel() {
				return AbstractSamplesSearch.this.getLabel();
			}

			public void execute(IProgress executionProgress) {
				doFind(from, reverse, wrap, all, listener);
			}

			public int getPriority() {
				return 0;
			}
		}, progress, true);
		// True only means the search was started, not that anything was found.
		return true;
	}

	/**
	 * Searches from pos, backward or forward, wrapping around when flipped, for all positions or
	 * the next one; each position found and the end are told to the listener.
	 */
	protected abstract void doFind(DomainValue pos, boolean backward, boolean flipped, boolean goForAll, ISamplesSearch.FoundListener listener);
}
