package ro.evvono.vhdldt.parser;

/**
 * Interface that has to be implemented by the listeners of the parsing events.
 * A parsing listener have to be added to {@link VhdlAMS} in order to receive
 * notifications during parsing.
 * <p>
 * A notification for each file will be received before each pre-loading, before
 * loading and when the file was loaded. Such a notification is represented by
 * an {@link IParsingInfo} object received as the sole argument of the listener
 * method.
 *
 */
public interface IParsingListener {

	/**
	 * Notification listener method implemented in classes that listens parsing
	 * events.
	 *
	 * @param info
	 *            {@link IParsingInfo} instance that encapsulates the
	 *            notification info. See {@link IParsingInfo} for details.
	 */
	public void parsing(IParsingInfo info);
}
