package de.brariro.impulse.cells.record;

import de.brariro.impulse.samples.IPackedSamples;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.pageable.Pageable;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * A signal of a record: holds the packed samples its writer produced (the sample and legend
 * pageables) and their characteristics, taken over from the writer by {@link #update}. Readers of
 * the samples synchronize on the signal.
 */
@CellAnnotation(annotation = RecordSignal.Annotation.class, dynamicChildren = {})
public class RecordSignal extends AbstractSignalProviderCell implements IRecord.Signal {

	public transient Pageable<byte[]> samples;
	public transient Pageable<byte[]> legend;
	public transient long release;
	public transient String domainBase;
	transient int sampleType;
	transient int scale = -1;
	transient String format = ISamples.FORMAT_DEFAULT;
	transient long start, end, rate;
	transient int count;

	@Override
	public RecordSignal getSignal() {
		return this;
	}

	/**
	 * Takes over the samples and characteristics of the writer (or other packed samples). Gives 1
	 * if they changed, else 0.
	 */
	@Override
	public synchronized int update(IPackedSamples data) {
		int changed = release != data.getRelease() || samples != data.getPageable(1) ? 1 : 0;
		samples = data.getPageable(1);
		legend = data.getPageable(2);
		sampleType = data.getSampleType();
		scale = data.getScale();
		format = data.getFormat();
		IDomainBase base = data.getDomainBase();
		domainBase = base != null ? base.toString() : null;
		start = data.getStartAsMultiple();
		end = data.getEndAsMultiple();
		rate = data.getRateAsMultiple();
		count = data.getCount();
		tags = data.getTags();
		release = data.getRelease();
		return changed;
	}

	@Override
	public String getIconId() {
		return iconId != null ? iconId : getDefaultIconId(this);
	}

	@Override
	public int getSampleType() {
		return sampleType;
	}

	@Override
	public int getScale() {
		return scale;
	}

	@Override
	public String getFormat() {
		return format;
	}

	@Override
	public IDomainBase getDomainBase() {
		return DomainBases.parse(domainBase);
	}

	@Override
	public long getStartAsMultiple() {
		return start;
	}

	@Override
	public long getEndAsMultiple() {
		return end;
	}

	@Override
	public long getRateAsMultiple() {
		return rate;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public long getRelease() {
		return release;
	}

	/** The data of the key if it is of the type, else null. */
	public <T> T getData(String key, Class<T> type) {
		Object data = getData(key);
		return type.isInstance(data) ? type.cast(data) : null;
	}

	public static ITlkControlProvider getControls() {
		return new Controls(RecordSignal.class);
	}

	static class Annotation {
		public static final String id = IRecord.Signal.TYPE;
		public static final String label = "Signal";
	}
}
