package ro.evvono.dvt.ui.search.text;

/**
 * A text search match in a file, seen as the line it stands on.
 */
public interface IFileMatch {

	/**
	 * @return whether the match is a potential one, which the search could not resolve exactly
	 */
	boolean isInScope();

	/**
	 * The line the match stands on, as the result tree lists it.
	 */
	ILineElement asLineElement();
}
