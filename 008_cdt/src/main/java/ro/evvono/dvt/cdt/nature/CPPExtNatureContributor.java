package ro.evvono.dvt.cdt.nature;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;

/**
 * Contributor for the C++ extension nature, which always sits on top of the base C++ nature.
 */
public class CPPExtNatureContributor implements INatureContributor {

	public String getName() {
		return LanguageKind.CPP_EXT.LONG_NAME;
	}

	public String getLangName() {
		return LanguageKind.CPP_EXT.toString();
	}

	public LanguageKind getLanguageKind() {
		return LanguageKind.CPP_EXT;
	}

	@Override
	public boolean hasNature(IProject project) {
		if (!project.isAccessible()) {
			return false;
		}

		return DVTNature.hasNature(project, LanguageKind.CPP_EXT.NATURE_ID);
	}

	@Override
	public void activateNature(IProject project) {
		// Activating the extension also activates base C++, so the extension never exists without
		// it.
		DVTNature.addNature(project, LanguageKind.CPP_EXT.NATURE_ID, null);
		//also add a base C++ nature
		INatureContributor cppContributor = NatureContributors.getContributor(LanguageKind.CPP);
		cppContributor.activateNature(project);
	}

	@Override
	public void deactivateNature(IProject project) {
		// Only the extension nature is removed here; base C++ stays. Removing base C++ removes the
		// extension too (see CPPNatureContributor).
		DVTNature.removeNature(project, LanguageKind.CPP_EXT.NATURE_ID, null);
	}

}
