/*
 * Tells the base tree content provider whether to show line matches for a query: yes for import,
 * constraints and instances queries and for text queries that are not file-name searches.
 */
package ro.evvono.vlogdt.ui.search.text;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.search.ui.ISearchQuery;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.BaseFileTreeContentProvider;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.vlogdt.ui.search.constraints.ConstraintsSearchQuery;
import ro.evvono.vlogdt.ui.search.importpakcage.ImportSearchQuery;
import ro.evvono.vlogdt.ui.search.instances.InstancesSearchQuery;

public class FileTreeContentProvider extends BaseFileTreeContentProvider {

	public FileTreeContentProvider(BaseFileSearchPage bfsp, AbstractTreeViewer atv, BaseFileLabelProvider bflp) {
		super(bfsp, atv, bflp);
	}

	@Override
	protected boolean isShowLineMatches(ISearchQuery query) {
		if (query instanceof ImportSearchQuery)
			return true;
		if (query instanceof ConstraintsSearchQuery)
			return true;
		if (query instanceof InstancesSearchQuery)
			return true;
		// Example: a BaseTextSearchQuery that searches file names returns false here, as does any
		// query of an unlisted type.
		if ((query instanceof BaseTextSearchQuery) && !(((BaseTextSearchQuery) query).isFileNameSearch()))
			return true;
		return false;
	}

}
