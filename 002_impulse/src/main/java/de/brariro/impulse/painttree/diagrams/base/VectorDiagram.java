/*
 * Registers a vector diagram type with its label, icon, description and help metadata, and decides
 * which diagram type codes it accepts. It also builds the property model and an editor panel for
 * the relations flag and the two value formats. The planSample method turns the sample at each
 * index into paint-plan entries: a formatted text entry plus its attachments for a present value,
 * and one entry at the start of each run of none samples.
 */
package de.brariro.impulse.painttree.diagrams.base;

import de.brariro.impulse.i18n.I18n;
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

@RegistryAnnotation(annotation=VectorDiagram.Annotation.class)
public class VectorDiagram extends AbstractVolatilePaintPlanner implements IDiagram {

   public static class Annotation {
      public static final String id = "de.brariro.impulse.diagram.vector";
      public static final String label = I18n.Diagram_Vector;
      public static final String iconId = I18n.Diagram_Vector_IconId;
      public static final String description = I18n.Diagram_Vector_Description;
      public static final String helpURL = I18n.Diagram_Vector_HelpURL;
   }

   public static class Controls extends AbstractControlProvider {
      protected boolean fillThis() {
         // The editor panel has a relations check box and two format text fields, for valueFormat
         // and columnValueFormat.
         tlk().addCheck(container(), new CheckController(editor(), property("relations")), cols(), 0,new String[0]);
         tlk().addText(container(), new IDiagram.FormatTextController(editor(), property("valueFormat")), cols(), 1048577, new String[0]);
         tlk().addText(container(), new IDiagram.FormatTextController(editor(), property("columnValueFormat")), cols(), 1048577, new String[0]);
         return true;
      }
   }

   public VectorDiagram(IDiagramDescriptor descriptor, ITlkPaintTreeSamples paintTreeSamples) {
      super(descriptor, paintTreeSamples);
   }

   public static boolean supports(Object samples, Object sampleType) {
      // A non-Integer argument becomes -1, and -1 & 0x22 is 0x22, so the test fails. For an
      // Integer, it passes only if no bit outside 0x22 is set: 2 passes, 0 passes, but 3 gives 2
      // and fails.
      int diagramType = samples instanceof Integer ? (Integer) samples : -1;
      return (diagramType == (diagramType & 0x22));
   }

   public static IPropertyModel getPropertyModel(IDiagramDescriptor descriptor, Object container) {
      // The Controls panel is added for every container except the preference container.
      return new PropertyModel().add(IDiagram.getPropertyModel(true, false, false,
         false, true, true, false, false, false, true, true)).addIf(container != IRegistryObject.Preference.class,
            Controls.class);
   }

   public static boolean extractStyles(PropertyPaintStyle style) {
      // With a null container, the model here always includes Controls.
      IPropertyModel model = VectorDiagram.getPropertyModel(null, null).setDefaults(style.defaultProperties).setTotal(
         style.properties);
      // The type code 2 also passes the supports check, because 2 & 0x22 is 2.
      style.diagramType = 2;
      // This boolean sequence matches the one in getPropertyModel, so the two calls must be
      // changed together.
      IDiagram.extractStyles(model, style, true, false, false, false, true, true, false, false, false, true, true);
      return true;
   }

   @Override
   protected final void planSample(IPlan.IPaintPlanGenerator generator, IDomainAxis axis, IDomainAxis.DomainBaseConverter converter, int index, long pos, int start,
         long end) {
      // The compound selector is built from two style bits: 0x1000 adds 4 and 0x2000 adds 8, so
      // with both bits set the selector is 12.
      IReadableSample sample = samples.compoundAt(index, ((paintStyle.getMods() & 0x1000) != 0 ? 4 : 0) |
         ((paintStyle.getMods() & 0x2000) != 0 ? 8 : 0));
      // A null sample plans nothing and leaves lastPaint unchanged.
      if (sample != null) {
         // Only when style bit 0x8000 is set are the low four bits of the sample tag carried into
         // the paint type.
         int mods = (paintStyle.getMods() & 0x8000) != 0 ? ((sample.getTag() & 0xf)) : 0;
         if(!sample.isNone()){
            String text = sample.format(paintStyle.getFormat());
            // The stored type always has bit 0x2000, so the next none sample always differs from
            // it and gets its own entry.
            lastPaint = mods|0x2000;
            generator.add(lastPaint, start,index,text);
            List<IAttachment> atts = sample.attachments();
            if (atts != null) {
               for (IAttachment a : atts)
                  generator.attach(a instanceof IAttachment.IAttachedRelation ? 57600 : 57856, start,index,a);
            }
         }else{
            int typ = mods|0;
            // Consecutive none samples with equal mods give only one entry. For example, with mods
            // 0: a value sets 0x2000, the next none gives 0 and is added, and a further none is
            // skipped.
            if(lastPaint!=typ){
               generator.add(lastPaint = typ, start,index);
            }
         }
         
      }
   }

 

}
