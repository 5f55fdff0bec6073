/*
 * Filters and edits the attribute cells held as children of a sample view configuration.
 * selectReasonableAttributes builds a name-keyed map from the children and drops type 1 attributes
 * whose source is not offered. selectVisibleAttributes then narrows such a map by each entry's
 * visible value and by its type checked against the feature flags passed in. The nested Controls
 * class builds the editor page: a tab folder with a Columns table of the attribute cells. On every
 * update, that table's row filter is refreshed from the hosting AbstractSampleView before the
 * inherited update runs.
 */
package de.brariro.impulse.cell.parts;

import de.brariro.impulse.cells.parts.PartPreference;
import de.brariro.impulse.dialog.PartConfigurationDialog;
import de.brariro.impulse.parts.views.AbstractSampleView;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.CellTableController;
import de.brariro.toolkits.ui.controller.base.TabFolderController;
import de.brariro.toolkits.ui.part.ITlkPartDescriptor;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkTabFolder;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the part view configuration
 * 
 */
public class AbstractSampleViewConfiguration extends PartPreference.AbstractPartConfiguration implements ITlkPartDescriptor.Configuration {

	/**
	 * Returns null here; SampleViewConfiguration overrides it to return the found or newly added
	 * row for the given source.
	 */
	public AbstractSampleAttribute assertMember(	String name,
													String label,
													String description,
													String source,
													int width) {
		return null;
	}
	
	/**
	 * Returns a filtered attributes set.
	 */
	@SuppressWarnings("unchecked")
	public <T extends AbstractSampleAttribute> Map<String, T> selectReasonableAttributes(	boolean hasExpressionSeries, 
																							boolean isBuildIn,
																							boolean isMapping,
																							boolean hasStates,
																							boolean hasValueRanges,
																							boolean hasGraphics,
																							boolean hasGraph,
																							boolean hasMarkers, 
																							Set<String> reasonableSources) {
		Map<String, T> attributes = new LinkedHashMap<>();
		// The raw List cast treats the children as attribute instances; putting them into the
		// LinkedHashMap keeps the children's order in the result.
		for (AbstractSampleAttribute d : (List<AbstractSampleAttribute>) (List) getChildren(AbstractSampleAttribute.class)) {
			boolean accept = true;
			switch (d.type) {
			case 1:
				// Only type 1 attributes are checked: they stay when their source is among
				// reasonableSources or when visible is 2, so reasonableSources must not be null
				// once such a child exists. Every other type is accepted.
				accept = reasonableSources.contains(d.source) || d.visible == 2;
				break;
			}
			// When two children share a name, the first one wins; for example, children A, B and a
			// second A give a map of the first A and B.
			if (accept && !attributes.containsKey(d.getName())) {
				attributes.put(d.getName(), (T) d);
			}
		
		}
		return attributes;
	}


