/*
 * Keeps the PSS syntax category of problems in step with parse results. The single instance
 * registers a UI updater for that category when it is built, and startup and shutdown add and
 * remove it as a reparse listener on the model manager. Each qualifying reparse notification drops
 * the stored syntax problems for the parsed file, reports the new errors and warnings, and
 * refreshes the UI for that file. updateProblemsUI instead adds a batch of errors for a project
 * and refreshes the whole project.
 */
package ro.evvono.pssdt.ui.syntaxerrors;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.PSSProblemCategories;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.pssdt.model.IPSSReparseListener;
import ro.evvono.pssdt.model.PSSModelManager;
import ro.evvono.pssdt.model.problems.Bridge;
import ro.evvono.pssdt.parser.PSSProblem;

public class SyntaxErrorsManager implements IPSSReparseListener {

    /**
     * Double-checked locking: volatile makes a thread that reads a non-null value also see the
     * fully built object.
     */
    private static volatile SyntaxErrorsManager fInstance;
    private static final Object fSyncInstance = new Object();

    /**
     * The lock is taken only while no instance exists, so later calls return the shared instance
     * without locking.
     */
    public static SyntaxErrorsManager getInstance() {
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
     * Private, so getInstance is the only way in; because it runs once, the syntax-category
     * updater is registered once.
     */
    private SyntaxErrorsManager() {
        // register an IDVTProblemsUiUpdater to provide additional functionality
        DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(PSSProblemCategories.pssSyntaxCategory));
    }

    /**
     * Reparse results reach reparseDone only after this registration with the model manager.
     */
    public void startup() {
        // register me as a listener and wait until the model information is available
        PSSModelManager.getInstance().addReparseListener(this);
    }

    /**
     * Undoes the registration made by startup.
     */
    public void shutdown() {
        // unregister me

        PSSModelManager.getInstance().removeReparseListener(this);
    }

    /**
     * The raw lists are cast element by element to PSSProblem below, so an element of another type
     * would throw ClassCastException in the loops.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void reparseDone(final int buildKind, int type, final IResource resource, List errors, List warnings,
            List tasks) {

        //check the parse type flag
        if ((type & 2) == 0) {
            // Only parse types with the bit of value 2 set go on; for example type 3 passes (3 & 2
            // = 2), while type 1 returns here.
            return;
        }

        //check resource not null
        if (resource == null) {
            return;
        }

        //check to see if is accessible and it a file
        if (!resource.isAccessible() || !(resource instanceof IFile)) {
            // Folders, projects and inaccessible resources stop here, so the cast to IFile at the
            // end cannot fail.
            return;
        }

        //check to see it has a project containing it
        final IProject project = resource.getProject();
        if (project == null) {
            return;
        }

        // When this check fails, the method returns before anything is removed, so the file's
        // existing problems stay as they are.
        if (!DVTPlugin.getInstance().collect().isFeatureEnabled(resource.getProject(), "F707373")) {
            return;
        }

        IPath path = resource.getLocation();

        // remove problems with PSS Syntax category and for this path from everything
        DVTProblemManager.getInstance().removeProblemsWithCategoryAndPath(project, PSSProblemCategories.pssSyntaxCategory,
                Utils.toCanonicalPath(path));

        // Old problems were removed first, so a file that now parses cleanly ends with none. Null
        // or empty lists only skip reporting, and removal and reporting use the same canonical
        // path so they match.
        if (errors != null && !errors.isEmpty()) {
            for (Object err : errors)
                DVTProblemManager.getInstance().reportProblem(
                        Bridge.fromError(project, (PSSProblem) err, Utils.toCanonicalPath(path), buildKind == 1));
        }
        if (warnings != null && !warnings.isEmpty()) {
            for (Object warn : warnings)
                DVTProblemManager.getInstance().reportProblem(
                        Bridge.fromWarning(project, (PSSProblem) warn, Utils.toCanonicalPath(path), buildKind == 1));
        }

        // we need to update the UI now
        DVTProblemsUiUpdaterRegistry.getUpdater(PSSProblemCategories.pssSyntaxCategory.getId()).updateFile((IFile) resource,
                buildKind == 1);
    }

    /**
     * Nothing is removed first here. Each problem uses its own file name as its path, with true as
     * the final flag. The refresh covers the whole project and runs even for an empty list.
     */
    public void updateProblemsUI(IProject project, List<PSSProblem> unreportedErrors) {
        for (PSSProblem unreportedError : unreportedErrors) {
            DVTProblemManager.getInstance().reportProblem(Bridge.fromError(project, unreportedError,
                    unreportedError.getFileName(), true));
        }
        DVTProblemsUiUpdaterRegistry.getUpdater(PSSProblemCategories.pssSyntaxCategory.getId()).updateProject(project);
    }
}
