/*
 * Compares two record trees given as the producer's two inputs and builds a result tree that marks
 * where they differ. run reads the option flags, then prepare walks both trees to count the signal
 * pairs that can be compared, and create walks them again to fill the parent. Scopes are matched
 * by name and recursed into. Compatible signal pairs are merged sample by sample in createDiff.
 * Cells found in only one input are moved over unchanged. The handled map and the two counters are
 * shared between these passes.
 */
package de.brariro.impulse.samples.cellProducer;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.INumberSamplesWriter;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.ISamplePack;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.compound.PackedSample;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.producer.ICellProducerDescriptor;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Registers the producer under the metadata constants held in the nested Annotation class.
 */
@RegistryAnnotation (annotation=RecordDiff.Annotation.class)
public class RecordDiff extends AbstractRecordProducer { 
  // Flags copied from the property model at the start of each run; all default to false.
  private boolean ignoreMore;
  private boolean ignoreLess;
  private boolean hideIdentical;
  private boolean integerDelta;
  private boolean floatDelta;
  private boolean appendOriginal;
  // Name filter used by matchesFilter; when regular is set it is treated as a regular expression,
  // otherwise as a case-insensitive substring.
  private String filter;
  private boolean regular;

  // Compiled form of filter, built lazily on the first regex match and reused afterwards.
  private Pattern pattern;
  // For each result parent, the cells of the second input already paired with a cell of the first
  // input, so the second loop of create does not add them again.
  private Map<ICell, List<ICell>> handled=new HashMap<ICell, List<ICell>>();
  // toBeCompared is counted in prepare and compared in create, giving the "x of y" progress text.
  private int toBeCompared;
  private int compared;


  public RecordDiff () { }


  public RecordDiff(ICellProducerDescriptor descriptor, String content, String name, String[][] ins, List<ICell> in) {
    super(descriptor,  content, name,ins, getPropertyModel(descriptor, null), in);
  }


  // True only when o1 is an Integer whose set bits all lie inside the mask 0x3000, zero included.
  // A non-Integer becomes -1, and -1 & 0x3000 != -1, so the result is false.
  public static boolean supports(Object o1, Object o2) {
    int coherent=o1 instanceof Integer ? (Integer)o1 : -1; 
    return (coherent==(coherent & 0x3000));
  } 


  // Six boolean options, all false by default, are always present. The include and exclude texts
  // and the Controls editor are added only for the Configuration or Applicant context, or when no
  // context is given.
  public static IPropertyModel getPropertyModel(IRegistryObject registryObject, Object context) {
    PropertyModel model= new PropertyModel();
    model
      .add("ignoreMore", false, null, new String[]{I18n.CellProducer_Diff_IgnoreLonger,null,null})
      .add("ignoreLess", false, null, new String[]{I18n.CellProducer_Diff_IgnoreShorter,null,null})
      .add("hideIdentical", false, null, new String[]{I18n.CellProducer_Diff_HideIdenticalContent,null,null})

      .add("integerDelta", false, null, new String[]{I18n.CellProducer_Diff_PrepareDeltaInteger,null,null})
      .add("floatDelta", false, null, new String[]{I18n.CellProducer_Diff_PrepareDeltaFloat,null,null})
      .add("appendOriginal", false, null, new String[]{I18n.CellProducer_Diff_AppendOriginalInputs,null,null})
      ;

    if (context == IRegistryObject.Configuration.class || context == IRegistryObject.Applicant.class || context==null)
      model

        .add("include", "", null, null, new String[]{I18n.General_Include,null,null})
        .add("exclude", "", null, null, new String[]{I18n.General_Exclude,null,null})
        .add(Controls.class);
    return model;
  }





