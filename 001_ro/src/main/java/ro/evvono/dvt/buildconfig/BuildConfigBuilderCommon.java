package ro.evvono.dvt.buildconfig;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.AbstractBuildContributor;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public abstract class BuildConfigBuilderCommon extends AbstractBuildContributor {

    /**
     * The message format for invocation problems.
     */
    public final static String INVOCATION_MESSAGE_FORMAT = "Invocation #{0} {1} in {2} at line {3}";

    /**
     * Caches and old problems are cleared before parsing, so stale results never survive into this
     * build.
     */
    protected void prepareBuild(IProject project, int buildKind) {
		DVTUtilsCommon.INSTANCE.cleanFileSubstituteCache();
		BuildConfigManager.clearCaches(project, buildKind);
		BuildConfigBuilder.clearProblems(project);
	}

    /**
     * Report problems from any invocations.
     */
    public static void reportInvocationProblems(IProject project, boolean isCCFullBuild) {
        // Null means there is nothing parsed for this project; that is not an error.
        final List<Invocation> invocations = BuildConfigManager.getInvocations(project);
        if (invocations == null) {
            return;
        }
        for (Invocation invocation : invocations) {
            for (final DVTProblem dvtProblem : invocation.getProblems()) {
                DVTProblemManager.getInstance().addProblem(dvtProblem, isCCFullBuild);
            }
        }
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
