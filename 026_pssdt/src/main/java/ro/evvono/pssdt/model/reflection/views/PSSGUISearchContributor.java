/*
 * Provides the PSS reference search for the generic GUI search: it builds a reference query over
 * the project's source files, creates the matching result object and is enabled only for projects
 * carrying the PSS nature, which getNature reports.
 */
package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.BaseFileSearchQuery;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.views.IGUISearchContributor;
import ro.evvono.pssdt.ui.editor.actions.ReferencesInWorkspaceAction;
import ro.evvono.pssdt.ui.search.ReferenceSearchQuery;
import ro.evvono.pssdt.ui.search.text.FileSearchResult;

public class PSSGUISearchContributor implements IGUISearchContributor {

	@Override
	public BaseFileSearchQuery getQuery(IRfNamedElement element, IProject project) {
		try {
			if (element == null) {
				return null;
			}
			// The scope is rooted at the project, limited to the file name patterns returned by
			// collectSourceFiles, and skips derived resources.
			FileTextSearchScope scope = FileTextSearchScope.newSearchScope(new IResource[] { project },
					ReferencesInWorkspaceAction.collectSourceFiles(project), false);
			return new ReferenceSearchQuery(project, element.getKindName(), element, element.getFullNameLabel(), false,
					true, true, scope, 1, false, 4);
		} catch (CoreException ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		}
	}

	@Override
	public boolean isEnabled(IProject project) {
		try {
			// hasNature throws for a project that is missing or closed, which is reported as
			// disabled instead.
			return project.hasNature("ro.evvono.pssdt.pssnature");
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
		return "ro.evvono.pssdt.pssnature";
	}

}
