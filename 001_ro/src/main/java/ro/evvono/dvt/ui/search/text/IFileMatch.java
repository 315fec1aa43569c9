package ro.evvono.dvt.ui.search.text;

/**
 * A text search match in a file, seen as the line it stands on.
 */
public interface IFileMatch {

	/**
	 * @return whether the match is inside the scope of the search
	 */
	boolean isInScope();

	ILineElement asLineElement();
}
