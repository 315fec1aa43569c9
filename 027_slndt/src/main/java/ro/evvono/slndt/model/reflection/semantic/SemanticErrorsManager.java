/*
 * Turns the semantic errors found on reparse into problem-manager entries for an SLN project and
 * keeps the problems views in step. The lazily created singleton registers a UI updater for the
 * SLN semantic category when it is built. reparsed looks that updater up by category id, reports
 * each error, refreshes, saves and schedules clearing. clean drops the category's problems and
 * cleans the updater.
 */
package ro.evvono.slndt.model.reflection.semantic;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.edt.base.model.problems.Bridge;
import ro.evvono.edt.base.model.reflection.semantic.ISemanticErrorsManager;
import ro.evvono.edt.base.model.reflection.semantic.RfSemanticError;

/**
 * Implements ISemanticErrorsManager
 * Is responsible for binding new errors and clearing older ones.
 */
public class SemanticErrorsManager implements ISemanticErrorsManager {

    /**
     * The instance needed for the singleton pattern
     */
    private static volatile SemanticErrorsManager fInstance = null;

    private static final Object fSyncInstance = new Object();


    /**
     * The method used to get the instance
     */
    public static SemanticErrorsManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance. The second check inside the lock stops two threads from each constructing one
        // and registering the updater twice.
        if (fInstance == null) {
            synchronized (fSyncInstance) {
                if (fInstance == null) {
                    fInstance = new SemanticErrorsManager();
                }
            }
        }
        return fInstance;
    }


    private SemanticErrorsManager() {
        // This registration is what lets reparsed and clean find the SLN semantic updater by id.
        // Both call getUpdater and use the result without a null check.
        DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(EProblemCategories.SLN_SEMANTIC));
    }

    /**
     * Method called whenever a file is reparsed. Reports the semantic errors as problems
     * and refreshes the problem views.
     */
    @Override
    public void reparsed(IProject pProject, Map<String, Collection<RfSemanticError>> pSemanticErrorsMap, boolean pIsFullReparse) {
        // Returns before any problem is reported or any view is touched when the feature is
        // disabled for the project.
        if(!DVTPlugin.getInstance().collect().isFeatureEnabled(pProject.getProject(), "F736C6E")){
            return;
        }
        
        // A null map is skipped, and so is a null per-file list, but the views are still refreshed
        // and the problems saved below.
        if (pSemanticErrorsMap != null){
            for (Collection<RfSemanticError> errorList : pSemanticErrorsMap.values()) {
                if (errorList == null) {
                    continue;
                }
                // iterate over a snapshot of the collection
                for (RfSemanticError problem : errorList.toArray(new RfSemanticError[errorList.size()])) {
                    DVTProblemManager.getInstance().reportProblem(Bridge.from(
                            pProject.getProject(), problem, pIsFullReparse, true));
                }
            }
        }
        // Order: refresh the semantic view, persist the problems, then schedule clearing for both
        // the semantic and the syntax categories.
        DVTProblemsUiUpdaterRegistry.getUpdater(EProblemCategories.SLN_SEMANTIC.getId()).update(pProject);
        DVTProblemManager.getInstance().save(pProject);
        DVTProblemsUiUpdaterRegistry.getUpdater(EProblemCategories.SLN_SEMANTIC.getId()).scheduleObjectionsClear(pProject);
        DVTProblemsUiUpdaterRegistry.getUpdater(EProblemCategories.SLN_SYNTAX.getId()).scheduleObjectionsClear(pProject);
    }
    
    /**
     * Clean the problems from the Problems View
     */
    @Override
    public void clean(IProject pProject) {
        DVTProblemManager.getInstance().removeProblemsWithCategory(pProject, EProblemCategories.SLN_SEMANTIC);
        DVTProblemsUiUpdaterRegistry.getUpdater(EProblemCategories.SLN_SEMANTIC.getId()).clean(pProject);
    
    }

}
