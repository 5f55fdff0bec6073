/*
 * Supplies a record cell's samples and signal characteristics. Every characteristic getter reads
 * getSignal(), which returns null here, so each getter reports a fixed fallback until a subclass
 * provides a signal. getSamples reuses or builds a packed reader through the samples cache that a
 * samples context carries. Static helpers map a sample main type to a default icon id and a color
 * index, and Controls add a native-type text field to section one.
 */
package de.brariro.impulse.cells.record;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.provider.IContextSamplesProvider;
import de.brariro.impulse.provider.ISamplesCache;
import de.brariro.impulse.provider.ISamplesContext;
import de.brariro.impulse.provider.ISignalContext;
import de.brariro.impulse.provider.ISignalProvider;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesCharacteristic;
import de.brariro.impulse.samples.ISamplesDisplayInformation;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

public class AbstractSignalProviderCell extends AbstractRecordCell implements IRecord.NativeTypeCell,ISignalProvider, IContextSamplesProvider, ISamplesDisplayInformation , ISamplesCharacteristic  {

	public @FieldAnnotation(annotation = nativeType.class) String nativeType;

	@Override
	public String getNativeType() {
		return nativeType;
	}

	/**
	 * With null, the getters below report their fallbacks, for example count 0, scale -1 and
	 * domain base Unknown.
	 */
	@Override
	public RecordSignal getSignal() {
		return null;
	}

	/**
	 * The context is ignored; the call delegates to the context-free variant.
	 */
	@Override
	public RecordSignal getSignal(IContext context) {
		return getSignal();
	}

	/**
	 * A null context means no cache is consulted, so each call creates a new reader whenever a
	 * signal exists.
	 */
	@Override
	public IReadableSamples getSamples() {
		return getSamples((IContext) null);
	}

	@Override
	public String getSamplesUri() {
		// Samples are identified by this cell's URI relative to its containing Record.
		return getCellUri(getContainer(IRecord.Record.class), null);
	}

	@Override
	public IReadableSamples getSamples(IContext context) {
		// Only an ISamplesContext carries a cache, and any other context behaves like null.
		ISamplesCache cache = context instanceof ISamplesContext ? ((ISamplesContext) context).getSamplesCache() : null;
		// The first lookup passes false, and a hit returns immediately without resolving the
		// signal.
		IReadableSamples previous = cache != null ? cache.getSamples(this, false) : null;
		if (previous != null)
			return previous;
		// On a miss, a second lookup with true fetches a candidate that the reader step below
		// tries to update and reuse.
		previous = cache != null ? cache.getSamples(this, true) : null;
		RecordSignal s = getSignal((ISignalContext) context);
		if (s != null) {
			// reuse the cached reader if it accepts the signal, otherwise create a new one
			IReadableSamples reader = (previous instanceof ISamplesReader && ((ISamplesReader) previous).update(s) >= 0) ? ((ISamplesReader) previous) : PackedSamples.createReader(s);
			// The new or updated reader is stored under this cell in the same cache.
			if (cache != null)
				cache.putSamples(this, reader);
			return reader;
		}
		// Without a signal, nothing is returned and nothing is cached.
		return null;
	}

	@Override
	public String getValueColumnFormat() {
		return ISamples.FORMAT_DEFAULT;
	}

	@Override
	public int getColorIdx() {
		return getDefaultColorIdx(this);
	}

	@Override
	public ITlkPaintTree.PaintStyle getPaintStyle() {
		return null;
	}

	@Override
	public int getSampleType() {
		RecordSignal s = getSignal();
		return s != null ? s.getSampleType() : 0;
	}

	/**
	 * The fallback here is -1, while the other numeric getters fall back to 0.
	 */
	@Override
	public int getScale() {
		RecordSignal s = getSignal();
		return s != null ? s.getScale() : -1;
	}

	@Override
	public String getFormat() {
		RecordSignal s = getSignal();
		return s != null ? s.getFormat() : ISamples.FORMAT_DEFAULT;
	}

	@Override
	public IDomainBase getDomainBase() {
		RecordSignal s = getSignal();
		return s != null ? s.getDomainBase() : DomainBases.Unknown;
	}

