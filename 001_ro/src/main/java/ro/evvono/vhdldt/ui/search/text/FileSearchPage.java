/*
 * Category-filtered search result page that builds the same label and tree content providers as
 * WritersFileSearchPage. The class is not abstract and defines nothing for IAdaptable or
 * IFilterableView, so the methods those interfaces require come from its base class.
 */
package ro.evvono.vhdldt.ui.search.text;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.text.BaseCategoryFilteredFileSearchPage;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.dvt.ui.views.IFilterableView;

public class FileSearchPage extends BaseCategoryFilteredFileSearchPage implements
		IAdaptable, IFilterableView {

	@Override
	protected BaseFileLabelProvider makeLabelProvider(
			BaseFileSearchPage fileSearchPage, int orderFlag,
			ILabelDecorator labelDecorator) {
		// orderFlag becomes the label provider's format argument.
		return new FileLabelProvider(fileSearchPage, orderFlag, labelDecorator);
	}

	@Override
	protected IContentProvider makeFileTreeContentProvider(
			BaseFileSearchPage page, TreeViewer treeViewer,
			BaseFileLabelProvider innerLabelProvider) {
		// The tree content provider gets the page and label provider so it can build the tree and
		// label its nodes.
		return new FileTreeContentProvider(page, treeViewer, innerLabelProvider);
	}

}
