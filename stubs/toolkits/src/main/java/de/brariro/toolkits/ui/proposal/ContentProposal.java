// Stand-in for the toolkits' content proposal (de.brariro.toolkits.ui.proposal), written from the project's callers.
package de.brariro.toolkits.ui.proposal;

/**
 * One proposal for a text input: the content inserted, its label and description.
 */
public class ContentProposal {
	public final String content, label, description;

	public ContentProposal(String content, String label, String description) {
		this.content = content;
		this.label = label;
		this.description = description;
	}
}
