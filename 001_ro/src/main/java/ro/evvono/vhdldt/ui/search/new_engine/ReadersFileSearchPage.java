/*
 * Fills in the shared file search page with the VHDL-side file label provider and file tree
 * content provider, exactly as the instances search page does.
 */
package ro.evvono.vhdldt.ui.search.new_engine;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.vhdldt.ui.search.text.FileLabelProvider;
import ro.evvono.vhdldt.ui.search.text.FileTreeContentProvider;

public class ReadersFileSearchPage extends BaseFileSearchPage {

	@Override
	protected BaseFileLabelProvider makeLabelProvider(BaseFileSearchPage page, int orderFlag, ILabelDecorator decorator) {
		// A new label provider is built on every call from the page, order flag and decorator,
		// with no change to them.
		return new FileLabelProvider(page, orderFlag, decorator);
	}

	@Override
	protected IContentProvider makeFileTreeContentProvider(BaseFileSearchPage page, TreeViewer viewer,
															  BaseFileLabelProvider innerLabelProvider) {
		// The new tree content provider gets the page, the viewer and the given label provider as
		// its inner one.
		return new FileTreeContentProvider(page, viewer, innerLabelProvider);
	}
}
