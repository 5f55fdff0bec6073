// Stand-in for the toolkits' information group (de.brariro.toolkits.pattern.information), written from the project's callers.
package de.brariro.toolkits.pattern.information;

/**
 * A group that informations belong to.
 */
public interface IInformationGroup extends IInformation {
}
