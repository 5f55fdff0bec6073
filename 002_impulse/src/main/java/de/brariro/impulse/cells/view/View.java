/*
 * Defines the top level view cell, which holds axes, cursors, signal and folder trees, and a
 * default axis index. Its Instancer, once bound through forContext to a controller with an
 * IRecordViewer part, offers the "empty", "allFlat" and "allHierarchical" templates and fills the
 * new view from the viewer's record. Every created view also gets a cursor and two linear axes
 * when those instancers are registered. Controls lays out the child tables and the default axis
 * combo. While an instancing dialog is open, Controls shows the new view in the record viewer and
 * restores the previous view if the dialog is closed by force.
 */
package de.brariro.impulse.cells.view;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.parts.IRecordViewer;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.cells.InformationCell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.BaseInstancerInformation;
import de.brariro.toolkits.pattern.element.instancer.IBaseContextInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.part.dialog.ITlkDialog;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.Collections;
import java.util.List;

/**
 * The Class View.
 */
@CellAnnotation(annotation = View.Annotation.class, dynamicChildren = { "view.signal", "view.folder", "view.cursor", "view.axis" })
public class View extends InformationCell implements IView.View {

	/** The Constant AXIS_0. */
	public static final int AXIS_0 = 0;

	/** The Constant AXIS_1. */
	public static final int AXIS_1 = 1;

	/** The default axis. */
	@FieldAnnotation(annotation = defaultAxisIdx.class)
	public int defaultAxisIdx = 0;

	/**
	 * Gets the controls.
	 * 
	 * @return the controls
	 */
	public static ITlkControlProvider getControls() {
		return new Controls(View.class);
	}

	/**
	 * The Class defaultAxisIdx.
	 */
	static class defaultAxisIdx {

		/** The label. */
		public static final String label = I18n.View_DefaultAxis;

		/** The description. */
		public static final String description = I18n.View_DefaultAxis_Description;

