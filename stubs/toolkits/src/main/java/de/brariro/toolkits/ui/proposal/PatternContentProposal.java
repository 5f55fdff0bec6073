// Stand-in for the toolkits' pattern proposals (de.brariro.toolkits.ui.proposal), written from the project's callers.
package de.brariro.toolkits.ui.proposal;

/**
 * Proposals of regular expression parts.
 */
public class PatternContentProposal extends ContentProposalExtension {

	public PatternContentProposal() {
		super(false);
		add("(.*)", null, "any text, captured");
		add("(\\d+)", null, "digits, captured");
		add("(\\w+)", null, "a word, captured");
		add("\\s*", null, "optional white space");
	}
}
