/*
 * Plans an area diagram over a sample series. For the visible pixel range, createPlan walks the
 * samples and gives the generator one point per sample, or one median point for each run of
 * samples that sit closer together than minSampleWidth. The static members describe the diagram to
 * the registry: which axis bit masks it accepts, its property model, how paint styles are read
 * from its properties, and, through Controls, the editor widgets for those properties. createPlan
 * reads its properties from the paint style's property model when one is set, and uses the
 * planner's area, axis, samples, generator and minSampleWidth.
 */
package de.brariro.impulse.painttree.diagrams.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.diagrams.IDiagram;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.impulse.painttree.plan.SamplesPaintPlanner;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.base.SamplesStat;
import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.RadioSetController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

import java.util.List;

@RegistryAnnotation(annotation = AreaDiagram.Annotation.class)
public class AreaDiagram extends SamplesPaintPlanner implements IDiagram {

	// Instance

	public AreaDiagram(IDiagramDescriptor descriptor, ITlkPaintTreeSamples samples) {
		super(descriptor, samples);
	}

	// Types

	public static class Annotation {
		public static final String id = "de.brariro.impulse.diagram.area"; //$NON-NLS-1$
		public static final String label = I18n.Diagram_Area;
		public static final String iconId = I18n.Diagram_Area_IconId;
		public static final String description = I18n.Diagram_Area_Description;
		public static final String helpURL = I18n.Diagram_Area_HelpURL;
	}

	// Control

	public static boolean supports(Object source, Object target) {
		// A non-Integer source becomes -1, which has bits outside 0xe2 and is rejected. An Integer
		// passes only if every set bit lies inside 0xe2: 0x22 passes, 0x01 gives 0 != 1 and fails,
		// and 0 passes.
		int ms = source instanceof Integer ? (Integer) source : -1;
		// only the supported axis bits may be set
		return ms == (ms & 0xe2);
	}

	public static PropertyModel getPropertyModel(IDiagramDescriptor descriptor, Object context) {
		// Controls joins the model only when the context is not the preference class, so
		// preference contexts get the properties without these widgets.
		return new PropertyModel().add(IDiagram.getPropertyModel(true, true, true, true, true, true, false, false, false, true, true)).addIf(
				context != IRegistryObject.Preference.class, Controls.class);
	}

	public static boolean extractStyles(PropertyPaintStyle paintStyle) {
		IPropertyModel model = getPropertyModel(null, null).setDefaults(paintStyle.defaultProperties).setTotal(paintStyle.properties);
		paintStyle.diagramType = 9;
		// The flag list matches the one given to IDiagram.getPropertyModel in getPropertyModel, so
		// extraction covers the properties the model declares.
		IDiagram.extractStyles(model, paintStyle, true, true, true, true, true, true, false, false, false, true, true);
		return true;
	}

