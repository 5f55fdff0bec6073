/*
 * Plans the paint entries for an event diagram by turning each sample, or group of samples, into
 * coded entries for a paint-plan generator. createPlan reads the style's mod bits and property
 * model into fields and picks the first member tagged "event" as the value source. It then hands
 * off to the base planner; planSample and planGroup read those fields while they add entries.
 * lastPaint, which is not declared here, carries the last code between calls so that repeated gaps
 * collapse. The static methods and nested classes supply the property model, style extraction,
 * editor controls and registry metadata.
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

@RegistryAnnotation(annotation = EventDiagram.Annotation.class)
public class EventDiagram extends AbstractVolatilePaintPlanner implements IDiagram {

	/**
	 * showTags and multiColor mirror mod bits 0x8000 and 0x800. compoudFlags is the flag set
	 * passed to compoundAt, and it is built from mods 0x1000 and 0x2000.
	 */
	private boolean showTags, multiColor;
	private int compoudFlags;
	/**
	 * This is the first member tagged "event". While it is null, getEventValue reads the whole
	 * value instead.
	 */
	private IMemberDescriptor valueMemberDesc;

	public EventDiagram( IDiagramDescriptor theDescriptor, ITlkPaintTreeSamples theSamples ) {
		super( theDescriptor, theSamples );
	}

	/**
	 * Accepts only an Integer subject whose set bits lie within 0x22, so 0, 0x2, 0x20 and 0x22
	 * pass and 0x4 fails. Any other subject becomes -1, which fails because -1 & 0x22 is 0x22.
	 */
	public static boolean supports(Object theSubject, Object theContext) {
		int flags = (theSubject instanceof Integer) ? ((Integer) theSubject).intValue() : -1;
		return flags == (flags & 0x22);
	}

	public static PropertyModel getPropertyModel(IDiagramDescriptor theDescriptor, Object target) {
		// This boolean list matches the one passed in extractStyles, so change both together. The
		// Controls page is left out when the target is the preference class.
		return new PropertyModel() //
				.add( IDiagram.getPropertyModel( true, false, false, false, true, true, true, false, true, true, true ) ) //
				.addIf( target != IRegistryObject.Preference.class, Controls.class );
	}

	public static boolean extractStyles(PropertyPaintStyle theStyle) {
		IPropertyModel props = EventDiagram.getPropertyModel( null, null ).setDefaults( theStyle.defaultProperties ).setTotal( theStyle.properties );
		// Type code 3 marks event diagrams in the extracted style; the Gantt diagram uses 10.
		theStyle.diagramType = 3;

		IDiagram.extractStyles( props, theStyle, true, false, false, false, true, true, true, false, true, true, true );
		return true;
	}

	@Override
	public void createPlan(IProgress theMonitor, boolean overlapping) {

		// Without a PropertyPaintStyle the model keeps its own defaults, and enableGroups is read
		// from those.
		PropertyModel props = getPropertyModel( null, null );
		if( paintStyle instanceof PropertyPaintStyle )
			props.setDefaults( ((PropertyPaintStyle) paintStyle).defaultProperties ).setTotal( ((PropertyPaintStyle) paintStyle).properties );

		enableGroups = IDiagram.isGroups( props );

		showTags = (paintStyle.getMods() & 0x8000) != 0;
		multiColor = (paintStyle.getMods() & 0x800) != 0;
		// Mod 0x1000 adds compound flag 4 and mod 0x2000 adds 8. Mods 0x3000 give 12, and mods
		// 0x1000 alone give 4.
		compoudFlags = ((paintStyle.getMods() & 0x1000) != 0 ? 4 : 0)
				| ((paintStyle.getMods() & 0x2000) != 0 ? 8 : 0);

		List members = samples.getMembersForTag( "event" );
		// If no member carries the "event" tag, valueMemberDesc keeps whatever it held before,
		// which is null on the first plan.
		if( members.size() > 0 ) valueMemberDesc = (IMemberDescriptor) members.get( 0 );

		// Delegates only after the fields above are set, because planSample and planGroup read
		// them.
		super.createPlan( theMonitor, overlapping );
	}

	private int getEventValue(IReadableValue theReadable) {
		// A null readable counts as value 0, the same value used when multiColor is off.
		if( theReadable == null ) return 0;
		return valueMemberDesc != null ? theReadable.intValueOf( valueMemberDesc ) : theReadable.intValue();
	}

	@Override
	final protected void planSample(IPlan.IPaintPlanGenerator theGenerator, IDomainAxis theDomainAxis, IDomainAxis.DomainBaseConverter theBase, int theSampleIndex, long thePosition, int theOffset, long theNextPosition) {
		IReadableSample sample = samples.compoundAt( theSampleIndex, compoudFlags );
		if( sample != null ) {
			// Only the low four tag bits are kept, so tag 0x13 paints as 3. Without showTags,
			// every tag is 0.
			int tag = showTags ? sample.getTag() & 0xf : 0;
			if( !sample.isNone() ) {
				String label = sample.format( paintStyle.getFormat() );
				int value = multiColor ? getEventValue( sample ) : 0;

				// The value is cast to short, so only its low 16 bits reach the generator.
				// lastPaint records the code for the gap check below.
				theGenerator.add( lastPaint = 0x3000 | tag, theOffset, (short) value, (short) 0, theSampleIndex, label );

				List<IAttachment> attachments = sample.attachments();
				if( attachments != null ) {
					for (IAttachment a : attachments) {
						// Unlike in planGroup, every attachment is attached here whatever the mods
						// are: relations as PAINT_RELATION and anything else as PAINT_LABEL.
						theGenerator.attach( a instanceof IAttachment.IAttachedRelation ? ITlkPaintTree.PAINT_RELATION : ITlkPaintTree.PAINT_LABEL, theOffset, theSampleIndex, a );
					}
				}

			} else {
				int paint = 0 | tag;
				// A gap entry is added only when the code changes, so a run of empty samples with
				// the same tag yields a single entry.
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
				// otherwise at the next position. single is true when that end equals the group's
				// start, so the group spans no distance.
				long end = theIterator.hasFinal() ? theIterator.getLastAsMultiple() : theNextPosition;

				int offsetStart = (int) theBase.pixels( end );
				int offsetEnd = (int) theBase.pixels( theNextPosition );

				boolean single = (end == thePosition);

				if( !single ) {

					int count = item.noOfSamples();
					int lastFlags = -1;

					for (int i = 0; i < count; i++) {
						IReadableSample realSample = item.compoundAtSample( i );
						if( realSample == null ) continue;

						int no = realSample.getIndex();
						long position = realSample.getPositionAsMultiple();
						int offset = (int) theBase.pixels( position );
						int t = showTags ? realSample.getTag() & 0xf : 0;

						// samples closer than the minimum interval are merged
						boolean merge = false, more = false;
						// A sample whose successor lies closer than theMinimumInterval is merged.
						// Example: interval 10 and positions 0, 5, 30: the sample at 0 merges and
						// the one at 5 is painted. One merge entry is emitted per run with the
						// same tag, because lastFlags holds the last code added. The last sample
						// is skipped only if the previous sample was merged.
						IReadableSample nextSample = i + 1 < count ? item.compoundAtSample( i + 1 ) : null;
						if( nextSample != null ) {
							if( nextSample.getPositionAsMultiple() - realSample.getPositionAsMultiple() < theMinimumInterval ) merge = true;
						} else if( i == count - 1 && lastFlags != -1 && (lastFlags & 0xf000) == 0xf000 ) more = true;

						if( merge ) {
							if( lastFlags != (0xf000 | t) ) theGenerator.add( (lastFlags = (0xf000 | t)), offset, no );
							continue;
						}
						if( more ) continue;

						int value = multiColor ? getEventValue( realSample ) : 0;
						theGenerator.add( lastFlags = (0x3000 | t), offset, (short) value, (short) 0, no, realSample.format( paintStyle.getFormat() ) );
					}
					// Closes the run of member entries at the pixel of theNextPosition.
					theGenerator.add( 0x200, offsetEnd, -1 );
				}

				{
					int t = showTags ? item.getTag() & 0xf : 0;
					// A spanning group adds a header code 0x3200 with no label at its start, then
					// a gap code 0 at the pixel of its end.
					if( !single ) theGenerator.add( lastPaint = (0x3200 | t), theOffset, theSampleIndex, (String) null );

					if( !single ) theGenerator.add( 0, offsetStart, -1 );
					else {
						// A group that spans no distance is painted like an ordinary sample, using
						// the group's own value and label.
						int value = multiColor ? getEventValue( item ) : 0;
						String label = item.format( paintStyle.getFormat() );
						theGenerator.add( lastPaint = (0x3000 | t), theOffset, (short) value, (short) 0, theSampleIndex, label );
					}
				}

				List<IAttachment> attachments = item.attachments();
				for (IAttachment a : attachments) {
					// Only relations with mod 0x1000 and labels with mod 0x2000 are attached, at
					// theOffset to the group's sample. All other attachments are dropped.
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
		 * Lays out two check boxes on one row, spanning 1 and cols() - 1 columns, followed by two
		 * format fields that are each cols() wide.
		 */
		protected boolean fillThis() {

			tlk().addCheck( container(), new CheckController( editor(), property( "relations" ) ), 1, 0 );
			tlk().addCheck( container(), new CheckController( editor(), property( "multiColor" ) ), cols() - 1, 0 );
			tlk().addText( container(), new FormatTextController( editor(), property( "valueFormat" ) ), cols(), 1048577 );
			tlk().addText( container(), new FormatTextController( editor(), property( "columnValueFormat" ) ), cols(), 1048577 );

			return true;
		}
	}

	public static class Annotation {

		public static final String id = "de.brariro.impulse.diagram.event";
		public static final String label = I18n.Diagram_Event;
		public static final String iconId = I18n.Diagram_Event_IconId;
		public static final String description = I18n.Diagram_Event_Description;
		public static final String helpURL = I18n.Diagram_Event_HelpURL;

	}

}
