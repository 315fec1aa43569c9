/*
 * Builder whose build only hands its project to DVTNature.updateDeprecatedProject and returns
 * null, telling the platform it needs no other project's deltas.
 */
package ro.evvono.slndt.builders;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.core.DVTNature;

public class SLNBuilder extends IncrementalProjectBuilder {

    /**
     * SLNNature.deconfigure matches build-spec entries against this ID to remove them.
     */
    public static final String ID = "ro.evvono.slndt.contextbuilder";

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("rawtypes")
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
        DVTNature.updateDeprecatedProject(this.getProject());
        return null;
    }
}
