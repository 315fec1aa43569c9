/*
 * Registers the extended C++ language kind with the nature framework. It reports whether a project
 * carries the extended nature. Adding that nature also runs the base C++ contributor's
 * configuration, while removing it takes off only the extended nature.
 */
package ro.evvono.dvt.cdt.nature;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.utils.ICompiledFilesContributor;

public class CPPExtNatureContributor implements INatureContributor {

	public String getLongName() {
		return LanguageKind.CPP_EXT.LONG_NAME;
	}

	public String getKindName() {
		return LanguageKind.CPP_EXT.toString();
	}

	public LanguageKind getKind() {
		return LanguageKind.CPP_EXT;
	}

	@Override
	public boolean hasNature(IProject project) {
		// A closed or missing project is reported as having no nature, before any nature query is
		// made.
		if (!project.isAccessible()) {
			return false;
		}

		return DVTNature.hasNature(project, LanguageKind.CPP_EXT.NATURE_ID);
	}

	@Override
	public void configureProject(IProject project) {
		DVTNature.addNature(project, LanguageKind.CPP_EXT.NATURE_ID, null);
		//also add a base C++ nature
		INatureContributor cppContributor = NatureContributors.findContributor(LanguageKind.CPP);
		// The base C++ contributor's configuration runs too, so the extended kind sits on top of a
		// CDT C++ project.
		cppContributor.configureProject(project);
	}

	@Override
	public void deconfigureProject(IProject project) {
		// The base C++ nature and its CDT setup stay on the project.
		DVTNature.removeNature(project, LanguageKind.CPP_EXT.NATURE_ID, null);
	}

	/**
	 * C/C++ files are compiled by CDT: no compiled-files contributor, as for the other languages
	 * that have none.
	 */
	@Override
	public ICompiledFilesContributor createCompiledFilesContributor() {
		return null;
	}
}
