// Stand-in for the toolkits' proposal extension (de.brariro.toolkits.ui.proposal), written from the project's callers.
package de.brariro.toolkits.ui.proposal;

import java.util.ArrayList;
import java.util.List;

/**
 * Proposals for a text input. With filtering, only proposals starting with the text before the
 * cursor are offered.
 */
public abstract class ContentProposalExtension {
	final boolean filter;
	final List<ContentProposal> proposals = new ArrayList<>();

	public ContentProposalExtension(boolean filter) {
		this.filter = filter;
	}

	public void add(String content, String label, String description) {
		proposals.add(new ContentProposal(content, label, description));
	}

	public void clear() {
		proposals.clear();
	}

	public ContentProposal[] getProposals(String text, int position) {
		String prefix = text.substring(0, Math.min(position, text.length()));
		List<ContentProposal> l = new ArrayList<>();
		for (ContentProposal p : proposals)
			if (!filter || p.content.startsWith(prefix))
				l.add(p);
		return l.toArray(new ContentProposal[0]);
	}
}
