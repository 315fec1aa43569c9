/*
 * Decides, per search query, whether the result tree lists the matching lines under each file, on
 * top of the base tree content provider.
 */
package ro.evvono.edt.base.ui.search.text;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.search.ui.ISearchQuery;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.BaseFileTreeContentProvider;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.edt.base.ui.search.constraints.ConstraintsSearchQuery;
import ro.evvono.edt.base.ui.search.constraints.InstancesSearchQuery;

/**
 * The TreeContentProvider used to populate the tree where search results are shown.
 */
public class FileTreeContentProvider extends BaseFileTreeContentProvider {

	public FileTreeContentProvider(BaseFileSearchPage page,
			AbstractTreeViewer viewer, BaseFileLabelProvider innerLabelProvider) {
		super(page, viewer, innerLabelProvider);
	}

	/**
	 * Instance and constraint queries, and text queries over file contents, give true. A file-name
	 * text query, any other query type, or null (instanceof is false for null) gives false. For
	 * example, a BaseTextSearchQuery whose isFileNameSearch() is true returns false.
	 */
	protected boolean isShowLineMatches(ISearchQuery query) {
		if (query instanceof InstancesSearchQuery || query instanceof ConstraintsSearchQuery 
				|| (
						query instanceof BaseTextSearchQuery 
							&& !((BaseTextSearchQuery)query).isFileNameSearch()
					)
		) {
			return true;
		} else {
			return false;
		}
	}

}
