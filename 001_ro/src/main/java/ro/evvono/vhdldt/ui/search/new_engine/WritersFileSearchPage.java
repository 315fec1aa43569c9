/*
 * Supplies the base file search page with the label provider and tree content provider from the
 * text search package by overriding its two factory methods, so results here are labelled and
 * grouped like those on FileSearchPage.
 */
package ro.evvono.vhdldt.ui.search.new_engine;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.vhdldt.ui.search.text.FileLabelProvider;
import ro.evvono.vhdldt.ui.search.text.FileTreeContentProvider;

public class WritersFileSearchPage extends BaseFileSearchPage {

	@Override
	protected BaseFileLabelProvider makeLabelProvider(
			BaseFileSearchPage fileSearchPage, int orderFlag,
			ILabelDecorator labelDecorator) {
		// orderFlag is passed on unchanged as the label provider's format argument.
		return new FileLabelProvider(fileSearchPage, orderFlag, labelDecorator);
	}

	@Override
	protected IContentProvider makeFileTreeContentProvider(
			BaseFileSearchPage page, TreeViewer treeViewer,
			BaseFileLabelProvider innerLabelProvider) {
		// Whether line matches appear under each file is decided by FileTreeContentProvider from
		// the query type, not by this page.
		return new FileTreeContentProvider(page, treeViewer, innerLabelProvider);
	}

}
