/*
 * Contributor that initializes value-holder data for a project and module name; by default,
 * clearing does nothing.
 */
package ro.evvono.dvt.interpreter;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;

public interface IXVHContributor extends IXContributor, IVHViewContributor {

    void initXVH(IProject project, String moduleName);

    boolean isXVHEnabled();

    default void clearXVH() {

    }

}
