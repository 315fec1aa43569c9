/*
 * Runs as the second DPI-C check step, called from DPICChecks with the same project, both method
 * maps and the monitor. The body leaves all of them untouched.
 */
package ro.evvono.vlogdt.model.reflection.semantic.dpic;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class CIndexerChecks {

	public static void checkIndexers(RfProject project,
			final Map<String, Set<RfFunction>> implFunctions,
			final Map<String, Set<RfFunction>> impFunctions,
			IProgressMonitor monitor) {
		// no checks are performed
	}
}
