/*
 * Plans a table strip of sample cells: each sample or group becomes a painted cell in the paint
 * plan, labelled with member name and value pairs when it is wide enough. createPlan copies the
 * property model and paint style mods into fields, then hands over to the inherited volatile
 * planner; planSample and planGroup read those fields and lastPaint to emit paint codes, state
 * values and attachments through the generator. A group that spans positions also emits one marker
 * per sub-sample, merging sub-samples closer than the group time scale.
 */
package de.brariro.impulse.painttree.diagrams.base;

import de.brariro.impulse.i18n.I18n;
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
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.toolkits.pattern.filter.FilterExpression;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;

import java.util.ArrayList;
import java.util.List;

@RegistryAnnotation(annotation = TableDiagram.Annotation.class)
public class TableDiagram extends AbstractVolatilePaintPlanner implements IDiagram {

	public static class Annotation {
		public static final String id = "de.brariro.impulse.diagram.table";
		public static final String label = I18n.Diagram_Table;
		public static final String iconId = I18n.Diagram_Table_IconId;
		public static final String description = I18n.Diagram_Table_Description;
		public static final String helpURL = I18n.Diagram_Table_HelpURL;
	}
	
	/**
	 * These fields are set from the paint style in createPlan: showTags, multiColor and
	 * compoundFlags come from mod bits 0x8000, 0x800 and 0x1000/0x2000.
	 */
	private boolean showTags;
	private boolean multiColor;
	private int compoundFlags;
	private List<FilterExpression> include;
	private List<FilterExpression> exclude;

	/**
	 * This is the first member tagged "state"; its value becomes the cell value when multiColor is
	 * on.
	 */
	private IMemberDescriptor stateMember;

	public TableDiagram(IDiagramDescriptor diagramDescriptor, ITlkPaintTreeSamples samples) {
		super(diagramDescriptor, samples);
	}

	public static boolean supports(Object context, Object val) {
		int support = context instanceof Integer ? (int) context : -1;
		int flags = 0x22;
		// Accepts only contexts whose bits lie within 0x22, e.g. 0x20 but not 0x40; a non-Integer
		// context becomes -1 and fails.
		boolean fits = support == (support&flags);
		return  fits;
	}
	
    /**
	 * Gets all properties
	 * @param diagramDescriptor the diagram descriptor
	 * @param context the context, if not from Preferences
	 * @return the properties
	 */
    public static PropertyModel getPropertyModel(IDiagramDescriptor diagramDescriptor,Object context) {
		// Controls is left out only for the preference context, so the null context used by
		// createPlan and extractStyles includes it.
		return new PropertyModel().add(
				IDiagram.getPropertyModel(true,false,false,false, true,true,true,true,
										true,false,true))
								  .addIf(context != IRegistryObject.Preference.class,		 Controls.class);
	}

	   public static boolean extractStyles(PropertyPaintStyle paintStyle) {
			IPropertyModel model = getPropertyModel(null,null).setDefaults(paintStyle.defaultProperties).setTotal(paintStyle.properties);
		// Passes the same flag set as getPropertyModel, so extraction sees the same properties;
		// this always returns true.
		paintStyle.diagramType=6;
		IDiagram.extractStyles(model,paintStyle,true,false,false,false, true,true,true,true,
				true,false,true);
		return true;		
	}
	
	@Override
	public void createPlan(IProgress progress, boolean isgenerate) {
		PropertyModel model = getPropertyModel(null, null);
		if (paintStyle instanceof PropertyPaintStyle)
			model.setDefaults(((PropertyPaintStyle)paintStyle).defaultProperties).setTotal(((PropertyPaintStyle)paintStyle).properties);
		this.include=IDiagram.getInclude(model);
		this.exclude=IDiagram.getExclude(model);
		this.showTags=(paintStyle.getMods()&0x8000)!=0;
		this.enableGroups=IDiagram.isGroups(model);
		this.multiColor=(paintStyle.getMods()&0x800)!=0;
		// Mod 0x1000 maps to compound flag 4 and 0x2000 to 8, so mods 0x3000 give 12, which
		// planSample passes to compoundAt.
		this.compoundFlags=((paintStyle.getMods()&0x1000)!=0 ? 4 : 0)
				|  ((paintStyle.getMods()&0x2000)!=0 ? 8 : 0);
		
		List<?> md=samples.getMembersForTag("state");
		if (md.size()>0)
			this.stateMember=(IMemberDescriptor) md.get(0);
		
		super.createPlan(progress, isgenerate);
	}	
	
