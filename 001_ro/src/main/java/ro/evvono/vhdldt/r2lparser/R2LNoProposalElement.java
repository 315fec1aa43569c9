package ro.evvono.vhdldt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;

/**
 * This class is returned as recommended element in case there is no proposals for a particular context
 *
 */
public class R2LNoProposalElement extends R2LDummyElement {

  private static final long serialVersionUID = 1L;

  /**
   * Takes the place of real proposals when a context has none, so the list is never empty.
   */
  public R2LNoProposalElement() {
    super("[no proposals]");
  }

  /**
   * The enclosing scope is stored so the placeholder can be tied to where completion was
   * requested.
   */
  public R2LNoProposalElement(RfNamedElement enclosingScope) {
    super("[no proposals]");
    setEnclosingScope(enclosingScope, false);
  }

  @Override
  public String getSignature() {
    return "The context could not be resolved or there are no valid proposals in this scope.";
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.DESC_ERROR_TASK);
  }
}
