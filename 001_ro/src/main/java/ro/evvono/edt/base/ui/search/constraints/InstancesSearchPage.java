/*
 * Supplies an instances search result page that defines no category filters of its own. It reuses
 * the same FileLabelProvider and FileTreeContentProvider pair as the constraint page.
 */
package ro.evvono.edt.base.ui.search.constraints;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.edt.base.ui.search.text.FileLabelProvider;
import ro.evvono.edt.base.ui.search.text.FileTreeContentProvider;

public class InstancesSearchPage extends BaseFileSearchPage {

	/**
	 * Passes page, orderFlag and decorator through unchanged, so any ordering carried by orderFlag
	 * is applied by FileLabelProvider.
	 */
	@Override
	protected BaseFileLabelProvider makeLabelProvider(BaseFileSearchPage page, int orderFlag, ILabelDecorator decorator) {
		return new FileLabelProvider(page, orderFlag, decorator);
	}

	@Override
	protected IContentProvider makeFileTreeContentProvider(BaseFileSearchPage page, TreeViewer viewer,
			BaseFileLabelProvider innerLabelProvider) {
		return new FileTreeContentProvider(page, viewer, innerLabelProvider);
	}

}
