/*
 * A file-search results page that reuses FileSearchPage and overrides its two factory methods, so
 * that the page's label and tree content providers are built from the FileLabelProvider and
 * FileTreeContentProvider classes.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.vlogdt.ui.search.text.FileLabelProvider;
import ro.evvono.vlogdt.ui.search.text.FileSearchPage;
import ro.evvono.vlogdt.ui.search.text.FileTreeContentProvider;

public class WritersFileSearchPage extends FileSearchPage {

	@Override
	protected BaseFileLabelProvider makeLabelProvider (BaseFileSearchPage searchPage, int orientation, ILabelDecorator decorator) {
	    // The page, orientation and decorator are passed through unchanged.
	    return new FileLabelProvider (searchPage, orientation, decorator);
	}
	
	@Override
	protected IContentProvider makeFileTreeContentProvider(BaseFileSearchPage searchPage, TreeViewer viewer, BaseFileLabelProvider labelProvider) {
	    // The content provider receives the label provider passed in, along with the page and
	    // viewer.
	    return new FileTreeContentProvider (searchPage, viewer, labelProvider);
	}
	
}
