/*
 * Connects SystemVerilog to the shared hierarchy view: it reports the VLOG language and opens the
 * view for the element under the cursor through VlogQuickViewersUtil. The nested history item
 * stores an element path with its project and turns it back into a hid holder when asked.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.ui.views.semantic.AbstractHHViewContributor;

public class VlogHHViewContributor extends AbstractHHViewContributor {

  /**
   * SV HH history item
   */
  public static class VlogHHHistoryItem extends HHHistoryItem<RfElementPath> {

    public VlogHHHistoryItem(RfElementPath path, IProject project) {
      super(path, project);
    }

    @Override
    public IHidHolder getHidHolder() {
      // The path is resolved against the stored project on every call, and the result is cast to
      // IHidHolder.
      return (IHidHolder) getQName().toNamedElement(getProject());
    }

    @Override
    public LanguageKind getLanguage() {
      return LanguageKind.VLOG;
    }

  }

  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.VLOG;
  }

  @Override
  public void openViewForElementAtCursor() {
    VlogQuickViewersUtil.getInstance().openHidHolderForElementAtCursor();
  }


}
