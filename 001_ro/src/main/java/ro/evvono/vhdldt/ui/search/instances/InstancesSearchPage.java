/*
 * Plugs the VHDL-side file label provider and file tree content provider into the shared file
 * search page by overriding its two factory methods.
 */
package ro.evvono.vhdldt.ui.search.instances;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.vhdldt.ui.search.text.FileLabelProvider;
import ro.evvono.vhdldt.ui.search.text.FileTreeContentProvider;

public class InstancesSearchPage extends BaseFileSearchPage {

	@Override
	protected BaseFileLabelProvider makeLabelProvider(BaseFileSearchPage page, int orderFlag, ILabelDecorator decorator) {
		// Returns a new label provider on each call, passing the page, order flag and decorator
		// through unchanged.
		return new FileLabelProvider(page, orderFlag, decorator);
	}

	@Override
	protected IContentProvider makeFileTreeContentProvider(BaseFileSearchPage page, TreeViewer viewer,
															  BaseFileLabelProvider innerLabelProvider) {
		// The given label provider is handed on as the inner label provider of the new tree
		// content provider.
		return new FileTreeContentProvider(page, viewer, innerLabelProvider);
	}
}
