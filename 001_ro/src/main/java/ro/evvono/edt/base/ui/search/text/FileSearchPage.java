/*
 * Search result page that supplies its row labels and tree content through two factory methods. It
 * hands each method's page, viewer, order flag or decorator straight to the matching provider in
 * this package.
 */
package ro.evvono.edt.base.ui.search.text;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.text.BaseCategoryFilteredFileSearchPage;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.dvt.ui.views.IFilterableView;

/**
 * Represents the search page for both Text search and File search.
 */
public class FileSearchPage extends BaseCategoryFilteredFileSearchPage implements
		IAdaptable, IFilterableView {

	/**
	 * Each call builds a new FileLabelProvider, passing orderFlag and textDecorator through
	 * unchanged.
	 */
	protected BaseFileLabelProvider makeLabelProvider(
			BaseFileSearchPage page, int orderFlag,
			ILabelDecorator textDecorator) {
		return new FileLabelProvider(page, orderFlag, textDecorator);
	}

	/**
	 * The given label provider is handed to the content provider rather than a new one being built
	 * here.
	 */
	protected IContentProvider makeFileTreeContentProvider(
			BaseFileSearchPage page, TreeViewer viewer,
			BaseFileLabelProvider innerLabelProvider) {
		return new FileTreeContentProvider(page, viewer, innerLabelProvider);
	}

}
