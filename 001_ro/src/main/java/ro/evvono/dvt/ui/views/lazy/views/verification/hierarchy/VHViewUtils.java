/*
 * Static helpers that route verification-hierarchy requests to the view contributor registered for
 * a language, and that classify projects by their Eclipse natures. contributorFor asks the
 * DVTViewContributors singleton for the IVHViewContributor that matches a language. Each of the
 * three marker helpers resolves that contributor and passes its other arguments through unchanged
 * to get a GoToInfo.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.ViewsUtils;

public interface VHViewUtils {

	public static final String PACKAGE_KEYWORD = "package";

	/**
	 * Always uses the hierarchy pop-up dialog title and passes the status straight to ViewsUtils.
	 */
	public static void showStatus(int status, String message) {
		ViewsUtils.showStatusMessage(status,
				VHViewMessages.fVHPopUpDialogTitle, message);
	}

	public static IVHViewContributor contributorFor(LanguageKind languageKind) {
		return DVTViewContributors.getInstance().findContributorByLanguage(
				languageKind, IVHViewContributor.class);
	}

	public static GoToInfo instanceMarker(List<String> generics,
			List<String> connections, LanguageKind language, IProject project) {
		IVHViewContributor contributor = contributorFor(language);
		return contributor.getInstanceMarker(generics, connections, project);
	}

	public static GoToInfo portMarker(List<String> libs,
			List<String> theParent, String containingFileName, String expr,
			LanguageKind language, IProject project) {
		IVHViewContributor contributor = contributorFor(language);
		return contributor.getPortMarker(libs, theParent, containingFileName,
				expr, project);
	}

	public static GoToInfo typeMarker(String currentType,
			LanguageKind language, IProject project) {
		IVHViewContributor contributor = contributorFor(language);
		return contributor.getTypeMarker(currentType, project);
	}

	/**
	 * True if the project has either of the two natures. Unlike isVlogProject, which checks only
	 * the first nature, this method is package-private.
	 */
	static boolean isVerificationProject(IProject project) {
		if (DVTNature.checkNature(project, "ro.evvono.vlogdt.VlogNature")
				|| DVTNature.checkNature(project, "ro.evvono.edt.enature")) {
			return true;
		}
		return false;
	}

	public static boolean isVlogProject(IProject fProject) {
		return DVTNature.checkNature(fProject, "ro.evvono.vlogdt.VlogNature");
	}

}
