package de.brariro.impulse.cells.view;

import de.brariro.impulse.provider.IContextSamplesProvider;
import de.brariro.impulse.provider.IHierarchicalSamplesProvider;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.provider.ISignalProvider;
import de.brariro.impulse.samples.IHierarchicalSamples;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesDisplayInformation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.general.IEnabled;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;

/**
 * The Interface IView.
 */
public interface IView {

	/** The basename. */
	public String BASENAME = "view";

	/**
	 * The Interface View.
	 */
	public interface View extends ViewCell, AxisCell, ISignalProvider.FolderCell, ISamplesProvider.FolderCell, IEnabled {

		/** The type. */
		public static final String TYPE = "view";

		/**
		 * Gets the axis idx.
		 * 
		 * @return the axis idx
		 */
		@Override
		public int getAxisIdx();

	}

	/**
	 * The Interface Axis.
	 */
	public interface Axis extends ViewCell {

		/** The type. */
		public static final String TYPE = "view.axis";
	}

	/**
	 * The Interface Cursor.
	 */
	public interface Cursor extends ViewCell {

		/** The type. */
		public static final String TYPE = "view.cursor";
	}

	/**
	 * The Interface TreeCell.
	 */
	public interface TreeCell extends ViewCell, AxisCell, ISignalProvider, IContextSamplesProvider, ISamplesDisplayInformation, IScriptContextProvider,
			IRegistryObject.Applicant {

		/**
		 * Gets the primary source.
		 * 
		 * @param context
		 *            the context
		 * @return the primary source
		 */
		public ICell getPrimarySource(IContext context);

		/**
		 * This takes no arguments and depends on the cell alone.
		 */
		boolean isProduction();

		/**
		 * This takes a context and a cell, so the result can vary per call. The interface sets no
		 * relation to isProduction, so do not treat one as the negation of the other.
		 */
		boolean isNonProduction(IContext context, ICell cell);

		/**
		 * A cell that shows the given samples below this one, or null.
		 */
		default AbstractViewTreeCell createSubConfiguration(IReadableSamples samples) {
			return null;
		}

	}

	/**
	 * The Interface Folder.
	 */
	public interface Folder extends TreeCell, IHierarchicalSamplesProvider, ISignalProvider.FolderCell, ISignalProvider.Cell, ISamplesProvider.FolderCell,
			ISamplesProvider.Cell {

		/** The type. */
		public static final String TYPE = "view.folder";
	}

	/**
	 * The Interface Signal.
	 */
	public interface Signal extends TreeCell, IHierarchicalSamplesProvider, IHierarchicalSamples.IHierarchicalSamplesContext, ISignalProvider.Cell, ISamplesProvider.Cell {

		/** The type. */
		public static final String TYPE = "view.signal";
	}

	/**
	 * The Interface Deduced.
	 */
	public interface Deduced extends TreeCell {

		/** The type. */
		public static final String TYPE = "view.deduced";
	}

	/**
	 * The Interface Source.
	 */
	public interface Source extends ViewCell {

		/** The type. */
		public static final String TYPE = "view.source";
	}

	/**
	 * The Interface ViewCell.
	 */
	public interface ViewCell extends ICell {

	}

	/**
	 * The Interface AxisCell.
	 */
	public interface AxisCell extends ViewCell {

		/**
		 * Gets the axis idx.
		 * 
		 * @return the axis idx
		 */
		public int getAxisIdx();
	}

}
