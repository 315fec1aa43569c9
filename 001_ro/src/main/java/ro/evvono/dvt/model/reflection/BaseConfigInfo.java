/*
 * Carries build flags (incremental, disabled RTL checks, tool compatibility) with the
 * mixed-language project, and reaches projects through that mixed project.
 */
package ro.evvono.dvt.model.reflection;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;

public class BaseConfigInfo
{
	public boolean incremental;
	public boolean disableRTLChecks;
	public RfMixedLangProject rfMixedProject;
	public IBuildConfigParserConstants.ToolCompat toolCompat;

	public BaseConfigInfo(boolean incremental, RfMixedLangProject prj, boolean disableRTLChecks,IBuildConfigParserConstants.ToolCompat toolCompat)
	{
		this.rfMixedProject = prj;
		this.incremental = incremental;
		this.disableRTLChecks = disableRTLChecks;
		this.toolCompat = toolCompat;
	}

	/**
	 * Unlike getProject, this has no null check, so a mixed project must have been given to the
	 * constructor before calling it.
	 */
	public IRfSingleLangProject getRfProject(String projectName)
	{
		return rfMixedProject.getSingleLangProject(projectName);
	}

	public IProject getProject()
	{
		return rfMixedProject == null ? null : rfMixedProject.getProject();
	}
}
