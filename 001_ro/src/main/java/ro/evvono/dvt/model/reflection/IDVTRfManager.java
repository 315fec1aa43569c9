package ro.evvono.dvt.model.reflection;

import org.eclipse.core.resources.IProject;

/**
 * Base interface for RfManager
 *
 */
public interface IDVTRfManager
{
    /**
     * Returns a RfProject from a IProject
     * @param project The Eclipse IProject
     * @return a base RfProject
     */
    IRfSingleLangProject getRfProject(IProject project);


}
