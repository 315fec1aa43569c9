/*
 * Plugs vlog-specific presentation into the shared file search page by overriding its two factory
 * methods, so search results are labelled by FileLabelProvider and arranged in a tree by
 * FileTreeContentProvider.
 */
package ro.evvono.vlogdt.ui.search.instances;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.vlogdt.ui.search.text.FileLabelProvider;
import ro.evvono.vlogdt.ui.search.text.FileTreeContentProvider;

/**
 * the vlog search page for finding all instances of a given named element
 */
public class InstancesSearchPage extends BaseFileSearchPage {
	protected BaseFileLabelProvider makeLabelProvider(BaseFileSearchPage page, int orderFlag, ILabelDecorator decorator) {
		// Passes page, orderFlag and decorator through unchanged to the vlog FileLabelProvider.
		return new FileLabelProvider(page, orderFlag, decorator);
	}

	protected IContentProvider makeFileTreeContentProvider(BaseFileSearchPage page, TreeViewer viewer,
			BaseFileLabelProvider innerLabelProvider) {
		// innerLabelProvider is handed on unchanged, so the tree content provider works with
		// whichever label provider the caller supplies.
		return new FileTreeContentProvider(page, viewer, innerLabelProvider);
	}
}