	/**
	 * Returns a filtered attributes set.
	 * @param attributes
	 */
	public <T extends AbstractSampleAttribute> Map<String, T> selectVisibleAttributes(	boolean hasExpressionSeries,  
																						boolean hasBuildIn,
																						boolean hasSeries, 
																						boolean hasFields, 
																						boolean hasStates, 
																						boolean hasLinkedTagSets, 
																						boolean hasSPS,
																						boolean hasLinks,
																						Map<String, T> attributes) {
		
		// Works on a copy, so the caller's map is left unchanged and the result keeps its order.
		Map<String, T> map = new LinkedHashMap<>(attributes);
		// Entries with visible 0 are removed first, so they also do not count toward isMember
		// below.
		map.entrySet().removeIf(entry -> (entry.getValue().visible == 0));
		// True when at least one remaining attribute reports isMember; an empty map leaves it
		// false.
		boolean isMember = false;
		for (AbstractSampleAttribute d : map.values()) {
			isMember |= d.isMember();
		}
		// The lambda below needs an effectively final copy of the accumulated flag.
		boolean isMemberFin = isMember;
		map.entrySet().removeIf(entry -> {
			AbstractSampleAttribute d = entry.getValue();
			boolean keep = false;
			// Visible 2 keeps an attribute whatever its type and whatever the flags.
			if (d.visible == 2)
				keep = true;
			else 
				switch (d.type) {
				// Types 0, 1 and 2 are always kept; the remaining types depend on the flags.
				case 0:
					keep = true;
					break;
				case 1:
					keep = true;
					break;
				case 2:
					keep = true;
					break;
				case 3:
					keep = hasStates;
					break;
				// Type 4 survives only when no remaining attribute reports isMember, so one member
				// among the entries removes every type 4 entry whose visible is not 2.
				case 4:
					keep = !isMemberFin;
					break;
				case 5:
					keep = hasSeries||hasBuildIn;
					break;
				case 6:
					keep = hasBuildIn;
					break;
				case 7:
					keep = hasExpressionSeries;
					break;
				case 8:
					// Type 8 needs expression series and no states.
					keep = hasExpressionSeries && !hasStates;
					break;
				case 9:
					keep = hasExpressionSeries;
					break;
				case 10:
					keep = hasStates;
					break;
				case 11:
					keep = hasLinkedTagSets;
					break;
				case 12:
					keep = hasSPS;
					break;
				case 13:
					keep = hasLinks;
					break;
				case 14:
					keep = hasFields;
					break;
				// Type values outside 0 to 14 leave keep false, so those entries are removed.
				default:
					break;
				}
			return !keep;
		});
		return map;
	}

	
	// GUI
	
	public static ITlkControlProvider getControls() {
		return new Controls(AbstractSampleViewConfiguration.class);
	}
	
	protected static class Controls extends PartPreference.AbstractPartConfiguration.Controls {
		public Controls(Class<? extends ICell> clazz) {
			super((Class) clazz);
		}

		@Override
		protected void fillSection1() {
			// When the editor is a PartConfigurationDialog, the inherited first section is left
			// out entirely.
			if (!(editor() instanceof PartConfigurationDialog)) {
				super.fillSection1();
			}
		}

		@Override
		protected void fillSection2() {
			super.fillSection2();
			// The table sits on a Columns page inside a new tab folder; the numeric style values
			// are passed on as given.
			ITlkTabFolder fo = tlk().addTabFolder(container(), new TabFolderController(editor(), hintPrefix() + ".config.folder"), cols(), 1048576);
			ITlkComposite co = tlk().addComposite(fo, null, cols(), null, 0, I18n.General_Columns, null);
			IController controller = tlk().addTable(co, new CellTableController(editor(), null) {
				Set<String> reasonableItems;

				// Every element event is reported as affecting this table.
				public boolean isAffected(IElementEvent event) {
					return true;
				}
				
				@Override
				protected int getRowFormat(int row, ICell cell) {
					return 32768;
				}

				@Override
				public void doUpdateControl(IElementEvent event) {
					// The set of reasonable item names is rebuilt from the hosting
					// AbstractSampleView before the inherited update, so filterRowObjects below
					// sees the current set; any other part container clears it to null.
					if (Controls.this.editor().getPartContainer() instanceof AbstractSampleView) {
						reasonableItems = new HashSet<String>(((AbstractSampleView) Controls.this.editor().getPartContainer()).getReasonableItems());
					} else  {
						reasonableItems = null;
					}
					super.doUpdateControl(event);
				}
				@Override
				protected boolean filterRowObjects(ICell cell) {
					// Returns true for every cell that is not an AbstractSampleAttribute, and for
					// attributes whose name is missing from reasonableItems; with reasonableItems
					// null, every attribute returns false.
					return !(cell instanceof AbstractSampleAttribute)
							|| (reasonableItems != null && !reasonableItems.contains(cell.getName()));
				}

			}.initCells(AbstractSampleAttribute.class).initColumnDataSources(true, new Object[]{"getDescription"}).initCheckSource("visible", 2, 0, 1), 
					tlk().ld(cols(), 4, 0, 524288, 12), 68674, null, null, I18n.General_Name, I18n.General_Description);
			controller.initDragSupport(7, null);
			controller.initDropSupport(7, null);
		}
	}
}
