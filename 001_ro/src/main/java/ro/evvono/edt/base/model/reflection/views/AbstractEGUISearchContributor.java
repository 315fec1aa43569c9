/*
 * Adds text-based reference search to the view for projects that carry the required nature.
 * isEnabled gates the feature, getQuery builds a reference query over the project's source files,
 * and getResult wraps a query in a file search result.
 */
package ro.evvono.edt.base.model.reflection.views;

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
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.actions.ReferencesInWorkspaceAction;
import ro.evvono.edt.base.ui.search.ReferenceSearchQuery;
import ro.evvono.edt.base.ui.search.text.FileSearchResult;

public abstract class AbstractEGUISearchContributor implements IGUISearchContributor {

	public abstract IEPluginConfig getPluginConfig();
	
	@Override
	public boolean isEnabled(IProject project) {
		
		// Any exception from the nature check, for example on a closed project, simply disables
		// the contributor.
		try {
			return project.hasNature(getNature());
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public BaseFileSearchResult getResult(BaseTextSearchQuery query) {
		
		return new FileSearchResult(query);
	}

	@Override
	public BaseFileSearchQuery getQuery(IRfNamedElement rfelem, IProject project) {
		
		try {
			// A null element yields no query.
			if (rfelem == null) {
				return null;
			}
	
			// The scope covers only this project and the file name patterns from
			// collectSourceFiles; derived resources are left out.
			FileTextSearchScope scope = FileTextSearchScope.
					newSearchScope(new IResource[] { project }, ReferencesInWorkspaceAction.collectSourceFiles(project), false);
			
			ReferenceSearchQuery  query = new ReferenceSearchQuery(getPluginConfig(), project, rfelem.getKindName(), 
					rfelem, rfelem.getFullNameLabel(), false, true, true, scope, 1,
					false, 9);
			
			return query;
		} catch (CoreException e) {
			// A CoreException is logged, and null is returned in place of a query.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

}
