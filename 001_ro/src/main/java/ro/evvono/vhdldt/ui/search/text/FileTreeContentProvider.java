/*
 * Tree content provider that takes all tree building from its base and only decides, per query
 * type, whether single line matches are listed under each file. Instance queries list them, text
 * queries list them unless they search by file name, and any other query lists none.
 */
package ro.evvono.vhdldt.ui.search.text;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.search.ui.ISearchQuery;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.BaseFileTreeContentProvider;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.vhdldt.ui.search.instances.InstancesSearchQuery;

public class FileTreeContentProvider extends BaseFileTreeContentProvider {

    public FileTreeContentProvider(BaseFileSearchPage page, AbstractTreeViewer treeViewer, BaseFileLabelProvider innerLabelProvider) {
        super(page, treeViewer, innerLabelProvider);
    }

    @Override
    protected boolean isShowLineMatches(ISearchQuery query) {
     
        // InstancesSearchQuery is tested first, so it still lists line matches even if it is also
        // a BaseTextSearchQuery in file name mode.
        if (query instanceof InstancesSearchQuery) {
            return true;
        } else if (query instanceof BaseTextSearchQuery) {
            //otherwise show line matches only if not in file name search mode
            return !((BaseTextSearchQuery)query).isFileNameSearch();
        }
        //other queries do not show line matches
        return false;
    }
}
