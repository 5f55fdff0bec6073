// Stand-in for the toolkits' registration constants (de.brariro.toolkits.pattern.registry), written from the project's callers.
package de.brariro.toolkits.pattern.registry;

/**
 * The registries under their older name.
 */
public class Registration {

	public static final Registry.Colors colors = Registry.colors;
}
