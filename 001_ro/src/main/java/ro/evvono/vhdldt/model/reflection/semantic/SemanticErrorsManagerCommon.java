/*
 * Publishes semantic errors as project problems and clears them again, leaving per-project
 * follow-up to subclasses through the onReparsed and onCleaned hooks. reparsed does nothing unless
 * a feature flag is enabled for the project. clean removes every problem in the VHDL semantic
 * category.
 */
package ro.evvono.vhdldt.model.reflection.semantic;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.vhdldt.model.problems.Bridge;

public abstract class SemanticErrorsManagerCommon {

    /**
     * Reports the given semantic errors as problems of the project.
     * 
     * @param project
     * @param errors
     * @param isUnitTest
     */
    public void reparsed(final IProject project,
            final List<RfSemanticError> errors, final boolean isUnitTest) {
        // When the feature is disabled, the method returns before reporting anything and before
        // onReparsed runs.
        if(!DVTPlugin.getInstance().getSplash().isFeatureEnabled(
            project.getProject(), "F7668646C")){ //$NON-NLS-1$
            return;
        }
        
        // During test runs the errors are sorted in place, so the caller's list is reordered and
        // problems are added in sorted order.
        if (TestHelper.isPluginPathSet() && errors != null) {
            Collections.sort(errors);
        }
        
        if(errors != null){
            for (RfSemanticError error : errors) {
                DVTProblemManager.getInstance().addProblem(Bridge.fromSemanticError(project.getProject(), error, isUnitTest));
            }
        }

        // The hook runs even when errors is null.
        onReparsed(project);
    }

    public void clean(IProject project) {
        DVTProblemManager.getInstance().removeProblems(project, VhdlProblemCategories.vhdlSemanticCategory);
        onCleaned(project);
    }

    protected abstract void onReparsed(IProject project);

    protected abstract void onCleaned(IProject project);

}
