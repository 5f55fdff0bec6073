/*
 * Plans one layer at a time by walking the sample groups that fall inside the visible pixel range.
 * Each group that is at least one minimum sample width wide in domain units is handed to the
 * subclass's planNormal. A narrower group is merged with the groups that follow within that width
 * and painted as a single summary entry built from its statistics. The density of these entries is
 * tracked and used for the final scale. Subclasses share the lastPaint field with this loop.
 */
package de.brariro.impulse.painttree.plan;

import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.impulse.samples.IGroupIterator;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.base.SamplesStat;
import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.threading.IProgress;

abstract public class AbstractVolatileGroupPaintPlanner extends SamplesPaintPlanner {

   protected AbstractVolatileGroupPaintPlanner(IDiagramDescriptor descriptor, ITlkPaintTreeSamples paintTreeSamples) {
      super(descriptor, paintTreeSamples);
   }

   protected abstract void planNormal(IPlan.IPaintPlanGenerator generator, IDomainAxis axis, IDomainAxis.DomainBaseConverter converter, IGroupIterator iterator, int gidx, int layer, int index, long pos, int start, long end);

   /**
    * When true, the statistics request adds mode bit 4, and narrow groups are summarized only if
    * the change flag is set.
    */
   protected boolean paintNormalIfNoChange = false;
   
   /**
    * Holds the paint type of the last added entry; summary entries set it to 0xf000 plus the
    * command.
    */
   protected int lastPaint=0;
 
   @Override
   public void createPlan(IProgress progress, boolean onlyCheck) {
      // Only full planning is supported here, never a check-only pass.
      Assert.isFalse(onlyCheck);
      int xs = area.x, xe = area.x + area.width;
      // Summary entries carry a density only when the area is taller than 40 pixels.
      boolean volatileGroupPaint = area.height > 40;
      int samplesWidth = minSampleWidth, j = 0;
      long width, unwidth;
      double densityMax = 0, densityMin = Double.MAX_VALUE;
      IDomainAxis axis = this.axis;
      IDomainAxis.DomainBaseConverter converter = axis.getConverter(this.samples.getDomainBase());
      // The end position is set before the empty check, so even an empty sample set reports its
      // end.
      generator.setEndX((int) converter.pixels(samples.getEndAsMultiple()));
      if (this.samples.getCount() <= 0)
         return;

      long s = (long) converter.units(xs), e = (long) converter.units(xe);
      long time = Utils.millies();
      int n = this.samples.getLayers();
      // Cancelling stops the loops, but the layer count, scale and attachments below are still
      // applied.
      for (int layer = 0; layer < n && !progress.isCanceled(); layer++) {
         // The minimum unit width and the dedupe key j are reset for each layer.
         unwidth = -1;
         j = 0;
         samplesWidth = this.minSampleWidth;
         IGroupIterator iterator = samples.groupIterator(s, e, layer);
         boolean hasNext = iterator.hasNext();
         while (hasNext && !progress.isCanceled()) {
            int groupidx = iterator.next();
            int index = iterator.getFirstIndex();
            long pos = iterator.getPositionAsMultiple();
            hasNext = iterator.hasNext();
            // With no next group, np is Long.MAX_VALUE, so the width becomes huge and the group is
            // planned normally.
            int ni = hasNext ? iterator.getNextIndex() : -1;
            long np = hasNext ? iterator.getNextPosition() : Long.MAX_VALUE;
            int start = (int) converter.pixels(pos);
            // On a linear axis the minimum unit width is computed once per layer from samplesWidth
            // pixels; on other axes it is recomputed for each group, and it is never less than 1.
            if (unwidth == -1 || !axis.isLinear()) { // make sure there is at least one unit
               unwidth = (long) converter.deltaUnits(start, samplesWidth);
               if (unwidth <= 0)
                  unwidth = 1;
            }
            width = np - pos;
                  
            // A negative width, as when np - pos overflows for a negative pos, also takes the
            // normal path.
            if (width >= unwidth || width<0) {
               planNormal(generator, axis, converter, iterator, groupidx, layer, index, pos, start, np);
               j = 0;
            } else {
               // A group that starts before pos + unwidth is merged in, which extends ni and the
               // width.
               if (iterator.hasNextBefore(pos + unwidth)) {
                  ni = iterator.getNextIndex();
                  width = iterator.getNextPosition() - pos;
               }
               // A null result skips the group without resetting j.
               SamplesStat stats = samples.getStat(index, ni-1, 3 | (paintNormalIfNoChange?4:0));
               if (stats == null)
                  continue;
               int stag = stats.maxTag;
               int cmd  = stag&0xf;
               // stat flags: 4 = changed, 8 = marked, 0x10 = filled
               boolean isChanged = (stats.flags & 4) != 0;
               boolean isMarked = (stats.flags & 8) != 0;
               boolean isFilled = (stats.flags & 0x10) != 0;
               // A summary is drawn when change is not required or is present, and the range is
               // either unmarked, filled or changed.
               if((!paintNormalIfNoChange || isChanged) && (!isMarked || isFilled || isChanged))  {
                     // Density is samples per domain unit; for example, 10 samples over a width of
                     // 5 give 2.0.
                     if (volatileGroupPaint && width >= unwidth / 2) {
                        double density = width > 0 ? (1.0 * (ni - index)) / width : 0;
                        if (densityMax < density)
                           densityMax = density;
                        if (densityMin > density)
                           densityMin = density;
                        generator.add(lastPaint = 0xf000|cmd, start, (short) layer, (short) 0, density, index);
                        j = 1+cmd;
                     }else{
                        // j stores 1+cmd, so a reset j of 0 never matches even cmd 0. Consecutive
                        // narrow groups with the same cmd add only one entry.
                        if (j != 1+cmd) {
                           generator.add(lastPaint = 0xf000|cmd, start, (short) layer, (short) 0, 0.0, index);
                           j= 1+cmd;
                        }
                     }
               } else 
                   j = 0;
            }
         }
      }
      generator.setNoOfLayers(n);
      // If no density entry was added, densityMin stays at Double.MAX_VALUE within this sum.
      generator.applyScale(0, null, 0, densityMin + densityMax);
      generator.applyAttachments();
   }
}
