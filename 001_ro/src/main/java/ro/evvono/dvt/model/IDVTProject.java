package ro.evvono.dvt.model;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;

public interface IDVTProject extends IBuildConfigParserConstants, IDVTElement {

    public IProject getProject();

    public void setProject(IProject project);

    /**
     * Reports whether the project model is ready for use.
     */
    public boolean isReady();

}
