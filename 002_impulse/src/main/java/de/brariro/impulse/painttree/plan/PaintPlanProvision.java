/*
 * Records the plan of a row, or holds only the message why there is none. Each add call appends
 * one entry to entries, in call order, through put. Attach calls fill a separate list,
 * attachments, which applyAttachments sorts by x, so that call belongs after the last attach.
 * Scale, end x, layer count and border flags are plain public fields set by their calls and read
 * back directly. A message provision holds no axis or area.
 */
package de.brariro.impulse.painttree.plan;

import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.axis.IDomainAxis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

/**
 * The plan of a row as a planner generated it, or the message why there is none.
 */
public class PaintPlanProvision implements IPlan.IPaintPlanGenerator {

   /**
    * One entry: its code, x and sample index, with what the add or attach call carried.
    */
   public static class Entry {
      public final int code, x, idx;
      /**
       * Both stay 0 unless one of the short-parameter add forms sets them; the density form stores
       * its layer in p1.
       */
      public short p1, p2;
      /**
       * The label (String), labels (List of String), image (byte[]) or attachment.
       */
      public final Object data;
      /**
       * The numbers in call order: one for the value and density forms, first and last for a
       * range, and those plus min and max for the four-value form; empty for the other forms.
       */
      public final double[] values;

      Entry(int code, int x, int idx, Object data, double... values) {
         this.code = code;
         this.x = x;
         this.idx = idx;
         this.data = data;
         this.values = values;
      }
   }

   public final ITlkPaintTreeRow item;
   public final IDomainAxis axis;
   private final Rectangle area;
   private final int scheme;
   private final String message;
   public final List<Entry> entries = new ArrayList<>();
   public final List<Entry> attachments = new ArrayList<>();
   /**
    * endX stays at Integer.MAX_VALUE until setEndX is called, so until then the last entry reaches
    * as far as an int allows; layers is 1 until setNoOfLayers.
    */
   public int endX = Integer.MAX_VALUE, layers = 1, scaleType;
   public String scaleUnit;
   public Number scaleFrom, scaleTo;
   public boolean toLeft, toRight;

   private PaintPlanProvision(ITlkPaintTreeRow item, IDomainAxis axis, Rectangle area, int scheme, String message) {
      this.item = item;
      this.axis = axis;
      this.area = area;
      this.scheme = scheme;
      this.message = message;
   }

   /**
    * A new, empty plan of the item over the axis and area.
    */
   public static IPlan.IPaintPlanGenerator newPaintPlanGenerator(AbstractPaintPlanner<?> planner, ITlkPaintTreeRow item, IDomainAxis axis, Rectangle area, int style, int scheme) {
      // The planner and the style are not kept; only the scheme is stored, for getScheme, and the
      // null message marks the result as a plan.
      return new PaintPlanProvision(item, axis, area, scheme, null);
   }

   /**
    * A provision holding only the message (error, cancel, timeout).
    */
   public static IPlan.IPaintPlanProvision newMessageProvision(ITlkPaintTreeRow item, String message) {
      // The axis and area are null and the scheme is 0, so getArea returns null on such a
      // provision.
      return new PaintPlanProvision(item, null, null, 0, message);
   }

   @Override
   public String getMessage() {
      return message;
   }

   private Entry put(int code, int x, int idx, Object data, double... values) {
      Entry e = new Entry(code, x, idx, data, values);
      entries.add(e);
      return e;
   }

   @Override
   public void add(int code, int x, int idx) {
      put(code, x, idx, null);
   }

   @Override
   public void add(int code, int x, int idx, String label) {
      put(code, x, idx, label);
   }

   @Override
   public void add(int code, int x, int idx, List<String> labels) {
      put(code, x, idx, labels);
   }

   @Override
   public void add(int code, int x, int idx, byte[] image) {
      put(code, x, idx, image);
   }

   @Override
   public void add(int code, int x, double value, int idx, String label) {
      put(code, x, idx, label, value);
   }

   @Override
   public void add(int code, int x, double first, double last, int idx) {
      put(code, x, idx, null, first, last);
   }

   @Override
   public void add(int code, int x, double first, double last, double min, double max, int idx) {
      put(code, x, idx, null, first, last, min, max);
   }

   @Override
   public void add(int code, int x, short p1, short p2, int idx, String label) {
      Entry e = put(code, x, idx, label);
      e.p1 = p1;
      e.p2 = p2;
   }

   @Override
   public void add(int code, int x, short p1, short p2, int idx, List<String> labels) {
      Entry e = put(code, x, idx, labels);
      e.p1 = p1;
      e.p2 = p2;
   }

   @Override
   public void add(int code, int x, short layer, short p2, double density, int idx) {
      Entry e = put(code, x, idx, null, density);
      e.p1 = layer;
      e.p2 = p2;
   }

   @Override
   public void attach(int code, int x, int idx, IAttachment attachment) {
      // Attachments bypass put, so they never appear in entries and do not count for isEmpty.
      attachments.add(new Entry(code, x, idx, attachment));
   }

   @Override
   public void attach(int code, int x, double value, int idx, IAttachment attachment) {
      attachments.add(new Entry(code, x, idx, attachment, value));
   }

   @Override
   public void applyScale(int type, String unit, Number from, Number to) {
      scaleType = type;
      scaleUnit = unit;
      scaleFrom = from;
      scaleTo = to;
   }

   @Override
   public void applyAttachments() {
      // List.sort is stable, so attachments at the same x keep the order they were attached in.
      attachments.sort(Comparator.comparingInt(e -> e.x));
   }

   @Override
   public void setEndX(int x) {
      endX = x;
   }

   @Override
   public void setNoOfLayers(int layers) {
      this.layers = layers;
   }

   @Override
   public void extendToInfinity(boolean left, boolean right) {
      toLeft = left;
      toRight = right;
   }

   @Override
   public boolean isEmpty() {
      // Only the entries count: a plan that holds attachments alone is still empty.
      return entries.isEmpty();
   }

   @Override
   public Rectangle getArea() {
      return area;
   }

   @Override
   public int getScheme() {
      return scheme;
   }
}