	@Override
	public void createPlan(IProgress progress, boolean keepInLsb) {
		// This planner accepts only keepInLsb == false; callers must not ask for it.
		Assert.isFalse(keepInLsb);
		PropertyModel model = getPropertyModel(null, null);
		// Without a PropertyPaintStyle, the model keeps its own defaults.
		if (paintStyle instanceof PropertyPaintStyle)
			model.setDefaults(((PropertyPaintStyle) paintStyle).defaultProperties).setTotal(((PropertyPaintStyle) paintStyle).properties);
		// Scale

		double scaleFrom = (Double) model.getTyped("scaleFrom", Double.class); //$NON-NLS-1$

		double scaleTo = (Double) model.getTyped("scaleTo", Double.class); //$NON-NLS-1$
		int scaleOption = (Integer) model.getTyped("scaleType", Integer.class); //$NON-NLS-1$
		String scaleUnit = (String) model.getTyped("scaleUnit", String.class); //$NON-NLS-1$

		// These are the left and right pixel edges of the area; converted to domain units, they
		// select the first and last sample to plan.
		int ver1 = area.x;
		int ver2 = (int) (area.x + area.width);

		IDomainAxis.DomainBaseConverter converter = axis.getConverter(samples.getDomainBase());
		// The end is set before the count check, so it is set even for an empty series.
		generator.setEndX((int) converter.pixels(samples.getEndAsMultiple()));
		int count = samples.getCount();
		if (count <= 0)
			return;
		int index = samples.indexAt((long) converter.units(ver1));
		int nextIndex = samples.indexAt((long) converter.units(ver2));
		// One sample past the right edge is taken when one exists, so the area reaches the border.
		if (count > nextIndex + 1)
			nextIndex++;
		// A -1 from indexAt is handled per side: both ends -1 plans nothing, a missing start
		// begins at sample 0, and a missing end plans only the start sample.
		if (index == -1 && nextIndex == -1) {
			return;
		} else if (index == -1 && nextIndex != -1) {
			index = 0;
		} else if (index != -1 && nextIndex == -1) {
			nextIndex = index;
		}
		// Each side is extended only when the first or last sample of the series is included.
		generator.extendToInfinity(index == 0, nextIndex == count - 1);
		int j = index;
		int startIndex = index;

		// ver is the pixel of the sample at j, and startIndex runs ahead to find where the next
		// point goes.
		int ver = (int) converter.pixels(samples.multPosAt(index));
		int minSampleWidth = this.minSampleWidth;
		while (j <= nextIndex && startIndex <= nextIndex) {
			if (progress.isCanceled())
				break;
			startIndex++;
			long verLongValue = samples.multPosAt(startIndex);
			int verValue = (int) converter.pixels(verLongValue);
			// Sample j gets its own point when the next sample is at least minSampleWidth pixels
			// away, or when j is the last one to plan.
			if (verValue >= ver + minSampleWidth || j == nextIndex) {// Visible
				// A none sample is emitted with code 0 and no value.
				if (!samples.isNoneAt(j)) {
					double valueDouble = samples.floatValueAt(j);
					// With mod 0x8000 set, the low four bits of the sample's tag are merged into
					// the 0x9000 point code.
					int tag = (paintStyle.getMods() & 0x8000) != 0 ? samples.getTagAt(j) & 0xf : 0;
					generator.add(0x9000 | tag, ver, valueDouble, 0.0, j);
					// attachments
					if ((paintStyle.getMods() & 0x1000) != 0 || (paintStyle.getMods() & 0x2000) != 0) {
						// Mods 0x1000 and 0x2000 request attachment kinds 4 and 8, or 12 when both
						// are set.
						List<IAttachment> attachments = samples.attachmentsAt(j,
								((paintStyle.getMods() & 0x1000) != 0 ? 4 : 0) | ((paintStyle.getMods() & 0x2000) != 0 ? 8 : 0));
						if (attachments != null) {
							for (IAttachment attachment : attachments) {
								generator.attach(attachment instanceof IAttachment.IAttachedRelation ? ITlkPaintTree.PAINT_RELATION : ITlkPaintTree.PAINT_LABEL, ver, valueDouble, j, attachment);
							}
						}
					}
				} else
					generator.add(0, ver, j);
				j = startIndex;
				ver = verValue;
			} else {// not visible

				// Close samples are merged into a bucket. With ver=10 and minSampleWidth=3, the
				// bucket ends at pixel 13, and last is the sample just before 13 in domain units,
				// clamped to j..nextIndex.
				verValue = ver + minSampleWidth;
				verLongValue = (long) converter.units(verValue);
				int previous = j;
				int last = samples.indexAt(verLongValue - 1);

				if (last < previous)
					last = previous;
				if (last > nextIndex)
					last = nextIndex;
				startIndex = last + 1;
				// The next step starts after the bucket, unless that index passes nextIndex or
				// lies past the bucket end; then last starts the next point.
				if (startIndex > nextIndex || (int) converter.pixels(samples.multPosAt(startIndex)) > verValue)
					startIndex = last;

				// The bucket is drawn at its left pixel with the median of previous..last, tagged
				// from its first sample; a null stat gives a code-0 point.
				SamplesStat stat = samples.getStat(previous, last, 16);
				if (stat != null) {
					float medValue = stat.med;
					int tag = (paintStyle.getMods() & 0x8000) != 0 ? samples.getTagAt(previous) & 0xf : 0;
					generator.add(0x9000 | tag, ver, medValue, 0.0, previous);
				} else
					generator.add(0, ver, previous);
				j = startIndex;
				ver = verValue;
			}
		}
	}

	public static class Controls extends AbstractControlProvider {
		@Override
		protected boolean fillThis() {
			// Interpolated and annotated share a row with spans 1 and cols() - 1. The scale range
			// texts sit in a nested four-column composite that spans cols() - 1.
			tlk().addCheck(container(), new CheckController(editor(), property("interpolated")), 1, 0); //$NON-NLS-1$
			tlk().addCheck(container(), new CheckController(editor(), property("annotated")), cols() - 1, 0); //$NON-NLS-1$
			tlk().addCheck(container(), new CheckController(editor(), property("axis")), 1, 0); //$NON-NLS-1$
			tlk().addCheck(container(), new CheckController(editor(), property("scale")), 1, 0); //$NON-NLS-1$
			ITlkComposite radios = tlk().addComposite(container(), null, 4, cols() - 1, 0, null, null);
			tlk().addText(radios, new TextController(editor(), property("scaleFrom")), tlk().ld(1, 4, 40), 1048577); //$NON-NLS-1$
			tlk().addText(radios, new TextController(editor(), property("scaleTo")), tlk().ld(1, 4, 40), 1048577); //$NON-NLS-1$
			tlk().addRadioSet(container(), new RadioSetController(editor(), property("scaleType")), 3, cols(), 1, I18n.Diagram_Scale_Options, null, null); //$NON-NLS-1$
			tlk().addText(container(), new IDiagram.FormatTextController(editor(), property("valueFormat")), cols(), 1048577); //$NON-NLS-1$
			tlk().addText(container(), new IDiagram.FormatTextController(editor(), property("columnValueFormat")), cols(), 1048577); //$NON-NLS-1$
			return true;
		}

	}

}
