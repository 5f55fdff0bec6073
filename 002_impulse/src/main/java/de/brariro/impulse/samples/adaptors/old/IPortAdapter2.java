/*
 * Exposes an adapter's configuration string; stream serializer adapters return their configuration
 * field.
 */
package de.brariro.impulse.samples.adaptors.old;

public interface IPortAdapter2 {

	public String getConfiguration();

}
