/*
 * Eclipse project nature for MSDL projects that keeps a mixed-language reflection project in step
 * with the nature. On configure, it makes sure that project exists before the base nature runs. On
 * deconfigure, it strips the MSDL builder from the build spec, asks for the reflection project
 * again, announces a full build and clears MSDL markers and properties, then lets the base nature
 * finish.
 */
package ro.evvono.msdldt.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.msdldt.builders.MSDLBuildContributor;

/**
 * MSDL Eclipse nature.
 */
public class MSDLNature extends DVTNature {
	public static final String NATURE_ID = "ro.evvono.msdldt.msdlnature";

	@Override
	public void configure() throws CoreException {
		
		RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(),false);
		super.configure();
		
	}
	
	@Override
	public void deconfigure() throws CoreException {
		
		IProject project = getProject();

		IProjectDescription pd = project.getDescription();

		// The build spec is copied into an ArrayList because the list from Arrays.asList has a
		// fixed size, and iter.remove() on it would throw UnsupportedOperationException.
		final List<ICommand> commands = new ArrayList<ICommand>(
				Arrays.asList(pd.getBuildSpec()));
		Iterator<ICommand> iter = commands.iterator();
		while (iter.hasNext()) {
			ICommand cmd = iter.next();
			// Every command with this builder name is removed, so duplicate entries all go.
			if (cmd.getBuilderName().equals(
					"ro.evvono.msdldt.MSDLBuilder")) {
				iter.remove();
			}

			
		}
		pd.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(pd, null);
		
		RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(),false);
		
		BuildEventManager.getInstance().notifyFullBuild(project);
		
		MSDLBuildContributor.deleteMarkersAndProperties(project);
		
		// The base deconfigure runs last, after the builder is gone and the markers are cleared.
		super.deconfigure();
	}
}