	/**
	 * Returns 0 when either the sample or the state member is missing.
	 */
	private int getStateValue(IReadableValue sample) {
		if (sample != null && this.stateMember != null) {
			return sample.intValueOf(stateMember);
		} 
		return 0;
	}

	@Override
	protected final void planSample(IPlan.IPaintPlanGenerator generator, IDomainAxis domainAxis, IDomainAxis.DomainBaseConverter converter, 
			int index, long position, int pos, long nextPosition) {
		int m = 0;
		IReadableSample s = samples.compoundAt(index,compoundFlags);
		
		if (s != null) {

			// With showTags, the low four tag bits go into the paint code, e.g. tag 0x23 gives 3.
			int mm = showTags ? (s.getTag()&0xf) : 0;
			
			if (!s.isNone()) {
				int nextpos=(int) converter.pixels(nextPosition);
				
				List<String> label = null;
				// A label is built only when the cell spans more than 30 pixels. It alternates
				// name and formatted value for each member that passes include and not exclude; a
				// sample without members gets one string in the style's format.
				if (Math.abs(nextpos-pos)>30) {
					label = new ArrayList<>();
					if (s.noOfMembers()>0) {
						for (int i=0;i<s.noOfMembers();i++) {
							Integer mi = s.idOfIdx(i);
							String name = s.nameOf(mi);
							if (FilterExpression.matches(include, name , true) 
						      & !FilterExpression.matches(exclude, name, false)) {
								label.add(name); 
								label.add(s.formatOf(mi, ISample.FORMAT_DEFAULT));
							}
						}
					} else {
						label.add(s.format(this.paintStyle.getFormat()));
					}
				}
				
				int val = multiColor ? getStateValue(s) : 0;
				// A painted cell uses code tag|0x6000 and records it in lastPaint for the run
				// check below.
				lastPaint=m = mm | 0x6000;		
				generator.add(m,  pos, (short) val, (short) 0, index, label);
				
				List<IAttachment> atts=s.attachments() ;
				if (atts!=null) {
					for (IAttachment a : atts) { 
						int attachmentType=a instanceof IAttachment.IAttachedRelation ? 0xe100 : 0xe200;
						generator.attach(attachmentType, pos, index,a);
					}
				}
			}
			else {
				// An empty sample emits its bare tag code only when that code differs from
				// lastPaint, so a run of empty samples with the same tag yields one entry.
				m=mm;
				if (lastPaint!=m) { 
					lastPaint=m;
					generator.add(m,  pos, index);
				}
			}
		}
	}
	
