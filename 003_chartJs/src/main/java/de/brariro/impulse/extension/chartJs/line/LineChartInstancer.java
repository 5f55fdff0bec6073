/*
 * Links this instancer to LineChart by returning its TYPE as the cell type.
 */
package de.brariro.impulse.extension.chartJs.line;

import de.brariro.impulse.extension.chartJs.AbstractChartJsInstancer;

public class LineChartInstancer
       extends AbstractChartJsInstancer {

      @Override
      public String getCellType() {
         return LineChart.TYPE;
      }
}
