// Stand-in for the toolkits' tooltip provider (de.brariro.toolkits.pattern.general), written from the project's callers.
package de.brariro.toolkits.pattern.general;

import de.brariro.toolkits.pattern.provider.IProvider;

/**
 * Builds tooltip texts for providers.
 */
public interface ITooltipProvider {

	/** A tooltip naming the provider under a title, with its description if it has one. */
	static String providerTooltipMessage(String title, Object provider) {
		if (provider instanceof IProvider) {
			IProvider p = (IProvider) provider;
			return title + ": " + p.getLabel() + (p.getDescription() != null ? "\n" + p.getDescription() : "");
		}
		return title + ": " + provider;
	}
}
