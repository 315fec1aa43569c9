/*
 * Each build request for the project only calls DVTNature.updateDeprecatedProject on it; the
 * builder compiles nothing.
 */
package ro.evvono.pssdt.builders;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.core.DVTNature;

public class PSSBuilder extends IncrementalProjectBuilder {

	/**
	 * PSS language specific internal builder ID.
	 */
	public static final String ID = "ro.evvono.pssdt.PSSBuilder";

	@Override
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
		DVTNature.updateDeprecatedProject(getProject());
		// Returning null tells the Eclipse build framework that this builder asks for no resource
		// deltas of other projects on later builds.
		return null;
	}
}
