package ro.evvono.dvt.model.problems;

/**
 * Defines problem kinds for errors reported by TCL semantic and syntax analyser
 *
 */
public class TclProblemKinds {

	// general TCL error
	public static final DVTProblemKind tclGenericError = new DVTProblemKind("TCL", TclProblemCategories.tclCategory, Severity.ERROR, "{0}");

	// other errors
	public static final DVTProblemKind tclUnknownCommand = new DVTProblemKind("TCL_UNKNOWN_COMMAND", TclProblemCategories.tclCategory, Severity.WARNING, "Command ''{0}'' is not defined");

}