		/** The help URL. */
		public static final String helpURL = I18n.View_DefaultAxis_HelpURL;

	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer implements IBaseContextInstancer {

		/**
		 * The Class Annotation.
		 */
		public static class Annotation {

			/** The id. */
			public static final String id = "de.brariro.instancer.view";

			/** The cellType. */
			public static final String cellType = "view";

		}

		/**
		 * Null for the instance created by the public constructor; set only by the constructor
		 * that forContext uses. Both init and createOne consult it.
		 */
		private IController controller;

		/**
		 * Instantiates a new instancer.
		 */
		public Instancer() {
			super();
		}

		/**
		 * Instancer.
		 * 
		 * @param source
		 *            the source
		 */
		protected Instancer(Instancer source, IController controller) {
			super(source);
			this.controller = controller;
			// init is called after controller is assigned because the template entries are added
			// only when a controller exists.
			init();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer#init()
		 */
		@Override
		protected void init() {
			super.init();
			if (controller != null) {
				// The flag keeps TEMPLATE_GROUP from being added to groups twice if init runs more
				// than once on this instancer.
				if (!templateGroupAdded)
					groups.add(TEMPLATE_GROUP);
				templateGroupAdded = true;
				informations.add(new BaseInstancerInformation(this, TEMPLATE_GROUP, "empty", new String[] { I18n.View_Empty, I18n.View_Empty_IconId, I18n.View_Empty_Description }));
				informations
						.add(new BaseInstancerInformation(this, TEMPLATE_GROUP, "allFlat", new String[] { I18n.View_Flat, I18n.View_Flat_IconId, I18n.View_Flat_Description }));
				informations.add(new BaseInstancerInformation(this, TEMPLATE_GROUP, "allHierarchical", new String[] { I18n.View_Hierarchy, I18n.View_Hierarchy_IconId,
						I18n.View_Hierarchy_Description }));
			}

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer#createOne(java.lang.String, de.brariro.toolkits.pattern.element.ICell)
		 */
		@Override
		public ICell createOne(String information, ICell parent) {
			ViewCursor cur = null;
			ViewAxis a1 = null;
			ViewAxis a2 = null;
			
			// provide a default view
			ICell c = super.createOne(information, parent);
			// A null from super.createOne is returned as is, with nothing added.
			if (c != null) {

				// controller may provide a record implementation, we take
				// signals from this record
				IRecordViewer part = controller != null ? (IRecordViewer) controller.getPart(IRecordViewer.class) : null;
				// Without a record viewer, the view keeps its default name and gets no signals,
				// but it still receives the cursor and axes below.
				if (part != null) {

					// set a view name
					String name = configurationNameForRecord(part.getElement());
					if (name != null)
						c.setName(name);

					if ("allFlat".equals(information)) {
						// take all signals from record
						IRecord.Record rec = (IRecord.Record) part.getDocument().getCell(IRecord.Record.class);
						// getTribe(false, ...) supplies the record's signals, and the cells
						// ViewSignalInstancer makes from them are added flat under the view. A
						// missing Record cell gives an empty list.
						List<IRecord.Signal> sigs = rec != null ? rec.getTribe(false, IRecord.Signal.class) : Collections.emptyList();
						List<ICell> cells = new ViewSignalInstancer(null, sigs).create(null, c);
						if (cells!=null)
							cells.forEach(s->c.addChild(s));
					} else if ("allHierarchical".equals(information)) {
						// take hierarchical tree from record
						IRecord.Record rec = (IRecord.Record) part.getDocument().getCell(IRecord.Record.class);
						// Only the record's direct RecordCell children go to ViewFolderInstancer,
						// unlike the allFlat branch, which passes the result of getTribe.
						List<IRecord.RecordCell> sigs = rec != null ? rec.getChildren(IRecord.RecordCell.class) : Collections.emptyList();
						List<ICell> cells = new ViewFolderInstancer(null, sigs).create(null, c);
						if (cells!=null)
							cells.forEach(s->c.addChild(s));
					} else if ("empty".equals(information)) {
						// empty view
						
						
						
					}
				}
				//add a cursor
				IInstancer ci = (IInstancer) Elements.instancers.get("de.brariro.instancer.view.cursor");
				// Instancers are looked up by id in Elements.instancers; an unregistered id leaves
				// the cursor or the axes out.
				cur = ci!=null?(ViewCursor) ci.createDefaultOne(c):null;
				if (cur!=null)
					c.addChild(cur);
				
				//add axis 0
				ci = (IInstancer) Elements.instancers.get("de.brariro.instancer.view.axis");
				// The primary axis is added before the secondary one. The default axis combo in
				// Controls lists axes by child position, so the primary axis appears as index 0
				// and the secondary as index 1.
				a1 = ci!=null?(ViewAxis) ci.createDefaultOne(c):null;
				if (a1!=null){
					a1.setName(I18n.View_Axis_Primary);
					a1.type="Linear";
					c.addChild(a1);
				}
				//add axis 1
				a2 = ci!=null?(ViewAxis) ci.createDefaultOne(c):null;
				if (a2!=null){
					a2.setName(I18n.View_Axis_Secondary);
					a2.type="Linear";
					c.addChild(a2);
				}
			}
			return c;
		}

		public static String configurationNameForRecord(IElement element) {
			// Only bound elements yield a name, cut before the first dot. Example: "run1.csv"
			// gives "run1", "a.b.c" gives "a" and "trace" stays "trace"; an unbound element gives
			// null, and createOne then keeps the default name.
			if (element.isBound()) {
				String r = element.getName();
				if (r.indexOf('.') >= 0)
					r = r.substring(0, r.indexOf('.'));
				return r;
			}
			return null;
		}

		@Override
		public Instancer forContext(Object context) {
			// Returns a fresh Instancer carrying the controller only for an IController whose part
			// includes an IRecordViewer. Any other context gets this instance, which offers no
			// templates.
			return context instanceof IController && ((IController) context).getPart(IRecordViewer.class) != null ? new Instancer(this, (IController) context) : this;
		}

	}

	/**
	 * The Class Controls.
	 */
	protected static class Controls extends AbstractSignalControlProvider {

		/**
		 * Instates a new view provider.
		 * 
		 * @param clazz
		 *            the clazz
		 */
		public Controls(Class<? extends ICell> clazz) {
			super(clazz);

		}

		IView.View oldView;

		IController domainBase;

		IController domainClass;

		@Override
		public boolean fillThis() {
			fillNameDescriptionEnableIconGroupHelp(true, false, true, true, true, true, false);

			fillChildTable(container(), IView.Axis.class, tlk().ld(cols(), 4, 0, 4, 12), 8388608, new String[] { I18n.View_Axes, I18n.View_Axes_IconId,
					I18n.View_Axes_Description, I18n.View_Axes_HelpURL });

			tlk().addCombo(container(), new ComboController(editor(), field("defaultAxisIdx")) {
				@Override
				public void populate() {
					List<IView.Axis> axes = hasCell() ? getCell().getChildren(IView.Axis.class) : Collections.emptyList();
					// At least eight entries are offered, each with its index as value, and
					// positions past the existing axes get a generic label. Example: two axes
					// named "Primary" and "Secondary" give items 0 and 1 with those names, and
					// items 2 to 7 show View_Axis text plus the index; ten axes give ten named
					// items.
					for (int i = 0; i < Math.max(8, axes.size()); i++)
						addItem(axes.size() > i ? axes.get(i).getName() : I18n.View_Axis + " " + i, i);
				}
			}, cols(), 1, new String[0]);

			fillChildTable(container(), IView.Cursor.class, tlk().ld(cols(), 4, 0, 4, 12), 8388608, new String[] { I18n.View_Cursors,
					I18n.View_Cursors_IconId, I18n.View_Cursors_Description, I18n.View_Cursors_HelpURL });

			fillChildTable(container(), IView.TreeCell.class, tlk().ld(cols(), 4, 0, 524288, 12), 8388609, new String[] {
					I18n.View_SignalsFolders, I18n.View_SignalsFolders_IconId, I18n.View_SignalsFolders_Description, helpURL(I18n.View_SignalsFolders_HelpFragment) });

			return true;
		}

		@Override
		public void partOpened() {
			super.partOpened();
			// Only while the dialog is creating a new view: the viewer's current view is saved in
			// oldView and the cell being created is shown in its place.
			if (editor() instanceof ITlkDialog && ((ITlkDialog) editor()).isInstancing()) {
				IRecordViewer part = (IRecordViewer) editor().getContainer(IRecordViewer.class);
				if (part != null) {
					oldView = part.getView();
					part.setView((IView.View) editor().getCell(IView.View.class));
				}
			}

		}

		@Override
		public void partClosing(boolean force) {
			super.partClosing(force);
			// On a forced close the saved oldView is put back; otherwise the newly created view
			// stays in the viewer.
			if (editor() instanceof ITlkDialog && ((ITlkDialog) editor()).isInstancing()) {
				IRecordViewer part = (IRecordViewer) editor().getContainer(IRecordViewer.class);
				if (part != null)
					if (force)
						part.setView(oldView);
					else
						part.setView((IView.View) editor().getCell(IView.View.class));
			}
		}

	}

	/**
	 * The Class Annotation.
	 */
	static class Annotation {

		/** The id. */
		public static final String id = TYPE;

		public static final String label = I18n.View_View;

		public static final String description = I18n.View_View_Description;

		public static final String iconId = I18n.View_View_IconId;

		public static final String helpURL = I18n.View_View_HelpURL;

		/** The additional. */
		public static final Class<? extends ICell>[] additional = new Class[] { ViewCursor.class, ViewAxis.class, ViewFolder.class, ViewSignal.class, ViewDeducedSignal.class,
				ViewSource.class };

		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };

	}

	@Override
	public int getAxisIdx() {
		// A negative index falls back to AXIS_0, and any other value is returned unchanged.
		// Example: -1 gives 0 and 3 gives 3.
		return defaultAxisIdx >= 0 ? defaultAxisIdx : AXIS_0;
	}

}
