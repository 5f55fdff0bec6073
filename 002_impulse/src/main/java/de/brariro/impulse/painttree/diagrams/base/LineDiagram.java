/*
 * Line diagram planner that walks the samples visible in the area. A sample at least
 * minSampleWidth pixels from the previous point is painted on its own, and closer samples are
 * merged into one statistics segment built from first, last, min and max. createPlan reads the
 * scale settings from the property model, maps the area's left and right pixel edges to a sample
 * index range, and then loops, sharing lastPaint across iterations. After the loop it applies
 * either the configured scale range or an open range. The static members follow the pattern of the
 * other diagrams, and extractStyles marks diagram type 4.
 */
package de.brariro.impulse.painttree.diagrams.base;

import de.brariro.impulse.i18n.I18n;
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

@RegistryAnnotation(annotation = LineDiagram.Annotation.class)
public class LineDiagram extends SamplesPaintPlanner implements IDiagram {

   public static class Annotation {
      public static final String id = "de.brariro.impulse.diagram.line";
      public static final String label = I18n.Diagram_Line;
      public static final String iconId = I18n.Diagram_Line_IconId;
      public static final String description = I18n.Diagram_Line_Description;
      public static final String helpURL = I18n.Diagram_Line_HelpURL;
   }

   /**
    * Paint type of the last entry added; gaps compare against it, so consecutive gaps with the
    * same tag add one entry.
    */
   protected int lastPaint = 0;

   public LineDiagram(IDiagramDescriptor descriptor, ITlkPaintTreeSamples samples) {
      super(descriptor, samples);
   }

   /**
    * Accepts Integer masks with no bits outside 0xe2: e.g. 0x80 and 0xe2 pass, 0x01 fails, and
    * non-Integers become -1 and fail.
    */
   public static boolean supports(Object caps, Object hints) {
      int caps2 = caps instanceof Integer ? ((Integer) caps).intValue() : -1;
      return caps2 == (caps2 & 0xe2);
   }

   public static PropertyModel getPropertyModel(IDiagramDescriptor options, Object discriminatorsOrPersistent) {
      return new PropertyModel()
            .add(IDiagram.getPropertyModel(true, true, true, true, true, true, false, false, false, false, true))
            .addIf(discriminatorsOrPersistent != IRegistryObject.Preference.class, Controls.class);
   }

   /**
    * The flags passed here match those in getPropertyModel, so both read the same set of
    * properties.
    */
   public static boolean extractStyles(PropertyPaintStyle style) {
      IPropertyModel model = getPropertyModel(null, null).setDefaults(style.defaultProperties)
            .setTotal(style.properties);
      style.diagramType = 4;
      IDiagram.extractStyles(model, style, true, true, true, true, true, true, false, false, false, false, true);
      return true;
   }

