/*
 * Line chart diagram that renders its data as chart configuration text. createChart writes a
 * labels array and one dataset per map entry, coloured from the signal palette, and then writes
 * options. The options follow the filled, scaleType, stacked, transposed and legend settings,
 * which this class does not declare and so inherits from AbstractBaseChartDiagram.
 */
package de.brariro.impulse.painttree.diagrams.base;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.ITlkPaintTreeTheme;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

import java.util.HashMap;
import java.util.List;

@RegistryAnnotation(annotation = LineChartDiagram.Annotation.class)
public class LineChartDiagram extends AbstractBaseChartDiagram {

   public static class Annotation {
      public static final String id = "de.brariro.impulse.diagram.chart.line";
      public static final String label = I18n.Diagram_LineChart;
      public static final String iconId = I18n.Diagram_LineChart_IconId;
      public static final String description = I18n.Diagram_LineChart_Description;
      public static final String helpURL = I18n.Diagram_LineChart_HelpURL;
   }

   public LineChartDiagram(IDiagramDescriptor descriptor, ITlkPaintTreeSamples samples) {
      super(descriptor, samples);
   }

   /**
    * Delegates to the base chart model, with six flags chosen for line charts.
    */
   public static PropertyModel getPropertyModel(IDiagramDescriptor options, Object discriminatorsOrPersistent) {
      return AbstractBaseChartDiagram.getPropertyModel(options, discriminatorsOrPersistent, true, true, true, false,
            false, true);
   }

   /**
    * Dataset order follows the HashMap's key iteration order, not insertion order. Dataset i takes
    * palette entry signalRgbIndex + i, with alpha 255 for the border and 96 for the background, so
    * with start index 2 the second dataset uses entry 3.
    */
   public String createChart(ITlkPaintTreeTheme theme, String title, int signalRgbIndex, List<String> labels,
         HashMap<String, double[]> datasets) {
      StringBuilder b = new StringBuilder();
      b.append("{type: 'line',");
      b.append("data: {");
      b.append("labels: [");
      boolean first = true;
      for (String l : labels) {
         if (!first)
            b.append(",");
         // Each label goes through esc and is wrapped in single quotes; commas go only between
         // labels, so an empty list gives "labels: []".
         b.append("'" + esc(l) + "'");
         first = false;
      }
      b.append("],");
      // The keys are copied into an array so that the index i can drive both the comma placement
      // and the colour offset.
      String[] sets = datasets.keySet().toArray(new String[datasets.keySet().size()]);
      b.append("datasets: [");
      for (int i = 0; i < sets.length; i++) {
         String l = sets[i];
         double[] values = datasets.get(l);
         if (i > 0)
            b.append(",");
         b.append("{label: '" + esc(l) + "',");
         b.append("data: [");
         for (int j = 0; j < values.length; j++) {
            if (j > 0)
               b.append(",");
            // Values use Double's string form, e.g. 2.5 or 1.0E-4.
            b.append(values[j]);
         }
         b.append("],borderColor:");
         b.append(color(ImpulseRegistry.signalRgbInt(signalRgbIndex + i), 255) + ",");
         b.append("backgroundColor:");
         b.append(color(ImpulseRegistry.signalRgbInt(signalRgbIndex + i), 96) + ",");
         // fill:true is added only when filled is set, and the brace closes this dataset object.
         b.append("borderWidth: 1" + (filled ? ",fill:true}" : "}"));
      }
      b.append("],");
      b.append("},options:{");
      // Any nonzero scaleType switches the y axis to logarithmic, and stacked is written as the
      // string 'true'.
      b.append("scales: {y: {beginAtZero: false," + (scaleType != 0 ? "type: 'logarithmic'," : "")
            + (stacked ? "stacked: 'true'," : "") + "},},");
      // Transposed charts put the index on the y axis.
      b.append(transposed ? "indexAxis: 'y'," : "");
      b.append("animation: {duration: 0},");
      b.append("responsive: false,");
      b.append("events: [],");
      b.append("plugins: {");
      // A null title omits the title plugin entirely.
      if (title != null)
         b.append("title: {display: true,text: '" + esc(title) + "'},");
      b.append("legend: { display:" + (legend ? "true" : "false") + "},");
      // These braces close plugins, options and the root object, in that order.
      b.append("}}}");
      return b.toString();
   }

}
