/*
 * Project nature for SLN that extends DVTNature. Both configure and deconfigure ask
 * RfMixedLangManager for the project's mixed-language reflection project, passing false.
 * deconfigure removes every SLNBuilder command from the build spec and saves the description. It
 * then requests the reflection project again, fires a full build event, deletes the SLN syntax,
 * name-checking and persistent-task markers, and only then calls super.deconfigure.
 */
package ro.evvono.slndt.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.slndt.builders.SLNBuildContributor;
import ro.evvono.slndt.builders.SLNBuilder;

/**
 * Defines the {@code SLN nature} of a project.
 */
public class SLNNature extends DVTNature {
    @Override
    public void configure() throws CoreException {
        // Requested before the base nature configures the project.
        RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(), false);
        super.configure();
    }

    @Override
    public void deconfigure() throws CoreException {
        IProject project = getProject();

        IProjectDescription description = project.getDescription();
        // Arrays.asList returns a fixed-size view whose iterator cannot remove, so it is copied
        // into an ArrayList before filtering.
        List<ICommand> commands = Arrays.asList(description.getBuildSpec());
        ArrayList<ICommand> updatedCommands = new ArrayList<ICommand>(commands);
        Iterator<ICommand> iterator = updatedCommands.iterator();

        while (iterator.hasNext()) {
            ICommand command = iterator.next();

            // Removes every SLNBuilder entry from the copy. The copy is then written back to the
            // project description below.
            if (command.getBuilderName().equals(SLNBuilder.ID)) {
                iterator.remove();
            }
        }
        // A spec with no SLNBuilder entries is written back unchanged; duplicates are all removed
        // by the loop above.
        description.setBuildSpec(updatedCommands.toArray(new ICommand[updatedCommands.size()]));
        project.setDescription(description, null);
        RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(), false);
        BuildEventManager.getInstance().fireFullBuild(project);
        
        // Same categories and marker type as
        // SLNBuildContributor.deleteMarkersAndProperties(IProject).
        SLNBuildContributor.deleteMarkersAndProperties(project, EProblemCategories.slnSyntaxCategory, EProblemCategories.slnNameCheckingCategory,
                "ro.evvono.slndt.PersistentTaskMarker");
        super.deconfigure();
    }

}
