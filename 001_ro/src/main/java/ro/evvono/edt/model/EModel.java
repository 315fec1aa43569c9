/*
 * Ties the abstract model to this plugin's nature by reporting its nature id and supplying
 * factories that wrap workspace files and projects in model objects.
 */
package ro.evvono.edt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.edt.base.model.AbstractEModel;
import ro.evvono.edt.core.EDTPlugin;

public class EModel extends AbstractEModel {

    @Override
    public String getNatureId() {
        return EDTPlugin.NATURE_ID;
    }

    @Override
    public IDVTFile createIDVTFile(final IFile file) {
        // Each call builds a new wrapper, and nothing here caches it.
        return new EModule(file);
    }

    @Override
    public IDVTProject createIDVTProject(final IProject project) {
        return new EProject(project);
    }
}
