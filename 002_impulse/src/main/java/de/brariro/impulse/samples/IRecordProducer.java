package de.brariro.impulse.samples;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.RecordScope;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.pattern.element.ICell;

/**
 * Produces a record: scopes and signals below a base cell, each signal with its own writer (cell
 * data "writer"; signals of this producer carry it as "producer"). Changes are reported by part
 * and position so the producer can flush its writers up to the current position.
 */
public interface IRecordProducer {

	ICell getBase();

	IRecord.Record getRoot();

	void changed(int part);

	void changed(int part, long position);

	long current();

	default void initRecord(String name) {
		getRoot().setName(name);
	}

	/**
	 * Adds a scope below parent, or below the base if parent is null.
	 */
	default RecordScope addScope(ICell parent, String name) {
		RecordScope scope = new RecordScope();
		scope.setName(name);
		(parent != null ? parent : getBase()).addChild(scope);
		return scope;
	}

	default IRecord.Signal addSignal(ICell parent, String name, String description, String tags, int sampleType, int scale, String format, IDomainBase base) {
		return addSignal(parent, name, description, tags, sampleType, scale, format, base, false);
	}

	/**
	 * Adds a signal below parent, or below the base if parent is null, with a writer for its
	 * samples. A separate signal is not opened, flushed and closed with the other signals of the
	 * producer; its writer is left to the caller.
	 */
	default IRecord.Signal addSignal(ICell parent, String name, String description, String tags, int sampleType, int scale, String format, IDomainBase base, boolean separate) {
		RecordSignal signal = new RecordSignal();
		signal.setName(name);
		signal.description = description;
		(parent != null ? parent : getBase()).addChild(signal);
		ISamplesWriter writer = PackedSamples.createWriter(signal.getCellUri(), name, description, tags, sampleType, scale, format, base, false);
		signal.update(writer);
		if (!separate)
			signal.setData("producer", this);
		signal.setData("writer", writer);
		return signal;
	}

	default ISamplesWriter getWriter(IRecord.Signal signal) {
		return (ISamplesWriter) signal.getData("writer");
	}
}
