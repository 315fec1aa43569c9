package ro.evvono.dvt.symbolcollector;

import org.eclipse.core.resources.IProject;

/**
 * A symbol that can be collected, tied to its project.
 */
public interface ISymbolCollectorPrerequisite {
	IProject getProject();
}