   @Override
   public void createPlan(IProgress monitor, boolean isFirst) {
      // Requires isFirst to be false.
      Assert.isFalse(isFirst);

      // The style's defaults and properties are layered only for a PropertyPaintStyle; otherwise
      // the scale values below come from the model's own defaults.
      PropertyModel model = getPropertyModel(null, null);
      if (paintStyle instanceof PropertyPaintStyle)
         model.setDefaults(((PropertyPaintStyle) paintStyle).defaultProperties)
               .setTotal(((PropertyPaintStyle) paintStyle).properties);

      // These are unboxed into primitives and passed to applyScale at the end.
      double scaleFrom = model.getTyped("scaleFrom", Double.class);
      double scaleTo = model.getTyped("scaleTo", Double.class);
      int scaleType = model.getTyped("scaleType", Integer.class);
      String scaleUnit = model.getTyped("scaleUnit", String.class);

      int left = this.area.x;
      int right = this.area.x + this.area.width;

      IDomainAxis.DomainBaseConverter converter = this.axis.getConverter(samples.getDomainBase());
      // The plan's end is the pixel of the samples' end position, set even when no samples follow.
      generator.setEndX((int) converter.pixels(samples.getEndAsMultiple()));

      //Check valid range of sample indices
      int count = samples.getCount();
      // With no samples the method returns before the loop and before any scale is applied.
      if (count <= 0)
         return;

      // The pixel edges are converted to domain units and then to indices; the code below treats
      // -1 as no sample at that edge.
      int startSampleIndex = samples.indexAt((long) converter.units(left));
      int endSampleIndex = samples.indexAt((long) converter.units(right));

      // include one more sample beyond the right border
      if (count > endSampleIndex + 1)
         endSampleIndex++;

      // Without a left index the range starts at 0; without a right index it shrinks to the single
      // left sample.
      if (startSampleIndex == -1 && endSampleIndex == -1)
         return;
      else if (startSampleIndex == -1 && endSampleIndex != -1)
         startSampleIndex = 0;
      else if (startSampleIndex != -1 && endSampleIndex == -1)
         endSampleIndex = startSampleIndex;

      // Each side is extended only when the range touches the first or last sample.
      generator.extendToInfinity(startSampleIndex == 0, endSampleIndex == count - 1);

      int sampleIndex = startSampleIndex;
      int nextSampleIndex = sampleIndex;

      double val = 0;
      long pos = samples.multPosAt(startSampleIndex);
      int nextXPos = (int) converter.pixels(pos);
      int lastXPos = nextXPos;
      int min = minSampleWidth;
      // A cancelled monitor stops the loop early, leaving only the entries added so far, after
      // which the scale is still applied.
      while (sampleIndex <= endSampleIndex && nextSampleIndex <= endSampleIndex && !monitor.isCanceled()) {
         // Advance one sample and get its pixel; the last sample in range is never merged, so it
         // always gets its own point.
         nextSampleIndex++;
         pos = samples.multPosAt(nextSampleIndex);
         nextXPos = (int) converter.pixels(pos);
         if (nextXPos < lastXPos + min && sampleIndex != endSampleIndex) {
            // samples closer than the minimum width are painted as one statistics line
            nextXPos = lastXPos + min;
            // The step jumps to pixel lastXPos + min and looks up the sample just before that
            // position, clamped to the range sampleIndex..endSampleIndex; this sample closes the
            // merged group.
            pos = (long) converter.units(nextXPos);
            nextSampleIndex = samples.indexAt(pos - 1);
            if (nextSampleIndex < sampleIndex)
               nextSampleIndex = sampleIndex;
            if (nextSampleIndex > endSampleIndex)
               nextSampleIndex = endSampleIndex;
            int lastMergedIndex = nextSampleIndex;

            // The following sample is peeked: if its pixel lies beyond nextXPos, or it is past the
            // range, the next step restarts at lastMergedIndex, and otherwise at lastMergedIndex +
            // 1.
            nextSampleIndex += 1;
            if (nextSampleIndex <= endSampleIndex) {
               int nextXPos2 = (int) converter.pixels(samples.multPosAt(nextSampleIndex));
               if (nextXPos2 > nextXPos)
                  nextSampleIndex -= 1;
            } else {
               nextSampleIndex -= 1;
            }
            // The statistics cover the merged samples sampleIndex..lastMergedIndex inclusive.
            SamplesStat stat = samples.getStat(sampleIndex, lastMergedIndex, 8);
            if (stat != null) {
               // With mod bit 0x8000 the tag comes from maxTag, limited to 0..15.
               int paint = (paintStyle.getMods() & 0x8000) != 0 ? stat.maxTag & 0xf : 0;
               // Extremes are drawn only when min or max lies strictly beyond both endpoints.
               // Example: with first 1 and last 3, a min of 0 selects the 0x4600 entry, while min
               // 1 and max 3 select the plain 0x4400 first-to-last entry.
               if ((stat.min < stat.first && stat.min < stat.last) || (stat.max > stat.first && stat.max > stat.last))
                  generator.add(lastPaint = 0x4600 + paint, lastXPos, stat.first, stat.last,
                        stat.min, stat.max, sampleIndex);
               else
                  generator.add(lastPaint = 0x4400 + paint, lastXPos, stat.first,
                        stat.last, sampleIndex);
            } else {
               // Missing statistics are planned like a gap, as an entry with paint type 0.
               int paint = 0;
               if (lastPaint != paint)
                  generator.add(lastPaint = paint, lastXPos, sampleIndex);
            }
         } else {
            int paint = 0;
            if ((paintStyle.getMods() & 0x8000) != 0)
               paint = samples.getTagAt(sampleIndex) & 0xf;
            if (!samples.isNoneAt(sampleIndex)) {
               // val is kept so that the attachments below sit at the same height as the point.
               val = samples.floatValueAt(sampleIndex);
               // A formatted value text is passed only when the next x position exceeds 20 pixels;
               // otherwise it is null.
               generator.add(this.lastPaint = 0x4200 + paint, lastXPos, val, sampleIndex,
                     nextXPos > 20 ? samples.formatAt(sampleIndex, paintStyle.getFormat()) : null);
               // Attachments are fetched only when bit 0x1000 or 0x2000 is set, using the same
               // kind bits as in the image diagram: 4, 8 or 12.
               if ((paintStyle.getMods() & 0x1000) != 0 || (paintStyle.getMods() & 0x2000) != 0) {
                  List attachments = samples.attachmentsAt(sampleIndex,
                        (((paintStyle.getMods() & 0x1000) != 0 ? 4 : 0)
                              | ((paintStyle.getMods() & 0x2000) != 0 ? 8 : 0)));
                  if (attachments != null)
                     for (Object attachment : attachments)
                        generator.attach((attachment instanceof IAttachment.IAttachedRelation) ? 57600 : 57856,
                              lastXPos, val, sampleIndex, (IAttachment) attachment);
               }
            } else {
               if (lastPaint != paint)
                  generator.add(lastPaint = paint, lastXPos, sampleIndex);
            }
         }
         // In a merged step lastXPos advances by min even when sampleIndex stays the same, so each
         // iteration moves forward in pixels.
         sampleIndex = nextSampleIndex;
         lastXPos = nextXPos;
      }
      // Mod bit 0x40 applies the configured from/to range; without it, null bounds are passed.
      if ((paintStyle.getMods() & 0x40) != 0) {
         generator.applyScale(scaleType, scaleUnit, scaleFrom, scaleTo);
      } else {
         generator.applyScale(scaleType, scaleUnit, null, null);
      }

   }

