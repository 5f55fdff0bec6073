/*
 * Searches sample data for positions where a user-written boolean expression evaluates to true,
 * stepping forward or backward and optionally wrapping around. init parses the "expression"
 * property with variables s0, s1, … (one per samples pointer) plus p, console and iter, and binds
 * all of them except p. doFind then moves iter from the start position, binds p to the progress
 * object and evaluates the expression at each step, reporting hits, completion, cancellation or
 * errors through the FoundListener. prepareExpression builds a suggested expression from the
 * values at the active cursor, and Controls offers that suggestion in the editor's text box. init
 * must run before doFind, because it creates console and expression.
 */
package de.brariro.impulse.samples.search.base;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.cells.samplesSearch.SamplesSearchSource;
import de.brariro.impulse.expression.ISampleExpression;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.parts.IRecordViewer;
import de.brariro.impulse.provider.IContextSamplesProvider;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesSearch;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.search.AbstractSamplesSearch;
import de.brariro.impulse.samples.search.ISamplesSearchDescriptor;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.expression.IExpression;
import de.brariro.toolkits.pattern.ide.ConfiguredConsoleStream;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ButtonController;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

import java.util.ArrayList;
import java.util.List;

@RegistryAnnotation(annotation = de.brariro.impulse.samples.search.base.ExpressionSearch.Annotation.class)
public class ExpressionSearch extends AbstractSamplesSearch {
	public static final String VAR_PREFIX = "s";

	/**
	 * The test passes only when no bit above the lowest three is set: 5 gives 5 & 7 = 5 and
	 * passes, 8 gives 0 and fails. A non-Integer becomes -1, which has higher bits set and so
	 * fails. samplesType is not consulted.
	 */
	public static boolean supports(Object searchTypes,Object samplesType) {
		int st = searchTypes  instanceof Integer ? (Integer)searchTypes : -1;
		return st == (st & 7);
	}

	public static IPropertyModel getPropertyModel(IRegistryObject sampleSearchDescriptor, Object admin) {
		// The expression property and Controls are added only for Configuration, Applicant or a
		// null admin. The console logging model is always added. The constructor passes null, so a
		// constructed search always carries the expression property.
		boolean added = admin == IRegistryObject.Configuration.class || admin == IRegistryObject.Applicant.class || admin == null;
		return new PropertyModel().
				addIf(added,"expression","",null, null,I18n.General_Expression ).
				add(ConfiguredConsoleStream.getPropertyModel()).
				addIf(added,Controls.class);
	}
	
	private IExpression expression;
	private IConsoleStream console;

	public ExpressionSearch() {
			super();
		}

	public ExpressionSearch(ISamplesSearchDescriptor sampleSearchDescriptor, String recordIdentity, List<IReadableSamples> samples,String[][] startEnd) {
		super(sampleSearchDescriptor,recordIdentity, samples, getPropertyModel(sampleSearchDescriptor,null),startEnd);
		init();
	}
	
