/*
 * Answers build-state questions for an Eclipse project, as an enum singleton. Not-started and
 * failed come from the state of the project's mixed-language model. In-progress first scans the
 * names of Eclipse jobs and then checks that state. Every check returns false for a null project,
 * and the state-based checks also return false when no mixed-language project is found.
 */
package ro.evvono.dvt.ai.tools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;

public enum AIBuildStateUtils implements IAIBuildStateUtils
{
	INSTANCE;

	@Override
	public boolean isBuildNotStarted(IProject iProject)
	{
		if (iProject == null)
			return false;

		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		if (rfMixedLangProject == null)
			return false;

		return rfMixedLangProject.isState(RfProjectState.NEW, RfProjectState.CLEANED);
	}

	@Override
	public boolean isBuildInProgress(IProject iProject)
	{
		if (iProject == null)
			return false;

		String projectName = iProject.getName();
		if (projectName == null)
			return false;

		//Search in jobs for build or reload
		Job[] allJobs = Job.getJobManager().find(null);
		for (Job job : allJobs) {
			String jobName = job.getName();
			if (jobName == null)
				continue;
			if ((jobName.startsWith("Rebuilding_") || jobName.startsWith("Restoring")) && jobName.contains(projectName)) {
				return true;
			}
		}

		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		if (rfMixedLangProject == null)
			return false;

		// Projects that are not yet built or whose build failed are excluded before completion is
		// checked.
		if (rfMixedLangProject.isState(RfProjectState.NEW, RfProjectState.CLEANED, RfProjectState.NOT_RESTORED, RfProjectState.BC_FAILED))
			return false;

		if (rfMixedLangProject.isBuildDone() || rfMixedLangProject.isState(RfProjectState.BUILT, RfProjectState.RESTORED))
			return false;

		// Any remaining state that is neither done, built nor restored is reported as in progress.
		return true;
	}

	@Override
	public boolean isBuildFailed(IProject iProject)
	{
		if (iProject == null)
			return false;

		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		if (rfMixedLangProject == null)
			return false;

		return rfMixedLangProject.isState(RfProjectState.NOT_RESTORED, RfProjectState.BC_FAILED);
	}

	@Override
	public boolean isBuildCanceled(IProject iProject)
	{
		// Cancellation is never reported.
		return false;
	}

}
