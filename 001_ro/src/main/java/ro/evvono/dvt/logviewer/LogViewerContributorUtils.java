package ro.evvono.dvt.logviewer;

/**
 * 
 * Utility enum used to provide an ILogViewerContributor instance to be used by
 * the Log Viewer plugin.
 * 
 * 
 */
public enum LogViewerContributorUtils {

	INSTANCE;

	/**
	 * Single shared contributor, created when the enum class is initialized.
	 */
	private static final ILogViewerContributor contributor = new LogViewerContributor();

	public static ILogViewerContributor get() {
		return (contributor);
	}
}
