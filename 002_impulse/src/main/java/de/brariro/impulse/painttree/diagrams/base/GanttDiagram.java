/*
 * Plans paint entries for a Gantt diagram, where consecutive samples with the same nonzero state
 * yield one task-start entry. createPlan loads mod bits, a state-to-color map and the first member
 * tagged "state" into fields. It then hands off to the base planner, whose callbacks planSample
 * and planGroup read those fields. Across planSample calls, lastState and lastPaint decide whether
 * a sample starts a task, continues one or marks a gap; state 0 and empty samples both paint as
 * gaps. A group paints as a strip of member entries plus a labeled header, or as one task entry
 * when it spans no distance.
 */
package de.brariro.impulse.painttree.diagrams.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.diagrams.IDiagram;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.impulse.painttree.plan.AbstractVolatilePaintPlanner;
import de.brariro.impulse.painttree.plan.IPlan;
import de.brariro.impulse.samples.IGroupIterator;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableGroup;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableValue;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;

import java.util.List;
import java.util.Map;

@RegistryAnnotation(annotation = GanttDiagram.Annotation.class)
public class GanttDiagram extends AbstractVolatilePaintPlanner implements IDiagram{

	/**
	 * showTags and multiColor mirror mod bits 0x8000 and 0x800.
	 */
	private boolean showTags, multiColor;
	/**
	 * Color overrides keyed by state, read from the property model. When a state has no entry, or
	 * the map is null, a color is computed from the state instead.
	 */
	private Map<Integer, Integer> colors;
	/**
	 * Set by mod 0x20. When it is on, each sample that continues a task adds an annotation entry.
	 */
	private boolean showAnnotations;
	private int compoudFlags;
	private IMemberDescriptor stateMemberDesc;

	/**
	 * State of the previous non-empty sample, compared with the current one to detect a continuing
	 * task. It starts at 0, and empty samples do not reset it.
	 */
	private int lastState ;
	
	public GanttDiagram( IDiagramDescriptor theDescriptor, ITlkPaintTreeSamples theSamples ) {
		super( theDescriptor, theSamples );
	}

	/**
	 * Same acceptance rule as the event diagram: an Integer subject with no bits outside 0x22.
	 */
	public static boolean supports(Object theSubject, Object theContext) {
		int flags = (theSubject instanceof Integer) ? ((Integer) theSubject).intValue() : -1;
		return flags == (flags & 0x22);
	}

	public static PropertyModel getPropertyModel(IDiagramDescriptor theDescriptor, Object target) {
		// The third flag is true here, unlike in the event diagram; extractStyles must pass the
		// same list.
		return new PropertyModel() //
				.add( IDiagram.getPropertyModel( true, false, true, false, true, true, true, false, true, true, true ) ) //
				.addIf( target != IRegistryObject.Preference.class, Controls.class );
	}

	public static boolean extractStyles(PropertyPaintStyle theStyle) {
		IPropertyModel props = GanttDiagram.getPropertyModel( null, null ).setDefaults( theStyle.defaultProperties ).setTotal( theStyle.properties );
		// Type code 10 marks Gantt diagrams in the extracted style.
		theStyle.diagramType = 10;

		IDiagram.extractStyles( props, theStyle, true, false, true, false, true, true, true, false, true, true,  true );
		return true;
	}

	@Override
	public void createPlan(IProgress theMonitor, boolean overlapping) {

		PropertyModel props = getPropertyModel( null, null );
		if( paintStyle instanceof PropertyPaintStyle )
			props.setDefaults( ((PropertyPaintStyle) paintStyle).defaultProperties ).setTotal( ((PropertyPaintStyle) paintStyle).properties );

		enableGroups = IDiagram.isGroups( props );

		showTags = (paintStyle.getMods() & 0x8000) != 0;
		multiColor = (paintStyle.getMods() & 0x800) != 0;
		colors = IDiagram.getColors( props );
		showAnnotations = (paintStyle.getMods() & 0x20) != 0;

		// Mod 0x1000 adds compound flag 4 and mod 0x2000 adds 8, so mods 0x3000 give 12.
		compoudFlags = ((paintStyle.getMods() & 0x1000) != 0 ? 4 : 0)
				| ((paintStyle.getMods() & 0x2000) != 0 ? 8 : 0);

		List members = samples.getMembersForTag( "state" );
		// With no "state" member, stateMemberDesc keeps its earlier value, which is null on the
		// first plan, and getStateValue then reads the whole value.
		if( members.size() > 0 ) stateMemberDesc = (IMemberDescriptor) members.get( 0 );

		if( item != null && item.getControl() != null ) {
		}

		// Delegates only after the fields above are set, because planSample and planGroup read
		// them.
		super.createPlan( theMonitor, overlapping );
	}