  @Override
  public ICover run(IProgress progress, ICell parent, int state) {
    // Options are re-read on every run, so a changed property takes effect on the next run.
    // Nothing is compared unless exactly two inputs are given; the cover from super.run is
    // returned either way.
    super.run(progress, parent, state);
    ignoreMore = (Boolean) getTypedProperty("ignoreMore", Boolean.class);
    ignoreLess = (Boolean) getTypedProperty("ignoreLess", Boolean.class);
    hideIdentical = (Boolean) getTypedProperty("hideIdentical", Boolean.class);
    integerDelta = (Boolean) getTypedProperty("integerDelta", Boolean.class);
    floatDelta = (Boolean) getTypedProperty("floatDelta", Boolean.class);
    appendOriginal = (Boolean) getTypedProperty("appendOriginal", Boolean.class);
    if (in != null && in.size() == 2) { /* run diff */
      ICell a= in.get(0);
      ICell b= in.get(1);
      if (progress != null) progress.doing(I18n.CellProducer_Diff_PrepareInputs);
      // prepare must run before create so that toBeCompared already holds its total when create
      // reports progress.
      prepare( a, b);
      if (progress != null) progress.doing(I18n.CellProducer_Diff_PrepareDiff);
      create(progress, a, b, parent);
    }
    return cover;
  }


  // Walks the same pairs as create but only counts the compatible signal pairs that pass the
  // filter; it does not touch the result tree.
  private void prepare(ICell a, ICell b) {
    if (isDisabled(a)) return;

    for (IRecord.RecordCell cellA: (List<IRecord.RecordCell>) (List) a.getChildren(IRecord.RecordCell.class)) {
      if (cellA instanceof IRecord.Proxy) continue;
      // A scope is looked up only among scopes of the same name; for other cells no type
      // restriction is passed.
      ICell cellB= b.getChild(cellA.getName(),  cellA instanceof IRecord.Scope ? IRecord.Scope.class:null);

      // A signal in the first input may meet a proxy in the second; the proxy's underlying signal
      // is compared instead.
      if (cellA instanceof IRecord.Signal && cellB instanceof IRecord.Proxy) cellB= ((IRecord.Proxy) cellB).getSignal();
      if (cellB == null || !Utils.equals(cellA.getClass(), cellB.getClass()))
        continue;

      int state=0;	 

      if (cellA instanceof IRecord.Scope) {
        if (!isDisabled(cellA)) prepare( cellA, cellB);
      }
      else if (cellA instanceof IRecord.Signal) {
        // The three checks give 1 for a different sample type, 2 for a different scale and 4 for a
        // different domain class. The OR of these is zero, and the pair counted, only when all
        // three match; for example, equal types with different scales gives 2 and the pair is
        // skipped.
        if (matchesFilter(cellA) && 
          ((state|=(!Utils.equals(((IRecord.Signal)cellA).getSampleType(),((IRecord.Signal)cellB).getSampleType()) ? 1:0))|
          (!Utils.equals(((IRecord.Signal)cellA).getScale(),((IRecord.Signal)cellB).getScale()) ? 2:0)|
          (!Utils.equals(((IRecord.Signal)cellA).getDomainBase().getClazz() , ((IRecord.Signal)cellB).getDomainClass()) ? 4:0))==0) {
          toBeCompared++;
          prepareReader((IRecord.Signal)cellA, (IRecord.Signal)cellB);
        }
      }
    }   
  }

  private void prepareReader(IRecord.Signal a, IRecord.Signal b) { 
  }

