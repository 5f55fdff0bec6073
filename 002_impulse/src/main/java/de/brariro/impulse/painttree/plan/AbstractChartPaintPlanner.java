package de.brariro.impulse.painttree.plan;

import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.threading.IProgress;

/**
 * Base paint planner for charts.
 */
public abstract class AbstractChartPaintPlanner extends SamplesPaintPlanner {

  final protected static int SCHEME_CHART_DEFAULT = 192;

  /**
   * Instantiates a new chart paint planner.
   * 
   * @param descriptor
   *          the diagram descriptor
   * @param paintTreeSamples
   *          the samples to plan
   */
  protected AbstractChartPaintPlanner(IDiagramDescriptor descriptor, ITlkPaintTreeSamples paintTreeSamples) {
     super(descriptor, paintTreeSamples);
  }


  private Object color;

  /*
   * the plan requires the new color info  
   */ 
  @Override
  protected int checkAndUpdatePaintStyle(int minorVersion) {
    int c = super.checkAndUpdatePaintStyle(minorVersion);
    // The color check only applies when scheme bit 0x80 is set and state is non-zero; the default
    // scheme 192 has that bit.
    if ((scheme & 0x80) != 0 && state != 0)
      if (color != null && !Utils.equals(color, item.getColorIdx()))
        return 0;
    return c;
  }

  @Override
  public IPlan.IPaintPlanProvision plan(IProgress progress) {
    // a fresh plan is made with the row's current color
    synchronized (this) {
      if (state == 0 && item != null)
        color = item.getColorIdx();
    }
    return super.plan(progress);
  }

  long started = Utils.millies();
  
    @Override
    public int getPriority() {
       long age = Utils.millies()-started;
       // Under 250 ms old the priority is -1; after that it grows by one per full second, so 3400
       // ms gives 3.
       return  age<250 ? -1 : (int)(age/1000);
    }
  
}
