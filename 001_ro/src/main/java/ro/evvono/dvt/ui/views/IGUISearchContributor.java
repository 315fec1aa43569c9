package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.BaseFileSearchQuery;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;

/**
 * A language's part in the searches started from the views: whether it searches in a project, the
 * query for an element and the result holder of a query.
 */
public interface IGUISearchContributor {

	public boolean isEnabled(IProject project);

	/**
	 * The query for the element within the given project.
	 */
	public BaseFileSearchQuery getQuery(IRfNamedElement element, IProject project);

	public BaseFileSearchResult getResult(BaseTextSearchQuery query);

	/**
	 * @return the nature of the projects of this language
	 */
	public String getNature();
}