  // Returns true if anything below parent differs. Unmatched or incompatible cells are moved into
  // parent as they are, compatible signals are replaced by their diff, and scopes are recursed
  // into through a copy.
  private boolean create(IProgress progress, ICell a, ICell b, ICell parent) {
    if (progress != null) progress.doing(I18n.CellProducer_Diff_PrepareDiff +" ("+compared+" of "+toBeCompared+")");
    boolean changed=false;

    for ( IRecord.RecordCell cellA: (List<IRecord.RecordCell>) (List) a.getChildren( IRecord.RecordCell.class)) { /* for all cells in 1. input */
      // On cancel the flag collected so far is returned, leaving parent partly filled.
      if (progress != null && progress.isCanceled()) return changed;
      if (cellA instanceof IRecord.Proxy) continue;
      ICell cellB= b.getChild(cellA.getName(), cellA instanceof IRecord.Scope ? IRecord.Scope.class:null);

      if (cellA instanceof IRecord.Signal && cellB instanceof IRecord.Proxy) cellB= ((IRecord.Proxy) cellB).getSignal();
      if (cellB==null || !Utils.equals(cellA.getClass(), cellB.getClass()))
      { /* no matching  */
        // A cell with no same-named, same-class partner is passed through its container's
        // extractChild and re-parented under the result.
        ICell cell=extract(cellA,true);
        append( parent, cell, 3,null);
        changed= true;
        continue;
      }

      boolean ichanged= false;
      int state=0;
      if (!handled.containsKey(parent)) 
        handled.put(parent,new ArrayList<ICell>());
      handled.get(parent).add(cellB);

      if (cellA instanceof IRecord.Scope) {
        if (!isDisabled(cellA)) {
          // The scope is cloned with false and filled by the recursive call. It is added only when
          // something inside changed, or when identical content is not hidden.
          IRecord.RecordCell copy=(IRecord.RecordCell)cellA.clone(false);
          ichanged|= create(progress, cellA, cellB, copy);
          if (ichanged || !hideIdentical) append( parent, copy, ichanged ? 1:0, null);
          changed|= ichanged;
        }
      }
      else if (cellA instanceof IRecord.Signal) {
        // Signals outside the filter are left out of the result entirely.
        if (!matchesFilter(cellA)) continue;
        if (
          ((state|=(!Utils.equals(((IRecord.Signal)cellA).getSampleType(),((IRecord.Signal)cellB).getSampleType()) ? 1:0))|
          (!Utils.equals(((IRecord.Signal)cellA).getScale(),((IRecord.Signal)cellB).getScale()) ? 2:0)|
          (!Utils.equals(((IRecord.Signal)cellA).getDomainBase().getClazz() , ((IRecord.Signal)cellB).getDomainClass()) ? 4:0))==0) { /* compatible signals */
          // createDiff returns null when the two signals match at every position, so null means
          // identical.
          IRecord.Signal diff=createDiff(progress, (IRecord.Signal)cellA, (IRecord.Signal)cellB);
          compared++;
          if (diff != null) {
            ichanged= true;
            append(parent, diff,1,null);
            if (appendOriginal) {
              // With appendOriginal, both inputs are moved under the diff signal with prefixes
              // marking the first and second input.
              append(diff, extract(cellA, false),0,"\u2780");
              append(diff, extract(cellB, false),0,"\u2781");
            }
          }
          else {
            if (!hideIdentical)
              append(parent, extract(cellA,false), 0, null);
          }
        } 
        else {
          // Incompatible signals keep both sides: the first input's cell and then the second's.
          ichanged= true;
          ICell cell=extract(cellA, true );
          append(parent, cell,3,null);  /* keep original */

          cell=extract(cellB, true );  
          append(parent, cell,2, null); /* amend additional */
        }
        changed|= ichanged;
      }
    }
    // Second pass adds cells that exist only in the second input. Proxies are skipped, as are
    // signals whose first-input counterpart is a proxy, filtered names and cells already paired in
    // the first pass.
    for ( IRecord.RecordCell cellB: (List<IRecord.RecordCell>) (List) b.getChildren( IRecord.RecordCell.class)) { /* for all cells in 2. input */
      ICell cellA= a.getChild(cellB.getName());
      if (cellA!=null && isDisabled(cellA)) continue;
      if (cellB instanceof IRecord.Proxy) continue;
      if (cellB instanceof IRecord.Signal && cellA instanceof IRecord.Proxy) continue;
      if (!matchesFilter(cellB)) continue;
      if (handled.get(parent)!=null && handled.get(parent).contains(cellB))
        continue;

      ICell cell=extract(cellB,true);
      append(parent, cell,2,null);
      changed=true;
    }
    return changed;
  }


