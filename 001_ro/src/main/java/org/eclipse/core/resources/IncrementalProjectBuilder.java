package org.eclipse.core.resources;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build kind constants, and the builder of one project: build(..) runs for the project that
 * getProject() gives.
 */
public abstract class IncrementalProjectBuilder {

    /**
     * Requests a full build.
     */
    public static final int FULL_BUILD = 6;

    /**
     * Requests an automatic build.
     */
    public static final int AUTO_BUILD = 9;

    /**
     * Requests an incremental build.
     */
    public static final int INCREMENTAL_BUILD = 10;

    /**
     * Requests that previously built state be discarded.
     */
    public static final int CLEAN_BUILD = 15;

    private IProject project;

    /**
     * @return the project this builder builds; null until the builder is given one
     */
    public final IProject getProject() {
        return project;
    }

    /**
     * Runs the build of the given kind; returns the projects this one depends on, or null.
     */
    @SuppressWarnings("rawtypes")
    protected abstract IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException;
}
