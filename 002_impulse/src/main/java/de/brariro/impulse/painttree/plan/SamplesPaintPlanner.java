/*
 * Base planner for diagrams fed by a readable sample source. It snapshots the paint tree item's
 * axis, area, style, theme and samples, then hands the planning itself to a subclass's createPlan.
 * checkAndUpdate combines the inherited axis and area check with a test of whether the samples
 * object or its release has changed. plan moves the planner through integer states under the
 * object lock, does the heavier work while holding the generator's lock, and writes the final
 * state back in a finally block.
 */
package de.brariro.impulse.painttree.plan;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.IProgress;

import org.eclipse.swt.graphics.Rectangle;

abstract public class SamplesPaintPlanner extends AbstractPaintPlanner<ITlkPaintTreeSamples> {
    
    /**
     * Samples captured by plan; checkAndUpdateReadable compares this reference with the item's
     * current samples by identity.
     */
    protected IReadableSamples samples;
    /**
     * Release of the captured samples at plan time, or 0 when there were none; a differing current
     * release marks the plan as changed.
     */
    protected long samplesRelease;
    /**
     * End read from getEndAsMultiple at plan time, or 0 without samples.
     */
    protected long end;
    /**
     * Theme font height truncated to int, or 0 when the item has no theme.
     */
    protected int fontHeight;

    protected SamplesPaintPlanner(IDiagramDescriptor descriptor, ITlkPaintTreeSamples samples) {
        super(descriptor, samples);
    }
     
    
    @Override
    public void dispose() { 
        super.dispose();
    }

    @Override
    public synchronized int checkAndUpdate () {
        // state -2: disposed
        if (state == -2) return 0;
        // Without a live item there is nothing to compare, so 0 is returned just as for a disposed
        // planner.
        if (item != null && !item.isDisposed()) {
            IDomainAxis axis = item.getDomainAxis();
            // The target area spans the whole paint surface from the origin, e.g. an item of 800
            // by 300 gives Rectangle(0, 0, 800, 300).
            Rectangle toArea = new Rectangle (0, 0, item.getPaintWidth(), item.getPaintHeight());
            int newscheme = 0;
            if (axis == null) return 0; 
            int result = checkAndUpdate (axis, toArea, newscheme);
            return result;
        }
        return 0;
    }
    
    @Override
    public synchronized int checkAndUpdate (IDomainAxis axis, Rectangle toArea,  int newscheme) {
        if (state == -2) return 0; 
        int result = super.checkAndUpdate(axis, toArea, newscheme);
        // The samples check runs after the inherited check and both results are merged, so a
        // change in either the geometry or the data reaches the caller.
        result = IPlan.CHECK_MERGE (result, checkAndUpdateReadable (newscheme));
        return result;
    }
    
    
    
    /**
     * Returns 0 if the planned samples or their release have changed, otherwise 1.
     */
    protected int checkAndUpdateReadable(int newscheme) {
        int result = 1;
        // The readable check is active only when bit 0x40 of scheme is set and a plan has been
        // started (state not 0); otherwise the result stays 1.
        if ((scheme & 0x40)!=0 && state != 0) {
            // Reference comparison: a new samples object counts as a change even if its contents
            // match.
            if (this.samples != item.getSamples()) {
                result = 0;
            } else if (this.samples != null && this.samplesRelease != this.samples.getRelease()) {
                result = 0;
            }
        }
        return result;
    }
 
    
    
