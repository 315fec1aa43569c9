/*
 * Turns each model reparse notification for a file into syntax problems. Once register() adds it
 * as a reparse listener, reparseDone ignores resources that are not accessible files, and projects
 * where feature "F65" is off. Otherwise it clears that file's syntax problems, adds one problem
 * for each reported error and warning, then asks the syntax-category UI updater to refresh the
 * file. Subclasses supply updateSyntaxErrors.
 */
package ro.evvono.edt.ui.syntaxerrors;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.edt.base.model.IEReparseListener;
import ro.evvono.edt.base.model.problems.Bridge;
import ro.evvono.edt.model.EModelManager;
import ro.evvono.etools.eparser.EToolsException;

public abstract class SyntaxErrorsManagerCommon implements IEReparseListener {

    /**
     * Until this runs, reparseDone gets no notifications from the model manager; unregister()
     * detaches the same object.
     */
    public void register() {
        EModelManager.getInstance().addReparseListener(this);
    }

    public void unregister() {
        EModelManager.getInstance().removeReparseListener(this);
    }

    @Override
    public void reparseDone(int reason, int modificationVersion, IResource resource, List c, List b, List tasks) {
        //only accessible files are handled
        if (resource == null || !resource.isAccessible() || !(resource instanceof IFile)) {
            return;
        }

        IProject project = resource.getProject();
        if (project == null) {
            return; // no project
        }

        if (!DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled(project, "F65")) {
            return;
        }

        // Clearing first makes each reparse replace the file's syntax problems rather than add to
        // them, so a reparse with empty lists leaves the file with none.
        DVTProblemManager.getInstance().clearProblems(project, EProblemCategories.eSyntaxCategory, Utils.toCanonicalPath(resource.getLocation()));


        //when none of the imported, active test and test file properties is set the problems get prefixed with "_" character
        boolean prefixWithUnderscore = PropertiesManager.getProperty(resource, PropertyTypes.IMPORTED_FILE_KEY) == null && PropertiesManager.getProperty(resource, PropertyTypes.ACTIVE_TEST_FILE_KEY) == null && PropertiesManager.getProperty(resource, PropertyTypes.TEST_FILE_KEY) == null;

        //syntax errors
        if (c != null && !c.isEmpty()) {
            Iterator it = c.iterator();
            while (it.hasNext()) {
                EToolsException m = (EToolsException) it.next();
                // Entries carrying this line value are skipped and never become problems.
                if (m.getLine() == -1234567890) {
                    continue;
                }

                if (prefixWithUnderscore) {
                    // The code is changed on the exception object itself, so an object passed
                    // through here twice would end up with two underscores.
                    m.errorCode = "_" + m.errorCode;
                }

                // The warnings loop below makes the same call with the same arguments, so the
                // exception object is the only thing that differs between an error and a warning.
                DVTProblemManager.getInstance().addProblem(Bridge.fromToolsException(project, m, Utils.toCanonicalPath(resource.getLocation()), reason == 1, false));
            }
        }

        //warnings
        if (b != null && !b.isEmpty()) {
            Iterator it = b.iterator();
            while (it.hasNext()) {
                EToolsException m = (EToolsException) it.next();
                if (m.getLine() == -1234567890) {
                    continue;
                }

                if (prefixWithUnderscore) {
                    m.errorCode = "_" + m.errorCode;
                }

                DVTProblemManager.getInstance().addProblem(Bridge.fromToolsException(project, m, Utils.toCanonicalPath(resource.getLocation()), reason == 1, false));
            }
        }

        //update UI
        DVTProblemsUiUpdaterRegistry.getUpdater(EProblemCategories.eSyntaxCategory.getId()).updateFile((IFile) resource, reason == 1);
    }

    /**
     * Declared for subclasses; reparseDone above never calls it.
     */
    abstract public void updateSyntaxErrors(IProject project, List<EToolsException> errors);
}
