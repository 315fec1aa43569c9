/*
 * Supplies the MSDL parts of a GUI reference search: a reference query over the project's MSDL
 * source files, an enable check based on the project nature, and the result container that
 * collects the matches.
 */
package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.BaseFileSearchQuery;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.views.IGUISearchContributor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.msdldt.ui.search.ReferenceSearchQuery;
import ro.evvono.msdldt.ui.search.text.FileSearchResult;

public class MSDLGUISearchContributor implements IGUISearchContributor {

	@Override
	public BaseFileSearchQuery getQuery(IRfNamedElement candidate, IProject project) {
		if (candidate == null)
			return null;

		// The search scope is just this project, limited to file extensions registered for the
		// MSDL source content type.
		IResource[] resources = { (IResource) project };
		String[] exts = DVTFileUtils.getInstance()
				.getExtensionsForContentType("ro.evvono.msdldt.MSDLSource", true);

		FileTextSearchScope scope = FileTextSearchScope.newSearchScope(resources, exts, false);

		return new ReferenceSearchQuery(project,
				candidate.getKindName(), 
				candidate,
				candidate.getFullNameLabel(),
				false, true, true, scope, 1, false, 4);
	}

	@Override
	public boolean isEnabled(IProject project) {
		// An exception from the nature check, such as for a closed project, counts as disabled.
		try {
			return project.hasNature("ro.evvono.msdldt.msdlnature");
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public BaseFileSearchResult getResult(BaseTextSearchQuery query) {
		return new FileSearchResult(query);
	}

	@Override
	public String getNature() {
		return "ro.evvono.msdldt.msdlnature";
	}
}
