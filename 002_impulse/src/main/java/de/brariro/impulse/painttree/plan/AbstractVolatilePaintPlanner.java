package de.brariro.impulse.painttree.plan;

import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.impulse.samples.IGroupIterator;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.toolkits.pattern.threading.IProgress;

/**
 * Plans the visible samples one by one (planSample); with groups enabled, the samples of a group
 * are planned together (planGroup). Samples closer than the minimum sample width become one
 * volatile entry (0xf000 with the tag) per run.
 */
abstract public class AbstractVolatilePaintPlanner extends SamplesPaintPlanner {

   protected int lastPaint;
   protected boolean enableGroups;

   protected AbstractVolatilePaintPlanner(IDiagramDescriptor descriptor, ITlkPaintTreeSamples paintTreeSamples) {
      super(descriptor, paintTreeSamples);
   }

   /**
    * Plans the sample at index, at position pos (pixel x) up to the next position.
    */
   protected abstract void planSample(IPlan.IPaintPlanGenerator generator, IDomainAxis axis, IDomainAxis.DomainBaseConverter converter, int index, long pos, int x, long nextPos);

   /**
    * Plans the group the iterator stands on (first sample index, index of the next position);
    * samples closer than minInterval may be merged. Without an override its first sample is
    * planned.
    */
   protected void planGroup(IPlan.IPaintPlanGenerator generator, IDomainAxis axis, IDomainAxis.DomainBaseConverter converter, IGroupIterator iterator, int index,
         int nextIndex, long pos, int x, long nextPos, long minInterval) {
      planSample(generator, axis, converter, index, pos, x, nextPos);
   }

   @Override
   public void createPlan(IProgress progress, boolean done) {
      IDomainAxis.DomainBaseConverter converter = axis.getConverter(samples.getDomainBase());
      generator.setEndX((int) converter.pixels(samples.getEndAsMultiple()));
      lastPaint = 0;
      int count = samples.getCount();
      if (count <= 0)
         return;
      long s = (long) converter.units(area.x), e = (long) converter.units(area.x + area.width);
      long minInterval = Math.max(1, (long) Math.ceil(converter.deltaUnits(area.x, minSampleWidth)));
      boolean tags = (paintStyle.getMods() & 0x8000) != 0, groups = enableGroups && samples.getGroups() > 0;
      int first = Math.max(0, samples.indexAt(s)), last = samples.indexAt(e);
      for (int index = first; index <= last && !progress.isCanceled();) {
         long pos = samples.multPosAt(index);
         boolean hasNext = index + 1 < count;
         long nextPos = hasNext ? samples.multPosAt(index + 1) : Long.MAX_VALUE;
         int x = (int) converter.pixels(pos);
         if (hasNext && nextPos - pos < minInterval) {
            // the run of samples within the minimum width
            int paint = 0xf000 | (tags ? samples.getTagAt(index) & 0xf : 0);
            if (lastPaint != paint)
               generator.add(lastPaint = paint, x, index);
            index = Math.max(index + 1, samples.indexAt(pos + minInterval - 1) + 1);
         } else if (groups && samples.groupAt(index) >= 0) {
            // a group is planned at its first sample (or the first visible one) as a whole
            IGroupIterator iterator = samples.orderAt(index) == 0 || index == first ? samples.groupIterator(pos, e, samples.layerAt(index)) : null;
            if (iterator != null && iterator.hasNext()) {
               iterator.next();
               long groupPos = iterator.getPositionAsMultiple();
               boolean more = iterator.hasNext();
               long groupNext = more ? iterator.getNextPosition() : Long.MAX_VALUE;
               int groupX = (int) converter.pixels(groupPos);
               if (iterator.noOfSamples() > 1 || iterator.hasFinal())
                  planGroup(generator, axis, converter, iterator, iterator.getFirstIndex(), more ? iterator.getNextIndex() : -1, groupPos, groupX, groupNext, minInterval);
               else
                  planSample(generator, axis, converter, index, pos, x, nextPos);
            }
            index++;
         } else
            planSample(generator, axis, converter, index++, pos, x, nextPos);
      }
      if (groups)
         generator.setNoOfLayers(samples.getLayers());
      generator.applyAttachments();
   }
}