	private int getStateValue(IReadableValue theReadable) {
		// A null readable counts as state 0, which is painted as a gap.
		if( theReadable == null ) return 0;
		return stateMemberDesc != null ? theReadable.intValueOf( stateMemberDesc ) : theReadable.intValue();
	}

	@Override
	final protected void planSample(IPlan.IPaintPlanGenerator theGenerator, IDomainAxis theDomainAxis, IDomainAxis.DomainBaseConverter theBase, int theSampleIndex, long thePosition, int theOffset, long theNextPosition) {
		IReadableSample sample = samples.compoundAt( theSampleIndex, compoudFlags );
		if( sample != null ) {
			int tag = showTags ? sample.getTag() & 0xf : 0;

			if( !sample.isNone() ) {
				// The state is read even without multiColor, because it decides between a task and
				// a gap.
				int state = getStateValue( sample );
				if( state != 0 ) {
					String label = sample.format( paintStyle.getFormat() );
					
					// With multiColor, a mapped color wins; otherwise the low byte of the state is
					// combined with 0x1000. For example, state 0x105 without a map entry gives
					// 0x1005. Without multiColor the color is 0.
					int color = multiColor ? colors != null && colors.containsKey( state ) ? colors.get(state) : (state & 0xff)| 0x1000 : 0;
					
					// a task continues while the state stays the same
					if( !theGenerator.isEmpty() && (lastPaint & 0xff00 ) == 0xa000 && state == lastState) {
						// 0xa010 masked with 0xff00 is still 0xa000, so annotation entries keep
						// the task running. Without showAnnotations, a continuing sample adds
						// nothing.
						if( showAnnotations ) theGenerator.add( lastPaint = 0xa010  | tag, theOffset, (short) color, (short) 0, theSampleIndex, label );
					} else {
						// A new task entry is added for the first entry, after a gap, after
						// another entry type, or when the state changes.
						theGenerator.add( lastPaint = 0xa000 | tag, theOffset, (short) color, (short) 0, theSampleIndex, label );
					}
					
				
				} else {
					// State 0 is painted as a gap and deduplicated the same way as empty samples.
					int paint = 0 | tag;
					if( lastPaint != paint ) {
						lastPaint = paint;
						theGenerator.add( paint, theOffset, theSampleIndex );
					}
				}
				
				// Updated for every non-empty sample, including state 0.
				lastState = state;

				List<IAttachment> attachments = sample.attachments();
				if( attachments != null ) {
					for (IAttachment a : attachments) {
						// Every attachment is attached here whatever the mods are: relations as
						// PAINT_RELATION and anything else as PAINT_LABEL.
						theGenerator.attach( a instanceof IAttachment.IAttachedRelation ? ITlkPaintTree.PAINT_RELATION : ITlkPaintTree.PAINT_LABEL, theOffset, theSampleIndex, a );
					}
				}

			} else {
				// lastState is left as it is here. Because lastPaint becomes a gap code, whose
				// high byte is 0, the next non-empty sample still starts a new task.
				int paint = 0 | tag;
				if( lastPaint != paint ) {
					lastPaint = paint;
					theGenerator.add( paint, theOffset, theSampleIndex );
				}

			}
		}
	}