	@Override
	protected void planGroup(IPlan.IPaintPlanGenerator generator, IDomainAxis domainAxis, IDomainAxis.DomainBaseConverter converter,
			IGroupIterator baseGroupIterator, 
			int index, int indexOfNextPosition, 
			long position, int pos,  long nextPosition,
			long grpTimeScale  ) {


		IReadableGroup s = baseGroupIterator.compound();
		
		if (s != null) {
			// The group ends at its final position if it has one, else at the next position; an
			// end equal to the start means the group has no extent.
			long position2=baseGroupIterator.hasFinal() ? baseGroupIterator.getLastAsMultiple() : nextPosition;
			int pos2=(int) converter.pixels(position2);
			int nextpos=(int) converter.pixels(nextPosition);
			boolean sameXPosition = position2==position;
			if (!sameXPosition) {
				int noOfOverlapping = s.noOfSamples();
				IReadableSample sn,ss;
				// last split or sub-sample state added, -1 if none
				int overlapState=-1;

				for (int i=0; i<noOfOverlapping; i++) {
					ss=s.compoundAtSample(i);
					if (ss!=null)  {
						int posSubSample=(int)converter.pixels(ss.getPositionAsMultiple());
						int msubSample= showTags ? (ss.getTag()&0xf) : 0;
						int indexSubSample=ss.getIndex();
						sn = (i+1 < noOfOverlapping) ? s.compoundAtSample(i+1) : null ;
						// A sub-sample closer than grpTimeScale to the next one becomes an overlap
						// marker (0xf000 plus tag). overlapState suppresses repeats of the same
						// marker within a run.
						if (sn!=null  && sn.getPositionAsMultiple()-ss.getPositionAsMultiple() < grpTimeScale) {
							if (overlapState!=(0xf000 | msubSample)) 
								generator.add(overlapState = 0xf000 | msubSample, (int) posSubSample, indexSubSample);							
						}
						else {
							// A non-overlapping sub-sample gets tag|0x6200 with its state value,
							// except a last sub-sample that follows an overlap marker. With
							// grpTimeScale 10 and sub-samples at 0 and 5, 0 emits 0xf000 and 5 is
							// absorbed; at 0, 5 and 30, 0 emits 0xf000 and both 5 and 30 emit
							// 0x6200.
							if (sn!=null || i != noOfOverlapping-1 || overlapState == -1 || (overlapState & 0xf000) != 0xf000)
								generator.add(overlapState = msubSample | 0x6200, (int) posSubSample, 
									    (short) (multiColor ? getStateValue(ss) : 0), (short)0,indexSubSample,(String)null);
						}
					}
				}
				generator.add(512,  (int) nextpos, -1);
			}		
			
		List<String> label= null;
		// The label width is measured to the group end, or to the next position when the group has
		// no extent.
		int pfd = (sameXPosition ? nextpos : pos2) - pos;
		if (Math.abs(pfd)>30) {
			label = new ArrayList<>();
			if (s.noOfMembers()>0) {
				for (int i=0;i<s.noOfMembers();i++) {
					Integer mi = s.idOfIdx(i);
					String name = s.nameOf(mi);
					if (FilterExpression.matches(include, name , true) 
				      & !FilterExpression.matches(exclude, name, false)) {
						label.add(s.nameOf(mi)); 
						label.add(s.formatOf(mi, ISample.FORMAT_DEFAULT));
					}
				}				
			} else {
				label.add(s.format(this.paintStyle.getFormat()));
			}
		}
	    
		int m; 
		
		m = showTags ? (s.getTag()&0xf) : 0;
		if (!sameXPosition) {
			// A group with extent paints tag|0x6100 with the label at its start, then code 0 at
			// its end pixel.
			lastPaint=m = m | 0x6100;
			generator.add(m, (int) pos,  index, label);
			generator.add(0,  (int) pos2, -1);
		}
		else
			lastPaint=m = m | 0x6300;
		
		// A group without extent paints tag|0x6300 once at its start, with the state value when
		// multiColor is on.
		if (sameXPosition) 
			generator.add(m, (int) pos,  
				(short) (multiColor ? getStateValue(s) : 0), (short)0, index, label);
	
		// Group relations attach only with mode bit 0x1000, and labels only with 0x2000. Other
		// attachments are dropped. All of them anchor at the group's index.
		for (IAttachment a: s.attachments()) {
			if  (a instanceof IAttachment.IAttachedRelation && (paintStyle.getMods()&0x1000)!=0) {
				generator.attach(0xe100, pos, index, a);		
			}
			else if  (a instanceof IAttachment.IAttachedLabel && (paintStyle.getMods()&0x2000)!=0) {
				generator.attach(0xe200, pos, index, a);		
			}
		}}
		
    }
	
	
	   /**
	    * Adds check boxes for relations and multiColor, and text fields for include, exclude and
	    * the column value format, the last one using the diagram's format text controller.
	    */
	   public static class Controls extends AbstractControlProvider {
			@Override
			protected boolean fillThis() {
				tlk().addCheck(container(), new CheckController(editor(), property("relations")),1, 0);
				tlk().addCheck(container(), new CheckController(editor(), property("multiColor")),cols()-1, 0);
				tlk().addText(container(),  new TextController(editor(),property("include")),cols() , 1048577);	
				tlk().addText(container(),  new TextController(editor(),property("exclude")),cols() , 1048577);	
				tlk().addText(container(),  new IDiagram.FormatTextController(editor(),property("columnValueFormat")),cols() , 1048577);	
				return true;
			}	
		}   		

}
