/*
 * Finds, for the handlers of linting actions, the workspace projects whose linting does not cover
 * the whole project. The scan runs on the workbench display thread and fills a set created outside
 * that callback.
 */
package ro.evvono.vlogdt.linter.ui;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceBuilder;
import ro.evvono.vlogdt.linter.OVMProject;

/**
 * Abstract class containing methods common to the handlers of the various linting actions.
 * 
 */
public abstract class AbstractLintingHandler extends AbstractHandler {

	protected Set<IProject> getSingleFileProjects() {
		final Set<IProject> singleFileProjectsMap = new HashSet<IProject>();

		// syncExec waits until the runnable has finished, so the set returned below is fully
		// filled when read.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (final IProject proj : projects) {
				try {
					// Only open projects with the Verilog nature are checked, and a project for
					// which the builder has no OVMProject is skipped.
					if (proj.isAccessible() && proj.isNatureEnabled("ro.evvono.vlogdt.VlogNature")) {
						final OVMProject ovmProject = OVMComplianceBuilder.getInstance().getOVMProject(proj);
						if (ovmProject != null) {
							if (!ovmProject.lintProject()) {
								singleFileProjectsMap.add(proj);
							}
						}
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
					// This return ends the whole scan, so projects after the failing one are not
					// checked and the set holds only those found before it.
					return;
				}
			}
		});
		return singleFileProjectsMap;
	}
}
