package ro.evvono.dvt.ui.search;

/**
 * Progress, status and error texts of the search engines. The patterns are MessageFormat patterns:
 * progress texts take the item name, the items done and the items to do; task names take the kind
 * of search and the pattern; error texts take the cause (or charset) and the path.
 */
public class SearchMessages {

	/**
	 * Each text appears under several names used by different callers; changing one field leaves
	 * its twins as they are, so change them together.
	 */
	public static String TextSearchEngine_statusMessage = "Problems encountered during text search."; //$NON-NLS-1$
	public static String TextSearchVisitor_status_ok_message = "Problems encountered during text search."; //$NON-NLS-1$
	public static String statusMessage = "Problems encountered during text search."; //$NON-NLS-1$
	public static String searchStatusTitle = "Problems encountered during search."; //$NON-NLS-1$

	public static String TextSearchVisitor_progress_updating_job = "Search progress polling"; //$NON-NLS-1$
	public static String TextSearchVisitor_progress_job_name = "Search progress polling"; //$NON-NLS-1$
	public static String progressJobName = "Search progress polling"; //$NON-NLS-1$

	/**
	 * {0} item name, {1} items done, {2} items to do: "a.v", 3, 10 gives "Scanning a.v (3 of
	 * 10)...".
	 */
	public static String TextSearchVisitor_scanning = "Scanning {0} ({1} of {2})..."; //$NON-NLS-1$
	public static String TextSearchVisitor_progress_update_job_subtask = "Scanning {0} ({1} of {2})..."; //$NON-NLS-1$
	public static String scanningFile = "Scanning {0} ({1} of {2})..."; //$NON-NLS-1$
	public static String scanningFormat = "Scanning {0} ({1} of {2})..."; //$NON-NLS-1$
	public static String progressSubTask = "Scanning {0} ({1} of {2})..."; //$NON-NLS-1$

	public static String TextSearchVisitor_filesearch_task_label = "Searching for files..."; //$NON-NLS-1$
	public static String TextSearchVisitor_file_search_task_name = "Searching for files..."; //$NON-NLS-1$
	public static String fileSearchTaskLabel = "Searching for files..."; //$NON-NLS-1$
	public static String searchAllTaskName = "Searching..."; //$NON-NLS-1$
	public static String searchingTask = "Searching..."; //$NON-NLS-1$
	/**
	 * A doubled single quote is MessageFormat's escape for one literal quote: "file", "x" gives
	 * "Searching for file 'x'...".
	 */
	public static String TextSearchVisitor_hidssearch_task_label = "Searching for {0} ''{1}''..."; //$NON-NLS-1$
	public static String TextSearchVisitor_task_name_message = "Searching for {0} ''{1}''..."; //$NON-NLS-1$
	public static String searchPatternTaskName = "Searching for {0} ''{1}''..."; //$NON-NLS-1$
	public static String searchingForPatternFormat = "Searching for {0} ''{1}''..."; //$NON-NLS-1$
	/**
	 * Takes only the pattern, as {0}, unlike the two-argument task names around it.
	 */
	public static String textSearchTaskLabel = "Searching for pattern ''{0}''..."; //$NON-NLS-1$
	/**
	 * Holds only the kind and the pattern, with no leading verb of its own.
	 */
	public static String searchProgressMessage = "{0} ''{1}''..."; //$NON-NLS-1$

	/**
	 * {0} is the charset name, {1} the path: "UTF-9", "/p/a.v" gives "Unsupported charset 'UTF-9'
	 * in '/p/a.v'".
	 */
	public static String TextSearchVisitor_unsupportedcharset = "Unsupported charset ''{0}'' in ''{1}''"; //$NON-NLS-1$
	public static String TextSearchVisitor_unsupportedcharset_message = "Unsupported charset ''{0}'' in ''{1}''"; //$NON-NLS-1$
	public static String unsupportedCharset = "Unsupported charset ''{0}'' in ''{1}''"; //$NON-NLS-1$
	public static String unsupportedCharsetError = "Unsupported charset ''{0}'' in ''{1}''"; //$NON-NLS-1$
	public static String unsupportedEncodingError = "Unsupported charset ''{0}'' in ''{1}''"; //$NON-NLS-1$
	public static String TextSearchVisitor_illegalcharset = "Illegal charset ''{0}'' in ''{1}''"; //$NON-NLS-1$
	public static String TextSearchVisitor_illegalcharset_message = "Illegal charset ''{0}'' in ''{1}''"; //$NON-NLS-1$
	public static String illegalCharset = "Illegal charset ''{0}'' in ''{1}''"; //$NON-NLS-1$
	public static String illegalCharsetError = "Illegal charset ''{0}'' in ''{1}''"; //$NON-NLS-1$
	public static String illegalEncodingError = "Illegal charset ''{0}'' in ''{1}''"; //$NON-NLS-1$
	/**
	 * {0} is the cause message, {1} the path being read.
	 */
	public static String TextSearchVisitor_error = "Error ''{0}'' while reading ''{1}''"; //$NON-NLS-1$
	public static String TextSearchVisitor_exception_message = "Error ''{0}'' while reading ''{1}''"; //$NON-NLS-1$
	public static String readError = "Error ''{0}'' while reading ''{1}''"; //$NON-NLS-1$
	public static String readProjectError = "Error ''{0}'' while reading ''{1}''"; //$NON-NLS-1$
	public static String coreExceptionError = "Error ''{0}'' while reading ''{1}''"; //$NON-NLS-1$
	/**
	 * No arguments; the texts from here on are shown as they stand.
	 */
	public static String TextSearchVisitor_patterntoocomplex0 = "Search pattern is too complex. Search canceled."; //$NON-NLS-1$
	public static String TextSearchVisitor_stoverflow_message = "Search pattern is too complex. Search canceled."; //$NON-NLS-1$
	public static String patternTooComplex = "Search pattern is too complex. Search canceled."; //$NON-NLS-1$
	public static String patternTooComplexError = "Search pattern is too complex. Search canceled."; //$NON-NLS-1$
	public static String stackOverflowMessage = "Search pattern is too complex. Search canceled."; //$NON-NLS-1$
	public static String TextSearchVisitor_canceled = "Operation Canceled"; //$NON-NLS-1$
	public static String searchCanceled = "Operation Canceled"; //$NON-NLS-1$
	public static String canceledMessage = "Operation Canceled"; //$NON-NLS-1$

	/**
	 * Holds constants only and is never instantiated.
	 */
	private SearchMessages() {
	}
}
