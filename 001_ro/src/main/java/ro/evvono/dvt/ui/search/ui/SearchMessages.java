package ro.evvono.dvt.ui.search.ui;

/**
 * Labels of search results. The patterns are MessageFormat patterns; their arguments are, in order,
 * the kind of search, the searched text, the match count (plural forms only), the scope and, where
 * given, the project or filter description.
 */
public class SearchMessages {

	public static String queryLabel = "Search"; //$NON-NLS-1$
	public static String fileSearchLabel = "File Search"; //$NON-NLS-1$
	public static String FileSearchQuery_label = "File Search"; //$NON-NLS-1$

	/**
	 * Singular: {0} kind, {1} text, {2} scope. "Search", "clk", "workspace" gives "Search 'clk' -
	 * 1 match in workspace". Plural forms put the count at {2} and move the scope to {3}.
	 */
	public static String singularLabel = "{0} ''{1}'' - 1 match in {2}"; //$NON-NLS-1$
	public static String pluralLabel = "{0} ''{1}'' - {2} matches in {3}"; //$NON-NLS-1$
	public static String singularFilteredLabel = "{0} ''{1}'' - 1 match in {2} ({3})"; //$NON-NLS-1$
	public static String pluralFilteredLabel = "{0} ''{1}'' - {2} matches in {3} ({4})"; //$NON-NLS-1$
	public static String singleMatchLabel = "{0} ''{1}'' - 1 match in {2}"; //$NON-NLS-1$
	public static String multipleMatchesLabel = "{0} ''{1}'' - {2} matches in {3}"; //$NON-NLS-1$
	public static String FileSearchQuery_singularLabel = "{0} ''{1}'' - 1 match in {2}"; //$NON-NLS-1$
	public static String FileSearchQuery_pluralPattern = "{0} ''{1}'' - {2} matches in {3}"; //$NON-NLS-1$

	public static String singularMatchDescription = "{0} ''{1}'' - 1 match in {2}"; //$NON-NLS-1$
	public static String pluralMatchDescription = "{0} ''{1}'' - {2} matches in {3}"; //$NON-NLS-1$
	public static String singularFilteredMatchDescription = "{0} ''{1}'' - 1 match in {2} ({3})"; //$NON-NLS-1$
	public static String pluralFilteredMatchDescription = "{0} ''{1}'' - {2} matches in {3} ({4})"; //$NON-NLS-1$

	/**
	 * The bracketed last argument is the project or filter description.
	 */
	public static String referencesSingularLabel = "{0} ''{1}'' - 1 reference in {2} [{3}]"; //$NON-NLS-1$
	public static String referencesPluralLabel = "{0} ''{1}'' - {2} references in {3} [{4}]"; //$NON-NLS-1$
	public static String ReferenceSearchQuery_singularLabel = "{0} ''{1}'' - 1 match in {2} [{3}]"; //$NON-NLS-1$
	public static String ReferenceSearchQuery_pluralPattern = "{0} ''{1}'' - {2} matches in {3} [{4}]"; //$NON-NLS-1$

	/**
	 * These lead with three arguments, "{0} of {1} ''{2}''", so the count is {3} and the
	 * description moves to the last place.
	 */
	public static String readersSingularLabel = "{0} of {1} ''{2}'' - 1 match [{3}]"; //$NON-NLS-1$
	public static String readersPluralLabel = "{0} of {1} ''{2}'' - {3} matches [{4}]"; //$NON-NLS-1$
	public static String readersWritersSingularLabel = "{0} of {1} ''{2}'' - 1 match [{3}]"; //$NON-NLS-1$
	public static String readersWritersPluralLabel = "{0} of {1} ''{2}'' - {3} matches [{4}]"; //$NON-NLS-1$
	public static String readWriteLabelSingular = "{0} of {1} ''{2}'' - 1 match [{3}]"; //$NON-NLS-1$
	public static String readWriteLabelPlural = "{0} of {1} ''{2}'' - {3} matches [{4}]"; //$NON-NLS-1$
	/**
	 * Indexes skip: singular reads {0}, {1}, {3} and plural {0}, {1}, {2}, {4}; MessageFormat
	 * ignores the arguments a pattern doesn't read.
	 */
	public static String usagesLabelSingular = "Usages of {0} ''{1}'' - 1 match [{3}]"; //$NON-NLS-1$
	public static String usagesLabelPlural = "Usages of {0} ''{1}'' - {2} matches [{4}]"; //$NON-NLS-1$

	private SearchMessages() {
	}
}
