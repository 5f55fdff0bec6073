// Stand-in for the toolkits' share layout data (de.brariro.toolkits.ui.tlk.layout), written from the project's callers.
package de.brariro.toolkits.ui.tlk.layout;

/**
 * Layout data: the share of the parent's space a control takes.
 */
public class TlkShareData {
	public final int share;

	public TlkShareData(int share) {
		this.share = share;
	}
}
