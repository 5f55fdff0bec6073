package de.brariro.impulse.painttree.plan;

import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Paint plans: a planner turns the samples of a row into coded entries (the ITlkPaintTree.PAINT_*
 * codes) that the control paints.
 */
public interface IPlan {

   /**
    * Merges two check results: 0 (plan anew) wins over 1 (unchanged).
    */
   static int CHECK_MERGE(int a, int b) {
      return Math.min(a, b);
   }

   public interface IPaintPlanner<T extends ITlkPaintTreeRow> {

      /**
       * Plans the row; a generator holding the plan, or a provision with a message, or null once
       * disposed.
       */
      public IPaintPlanProvision plan(IProgress progress);

      /**
       * 0 if the row changed since the last plan (it must be planned anew), 1 if not.
       */
      public int checkAndUpdate();

      public int checkAndUpdate(IDomainAxis axis, Rectangle area, int scheme);

      public void dispose();

      public IPaintPlanProvision createTimeoutProvision(boolean done);

      /**
       * Higher priorities are planned first.
       */
      public int getPriority();
   }

   /**
    * The result of planning: a plan, or the message why there is none.
    */
   public interface IPaintPlanProvision {

      /**
       * The error, cancel or timeout message, null for a plan.
       */
      public String getMessage();
   }

   /**
    * Collects the entries of a plan. Each entry spans from its x to the x of the next entry (to
    * the end x for the last one); attachments are kept apart.
    */
   public interface IPaintPlanGenerator extends IPaintPlanProvision {

      public void add(int code, int x, int idx);

      public void add(int code, int x, int idx, String label);

      public void add(int code, int x, int idx, List<String> labels);

      public void add(int code, int x, int idx, byte[] image);

      public void add(int code, int x, double value, int idx, String label);

      public void add(int code, int x, double first, double last, int idx);

      public void add(int code, int x, double first, double last, double min, double max, int idx);

      /**
       * p1 is a paint parameter (ITlkPaintTree.PAINT_PAR_*), p2 is free.
       */
      public void add(int code, int x, short p1, short p2, int idx, String label);

      public void add(int code, int x, short p1, short p2, int idx, List<String> labels);

      public void add(int code, int x, short layer, short p2, double density, int idx);

      public void attach(int code, int x, int idx, IAttachment attachment);

      public void attach(int code, int x, double value, int idx, IAttachment attachment);

      /**
       * The value scale (0 linear, 1 log10); null bounds are taken from the planned values.
       */
      public void applyScale(int type, String unit, Number from, Number to);

      /**
       * Orders the attachments by x once all are attached.
       */
      public void applyAttachments();

      public void setEndX(int x);

      public void setNoOfLayers(int layers);

      /**
       * The first and last value reach to the left and right border.
       */
      public void extendToInfinity(boolean left, boolean right);

      public boolean isEmpty();

      public Rectangle getArea();

      public int getScheme();
   }
}
