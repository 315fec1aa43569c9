/*
 * Singleton that feeds semantic errors from an MSDL reparse into the DVT problem manager and
 * refreshes the problem views of a project. Creating the instance registers the UI updater for the
 * semantic category, which reparsed and clean later fetch from the registry. reparsed reports each
 * error, updates the view, saves problems and schedules objection clears; clean removes semantic
 * problems and clears the view.
 */
package ro.evvono.msdldt.model.reflection.semantic;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.MSDLProblemCategories;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.msdldt.model.problems.Bridge;

/**
 * 
 *         This class is a wrapper over the Problem Manager within
 *         the DVT plug in, and connect the incremental parser with the 
 *         problem manager
 */
public class SemanticErrorsManager {

    private static volatile SemanticErrorsManager fInstance = null;
    private static final Object fSyncInstance = new Object();

    /**
     * @return the singleton problems manager
     */
    public static SemanticErrorsManager getInstance() {
		// Double-checked locking: the volatile field lets the unlocked read see a fully built
		// instance. The second check inside the lock stops two threads from both constructing one,
		// which would register the updater twice.
		if (fInstance == null) {
	    	synchronized(fSyncInstance) {
	    		if (fInstance == null) {
        			fInstance = new SemanticErrorsManager();
	    		}
	    	}
		}
	    return fInstance;
    }

    private SemanticErrorsManager() {
    	DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(MSDLProblemCategories.MSDL_SEMANTIC));
    }
    
    public void reparsed(IProject project, Map<String, Collection<RfSemanticError>> semanticErrors, boolean toConsole) {
    	// When the feature is disabled for the project, it returns before reporting anything or
    	// touching the views or saved problems.
    	if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project.getProject(), "F73646C")) {
    		return;
    	}
    	// A null map, or null or empty collections, only skip reporting; the view update, save and
    	// clears still run.
    	if (semanticErrors != null) {
    		for (Collection<RfSemanticError> errors : semanticErrors.values()) {
    			if ((errors != null) && (!errors.isEmpty())) {
    				for (RfSemanticError error : errors) {
    					DVTProblemManager.getInstance().reportProblem(Bridge.from(project.getProject(), error, toConsole));
    				}
    			}
    		}
    	}
    	// The view is updated before the problems are saved, and the objection clears for both
    	// categories are scheduled last.
    	DVTProblemsUiUpdaterRegistry.getUpdater(MSDLProblemCategories.MSDL_SEMANTIC.getId()).update(project);
    	DVTProblemManager.getInstance().save(project);
    	DVTProblemsUiUpdaterRegistry.getUpdater(MSDLProblemCategories.MSDL_SEMANTIC.getId()).scheduleObjectionsClear(project);
    	DVTProblemsUiUpdaterRegistry.getUpdater(MSDLProblemCategories.MSDL_SYNTAX.getId()).scheduleObjectionsClear(project);
    }

    /**
     * Removes the semantic-category problems from the manager first, then clears that category's
     * view.
     */
    public void clean(IProject project) {
    	DVTProblemManager.getInstance().removeProblemsWithCategory(project, MSDLProblemCategories.MSDL_SEMANTIC);
    	DVTProblemsUiUpdaterRegistry.getUpdater(MSDLProblemCategories.MSDL_SEMANTIC.getId()).clean(project);
    }
    
    
 }
