/*
 * Looks up a provider object by requested type and an argument.
 */
package de.brariro.impulse.samples.adaptors.old;

public interface IPortProviderFactory {

	Object getProvider(Class<?> type, Object argument);

}
