/*
 * Decides, for the file tree shown in search results, whether files expand into line matches. The
 * decision rests only on the query type and its file-name flag.
 */
package ro.evvono.msdldt.ui.search.text;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.search.ui.ISearchQuery;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.BaseFileTreeContentProvider;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.msdldt.ui.search.instances.InstancesSearchQuery;

public class FileTreeContentProvider extends BaseFileTreeContentProvider {

	public FileTreeContentProvider(BaseFileSearchPage aPage, AbstractTreeViewer aViewer, BaseFileLabelProvider aInnerLabelProvider) {
		super(aPage, aViewer, aInnerLabelProvider);
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.search.BaseFileTreeContentProvider#isShowLineMatches(org.eclipse.search.ui.ISearchQuery)
	 */
	@Override
	protected boolean isShowLineMatches(ISearchQuery aQuery) {
		// An instance search, or a text search on content, yields true. A text search with
		// isFileNameSearch true, or any other query type, yields false, so only files are shown.
		if (aQuery instanceof InstancesSearchQuery || (aQuery instanceof BaseTextSearchQuery && !((BaseTextSearchQuery) aQuery).isFileNameSearch())) {
			return true;
		}
		return false;
	}
}
