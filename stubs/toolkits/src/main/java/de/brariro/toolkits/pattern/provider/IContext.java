// Stand-in for the toolkits' context (de.brariro.toolkits.pattern.provider), written from the project's callers.
package de.brariro.toolkits.pattern.provider;

/**
 * A context in which references are resolved (a viewer, a samples context...).
 */
public interface IContext {
}
