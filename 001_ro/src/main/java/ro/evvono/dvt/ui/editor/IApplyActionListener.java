package ro.evvono.dvt.ui.editor;

/**
 * Told of each edit the formatter applies to a document, so that positions kept outside the
 * formatter can follow it.
 */
public interface IApplyActionListener
{
	/**
	 * @param offset the document offset of the edit
	 * @param delta the change of the document's length (inserted minus deleted characters)
	 */
	void replace(int offset, int delta);
}