    @Override
    public IPlan.IPaintPlanProvision plan( IProgress progress) {
        int newState=0;
        boolean init=false;
        try {
            
            // Only the state check and parameter capture hold the planner lock; the long planning
            // below holds the generator lock instead, so checkAndUpdate is not blocked meanwhile.
            synchronized (this) {
                if (item == null || item.isDisposed()) {
                    state = -2;
                }
                // Negative states are final or failed (e.g. -2 disposed, -4 invalid parameters);
                // the finally block leaves them untouched because it writes only when state >= 0.
                if (state < 0) return null;
                // State 0 means a fresh plan: axis and paint style are taken as clones, and the
                // generator is created from these captured values.
                if (state == 0) {
                    axis  =                      item.getDomainAxis ().clone();
                    area =                         calcPlanArea (new Rectangle (0, 0, item.getPaintWidth(), item.getPaintHeight())) ;
                    style =                        0;
                    paintStyle  =             item.getPaintStyle()!=null ? item.getPaintStyle().clone() : null;
                    theme =                      item.getControl()!=null ? item.getControl().getTheme() : null;
                    fontHeight = theme != null ? (int) theme.getFontHeight() : 0;
                    generator = PaintPlanProvision.newPaintPlanGenerator (this, item, axis, area, style, scheme);
                    // A missing input sets state -4 directly, and the finally block will not
                    // overwrite it.
                    if (axis == null || area == null || paintStyle == null || generator == null || theme == null) {
                        state=-4;
                        return createErrorProvision ("Invalid Parameters");
                    }
                } else {
                    // A positive state means setup already ran, so the sample checks are skipped
                    // and createPlan is told so through its flag.
                    init = true;
                }
                
                newState = state;
                // State 2 marks planning in progress while the lock is released; newState holds
                // what the finally block will write back.
                state = 2;
            }
            synchronized (generator) {
                if (!init) {
                    minSampleWidth = theme.getMinimumSampleSize (paintStyle != null ? paintStyle.getType() : 0, style);
                    samples=  item.getSamples();
                    samplesRelease=  samples!=null ? samples.getRelease() : 0;
                    this.end =  samples!= null ? samples.getEndAsMultiple() : 0;
                    String message = null;
                    
                    if (samples == null ||
                          samples.isError()) {
                        
                        // Cancellation is checked before bad samples are reported, so a cancelled
                        // run yields a cancel provision rather than an error.
                        if (progress.isCanceled()) {
                            newState = -1;
                            return  createCancelProvision (progress);
                        }
                        if (samples==null) 
                            message = I18n.General_NoInput;
                        else if (samples.getDescription()!=null) 
                            message = samples.getDescription();
                        else
                            message = "Unknown signal error";
                        
                        newState=-5;
                        return createErrorProvision (message);
                    }
                    samplesRelease=  samples!=null ? samples.getRelease() : 0;
                    
                    // Subclass validation hook; a non-null message aborts with state -6.
                    message = checkPlan();
                    if (message != null) {
                        newState=-6;
                        return  createErrorProvision (message);
                    }
                    newState = 2;
                } 
                if (progress.isCanceled()) {
                    newState = -1;
                    return createCancelProvision (progress);
                }  
                createPlan (progress,init);
                if (progress.isCanceled()) {
                    newState = -1;
                    return createCancelProvision (progress);
                }  
                final Rectangle area = generator.getArea();
                // The generator may have adjusted the area; a new Rectangle is stored so the
                // planner does not share the generator's instance.
                if (!this.area.equals (area)) this.area = new Rectangle (area.x, area.y, area.width, area.height);
                if (scheme != generator.getScheme ())  scheme = generator.getScheme ();
                // State 4 marks a completed plan, and the generator itself is returned as the
                // provision.
                newState = 4;
                return generator;
            }
        } catch(Throwable e) {
            // Any Throwable, including one from subclass planning, is logged and turned into an
            // error provision with state -6.
            SystemLog.error(e);
            newState = -6;
            return createErrorProvision (e.toString());
        }finally {
            synchronized (this) { 
                // newState is written only if no negative state was set meanwhile, so for example
                // a -2 stays in place.
                if (state >= 0) state = newState;
            }
        }
    }
    
    /**
     * Returning null accepts the plan; a subclass overrides this to return an error message.
     */
    protected String checkPlan() {
        return null;
    }


    /**
     * Subclasses build the plan into the generator; the flag is true when this call skipped setup
     * because state was nonzero at entry.
     */
    protected abstract  void createPlan (IProgress progress, boolean done );
    
    protected  IPlan.IPaintPlanProvision createErrorProvision (String msg) {
        return createErrorProvision (item, msg);
    }
    
    protected  IPlan.IPaintPlanProvision createCancelProvision (IProgress progress) {
        return createCancelProvision (item, progress);
    }
    
    @Override
    public IPlan.IPaintPlanProvision createTimeoutProvision(boolean done) {
        return createTimeoutProvision(item, done);
    }
}