  // Merges the positions of both signals through one iterator and writes one output stream. The
  // result is returned only if some position differed. If a reader or the writer cannot be
  // created, null is returned, which the caller treats as identical.
  private IRecord.Signal createDiff(IProgress progress, IRecord.Signal a, IRecord.Signal b) {

    ISamplesReader ina= PackedSamples.createReader(a);
    ISamplesReader inb= PackedSamples.createReader(b);
    ISamplesWriter out= PackedSamples.createWriter(ina, false);
    if (ina == null || inb == null || out == null)
      return null;
    out.addAll( ina.getLegend());
    ISamplePointer pa= new SamplePointer(ina);
    ISamplePointer pb= new SamplePointer(inb);


    boolean changed=false;
    /* sample type 2: integer, 3: float */
    boolean delta= (out.getSampleType() == 2 && integerDelta) || (out.getSampleType() == 3 && floatDelta);


    DefaultSamplePointerIterator piter= new DefaultSamplePointerIterator(pa, pb);
    long mpos;
    out.open(piter.getStartAsMultiple());

    // runFill starts true, so a gap at the very start writes no fill marker. Each marker is
    // written once per run of positions, not at every position.
    boolean runFill=true;
    boolean runBlock=false;

    while (piter.hasNext()) {
      mpos=piter.next();
      // ignoreMore stops the output at the end of the first signal, and ignoreLess at the end of
      // the second.
      if (mpos >= pa.getEndAsMultiple() && ignoreMore)
      {
        out.close(mpos);
        break;
      } 
      else if (mpos >= pb.getEndAsMultiple() && ignoreLess)
      {
        out.close(mpos);
        break;
      }

      if (delta) {
        IReadableSample sca= pa.compound();
        IReadableSample scb= pb.compound(); 

        boolean asymetric=(sca==null || scb==null);
        boolean identicallyNone=sca==null && scb==null;
        // value is true when exactly one side has a sample or both have different values.
        // valueShift is true when both values exist but sit at different positions.
        boolean value= asymetric && !identicallyNone || !asymetric && !Utils.equals(sca.val(), scb.val());
        boolean valueShift= !asymetric && sca.getPositionAsMultiple() != scb.getPositionAsMultiple();

        // An equal value that has only moved is written as delta 0 and still counts as a change.
        if (!value && valueShift) {
          ((INumberSamplesWriter)out).write(mpos, false, 0);
          changed=true; runFill=false; runBlock=false;
          continue;
        }
        if (value && !asymetric) {
          // The second value minus the first; for example a=5 and b=7 give 2.0.
          Double val=(scb==null?0.0:scb.numberValue().doubleValue()) - (sca==null ? 0.0:sca.numberValue().doubleValue());
          ((INumberSamplesWriter)out).write(mpos, false, val);
          changed=true; runFill=false; runBlock=false;
          continue;
        }
        if (value) {
          // A sample present on only one side opens a block run marked by byte 1.
          if (!runBlock) out.writeSample(mpos, (byte) 1); /* block */
          changed=true; runFill=false; runBlock=true;
          continue;
        }
        if (identicallyNone) {
          if (!runFill) out.writeSample(mpos, (byte) 0); /* fill */
          runFill=true; runBlock=false;
          continue;
        }
        ((INumberSamplesWriter)out).write(mpos, false, 0 );
        runFill=false; runBlock=false;

      }
      else {
        ISamplePack sca=pa.packed();
        ISamplePack scb=pb.packed(); 

        boolean asymetric=(sca==null || scb==null);
        boolean identicallyNone=sca==null && scb==null;
        // Packed samples count as equal only if both value and attachments match.
        boolean value= asymetric && !identicallyNone || !asymetric && !(sca.equalValue(scb) && sca.equalAttachments(scb));
        boolean valueShift= !asymetric && sca.getPositionAsMultiple() != scb.getPositionAsMultiple();

        if (!value && valueShift) {
          PackedSample sample= new PackedSample(sca);
          sample.setUnits(mpos);
          sample.setTag(true);
          out.writeSample(sample);
          changed=true; runFill=false; runBlock=false;
          continue;
        }
        if (value) {
          if (!runBlock) out.writeSample(mpos, (byte) 1); /* block */
          changed=true; runFill=false; runBlock=true;
          continue;
        }
        if (identicallyNone) {
          if (!runFill) out.writeSample(mpos, (byte) 0); /* fill */
          runFill=true; runBlock=false;
          continue;
        }
        PackedSample sample= new PackedSample(sca);
        sample.setUnits(mpos);
        sample.setTag(false);
        out.writeSample(sample);
        runFill=false; runBlock=false;
      }                



    }
    // The stream is closed at the iterator's end position.
    out.close( piter.getEndAsMultiple());

    if (!changed)
      return null;

    RecordSignal signal= new RecordSignal();
    // The name is prefixed with a delta sign in delta mode and an approximately-equal sign
    // otherwise; the description is taken from the first signal.
    signal.setName((delta ? "\u0394":"\u2248")+a.getName());
    signal.description= a.getDescription();
    signal.update(out);

    return signal;

  }

