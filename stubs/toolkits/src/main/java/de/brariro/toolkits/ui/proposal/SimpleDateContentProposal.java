// Stand-in for the toolkits' date format proposals (de.brariro.toolkits.ui.proposal), written from the project's callers.
package de.brariro.toolkits.ui.proposal;

/**
 * Proposals of java.text.SimpleDateFormat patterns.
 */
public class SimpleDateContentProposal extends ContentProposalExtension {

	public SimpleDateContentProposal() {
		super(false);
		add("yyyy-MM-dd HH:mm:ss.SSS", null, null);
		add("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", null, null);
		add("dd.MM.yyyy HH:mm:ss", null, null);
		add("HH:mm:ss.SSS", null, null);
	}
}