	@Override
	protected void init() {
		super.init();

		String expressionProperty = (String) getTypedProperty("expression", String.class);
		// one variable per samples pointer, plus progress, console and iterator
		
		List<String> vars = new ArrayList<String>();
		
		for(int i=0; i < pointers.length; i++) 
			vars.add(VAR_PREFIX+i);
		
		vars.add("p");
		vars.add("console");
		vars.add("iter");
		
		try {
			// If parsing throws, the catch leaves expression null, and doFind then reports an
			// invalid expression instead of searching.
			console = new ConfiguredConsoleStream(Ide.DEFAULT_CONSOLE,getLabel(),ConfiguredConsoleStream.logging(getProperties()));
			
			// Variable order is s0..sN-1, then p, console and iter. p is declared here but only
			// bound in doFind, to the progress of each run.
			this.expression = new ISampleExpression.Builder(vars.toArray(new String[vars.size()])).parse(expressionProperty);

			for(int i=0; i < pointers.length; i++) 
				this.expression.set(VAR_PREFIX+i, pointers[i]);
			
			this.expression.set("console",console);
			this.expression.set("iter",iter);
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
	}
	
	/**
	 * A cell with a SamplesSearchSource child takes priority over the record viewer's selected
	 * samples provider. The result is null when there is no part, no samples or no active cursor
	 * position, and the generate button uses that null to disable itself.
	 */
	public static String prepareExpression(ITlkPart tlkPart) {
		if(tlkPart != null) {
			List<IReadableSamples> samples = null;
			IRecordViewer recordViewer = tlkPart.getContainer(IRecordViewer.class);
			ICell cell = tlkPart.getCell(ICell.class);
			if(cell != null && cell.hasChildren(SamplesSearchSource.class))
				samples = SamplesSearchSource.getSamples(recordViewer,cell);
			else if(recordViewer != null)
				samples = IContextSamplesProvider.getSamples(recordViewer, recordViewer.getSelectedSamplesProvider());
			DomainValue pos = recordViewer != null ? recordViewer.getActiveCursorPosition() : null;
			if(samples != null && pos != null)
				return prepareExpression(samples,pos);
		}
		return null;
	}
	
	/**
	 * One clause is emitted per non-null source, and clauses are joined with " && " and a newline.
	 * A null entry is skipped without advancing i, so the variable numbering counts only non-null
	 * entries.
	 */
	public static String prepareExpression(List<IReadableSamples> samples,DomainValue pv) {
		StringBuilder expression = new StringBuilder();
		int i = 0;
		
		if(pv != null && samples != null)
		for (IReadableSamples s:samples) {
			if(s == null)
				continue;
			
			String var = VAR_PREFIX+i;
			int idx = s.indexAt(pv);
			
			String v = null;
			
			// When the source has no index at pv, the switch is skipped, var stays as the bare
			// name, and no clause is added.
			if(idx >= 0)
			switch (s.getSampleType()) {
			case 1:
			case 4:
				v = s.stringValueAt(idx);
				// For example, s0 holding "on" gives *s0=='on', and a null value gives *s0==null.
				var = "*" + var + "==" + (v != null ?  "'"+v+"'" : "null");
				break;
			case 2:
				var = "*" + var + "==" + s.longValueAt(idx);
				break;
			case 3:
				var = "*" + var + "==" + s.doubleValueAt(idx);
				break;
			case 5:
				// With scale 1 and the cursor exactly on the sample position, an edge test is
				// preferred. isEdgeAt(idx,1) yields .isEdge(1), and isEdgeAt(idx,0,null) yields
				// .isEdge(-1). Otherwise the value is compared in binary.
				if(s.getScale() == 1) {
					boolean sameIdx = pv != null && pv.eq(s.positionAt(idx));
					if(sameIdx && s.isEdgeAt(idx,1)) 
						var += ".isEdge(1)";
					else if(sameIdx && s.isEdgeAt(idx,0,null))
						var += ".isEdge(-1)";
					else {
							var = "*" + var + "==" + s.formatAt(idx,"bin");
					}
				} else if( s.getScale() <= 16) {
					// Scales up to 16 are compared as binary literals, and wider scales as hex.
					var = "*" + var + "==" + s.formatAt(idx,"bin");
				} else {
					var = "*" + var + "==" + s.formatAt(idx,"hex");
				}
				break;
			case 6:
				byte[] bytesValue = s.bytesValueAt(idx);
				// Only the first byte is compared, for example s3[0]==7. A null or empty array
				// compares against 0.
				var += "[0]==" + (bytesValue != null && bytesValue.length >0 ? bytesValue[0] : 0);
				break;
			case 7:
				IReadableSample compound = s.compoundAt(idx);
				String name;
				// The first member name is used, giving for example s2.x=='a'. With no compound or
				// no name, var is left unchanged and nothing is emitted.
				name = compound != null ? compound.nameOfIdx(0) : null;
				v  = compound != null ? compound.stringValueOf(name) : null;
				if(name != null)
				var += "."+name+"=="+(v!=null ? "'"+v+"'" : "null");
					break;
			case 8:
			case 11:
				compound = s.compoundAt(idx);
				v  = compound != null ? compound.stringValueOf(0) : null;
				if(compound != null)
					var += "[0]=="+(v!=null ? "'"+v+"'" : "null");
				break;
			case 9:
				compound = s.compoundAt(idx);
				if(compound != null)
					var += "[0]=="+compound.longValueOf(0);
				break;
			case 10:
				compound = s.compoundAt(idx);
				if(compound != null)
					var += "[0]=="+compound.doubleValueOf(0);
				break;
			default:
				break;
			}
			
			// A clause is added only when var was changed. Unhandled sample types and missing
			// compounds leave the bare name and are dropped, so the result can be an empty string.
			if(!var.equals(VAR_PREFIX+i)) {
				if(expression.length() > 0)
					expression.append(" && \n");
				expression.append(var);
			}
			
			i++;
			
		}
		return expression.toString();
	}

	@Override
	protected void doFind(DomainValue pos, boolean backward, boolean flipped,boolean goForAll,ISamplesSearch.FoundListener foundListener) {
		boolean reset = false;
		int solutionsFound = 0;
		try {
			console.info("Start search ",expression,pos,backward,flipped,goForAll);
			
			if(expression == null) {
				foundListener.handle(true, pos, I18n.SamplesSearch_InvalidExpression);
					return;
			} 
				
			
			// Every call begins from pos. Each loop turn first moves iter and only then evaluates,
			// so the value at pos itself is not tested before the first move.
			iter.move(pos, false);
			
			expression.set("p", progress);
				
			while(!isCanceled()) {
				// When iter runs out of positions: if it has already wrapped during a search for
				// all, the count is reported. Otherwise, a search for all, or a flipped search
				// that has not yet wrapped, jumps to the other end. In every other case nothing
				// was found. A flipped search without goForAll wraps at most once, because reset
				// then blocks a second wrap.
				if(backward)
					if(iter.hasPrev())
						iter.prev();
					else if(reset && goForAll) {
						foundListener.handle(true, null,String.format(I18n.SamplesSearch_FoundN, solutionsFound,this.toString()));
							return;
					}else if(goForAll || (!reset && flipped)) {
							reset = true;
							// After moving to the end, prev is called so that the first position
							// evaluated lies inside the data. The forward branch mirrors this with
							// getStart and next.
							iter.move(iter.getEnd(),false);
							iter.prev();
					} else {
						foundListener.handle(true, null,I18n.SamplesSearch_NotFound);
						return;
					}
				else
					if(iter.hasNext())
						iter.next();
					else if(reset && goForAll) {
						foundListener.handle(true, null,String.format(I18n.SamplesSearch_FoundN, solutionsFound,this.toString()));
							return;
					}else if(goForAll || (!reset && flipped)) {
							reset = true;
							iter.move(iter.getStart(),true);
							iter.next();
					} else {
						foundListener.handle(true, null,I18n.SamplesSearch_NotFound);
						return;
					}
				// After the wrap, a search for all ends where it began, so no position is counted
				// twice.
				if(reset && goForAll && (backward ? iter.getPosition().lt(pos) : iter.getPosition().gt(pos))) {
					foundListener.handle(true, null,String.format(I18n.SamplesSearch_FoundN, solutionsFound,this.toString()));
					return;
				}
				
				Object ret = null;
				
				try {
					// Any evaluation exception ends the search, reporting its message at the
					// original pos.
					ret = expression.eval();
				} catch (Throwable e) {
					foundListener.handle(true, pos, e.getMessage());
					return;

				}
				
				// true counts as a hit, and a Boolean false moves on to the next step. Any other
				// result, including null, aborts the search with the no-boolean message.
				if(ret != null && ret.equals(true)) {
						solutionsFound++;
						// In a search for all, each hit is reported with a first argument of false
						// and the loop continues. Otherwise the first hit ends the search.
						foundListener.handle(!goForAll, iter.getPosition(),String.format(I18n.SamplesSearch_Found, this.toString(),iter.getPosition().toString()));
						if(!goForAll)
							return;
						
					}  else
						if(ret instanceof Boolean)
							;
						else {
							foundListener.handle(true, null,I18n.SamplesSearch_NoBooleanExpression);
								return;
						}
			}
			
			// This point is reached only when the loop stops because of cancellation.
			foundListener.handle(true, null,I18n.SamplesSearch_Canceled);
		} catch (Throwable t) {
			foundListener.handle(true, null,String.format(I18n.SamplesSearch_Error, t.getMessage()));
			console.info(I18n.SamplesSearch_Error,t);
		} finally {
			console.info("Finished search ",isCanceled());
		}
	}

	@Override
	public String toString() {
		// Returns the raw expression text, which also fills the found and count messages.
		return (String) getTypedProperty("expression", String.class);
	}
	
	public static class Controls extends AbstractControlProvider {
		
		IController textBoxController;
		
		@Override
		protected boolean fillThis() {
			// The expression text box gets a button that writes the generated expression into it.
			// Its option list puts the generated expression first, ahead of the
			// "expressionOptions" hints from the stored preferences.
			textBoxController = fillExpressionControls(container(), "expression", tlk().ld(cols(),4, 0, 524288,0), 524288, "jx",
					(c) -> {
						tlk().addButton(c, new ButtonController(editor(), null) {
							@Override
							public void execute(String sender, Object arg) {
								textBoxController.setValue(prepareExpression(Controls.this.editor()));
								super.execute(sender, arg);
							}
							@Override
							protected boolean enabled(Object sender) {
								// The button is enabled only while a cursor and samples make
								// generation possible.
								return super.enabled(sender) && prepareExpression(Controls.this.editor()) != null;
							}
						},tlk().ld(1,131072,-1),0, I18n.SamplesSearch_GenerateExpression,I18n.SamplesSearch_GenerateExpression_IconId,I18n.SamplesSearch_GenerateExpression_Description);
					}
			, (ss) -> {
				IElement preferences = ImpulseRegistry.searches.getPreferences(ExpressionSearch.Annotation.id);
				List<String> options = new ArrayList<String>();
				if(preferences != null)
					options.addAll(preferences.getOptionsHint("expressionOptions"));
				String e = prepareExpression(editor());
				if(e != null)
					options.add(0, e);
				return options;
			},new String[0]
			);
			return true;
		}
		
		/**
		 * Supplies the same option list as the text box in fillThis, but only for a non-swipe
		 * fetch. A swipe gets null, and each option is shown with a code icon.
		 */
		class ExpressionController extends TextBoxController {
			public ExpressionController(ITlkPart tlkPart, Object valueProvider) {
				super(tlkPart, valueProvider);
			}
			@Override
			protected ITlkControl.Options.Option[] fetchOptions(String txt, boolean swipe) {
				if(!swipe) {
					IElement preferences = ImpulseRegistry.searches.getPreferences(ExpressionSearch.Annotation.id);
					List<String> options = new ArrayList<String>();
					if(preferences != null)
						options.addAll(preferences.getOptionsHint("expressionOptions"));
					String e = prepareExpression(Controls.this.editor());
					if(e != null)
						options.add(0, e);
					return fetchOptions(txt, (p) -> options, (o) -> new ITlkControl.Options.Option((String) o, null, "codicon-code",0),swipe,1);
				} else
					return null;
			}
		}
		
	}
	
	/**
	 * Registry metadata for this search type. The id is also the key for loading its preferences
	 * in Controls.
	 */
	public static class Annotation {
		public static final String id = "de.brariro.impulse.samplesSearch.expression";
		public static final String label = I18n.SamplesSearch_ExpressionSearch;
		public static final String iconId = I18n.SamplesSearch_ExpressionSearch_IconId;
		public static final String description = I18n.SamplesSearch_ExpressionSearch_Description;
		public static final String helpURL = I18n.SamplesSearch_ExpressionSearch_HelpURL;
	}
}
