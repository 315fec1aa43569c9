/*
 * A proposal entry standing for the getter and setter generation wizard. The constructor's flag
 * picks which label it shows. getSignature returns a fixed description, and getImage returns the
 * info-tip icon from the shared image cache.
 */
package ro.evvono.vlogdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class R2LGetterSetterWizardElement extends RfNamedElement
{
  private static final long serialVersionUID = 1L;
  
  private static final String SETTERS_LABEL = "Generate Setters...";
  private static final String GETTERS_LABEL = "Generate Getters...";
  private static final String SETTERS_AND_GETTERS_LABEL = "Generate Setters and Getters...";

  public R2LGetterSetterWizardElement(RfProject project, RfClass rfClass, String flag)
  {
    // flag is compared case-insensitively: "set" gives the setters label, "get" the getters label,
    // and anything else, null included, the combined label.
    super( ( flag != null && flag.equalsIgnoreCase( "set" ) ) ? SETTERS_LABEL : ( ( flag != null && flag.equalsIgnoreCase( "get" ) ) ? GETTERS_LABEL :
        SETTERS_AND_GETTERS_LABEL ), false );
  }
  
  @Override
  public String getSignature( RfTypesResolver resolver )
  {
    return "Allows you to generate getter or setter functions for fields";
  }
  
  @Override
  public Image getImage()
  {
    return DVTImages.imageCache.getImage( DVTImages.DESC_INFO_TIP );
  }  
}
