/*
 * Builds the emitter search page from this package's providers: constraint lines get their own
 * icons, and line matches follow FileTreeContentProvider's rules. Both factory bodies match
 * FileSearchPage's, so the overrides give the same providers as the parent would.
 */
package ro.evvono.edt.base.ui.search.text;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;

public class EmittersSearchPage extends FileSearchPage {

	@Override
	protected BaseFileLabelProvider makeLabelProvider(
			BaseFileSearchPage page, int orderFlag,
			ILabelDecorator textDecorator) {
		return new FileLabelProvider(page, orderFlag, textDecorator);
	}

	@Override
	protected IContentProvider makeFileTreeContentProvider(
			BaseFileSearchPage page, TreeViewer viewer,
			BaseFileLabelProvider innerLabelProvider) {
		return new FileTreeContentProvider(page, viewer, innerLabelProvider);
	}

}