  private boolean matchesFilter(ICell cell) {
    // An empty filter accepts every cell.
    if (Utils.isEmpty(filter)) return true;
    if (regular) {
      if (pattern==null && !Utils.isEmpty(filter))
        try {pattern= Pattern.compile(filter);}
        catch (Throwable t) {filter="";}

      if(pattern!=null)
        return pattern.matcher(cell.getName()).matches();
      else
        return false;
    }
    else return cell.getName().toLowerCase().contains(filter.toLowerCase());
  }

  // Returns the same cell object after detaching it from any container it has, so append can
  // attach it elsewhere; apply has no effect here.
  private ICell extract(ICell cell, boolean apply) {
    if (cell.getCellContainer()!=null)
      cell.getCellContainer().extractChild(cell);
    return cell;
  }





  private boolean isDisabled(ICell cell) {
    return false;
  }  

  // An optional prefix is prepended to the cell's name before it is added as a child of parent;
  // what has no effect here.
  private static ICell append(ICell parent, ICell cell, int what, String prefix) {
    if (prefix!=null) 
      cell.setName(prefix+cell.getName());
    parent.addChild(cell);
    return cell;
  }

  
  // Builds the option editor: one check box per boolean property and one text field each for
  // include and exclude, all bound by property name to the model from getPropertyModel.
  public static class Controls extends AbstractControlProvider {
	  protected boolean fillThis()  {
		tlk().addButton(container(), new CheckController(editor(), property("ignoreMore")), cols(), 2048, new String[0]);
	    tlk().addButton(container(), new CheckController(editor(), property("ignoreLess")), cols(), 2048, new String[0]);
	    tlk().addButton(container(), new CheckController(editor(), property("hideIdentical")), cols(), 2048, new String[0]);
	    tlk().addButton(container(), new CheckController(editor(), property("integerDelta")), cols(), 2048, new String[0]);
	    tlk().addButton(container(), new CheckController(editor(), property("floatDelta")), cols(), 2048, new String[0]);
	    tlk().addButton(container(), new CheckController(editor(), property("appendOriginal")), cols(), 2048, new String[0]);
	    
	    
	    tlk().addText(container(), new TextController(editor(),property("include")), tlk().ld(cols(), 524288, 4), 1048577, new String[0]);
	    tlk().addText(container(), new TextController(editor(),property("exclude")), tlk().ld(cols(), 524288, 4), 1048577, new String[0]);
	    return true;
	  }
  }
  
  
  // Constants read by the registry through RegistryAnnotation; the texts come from I18n keys.
  public static class Annotation extends AbstractRecordProducer.Annotation {
    public static final String id= "de.brariro.impulse.cellProducer.recordDiff";
    public static final String label= I18n.CellProducer_Diff;
    public static final String iconId= I18n.CellProducer_Diff_IconId;
    public static final String description= I18n.CellProducer_Diff_Description;
    public static final String helpURL= I18n.CellProducer_Diff_HelpURL;
  }

}
