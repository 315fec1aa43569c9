/*
 * Wraps an RfConstraint together with three flags: extern, static, and whether the constraint
 * keyword is present. The flags are fixed at construction and read back through getters. The name
 * and signature come from the wrapped constraint. getImage decorates the constraint outline icon
 * with an overlay chosen by isPure.
 */
package ro.evvono.vlogdt.r2lparser;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class R2LOverrideConstraint extends RfNamedElement
{
  private static final long serialVersionUID = 1L;

  private RfConstraint constraint;
  private boolean hasExtern;
  private boolean isStatic;
  private boolean hasConstraintKeyword;

  public R2LOverrideConstraint( RfConstraint _constraint, boolean _hasExtern, boolean _isStatic, boolean _hasConstrKeyword
      )
  {
    // _constraint must be non-null, because its name is read for the superclass before the field
    // is stored.
    super( _constraint.getName(), false );
    constraint = _constraint;
    hasExtern = _hasExtern;
    isStatic = _isStatic;
    hasConstraintKeyword = _hasConstrKeyword;
  }

  public RfConstraint getConstraint()
  {
    return constraint;
  }

  public boolean hasExtern()
  {
    return hasExtern;
  }

  public boolean isStatic()
  {
    return isStatic;
  }
  
  public boolean hasConstraintKeyword()
  {
    return hasConstraintKeyword;
  }
  
  @Override
  public String getSignature( RfTypesResolver resolver )
  {
    return constraint.getSignature( );
  }
  
  @Override
  public Image getImage()
  {
    Image icon = DVTImages.imageCache.getImage( DVTImages.OUTLINE_CONSTRAINT );
    
    ImageDescriptor overlay = null;
    // Pure constraints get the implements overlay; all others get the overrides overlay.
    if (constraint.isPure())
      overlay = DVTImages.DESC_OVR_IMPLEMENTS;
    else
      overlay = DVTImages.DESC_OVR_OVERRIDES;
    
    @SuppressWarnings( "unused" )
    ImageDescriptor descriptor = null;
    
    // quadrant 2: bottom left
    DecorationOverlayIcon overlayIcon = new DecorationOverlayIcon( icon, overlay, 2 );
    
    // The composite descriptor is turned into an Image through the shared cache rather than
    // created directly.
    icon = DVTImages.imageCache.getImage( overlayIcon);
    
    return icon;
  }  
}
