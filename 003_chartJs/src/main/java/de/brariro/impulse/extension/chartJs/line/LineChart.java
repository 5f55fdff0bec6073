/*
 * Builds a Chart.js line chart configuration as one JavaScript object literal string: keys are
 * unquoted and strings single-quoted, so it is not strict JSON. Categories become the x labels and
 * each map entry becomes one line. Inherited flags switch on a logarithmic y axis, a horizontal
 * layout and the legend. Every caller-supplied string passes through literal before it is written.
 */
package de.brariro.impulse.extension.chartJs.line;

import de.brariro.impulse.extension.chartJs.AbstractChartJsCell;
import de.brariro.impulse.paint.ITheme;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.registry.Registration;

import java.util.HashMap;
import java.util.List;

/**
 * Registers the cell under TYPE, the same value LineChartInstancer returns.
 */
@CellAnnotation(type = LineChart.TYPE, dynamicChildOf = "preferences.impulse.charts")
public class LineChart
       extends AbstractChartJsCell {

      public static final String TYPE = "chart.birt.line";

      public LineChart() {
      }

      /**
       * Creates the Chart.js configuration of a line chart.
       */
      @Override
      public String createChart( final ITheme theme,
                                    final String title,
                                    final int trendColor,
                                    List<String> categories,
                                    HashMap<String, double[]> dataSets ) {

            StringBuilder b = new StringBuilder();

         b.append("{type: 'line',");
         b.append("data: {");
         b.append("labels: [");
         // first keeps the comma out before the first label, so two categories give labels:
         // ['a','b'].
         boolean first = true;
         for (String cat : categories) {
            if (!first)
               b.append(",");
            b.append(literal(cat));
            first = false;
         }
         b.append("],");
         // Datasets, and the sample color each one gets, follow HashMap iteration order, not
         // insertion order. Every value array must be non-null, because its length is read below.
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
               // Values use Java's double formatting, so 3 is written as 3.0, which JavaScript
               // reads as a number.
               b.append(lineValues[l]);
            }
            b.append("],");
            b.append("borderColor:");
               // A lone dataset is drawn in the trend color. Otherwise dataset i uses sample color
               // i % 10, so the eleventh dataset (i = 10) reuses sample 0.
               if (labels.length == 1) {
                  b.append(color(trendColor,128) + ",");
               } else {
                  // multiple data sets cycle through the sample colors
                  b.append(color(Registration.colors.getRgbInt("de.brariro.impulse.color.sample." + i % 10),255) + ",");
               }
            b.append("borderWidth: 1");
            b.append("}");
         }
         b.append("],");
         b.append("},");

         b.append("options:{");
            b.append("scales: {");
            b.append("y: {");
            b.append("beginAtZero: false,");
            b.append(log10?"type: 'logarithmic'," : "");
            b.append("},");
            b.append("},");
            b.append(transposed?"indexAxis: 'y'," : "");
            b.append("animation: {duration: 0},");
            b.append("responsive: false,");
            b.append("events: [],");
            b.append("plugins: {");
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
