package ro.evvono.dvt.buildconfig;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.AbstractBuildContributor;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Builder common functions for the build config tool.
 *
 * @see AbstractBuildContributor
 */
public abstract class BuildConfigBuilderCommon extends AbstractBuildContributor {

    /**
     * Positional arguments: {0} invocation number, {1} text, {2} file, {3} line.
     */
    public static final String INVOCATION_MESSAGE_FORMAT = "Invocation #{0} {1} in {2} at line {3}";

    /**
     * Clears the file substitute cache and resets the build config state and the problems of the given <code>project</code>.
     *
     * @param project The project that is about to be built
     */
    protected void prepareBuild(IProject project, int kind) {
        // The substitute cache is cleared before the state reset so the new build does not resolve
        // files through stale entries.
        DVTUtilsCommon.INSTANCE.cleanFileSubstituteCache();
        BuildConfigManager.resetForBuild(project, kind);
        BuildConfigBuilder.resetProblems(project);
    }

    /**
     * Set invocation problems configuration.
     *
     */
    public static void setInvocationProblems(IProject project, boolean isFullBuild) {
        List<Invocation> allInvocations = BuildConfigManager.getInvocations(project);

        // If there are no invocations there is nothing to report
        if (allInvocations == null) {
            return;
        }

        // Run through all invocations
        for (Invocation inv : allInvocations) {
            List<DVTProblem> invProblems = inv.getProblems();

            // Loop through all problems in an invocation
            for (DVTProblem problem : invProblems) {
                // show the problem
                DVTProblemManager.getInstance().reportProblem(problem, isFullBuild);
            }
        }
    }
}
