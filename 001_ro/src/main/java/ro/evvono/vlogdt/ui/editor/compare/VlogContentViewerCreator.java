/*
 * Gives the compare framework a VlogTextMergeViewer for each request, passing the parent composite
 * and the compare configuration through unchanged.
 */
package ro.evvono.vlogdt.ui.editor.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

public class VlogContentViewerCreator implements IViewerCreator
{
  public VlogContentViewerCreator()
  {
    super();
  }

  @Override
  public Viewer createViewer(Composite parent, CompareConfiguration mp)
  {
    return new VlogTextMergeViewer(parent, mp);
  }

}
