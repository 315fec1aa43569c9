/*
 * Adds no behaviour of its own: every label comes from BaseFileLabelProvider, and the constructor
 * passes its arguments straight through.
 */
package ro.evvono.msdldt.ui.search.text;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;

public class FileLabelProvider extends BaseFileLabelProvider {

	public FileLabelProvider(AbstractTextSearchViewPage aPage, int aOrderingStyle, ILabelDecorator aDecorator) {
		super(aPage, aOrderingStyle, aDecorator);
	}
}
