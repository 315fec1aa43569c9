/*
 * Shows an RfField under a caller-chosen name, passing signature and icon requests on to that
 * field.
 */
package ro.evvono.vlogdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class R2LNamedArgument extends RfNamedElement
{
  private static final long serialVersionUID = 1L;

  /**
   * Must be non-null, because getSignature and getImage dereference it.
   */
  private RfField field;
  
  public R2LNamedArgument(String name, RfField field)
  {
    super( name, false );
    this.field = field;
  }

  @Override
  public String getSignature( RfTypesResolver resolver )
  {
    return field.getSignature();
  }
  
  public RfField getField()
  {
    return field;
  }
  
  @Override
  public Image getImage()
  {
    return field.getImage(); 
  } 

}
