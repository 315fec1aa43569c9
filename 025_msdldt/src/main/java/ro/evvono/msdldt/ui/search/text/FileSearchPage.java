/*
 * Text search result page: like the instances page, it returns new FileLabelProvider and
 * FileTreeContentProvider objects from its two factory overrides.
 */
package ro.evvono.msdldt.ui.search.text;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.dvt.ui.views.IFilterableView;

/**
 * IFilterableView is declared here, but none of its members is defined in this class.
 */
public class FileSearchPage extends BaseFileSearchPage implements IFilterableView {
	// ****************************************************************************
	// Methods
	// ****************************************************************************
	@Override
	protected BaseFileLabelProvider makeLabelProvider(BaseFileSearchPage aPage, int aOrderingStyle, ILabelDecorator aDecorator) {
		return new FileLabelProvider(aPage, aOrderingStyle, aDecorator);
	}

	@Override
	protected IContentProvider makeFileTreeContentProvider(BaseFileSearchPage aPage, TreeViewer aViewer, BaseFileLabelProvider aInnerLabelProvider) {
		// The same provider serves both pages; whether line matches appear depends on the query,
		// not on the page.
		return new FileTreeContentProvider(aPage, aViewer, aInnerLabelProvider);
	}

}
