package ro.evvono.dvt.model.problems;

/**
 * Kinds that belong to no language. All of them are bridge kinds: the message is the first
 * message parameter.
 */
public class DVTProblemKinds {

	/**
	 * These constants are built, and registered with their categories, when this class is
	 * initialized. Ids must stay unique within a category.
	 */
	public static final DVTProblemKind ERROR = new DVTBridgeProblemKind("GENE", DVTProblemCategories.GENERAL, Severity.ERROR);
	public static final DVTProblemKind WARNING = new DVTBridgeProblemKind("GENW", DVTProblemCategories.GENERAL, Severity.WARNING);
	/**
	 * Used for converted problems whose severity is neither error nor warning.
	 */
	public static final DVTProblemKind DEFAULT = new DVTBridgeProblemKind("GENI", DVTProblemCategories.GENERAL, Severity.INFO);

	/**
	 * BUILD_CONFIG has rank 0 in DVTProblemComparator, so these kinds come before every language's
	 * problems in reports.
	 */
	public static final DVTProblemKind BUILD_CONFIG_ERROR = new DVTBridgeProblemKind("BCE", DVTProblemCategories.BUILD_CONFIG, Severity.ERROR);
	public static final DVTProblemKind BUILD_CONFIG_WARNING = new DVTBridgeProblemKind("BCW", DVTProblemCategories.BUILD_CONFIG, Severity.WARNING);
	public static final DVTProblemKind BUILD_CONFIG_INFO = new DVTBridgeProblemKind("BCI", DVTProblemCategories.BUILD_CONFIG, Severity.INFO);
	/**
	 * Notes about how the configuration was read (for example a default mapping that an
	 * environment variable changed); shown as warnings so they are seen.
	 */
	public static final DVTProblemKind BUILD_CONFIG_MESSAGE = new DVTBridgeProblemKind("BCM", DVTProblemCategories.BUILD_CONFIG, Severity.WARNING);

	/**
	 * These share BUILD_CONFIG with the BC kinds above, so clearing that category removes them
	 * together.
	 */
	public static final DVTProblemKind PREBUILD_COMMAND_FAILED = new DVTBridgeProblemKind("BCPRE", DVTProblemCategories.BUILD_CONFIG, Severity.ERROR);
	public static final DVTProblemKind PRECOMPILED_DB_PROBLEM = new DVTBridgeProblemKind("BCPDB", DVTProblemCategories.BUILD_CONFIG, Severity.WARNING);
	public static final DVTProblemKind TOP_NOT_FOUND = new DVTBridgeProblemKind("BCTOP", DVTProblemCategories.BUILD_CONFIG, Severity.ERROR);
	public static final DVTProblemKind DUPLICATE_TOP = new DVTBridgeProblemKind("BCDTOP", DVTProblemCategories.BUILD_CONFIG, Severity.WARNING);
}
