/*
 * Links this instancer to PieChart by returning its TYPE as the cell type.
 */
package de.brariro.impulse.extension.chartJs.pie;

import de.brariro.impulse.extension.chartJs.AbstractChartJsInstancer;

public class PieChartInstancer
       extends AbstractChartJsInstancer {

      @Override
      public String getCellType() {
         return PieChart.TYPE;
      }
}
