/*
 * Adds nothing to the base label provider: it forwards the page, format and decorator so the
 * search pages have a type of their own to build.
 */
package ro.evvono.vhdldt.ui.search.text;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;

public class FileLabelProvider extends BaseFileLabelProvider {

  public FileLabelProvider(AbstractTextSearchViewPage page, int format, ILabelDecorator decorator) {
    super(page, format, decorator);
  }
}