	@Override
	public long getStartAsMultiple() {
		RecordSignal s = getSignal();
		return s != null ? s.getStartAsMultiple() : 0;
	}

	@Override
	public long getEndAsMultiple() {
		RecordSignal s = getSignal();
		return s != null ? s.getEndAsMultiple() : 0;
	}

	@Override
	public long getRateAsMultiple() {
		RecordSignal s = getSignal();
		return s != null ? s.getRateAsMultiple() : 0;
	}

	@Override
	public int getCount() {
		RecordSignal s = getSignal();
		return s != null ? s.getCount() : 0;
	}

	@Override
	public long getRelease() {
		RecordSignal s = getSignal();
		return s != null ? s.getRelease() : 0;
	}

	public static String getDefaultIconId(ISamplesCharacteristic src) {
		return getDefaultIconId(src,false);
	}


	/**
	 * colored may be Boolean.TRUE to tint with the source's default color, or an Integer color
	 * index looked up in the registry; anything else gives the plain id. An unknown main type
	 * returns null before any coloring.
	 */
	public static String getDefaultIconId(ISamplesCharacteristic src, Object colored) {
		if (src == null)
			return null;
		String iconId = null;
		switch (src.getSampleMainType()) {
		case 5:
			// For main type 5 the vector icon is chosen when the scale is above 1; for example,
			// scale 8 gives ti-signal-logic-vector.
			iconId = src.getScale() <= 1 ? "ti-signal-logic" : "ti-signal-logic-vector";
			break;
		case 2:
			iconId = "ti-signal-integer";
			break;
		case 3:
			iconId ="ti-signal-float";
			break;
		case 4:
			iconId = "ti-signal-text";
			break;
		case 1:
			iconId = "ti-signal-event";
			break;
		case 6:
			iconId = "ti-signal-binary";
			break;
		case 7:
			iconId = "ti-signal-struct";
			break;
		case 9:
			iconId = "ti-signal-integer-array";
			break;
		case 10:
			iconId ="ti-signal-float-array";
			break;
		case 11:
			iconId = "ti-signal-text-array";
			break;
		case 8:
			iconId = "ti-signal-event-array";
			break;
		default:
			return null;
		}
		// This compares identity with Boolean.TRUE, and a null registry color leaves the id
		// uncolored.
		if (colored== Boolean.TRUE) {
			Object color = getDefaultColor(src);
			if (color!=null)
				iconId = IInformation.coloredIconId(iconId, color);
		} else
		if (colored instanceof Integer) {
			Object color = ImpulseRegistry.signalColor((Integer)colored);
			if (color!=null)
				iconId = IInformation.coloredIconId(iconId, color);
		}
		return iconId;
	}

	public static Object getDefaultColor(ISamplesCharacteristic src) {
		return ImpulseRegistry.signalColor(getDefaultColorIdx(src));
	}

	/**
	 * Main types 9, 10, 11 and 8 share the indices of 2, 3, 4 and 1 (for example, 9 and 2 both
	 * give 1). Unknown types give 7, and a null source gives -1.
	 */
	public static int getDefaultColorIdx(ISamplesCharacteristic src) {
		if (src == null)
			return -1;
		int idx=-1;
		switch (src.getSampleMainType()) {
		case 5:
			return 0;
		case 2:
			return 1;
		case 3:
			return 2;
		case 4:
			return 4;
		case 1:
			return 3;
		case 6:
			return 6;
		case 7:
			return 5;
		case 9:
			return 1;
		case 10:
			return 2;
		case 11:
			return 4;
		case 8:
			return 3;
		default:
			return 7;
		}
	}

	static class nativeType {
		final public static String label = I18n.Record_NativeType;
		final public static String description = I18n.Record_NativeType_Description;
	}

	public static ITlkControlProvider getControls() {
		return new Controls(AbstractSignalProviderCell.class);
	}

	protected static class Controls extends AbstractRecordCell.Controls {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		public void fillSection1() {
			super.fillSection1();
			// Because super runs first, the native-type field comes after the inherited
			// section-one controls.
			tlk().addText(container(), new TextController(editor(), field("nativeType")), cols(), 1048577);
		}
	}

}
