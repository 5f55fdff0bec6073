/*
 * Type vocabulary for records. Marker interfaces classify record cells as exposed or contained,
 * and the sub-interfaces for scopes, active cells, signals and sources combine these with signal
 * and samples provider roles. Most concrete kinds carry a TYPE string. ActiveRecordCell defines
 * the execute and clean steps, and its pause-related defaults all return false.
 */
package de.brariro.impulse.cells.record;

import de.brariro.impulse.provider.IContextSamplesProvider;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.provider.ISignalContext;
import de.brariro.impulse.provider.ISignalProvider;
import de.brariro.impulse.samples.IPackedSamples;
import de.brariro.impulse.samples.ISamplesCharacteristic;
import de.brariro.impulse.samples.ISamplesDisplayInformation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.general.IEnabled;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

public interface IRecord {

	public static String BASENAME = "rec";

	public interface RecordCell extends IRecord, ICell, IEnabled {

	}

	public interface ExposedCell extends RecordCell {

	}

	/**
	 * ContainedCell is a separate branch from ExposedCell, and ExposedCell is the class that the
	 * record editor's content table is filled with.
	 */
	public interface ContainedCell extends RecordCell {

	}

	public interface NativeTypeCell extends ExposedCell {

		public String getNativeType();

	}

	public interface ScopeCell extends NativeTypeCell,ISignalProvider.FolderCell,ISignalProvider.Cell,ISamplesProvider.FolderCell,ISamplesProvider.Cell,IContextSamplesProvider, ISamplesDisplayInformation , ISamplesCharacteristic  {

	}

	/**
	 * A cell that overrides none of the pause defaults below never pauses and never reports being
	 * paused.
	 */
	public interface ActiveRecordCell extends ScopeCell ,IExecutable, IRegistryObject.Applicant {

		public boolean dependsOn(IRecord.ActiveRecordCell cell);

		public void clean(IProgress progress);

		@Override
		public void execute(IProgress progress);

		public default boolean pauseOnStart() {
			return false;
		}

		public default boolean canPause() {
			return false;
		}

		public default boolean pause() {
			return false;
		}

		public default boolean isPaused() {
			return false;
		}

		public default boolean continuee() {
			return false;
		}

		/**
		 * Null and 0 mean no embedded controls; AbstractActiveRecordCell replaces the selection
		 * with its bit flags.
		 */
		public default ITlkControlProvider getEmbeddedControls() {
			return null;
		}

		public default int getEmbeddedControlSelection() {
			return 0;
		}
	}

	public interface Include extends ActiveRecordCell {

		public static final String TYPE = "record.include";

		public String getSource();

		public String getSerializer();

	}

	public interface Exporter extends ActiveRecordCell {

		public static final String TYPE = "record.export";

		public String getSerializer();

	}

	public interface Analysis extends ActiveRecordCell {

		public static final String TYPE = "record.analysis";

		public String getProducer();

	}

	public interface Interface extends ActiveRecordCell {

		public static final String TYPE = "record.interface";

		public String getAdaptor();

	}

	/**
	 * This is the ancestor that AbstractRecordCell's base listener walks up to when it resolves
	 * ids that have no base path.
	 */
	public interface Record extends ExposedCell, ISignalContext, ISignalProvider.FolderCell, ISamplesProvider.FolderCell {

		public static final String TYPE = "record";

		public IRecord.RecordCell getRecordCell(String id);

	}

	public interface Scope extends ScopeCell {

		public static final String TYPE = "record.scope";

	}

	public interface SignalCell extends NativeTypeCell,ISamplesProvider.Cell,ISignalProvider.Cell,IContextSamplesProvider, ISamplesDisplayInformation , ISamplesCharacteristic {

	}

	public interface Signal extends SignalCell {

		public static final String TYPE = "record.signal";

		public int update(IPackedSamples data);

	}

	public interface Proxy extends SignalCell{

		public static final String TYPE = "record.proxy";

	}

	public interface Relation extends SignalCell{

		public static final String TYPE = "record.relation";

	}

	/**
	 * AbstractActiveRecordCell.dependsOn follows getReference of enabled sources to find
	 * dependencies.
	 */
	public interface Source extends ContainedCell {

		public static final String TYPE = "record.source";

		public ICell getReference();
	}

	public static final int DIFF_MATCH = 0;
	public static final int DIFF_MODIFIED = 0x1;
	public static final int DIFF_INSERTED = 0x2;
	public static final int DIFF_REMOVED = 3;

}
