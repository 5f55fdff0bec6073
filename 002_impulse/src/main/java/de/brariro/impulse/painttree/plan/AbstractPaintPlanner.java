package de.brariro.impulse.painttree.plan;

import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.painttree.ITlkPaintTreeTheme;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.threading.IProgress;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Base of the planners: keeps the snapshot (axis, area, paint style, theme) a plan was made with.
 * state: 0 to plan, 2 planning, 4 planned; negative: -1 canceled, -2 disposed, -4 invalid
 * parameters, -5 no samples, -6 failed. scheme 0x40 compares the samples, 0x80 the color.
 */
public abstract class AbstractPaintPlanner<T extends ITlkPaintTreeRow> implements IPlan.IPaintPlanner<T> {

   protected final IDiagramDescriptor descriptor;
   protected T item;
   protected int state, scheme = 0x40, style, minSampleWidth;
   protected IDomainAxis axis;
   protected Rectangle area;
   protected ITlkPaintTree.PaintStyle paintStyle;
   protected ITlkPaintTreeTheme theme;
   protected IPlan.IPaintPlanGenerator generator;

   protected AbstractPaintPlanner(IDiagramDescriptor descriptor, T item) {
      this.descriptor = descriptor;
      this.item = item;
   }

   @Override
   public synchronized void dispose() {
      state = -2;
   }

   /**
    * 0 and a fresh start (state 0) when nothing valid is planned or the axis, the area or the
    * paint style differ from the planned ones.
    */
   @Override
   public synchronized int checkAndUpdate(IDomainAxis axis, Rectangle toArea, int newscheme) {
      if (state == -2)
         return 0;
      int result = state > 0 && Utils.equals(this.axis, axis) && Utils.equals(area, calcPlanArea(toArea)) ? 1 : 0;
      result = IPlan.CHECK_MERGE(result, checkAndUpdatePaintStyle(newscheme));
      if (result == 0)
         state = 0;
      return result;
   }

   /**
    * 0 when the row's paint style is not the planned one.
    */
   protected int checkAndUpdatePaintStyle(int minorVersion) {
      return Utils.equals(paintStyle, item.getPaintStyle()) ? 1 : 0;
   }

   /**
    * The area to plan within the row's paint area.
    */
   protected Rectangle calcPlanArea(Rectangle area) {
      return area;
   }

   @Override
   public int getPriority() {
      return 0;
   }

   /**
    * The planned row, the generator a plan is filled into and the axis it is planned over (read
    * by scripted diagrams).
    */
   public T getItem() {
      return item;
   }

   public IPlan.IPaintPlanGenerator getGenerator() {
      return generator;
   }

   public IDomainAxis getAxis() {
      return axis;
   }

   protected IPlan.IPaintPlanProvision createErrorProvision(T item, String message) {
      return PaintPlanProvision.newMessageProvision(item, message);
   }

   protected IPlan.IPaintPlanProvision createCancelProvision(T item, IProgress progress) {
      return PaintPlanProvision.newMessageProvision(item, "Canceled");
   }

   protected IPlan.IPaintPlanProvision createTimeoutProvision(T item, boolean done) {
      return PaintPlanProvision.newMessageProvision(item, "Timeout");
   }
}
