/*
 * Entry point for a project's DPI-C checks. After skipping null or build-config-skipped projects,
 * it fetches the project's two DPI-C method maps and passes them to the signature checks and then
 * the indexer checks. The finally block runs postDPICCheck on every exit from the try: a skip, a
 * cancellation or an exception.
 */
package ro.evvono.vlogdt.model.reflection.semantic.dpic;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class DPICChecks {

	public static void checkDpicMethods(RfProject project, boolean tasksAsFunctions, IProgressMonitor monitor) {
		// Returning before the try means a null project never reaches postDPICCheck.
		if (project == null) return;

		try {
			if (BuildConfigManager.isSkippedProject(project.getProject())) {
				return;
			}

			final Map<String,Set<RfFunction>> implFunctions = project.getDPICMethodsMap(tasksAsFunctions, false);
			// The two maps differ only in the second flag, and both are built with the same
			// tasksAsFunctions setting.
			final Map<String,Set<RfFunction>> impFunctions = project.getDPICMethodsMap(tasksAsFunctions, true);

			DifferentSignatureChecks.checkSignatures(project, implFunctions, impFunctions, monitor);
			CIndexerChecks.checkIndexers(project, implFunctions, impFunctions, monitor);
		}
		finally {
			project.postDPICCheck();
		}
	}

	/**
	 * Throws BuildCancelException when the monitor reports cancellation. A null monitor never
	 * cancels.
	 */
	protected static void checkCanceled(IProgressMonitor monitor) {
		if (monitor != null) {
			if (monitor.isCanceled()) {
				throw new BuildCancelException();
			}
		}
	}
}
