/*
 * Builds the edit dialog for chart cells from a control provider. fillThis lays out a title radio
 * set, an options group of check boxes, limit text fields and a parameter table, each bound by
 * reflection to a public field of the cell class. The provider is combined through insertBefore
 * with a name, description and enable provider, then limited to chart cells.
 */
package de.brariro.impulse.extension.chartJs;

import de.brariro.impulse.cells.diagram.AbstractChartCell;
import de.brariro.impulse.extension.chartJs.bar.BarChart;
import de.brariro.impulse.extension.chartJs.line.LineChart;
import de.brariro.impulse.extension.chartJs.pie.PieChart;
import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.PropertyTableController;
import de.brariro.toolkits.ui.controller.base.RadioSetController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.part.dialog.ControlProviderElementDialog;
import de.brariro.toolkits.ui.provider.control.NameDescriptionEnableProvider;
import de.brariro.toolkits.ui.tlk.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

public class ChartJsDialog extends ControlProviderElementDialog {

	public ChartJsDialog(ITlkPartContainer parent, int style) {
		super(parent, getControls(), style);
	}

	public ChartJsDialog() {
		super();
	}

	public static IControlProvider getControls() {
		IControlProvider cp = new AbstractControlProvider() {

			@Override
			public String getHelpContext() {
				return "de.brariro.impulse.extension.chartJs.birt_dialog";
			}

			@Override
			public boolean fillThis() {
				try {
					// Fields are looked up by name, so a renamed field throws
					// NoSuchFieldException, which is why the whole layout sits in one try block.
					tlk().addButtonSet(container(), new RadioSetController(editor(), AbstractChartJsCell.class.getField("showTitle")), 4, cols(), 17, "Title:",
							AbstractChartJsCell.titleOptions, null);
					Object optionsGroup = tlk().addGroup(container(), null, cols(), cols(), 0, "Options", null);
					// Whatever addOptions adds appears in the options group ahead of the check
					// boxes below.
					addOptions(optionsGroup, this);
					// Each check box sets its own enabled state from the edited cell's class, so
					// one dialog serves every chart kind; Log10 applies only to line and bar
					// charts.
					tlk().addButton(optionsGroup, new CheckController(editor(), AbstractChartJsCell.class.getField("log10")) {
						@Override
						public boolean enabled() {
							if (getCell() instanceof LineChart || getCell() instanceof BarChart)
								return true;
							return false;
						}
					}, 1, 2048, "Log10", null);
					tlk().addButton(optionsGroup, new CheckController(editor(), AbstractChartJsCell.class.getField("stacked")) {
						@Override
						public boolean enabled() {
							return getCell() instanceof BarChart;
						}
					}, 1, 2048, "Stacked", null);
					tlk().addButton(optionsGroup, new CheckController(editor(), AbstractChartJsCell.class.getField("transposed")) {
						@Override
						public boolean enabled() {
							if (getCell() instanceof LineChart || getCell() instanceof BarChart)
								return true;
							return false;
						}
					}, 1, 2048, "Transposed", null);
					// Inner and Explode are enabled only when the edited cell is a pie chart.
					tlk().addButton(optionsGroup, new CheckController(editor(), AbstractChartJsCell.class.getField("inner")) {
						@Override
						public boolean enabled() {
							return getCell() instanceof PieChart;
						}
					}, 1, 2048, "Inner", null);
					tlk().addButton(optionsGroup, new CheckController(editor(), AbstractChartJsCell.class.getField("explode")) {
						@Override
						public boolean enabled() {
							return getCell() instanceof PieChart;
						}
					}, 1, 2048, "Explode", null);
					tlk().addButton(optionsGroup, new CheckController(editor(), AbstractChartJsCell.class.getField("showLegend")), 1, 2048, "Show legend", null);

					Object limitGroup = tlk().addGroup(container(), null, cols(), cols(), 0, "Limitations", null);
					tlk().addText(limitGroup, new TextController(editor(), AbstractChartJsCell.class.getField("maxSeries")), cols(), 1048577, "Max series:");
					tlk().addText(limitGroup, new TextController(editor(), AbstractChartJsCell.class.getField("maxCategories")), cols(), 1048577, "Max categories:");

					tlk().addLabel(container(), null, cols(), 0, "Default Plot Parameter:", null);
					// The parameter table reads the parameters field declared on the general chart
					// cell class, not on the chart cell subclass.
					tlk().addTable(container(), new PropertyTableController(editor(), AbstractChartCell.class.getField("parameters")) {
						@Override
						public boolean needsUpdate() {
							return true;
						}

						@Override
						protected void doUpdatePre() {
							super.doUpdatePre();
							// Clearing the model first means that a non-chart cell or a null
							// property model leaves the table empty instead of showing the
							// previous cell's parameters.
							setModel(null);
							if (getCell() instanceof AbstractChartCell) {
								IPropertyModel pm = ((AbstractChartCell) getCell()).getPropertyModel(true);
								if (pm != null)
									setModel(pm);
							}
						}
					}, tlk().ld(cols(), 4, -1, 4, 100), 1048608, null, new String[] { "Parameter", "Value" });

				} catch (SecurityException | NoSuchFieldException e1) {
					;
				}
				return true;
			}
		}.insertBefore(new NameDescriptionEnableProvider());
		// Restricts the provider to chart cells, which declare the fields that the controllers
		// above look up.
		cp.setCellClass(AbstractChartJsCell.class);
		return cp;
	}

	/**
	 * Currently adds nothing; because the method is static, the call inside fillThis always binds
	 * to this version.
	 */
	protected static void addOptions(Object optionsGroup, AbstractControlProvider ip) {
	}

}
