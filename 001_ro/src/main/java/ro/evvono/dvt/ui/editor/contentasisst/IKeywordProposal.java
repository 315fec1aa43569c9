package ro.evvono.dvt.ui.editor.contentasisst;

/**
 * A keyword completion proposal: the text it inserts and the document region it replaces.
 */
public interface IKeywordProposal {

	public String getReplacementString();

	public int getReplacementOffset();

	public int getReplacementLength();
}
