/*
 * A fixed placeholder element labelled [no proposals]. Its signature explains that the context
 * could not be resolved or has no valid proposals, and it is shown with the error-task icon.
 */
package ro.evvono.vlogdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class R2LNoProposalElement extends R2LDummyElement
{
  private static final long serialVersionUID = 1L;

  public R2LNoProposalElement()
  {
    super( "[no proposals]");
  }

  @Override
  public String getSignature( RfTypesResolver resolver )
  {
    return "The context could not be resolved or there are no valid proposals in this scope.";
  }
  
  @Override
  public Image getImage()
  {
    return DVTImages.imageCache.getImage( DVTImages.DESC_ERROR_TASK );
  } 
}
