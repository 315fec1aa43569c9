/*
 * A tree viewer that acts as a filterable view. prepareText records the filter text.
 * stringMatcherUpdated then passes that text to the connected-TLM content provider, refreshes, and
 * expands the tree. prepareText must run first, or the provider gets stale or null text.
 */
package ro.evvono.vlogdt.hyperlink.tlmtreeviewer;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.ui.views.IFilterableView;

public class JumpToConnectedTLMTreeViewer extends TreeViewer implements IFilterableView {
	
	/**
	 * Holds the last text given to prepareText, and is null before the first call.
	 */
	private String searchText;
	
	public JumpToConnectedTLMTreeViewer(Composite parent) {
		super(parent);
	}
	
	@Override
	public void gotoSelectedElement(String treeId) {
	}
	
	@Override
	public void setFocusOnTree(String treeId) {
		Tree tree = getTree();
		if (tree == null || tree.isDisposed()) {
			return;
		}
		tree.setFocus();
	}

	@Override
	public String prepareText(String textFilterId, String text) {
		searchText = text; 
		return text;
	}

	/**
	 * Does nothing for any other content provider. expandAll makes matches at every depth visible.
	 */
	public void stringMatcherUpdated(String UIJobTextFilterId) {
		IContentProvider contentProvider = getContentProvider();
		if (!(contentProvider instanceof JumpToConnectedTLMTreeContentProvider)) {
			return;
		}
		JumpToConnectedTLMTreeContentProvider jtcTLMContentProvider = (JumpToConnectedTLMTreeContentProvider)contentProvider;
		jtcTLMContentProvider.setSearchText(searchText);

		this.refresh();
		this.expandAll();
	}

}
