package ro.evvono.pssdt.core;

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
import ro.evvono.pssdt.builders.PSSBuildContributor;

/**
 * PSS nature of the project.
 */
public class PSSNature extends DVTNature {
	
	public static final String NATURE_ID = "ro.evvono.pssdt.pssnature"; //$NON-NLS-1$
	
	@Override
	public void configure() throws CoreException {
		// do this before making nature active
		RfMixedLangManager.getInstance().getRfMixedLangProject( getProject(), false );
		// The mixed-language project entry is created before the superclass activates the nature.
		super.configure();
	}
	
	@Override
	public void deconfigure()throws CoreException  {
		//remove build spec from "build project"
		IProject project = getProject();
		IProjectDescription description = project.getDescription();
		// Arrays.asList gives a fixed-size list, so it is copied before the iterator removes
		// entries.
		List<ICommand> commands = Arrays.asList( description.getBuildSpec() );
		commands = new ArrayList<ICommand>( commands );
		Iterator<ICommand> it = commands.iterator();
		while( it.hasNext() ) {
			ICommand command = (ICommand) it.next();
			// Every PSS builder command is removed from the list, including duplicates. The edited
			// list is then written back to the description below.
			if( command.getBuilderName().equals( "ro.evvono.pssdt.PSSBuilder" ) )
				it.remove();
		}		
		description.setBuildSpec( commands.toArray( new ICommand[commands.size()] ) );
		project.setDescription( description, null );
		//remove nature from mixedlang manager
		RfMixedLangManager.getInstance().getRfMixedLangProject( getProject(), false );
		//update the tabs
		BuildEventManager.getInstance().notifyFullBuild( project );
		// Markers and properties are cleared after listeners are told about the full build, and
		// before the superclass deconfigures.
		PSSBuildContributor.deleteMarkersAndProperties( project );		
		
		super.deconfigure();
	}
	
}
