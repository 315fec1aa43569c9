/*
 * Gives instance search results their result page, built from the tree content and label providers
 * of the text search package. Each of the two overrides builds a new provider from the page,
 * ordering style, decorator, viewer or inner label provider it receives.
 */
package ro.evvono.msdldt.ui.search.instances;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.msdldt.ui.search.text.FileLabelProvider;
import ro.evvono.msdldt.ui.search.text.FileTreeContentProvider;

public class InstancesSearchPage extends BaseFileSearchPage {
	// ****************************************************************************
	// Methods
	// ****************************************************************************
	@Override
	protected BaseFileLabelProvider makeLabelProvider(BaseFileSearchPage aPage, int aOrderingStyle, ILabelDecorator aDecorator) {
		return new FileLabelProvider(aPage, aOrderingStyle, aDecorator);
	}

	@Override
	protected IContentProvider makeFileTreeContentProvider(BaseFileSearchPage aPage, TreeViewer aViewer, BaseFileLabelProvider aInnerLabelProvider) {
		// FileTreeContentProvider lists line matches for any InstancesSearchQuery, so each
		// instance hit shows under its file as a line.
		return new FileTreeContentProvider(aPage, aViewer, aInnerLabelProvider);
	}
}
