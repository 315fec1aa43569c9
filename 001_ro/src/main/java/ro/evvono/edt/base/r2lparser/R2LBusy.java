package ro.evvono.edt.base.r2lparser;

import org.eclipse.swt.graphics.Image;

/**
 * A {@link RfNamedElement} implementation used to notify the client of the API that the computation is still running and they should wait
 * a bit.
 * 
 */
public class R2LBusy extends R2LDummyElement
{
  public R2LBusy()
  {
    super("Loading...");
  }

  @Override
  public String getSignature()
  {
    return "Computing proposals.";
  }

  @Override
  public Image getImage()
  {
    return null;
  }

}
