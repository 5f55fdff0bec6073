/*
 * Adapter base that reports itself as no port and returns no provider for any type.
 */
package de.brariro.impulse.samples.adaptors.old;

public abstract class AbstractSyncableAdapter extends AbstractSyncablePortAdapterCell
		implements IRecordPort, IPortAdapter, IPortAdapter2 {

	@Override
	public boolean isPort() {
		return false;
	}

	public Object getProvider(Class<?> type, Object argument) {
		return null;
	}

}