	@Override
	protected void planGroup(IPlan.IPaintPlanGenerator theGenerator, IDomainAxis theDomainAxis, IDomainAxis.DomainBaseConverter theBase, IGroupIterator theIterator, int theSampleIndex, int theNextSampleIndex, long thePosition, int theOffset, long theNextPosition, long theMinimumInterval) {
		{
			IReadableGroup item = theIterator.compound();
			if( item != null ) {
				// The group ends at its last member when the iterator has a final one, and
				// otherwise at the next position. single is true when the group spans no distance.
				long end = theIterator.hasFinal() ? theIterator.getLastAsMultiple() : theNextPosition;

				int offsetStart = (int) theBase.pixels( end );
				int offsetEnd = (int) theBase.pixels( theNextPosition );

				boolean single = (end == thePosition);

				if( !single ) {

					// Starts at theOffset so the closing entry has a position even when every
					// member is null.
					int offset = theOffset;
					int count = item.noOfSamples();
					int lastFlags = -1;

					for (int i = 0; i < count; i++) {
						IReadableSample realSample = item.compoundAtSample( i );
						if( realSample == null ) continue;

						int no = realSample.getIndex();
						long position = realSample.getPositionAsMultiple();
						offset = (int) theBase.pixels( position );
						int t = showTags ? realSample.getTag()&0xf : 0;

						// samples closer than the minimum interval are merged
						boolean merge = false, more = false;
						// Merge rule as in EventDiagram: lastFlags also records painted entries,
						// so the last sample is skipped only if the previous sample was merged.
						IReadableSample nextSample = i + 1 < count ? item.compoundAtSample( i + 1 ) : null;
						if( nextSample != null ) {
							if( nextSample.getPositionAsMultiple() - realSample.getPositionAsMultiple() < theMinimumInterval ) merge = true;
						} else if( i == count - 1 && lastFlags != -1 && (lastFlags & 0xf000) == 0xf000 ) more = true;

						if( merge ) {
							if( lastFlags != (0xf000 | t) ) theGenerator.add( (lastFlags = (0xf000 | t)), offset, no );
							continue;
						}
						if( more ) continue;

						// Without multiColor the state is not read and every member entry gets
						// color 0.
						int state = multiColor ? getStateValue( realSample ) : 0;
						int color = multiColor ? colors != null && colors.containsKey( state ) ? colors.get(state) : (state & 0xff)| 0x1000 : 0;
						// Member entries use code 0xa200 with a color and no label, and lastFlags
						// records the code for the merge rule.
						theGenerator.add( lastFlags = (0xa200 | t), offset, (short) color, (short) 0, no, (String) null );
					}
					// With a final member the strip closes at the pixel of the last non-null
					// member; otherwise it closes at theNextPosition. The event diagram always
					// closes at theNextPosition.
					theGenerator.add( 0x200, theIterator.hasFinal() ? offset : offsetEnd, -1 );
				}

				{
					int t = showTags ? item.getTag()&0xf : 0;
					if( !single ) {
						String label = item.format( paintStyle.getFormat() );
						// A spanning group adds header code 0xa100 with the group's label at its
						// start, then a gap code 0 at the pixel of its end.
						theGenerator.add( lastPaint = 0xa100 | t, theOffset, theSampleIndex, label );
						theGenerator.add( 0, offsetStart, -1 );
						
					} else {
						int state = multiColor ? getStateValue( item ) : 0;
						int color = multiColor ? colors != null && colors.containsKey( state ) ? colors.get(state) : (state & 0xff)| 0x1000 : 0;
						String label = item.format( paintStyle.getFormat() );

						// A group that spans no distance adds code 0xa300, carrying the group's
						// color and label.
						theGenerator.add( lastPaint = 0xa300 | t, theOffset, (short) color, (short) 0, theSampleIndex, label );
						
					}
				}

				List<IAttachment> attachments = item.attachments();
				if( attachments != null ) for (IAttachment a : attachments) {
					// Only relations with mod 0x1000 and labels with mod 0x2000 are attached; all
					// other attachments are dropped, and a null list adds nothing.
					if( a instanceof IAttachment.IAttachedRelation && (paintStyle.getMods() & 0x1000) != 0 ) {
						theGenerator.attach( ITlkPaintTree.PAINT_RELATION, theOffset, theSampleIndex, a );
					} else if( a instanceof IAttachment.IAttachedLabel && (paintStyle.getMods() & 0x2000) != 0 ) {
						theGenerator.attach( ITlkPaintTree.PAINT_LABEL, theOffset, theSampleIndex, a );
					}

				}
			}
		}

	}

	public static class Controls extends AbstractControlProvider {

		/**
		 * Same layout as the event diagram's controls, plus an "annotated" check box that is
		 * cols() wide.
		 */
		protected boolean fillThis() {

			tlk().addCheck( container(), new CheckController( editor(), property( "relations" ) ), 1, 0 );
			tlk().addCheck( container(), new CheckController( editor(), property( "multiColor" ) ), cols() - 1, 0 );
			tlk().addCheck( container(), new CheckController( editor(), property( "annotated" ) ), cols(), 0 );
			tlk().addText( container(), new FormatTextController( editor(), property( "valueFormat" ) ), cols(), 1048577 );
			tlk().addText( container(), new FormatTextController( editor(), property( "columnValueFormat" ) ), cols(), 1048577 );

			return true;
		}
	}

	public static class Annotation {

		public static final String id = "de.brariro.impulse.diagram.gantt";
		public static final String label = I18n.Diagram_Gantt;
		public static final String iconId = I18n.Diagram_Gantt_IconId;
		public static final String description = I18n.Diagram_Gantt_Description;
		public static final String helpURL = I18n.Diagram_Gantt_HelpURL;
	}

}
