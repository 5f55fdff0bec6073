/*
 * Links this instancer to RadarChart by returning its TYPE as the cell type.
 */
package de.brariro.impulse.extension.chartJs.radar;

import de.brariro.impulse.extension.chartJs.AbstractChartJsInstancer;

public class RadarChartInstancer
       extends AbstractChartJsInstancer {

      @Override
      public String getCellType() {
         return RadarChart.TYPE;
      }
}