   /**
    * Editor layout: interpolated and annotated share one row (1 plus cols - 1 columns), then the
    * scale check box sits beside a four-column composite holding the from and to fields, followed
    * by the scale type radios and a format field.
    */
   public static class Controls extends AbstractControlProvider {

      @Override
      protected boolean fillThis() {
         tlk().addCheck(container(), new CheckController(editor(), property("interpolated")), 1, 0, new String[0]);
         tlk().addCheck(container(), new CheckController(editor(), property("annotated")), cols() - 1, 0,
               new String[0]);
         tlk().addCheck(container(), new CheckController(editor(), property("axis")), cols(), 0, new String[0]);
         tlk().addCheck(container(), new CheckController(editor(), property("scale")), 1, 0, new String[0]);
         ITlkComposite c = tlk().addComposite(container(), null, 4, cols() - 1, 0, null, null);
         tlk().addText(c, new TextController(editor(), property("scaleFrom")), 2, 1048577);
         tlk().addText(c, new TextController(editor(), property("scaleTo")), 2, 1048577);
         tlk().addRadioSet(container(), new RadioSetController(editor(), property("scaleType")), 3, cols(), 1,
               scaleOptionLabels, null, null, new String[0]);

         tlk().addText(container(), new FormatTextController(editor(), property("columnValueFormat")), cols(),
               1048577, new String[0]);

         return true;
      }

   }

   /**
    * These are parallel arrays: index 0 pairs the linear label with 0, and index 1 pairs the log10
    * label with 1.
    */
   static String[] scaleOptionLabels = new String[] { I18n.Axis_Linear, I18n.Axis_Log10, };
   static Object[] scaleOptions = new Object[] { 0, 1, };

}
