/*
 * Search results page that overrides two protected factory methods of FileSearchPage, supplying
 * the label provider and the tree content provider from the text-search package.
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

public class ReadersFileSearchPage extends FileSearchPage {
	
	/**
	 * Passes the page, order flag and decorator through unchanged to a new FileLabelProvider.
	 */
	@Override
	protected BaseFileLabelProvider makeLabelProvider(BaseFileSearchPage page,
			int orderFlag, ILabelDecorator decoratorManager) {
		return new FileLabelProvider(page, orderFlag, decoratorManager);
	}
	
	/**
	 * The inner label provider received here is handed to the tree content provider along with the
	 * page and viewer.
	 */
	@Override
	protected IContentProvider makeFileTreeContentProvider(BaseFileSearchPage page,
			TreeViewer viewer, BaseFileLabelProvider innerLabelProvider) {
		return new FileTreeContentProvider(page, viewer, innerLabelProvider);
	}
}
