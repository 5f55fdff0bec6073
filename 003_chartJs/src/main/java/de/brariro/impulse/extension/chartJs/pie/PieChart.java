/*
 * Builds a Chart.js pie chart configuration as a JavaScript object literal string, or a doughnut
 * when the inherited inner flag is set. Categories name the slices and each map entry becomes one
 * ring of values. Slices are filled from the sample colors, while every ring border uses the trend
 * color.
 */
package de.brariro.impulse.extension.chartJs.pie;

import de.brariro.impulse.extension.chartJs.AbstractChartJsCell;
import de.brariro.impulse.paint.ITheme;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.registry.Registration;

import java.util.HashMap;
import java.util.List;

@CellAnnotation(type = PieChart.TYPE, dynamicChildOf = {"preferences.impulse.charts"})
public class PieChart
       extends AbstractChartJsCell {

      public static final String TYPE = "chart.birt.pie";

      public PieChart() {
      }

      /**
       * Creates the Chart.js configuration of a pie or doughnut chart.
       */
      @Override
      public String createChart( final ITheme theme,
                                    final String title,
                                    final int trendColor,
                                    List<String> categories,
                                    HashMap<String, double[]> dataSets ) {

         StringBuilder b = new StringBuilder();

         b.append("{type:" + (inner?"'doughnut'":"'pie'") + ",");
         b.append("data: {");
         b.append("labels: [");
         boolean first = true;
         for (String cat : categories) {
            if (!first)
               b.append(",");
            b.append(literal(cat));
            first = false;
         }
         b.append("],");
         // Datasets follow HashMap iteration order, and each value array must be non-null.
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
            // The fill array has one entry per value, not per category. Slice l takes sample color
            // l % 10, so with twelve values, slices 10 and 11 repeat samples 0 and 1.
            b.append("backgroundColor:");
            b.append("[");
            // one sample color per slice
            for (int l = 0; l < lineValues.length; l++) {
               if (l > 0)
                  b.append(",");
               b.append(color(Registration.colors.getRgbInt("de.brariro.impulse.color.sample." + l % 10),51));
            }
            b.append("],");
            b.append("borderColor:");
            // Every dataset shares the trend color as its border; only the fills vary.
            b.append(color(trendColor,128) + ",");
            b.append("borderWidth: 1");
            b.append("}");
         }
         b.append("],");
         b.append("},");

         // No scales block is written for pies. Animation is off, the size is fixed, and events:
         // [] gives Chart.js no browser events to react to.
         b.append("options:{");
         b.append("animation: {duration: 0},");
         b.append("responsive: false,");
         b.append("events: [],");
         b.append("plugins: {");
         // The title entry is written only for a non-null title; an empty string still yields a
         // displayed, empty title.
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
