/*
 * Eclipse incremental builder whose build step only passes its project to
 * DVTNature.updateDeprecatedProject.
 */
package ro.evvono.vhdldt.builders;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.core.DVTNature;

public class VhdlBuilder extends IncrementalProjectBuilder {

	public static final String ID = "ro.evvono.vhdldt.VhdlBuilder"; //$NON-NLS-1$

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
		DVTNature.updateDeprecatedProject(getProject());
		// Returning null asks Eclipse for no other projects' deltas.
		return null;
	}

}
