package org.eclipse.cdt.core;

import java.util.Set;

import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.CCoreInternals;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for Eclipse CDT's CCorePlugin (org.eclipse.cdt.core, not on Maven Central): the entry to
 * the C index, the project descriptions and the C/C++ project natures.
 */
public class CCorePlugin {

	public static final String C_NATURE_ID = "org.eclipse.cdt.core.cnature";
	public static final String CC_NATURE_ID = "org.eclipse.cdt.core.ccnature";

	private static final CCorePlugin INSTANCE = new CCorePlugin();

	private final CProjectDescriptionManager fDescriptionManager = new CProjectDescriptionManager();

	public static CCorePlugin getDefault() {
		return INSTANCE;
	}

	public static IIndexManager getIndexManager() {
		return CCoreInternals.getPDOMManager();
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return fDescriptionManager;
	}

	/**
	 * Makes the project a C project: adds the C nature to the natures the project keeps, and makes
	 * its C model.
	 */
	public IProject createCDTProject(IProjectDescription description, IProject project, IProgressMonitor monitor)
			throws CoreException {
		// The description and monitor are ignored here, and the project is neither created nor
		// opened, unlike CDT, which does both from the description.
		addNature(project, C_NATURE_ID);
		CModelManager.getDefault().create(project);
		return project;
	}

	/**
	 * Adds the C++ nature to a C project.
	 */
	public void convertProjectFromCtoCC(IProject project, IProgressMonitor monitor) throws CoreException {
		addNature(project, CC_NATURE_ID);
	}

	/**
	 * @return the settings new configurations of the build system start from: a configuration of
	 *         no project, with the project as source folder and no language settings providers
	 */
	public ICConfigurationDescription getPreferenceConfiguration(String buildSystemId) throws CoreException {
		return new CConfigurationDescription(buildSystemId + ".preference", "Preference", null);
	}

	private static void addNature(IProject project, String natureId) {
		// the headless projects keep their natures as a live set of ids
		Set<String> natures = project.getNatures();
		if (natures != null) {
			natures.add(natureId);
		}
	}
}
