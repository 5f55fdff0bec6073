// Stand-in for the toolkits' provider (de.brariro.toolkits.pattern.provider), written from the project's callers.
package de.brariro.toolkits.pattern.provider;

/**
 * Something that provides content, with a label and a description.
 */
public interface IProvider {

	String getLabel();

	String getDescription();
}
