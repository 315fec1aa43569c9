package ro.evvono.slndt.ui.syntaxerrors;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.edt.base.model.IEReparseListener;
import ro.evvono.edt.base.model.problems.Bridge;
import ro.evvono.etools.eparser.EToolsException;
import ro.evvono.slndt.model.SLNModelManager;

/**
 * Used for managing project syntax problems
 * 
 */

public class SyntaxErrorsManager implements IEReparseListener {

	/**
	 * This marker id is used to identify the problems reported to the Problems view
	 */
	public static final String SYNTAX_ERROR_MARKER_ID = "ro.evvono.slndt.SyntaxProblemMarker";

	private static volatile SyntaxErrorsManager fInstance;

	/**
	 * Registers a new {@link DVTProblemsUiUpdater} instance, that will be used to update the UI problems view
	 * 
	 * @see DVTProblemsUiUpdater DVTProblemsUiUpdater
	 */
	private SyntaxErrorsManager() {
		// Built once, so the SLN_SYNTAX UI updater is registered only once. The registry lookups
		// in reparsed and updateProblemsUI depend on it.
		DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(EProblemCategories.slnSyntaxCategory));
	}

	/**
	 * Used to ensure the singleton instance is created one time only
	 */
	private final static Object fSyncInstance = new Object();

	/**
	 * To ensure we don't have more than one instance of the class
	 * 
	 * @return the singleton instance of {@code SyntaxErrorsManager}
	 */
	public static SyntaxErrorsManager getInstance() {
		// Double-checked locking. It relies on fInstance being volatile so that other threads
		// never see a partly constructed manager.
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				if (fInstance == null) {
					fInstance = new SyntaxErrorsManager();
				}
			}
		}
		return fInstance;
	}

	/**
	 * Registers this manager as a reparse listener so that it can manage project problems
	 */
	public void startup() {
		// Calling startup twice adds the listener again, depending on how the model manager
		// handles duplicates. Pair it with shutdown.
		SLNModelManager.getInstance().addReparseListener(this);
	}

	/**
	 * Removes this listener
	 */
	public void shutdown() {
		SLNModelManager.getInstance().removeReparseListener(this);
	}

	/**
	 * This method will be triggered each time a parse action was performed on a file; it reports the syntax errors and
	 * warnings of that file
	 * 
	 * @param kind
	 *          - the reparse kind
	 * @param mode
	 *          - the reparse mode
	 * @param resource
	 *          - the resource that was reparsed(for which the parse action was triggered)
	 * @param errors
	 *          - a list of errors
	 * @param warnings
	 *          - a list of warnings
	 * @param tasks
	 *          - a list of tasks
	 */
	@Override
	public void reparseDone(int kind, int mode, IResource resource, List errors, List warnings, List tasks) {
		IProject resourceProject = resource.getProject();
		if (resourceProject == null)
			return;
		// Only accessible files are handled; folders and projects are ignored.
		if (!resource.isAccessible() || !(resource instanceof IFile))
			return;
		// Nothing is removed or reported when this check fails, so earlier problems for the file
		// stay as they are.
		if (!DVTPlugin
				.getInstance().collect().isFeatureEnabled(resourceProject, "F736C6E")) {
			return;
		}
		// Old SLN_SYNTAX problems for this path are cleared before reporting. A reparse with no
		// errors therefore empties the file's entries.
		DVTProblemManager.getInstance().removeProblemsWithCategoryAndPath(resourceProject,
				EProblemCategories.slnSyntaxCategory, Utils.toCanonicalPath(resource.getLocation()));
		// True only when none of the three session properties is set on the resource.
		boolean isImportedFile = PropertiesManager.getProperty(resource,
				PropertyTypes.IMPORTED_FILE_KEY) == null
				&& PropertiesManager.getProperty(resource, PropertyTypes.ACTIVE_TEST_FILE_KEY) == null
				&& PropertiesManager.getProperty(resource, PropertyTypes.TEST_FILE_KEY) == null;
		// problems carrying the -1234567890 line marker are not reported
		if (errors != null && !errors.isEmpty()) {
			for (Object error : errors) {
				EToolsException etoolsError = (EToolsException) error;
				if (etoolsError.getLine() == -1234567890) {
					continue;
				}
				if (isImportedFile) {
					// This changes the exception object itself, so an exception reported again
					// gains one more "_" each time.
					etoolsError.errorCode = "_" + etoolsError.errorCode;
				}
				// kind == 1 is passed through unchanged to Bridge and to the UI update below.
				DVTProblemManager.getInstance().reportProblem(
						Bridge.fromToolsException(resourceProject, etoolsError, Utils.toCanonicalPath(resource.getLocation()),
								kind == 1, true));
			}
		}
		if (warnings != null && !warnings.isEmpty()) {
			// The same handling is applied to warnings as to errors: the same skip, prefix and
			// report.
			for (Object error : warnings) {
				EToolsException etoolsError = (EToolsException) error;
				if (etoolsError.getLine() == -1234567890) {
					continue;
				}
				if (isImportedFile) {
					etoolsError.errorCode = "_" + etoolsError.errorCode;
				}
				DVTProblemManager.getInstance().reportProblem(
						Bridge.fromToolsException(resourceProject, etoolsError, Utils.toCanonicalPath(resource.getLocation()),
								kind == 1, true));
			}
		}
		DVTProblemsUiUpdater updater = DVTProblemsUiUpdaterRegistry.getUpdater(EProblemCategories.slnSyntaxCategory
				.getId());
		// The updater must be registered by the constructor, or this call fails on a null updater.
		updater.updateFile((IFile) resource, kind == 1);
	}

	/**
	 * Used to update any kind of errors outside project or project paths
	 * 
	 * @param project
	 *          - the project for which errors are raised
	 * @param errors
	 *          - a list of errors to be reported to problems view
	 */
	public void updateProblemsUI(IProject project, List<EToolsException> errors) {
		// Nothing is cleared first here, so repeated calls add to the problems already reported.
		// Each problem keeps its own file name instead of a resource path.
		for (EToolsException error : errors) {
			DVTProblemManager.getInstance().reportProblem(
					Bridge.fromToolsException(project, error, error.getFilename(), true, true));
		}
		DVTProblemsUiUpdater updater = DVTProblemsUiUpdaterRegistry.getUpdater(EProblemCategories.slnSyntaxCategory
				.getId());
		updater.updateProject(project);
	}
}
