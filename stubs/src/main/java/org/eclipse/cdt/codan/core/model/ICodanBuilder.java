package org.eclipse.cdt.codan.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for Eclipse CDT Codan's ICodanBuilder (org.eclipse.cdt.codan.core, not on Maven
 * Central): runs the code analysis of a file or of all files of a project.
 */
public interface ICodanBuilder {

	void processResource(IResource resource, IProgressMonitor monitor, CheckerLaunchMode mode);
}
