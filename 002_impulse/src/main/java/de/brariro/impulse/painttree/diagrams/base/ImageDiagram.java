/*
 * Registers an image diagram that plans one paint entry per sample index. Samples whose value is a
 * byte array become image entries, attachments become relation or label entries, and none samples
 * add a plain entry only when the paint type changes. planSample overrides a hook of the volatile
 * planner base and handles one index per call, keeping lastPaint between calls. The static
 * supports, getPropertyModel and extractStyles need no instance, and extractStyles builds the same
 * model as getPropertyModel before copying it into a style of type 7.
 */
package de.brariro.impulse.painttree.diagrams.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.diagrams.IDiagram;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.impulse.painttree.plan.AbstractVolatilePaintPlanner;
import de.brariro.impulse.painttree.plan.IPlan;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;

import java.util.List;

@RegistryAnnotation(annotation = ImageDiagram.Annotation.class)
public class ImageDiagram extends AbstractVolatilePaintPlanner implements IDiagram {

   /**
    * Metadata class named by the RegistryAnnotation on this type; all its fields are constants,
    * and the texts come from I18n.
    */
   public static class Annotation {
      public static final String id = "de.brariro.impulse.diagram.image";
      public static final String label = I18n.Diagram_Image;
      public static final String iconId = I18n.Diagram_Image_IconId;
      public static final String description = I18n.Diagram_Image_Description;
      public static final String helpURL = I18n.Diagram_Image_HelpURL;
   }

   public ImageDiagram(IDiagramDescriptor descriptor, ITlkPaintTreeSamples samples) {
      super(descriptor, samples);
   }

   /**
    * Accepts only an Integer mask with no bits outside 0x22, and hints is ignored. Any other
    * object becomes -1, and -1 & 0x22 is 0x22, not -1, so it is rejected. Example: 0x20 & 0x22 =
    * 0x20 passes, 0x24 & 0x22 = 0x20 fails, and 0 passes.
    */
   public static boolean supports(Object caps, Object hints) {
      int caps2 = caps instanceof Integer ? ((Integer) caps).intValue() : -1;
      return caps2 == (caps2 & 0x22);
   }

   /**
    * The Controls editor is left out only when the caller passes the Preference class. The eleven
    * flags must match the ones used in extractStyles.
    */
   public static IPropertyModel getPropertyModel(IDiagramDescriptor options, Object discriminatorsOrPersistent) {
      return new PropertyModel()
            .add(IDiagram.getPropertyModel(true, false, false, false, true, true, false, false, false, true, true))
            .addIf(discriminatorsOrPersistent != IRegistryObject.Preference.class, Controls.class);
   }

   /**
    * A null discriminator includes Controls. The style's defaults and stored properties are
    * layered on the model before IDiagram copies them into the style. Always returns true.
    */
   public static boolean extractStyles(PropertyPaintStyle style) {
      IPropertyModel model = getPropertyModel(null, null).setDefaults(style.defaultProperties)
            .setTotal(style.properties);
      style.diagramType = 7;
      IDiagram.extractStyles(model, style, true, false, false, false, true, true, false, false, false, true, true);
      return true;
   }

   @Override
   protected final void planSample(IPlan.IPaintPlanGenerator generator, IDomainAxis axis,
         IDomainAxis.DomainBaseConverter converter, int index, long pos, int nextXPos, long nextPos) {
      // Mod bits choose the attachment kinds fetched with the sample: 0x1000 adds 4 and 0x2000
      // adds 8, so both give 12 and neither gives 0.
      IReadableSample sample = samples.compoundAt(index,
            (((paintStyle.getMods() & 0x1000) != 0 ? 4 : 0) | ((paintStyle.getMods() & 0x2000) != 0 ? 8 : 0)));

      // A null sample adds nothing for this index and leaves lastPaint unchanged.
      if (sample != null) {
         // optional tag color in the low bits of the paint type
         int paint = 0;
         // Only mod bit 0x8000 enables the tag, and the mask keeps it in 0..15, e.g. tag 0x13
         // gives 3.
         if ((paintStyle.getMods() & 0x8000) != 0)
            paint = sample.getTag() & 0xf;

         if (!sample.isNone()) {
            Object value = sample.val();
            // Only byte-array values add an entry, recorded in lastPaint as 0x7000 plus the tag
            // bits; other values add no entry, but their attachments are still planned below.
            if (value instanceof byte[])
               generator.add(lastPaint = 0x7000 + paint, nextXPos, index, (byte[]) value);

            List attachments = sample.attachments();
            // Relation attachments get PAINT_RELATION and every other kind gets PAINT_LABEL; each
            // element must be an IAttachment for the cast.
            if (attachments != null)
               for (Object attachment : attachments)
                  generator.attach((attachment instanceof IAttachment.IAttachedRelation) ? ITlkPaintTree.PAINT_RELATION : ITlkPaintTree.PAINT_LABEL,
                        nextXPos, index, (IAttachment) attachment);
         } else {
            // A run of none samples with the same tag yields a single entry, because the entry is
            // added only when its type differs from the previous one.
            if (lastPaint != paint)
               generator.add(lastPaint = paint, nextXPos, index);
         }
      }
   }

   /**
    * Editor controls: a relations check box and two format fields, each spanning all columns.
    */
   public static class Controls extends AbstractControlProvider {

      @Override
      protected boolean fillThis() {
         tlk().addCheck(container(), new CheckController(editor(), property("relations")), cols(), 0, new String[0]);
         tlk().addText(container(), new FormatTextController(editor(), property("valueFormat")), cols(),
               1048577, new String[0]);
         tlk().addText(container(), new FormatTextController(editor(), property("columnValueFormat")), cols(),
               1048577, new String[0]);

         return true;
      }

   }

}
