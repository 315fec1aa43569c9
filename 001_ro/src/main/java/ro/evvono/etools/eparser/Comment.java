package ro.evvono.etools.eparser;

import java.io.Serializable;

/**
 * A comment found while parsing an e module, stored by line. singlePerLine tells that it stands alone
 * on its line (so comments of consecutive lines join into one block); keepForRestore marks a comment
 * already attached to an element, to keep when the module is restored.
 */
public class Comment implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String comment;
	public int line;
	public boolean singlePerLine;
	public boolean keepForRestore;

	/**
	 * keepForRestore starts false because the constructor does not take it; it has to be set
	 * afterwards.
	 */
	public Comment(String comment, int line, boolean singlePerLine)
	{
		this.comment = comment;
		this.line = line;
		this.singlePerLine = singlePerLine;
	}
}
