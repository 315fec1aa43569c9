/*
 * Implements the project nature for VHDL projects and hands out one shared instance through a
 * lazily created singleton. Configuring gets the project's mixed-language model entry and starts
 * the plugin before the base nature setup runs. Deconfiguring removes the VHDL builder from the
 * build spec, saves the project description, fires a full-build event, clears the VHDL markers and
 * properties, and only then runs the base teardown.
 */
package ro.evvono.vhdldt.core;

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
import ro.evvono.vhdldt.builders.VhdlBuildContributor;

/**
 * Project Nature for <code>vhdl</code> projects.
 */
public class VhdlNature extends DVTNature {
	public static final String NATURE_ID = "ro.evvono.vhdldt.VhdlNature";

	private static VhdlNature instance;

	private static final Object lock = new Object();

	/**
	 * The instance is created on the first call. The second null check, made while holding the
	 * lock, keeps a thread that waited on the lock from replacing an instance another thread has
	 * just created.
	 */
	public static VhdlNature getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new VhdlNature();
				}
			}
		}
		return instance;
	}

	@Override
	public void configure() throws CoreException {

		RfMixedLangManager mixedLangManager = RfMixedLangManager.getInstance();
		// The returned object is not kept; the call only makes the manager look up this project
		// before the plugin starts.
		mixedLangManager.getRfMixedLangProject(getProject(), false);
		//make sure we have plugin started
		VhdlPlugin.getInstance().start(null);

		// The base configuration runs last, after the mixed-language entry exists and the plugin
		// has started.
		super.configure();
	}

	@Override
	public void deconfigure() throws CoreException {

		// Remove the VHDL builder from the build spec list
		IProject project = getProject();
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		List<ICommand> asList = Arrays.asList(commands);
		// Arrays.asList gives a fixed-size list, so Iterator.remove on it would throw
		// UnsupportedOperationException; the ArrayList copy allows removal.
		List<ICommand> list = new ArrayList<ICommand>(asList);
		Iterator<ICommand> it = list.iterator();

		while (it.hasNext()) {
			ICommand command = it.next();
			// The exact builder id is matched, so every matching entry is removed, duplicates
			// included.
			if (command.getBuilderName().equals("ro.evvono.vhdldt.VhdlBuilder")) {
				it.remove();
			}
		}

		description.setBuildSpec(list.toArray(new ICommand[list.size()]));
		// The edited build spec only takes effect once the description is written back to the
		// project.
		project.setDescription(description, null);

		RfMixedLangManager mixedLangManager = RfMixedLangManager.getInstance();
		mixedLangManager.getRfMixedLangProject(getProject(), false);
		BuildEventManager.getInstance().fireFullBuild(project);
		VhdlBuildContributor.deleteMarkersAndProperties(project);

		// The base teardown runs only after the builder, markers and properties are cleaned up.
		super.deconfigure();
	}
}
