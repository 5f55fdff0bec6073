/*
 * Builds a Chart.js radar chart configuration as a JavaScript object literal string, with
 * categories as the spokes and each map entry as one polygon. The fill colors depend on how many
 * datasets there are, and borders use the trend color throughout. The inherited stacked and
 * showLegend flags add their options.
 */
package de.brariro.impulse.extension.chartJs.radar;

import de.brariro.impulse.extension.chartJs.AbstractChartJsCell;
import de.brariro.impulse.paint.ITheme;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.registry.Registration;

import java.util.HashMap;
import java.util.List;

/**
 * Registered under TYPE, the value RadarChartInstancer also returns.
 */
@CellAnnotation(type = RadarChart.TYPE, dynamicChildOf = {"preferences.impulse.charts"})
public class RadarChart
       extends AbstractChartJsCell {

      public static final String TYPE = "chart.birt.radar";

      public RadarChart() {
      }

      /**
       * Creates the Chart.js configuration of a radar chart.
       */
      @Override
      public String createChart( final ITheme theme,
                                    final String title,
                                    final int trendColor,
                                    List<String> categories,
                                    HashMap<String, double[]> dataSets ) {

         StringBuilder b = new StringBuilder();

         b.append("{type: 'radar',");
         b.append("data: {");
         b.append("labels: [");
         // first keeps the comma out before the first category label.
         boolean first = true;
         for (String cat : categories) {
            if (!first)
               b.append(",");
            b.append(literal(cat));
            first = false;
         }
         b.append("],");
         // Datasets follow HashMap iteration order, which decides each one's sample color when
         // there are several. Every value array must be non-null.
         String[] labels = dataSets.keySet().toArray(new String[dataSets.keySet().size()]);
         b.append("datasets: [");
         for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            double[] lineValues = dataSets.get(label);
            if (i > 0)
               b.append(",");
            b.append("{label: " + literal(label) + ",");
            b.append("data: [");
            for (int l = 0; l < lineValues.length; l++) {
               if (l > 0)
                  b.append(",");
               b.append(lineValues[l]);
            }
            b.append("],");
            b.append("backgroundColor:");
               // With one dataset, the fill is an array in which value l takes sample color l %
               // 10. With several datasets, dataset i takes the single sample color i % 10, so
               // datasets 0 and 10 share a color.
               if (labels.length == 1) {
                  // a single data set gets one sample color per value
                  b.append("[");
                  for (int l = 0; l < lineValues.length; l++) {
                     if (l > 0)
                        b.append(",");
                     b.append(color(Registration.colors.getRgbInt("de.brariro.impulse.color.sample." + l % 10),51));
                  }
                  b.append("],");

            } else {
               b.append(color(Registration.colors.getRgbInt("de.brariro.impulse.color.sample." + i % 10),51) + ",");
            }
            b.append("borderColor:");
            // The border is the trend color for every dataset, whatever the count.
            b.append(color(trendColor,128) + ",");
            b.append("borderWidth: 1");
            b.append("}");
         }
         b.append("],");
         b.append("},");

         b.append("options:{");
         // Without stacked, only y is written, with beginAtZero false. With stacked, y gains
         // stacked: true and an x entry with stacked: true is added.
         b.append("scales: {");
         b.append("y: {");
         b.append("beginAtZero: false,");
         b.append(stacked?"stacked: true,": "");
         b.append("},");
         b.append(stacked?"x: {stacked: true,},": "");
         b.append("},");
            b.append("animation: {duration: 0},");
            b.append("responsive: false,");
            b.append("events: [],");
            b.append("plugins: {");
            // A null title leaves the title entry out of the plugins block.
            if (title != null)
                 b.append("title: {").append("display: true,").append("text: "+literal(title)+"},");
            b.append("legend: { display: " + (showLegend ? "true" : "false") +"},");
            b.append("}");
         b.append("}}");

         return b.toString();
      }

      private static String literal( String s ) {
         StringBuilder q = new StringBuilder("'");
         for (char c : String.valueOf(s).toCharArray()) {
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029)
               q.append(String.format("\\u%04x", (int) c));
            else
               q.append(c);
         }
         return q.append("'").toString();
      }

}
