/*
 * Labels and icons for a type hierarchy view. Text depends on the wrapped object:
 * MSDLLanguageElement objects show the view name and their info, strings show as they are, and
 * structs may be prefixed with their enclosing package. Other named elements show their name, with
 * "()" for methods and an optional definition-layer suffix; both options are read from
 * preferences. Dummy elements marking a detected recurrence get a loop icon, other dummies none,
 * and all other images come from the parent provider.
 */
package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.msdldt.model.reflection.RfClassType;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfDummyElement;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfStruct;

public class THViewLabelProvider extends TypesViewLabelProvider {

  @Override
  public String getText(Object wrapper) {
    if (!(wrapper instanceof RfTreeElementWrapper)) {
        return "";
    }

    Object element = ((RfTreeElementWrapper) wrapper).getRfElement();
    if (element instanceof MSDLLanguageElement) {
        return LanguageKind.MSDL.VIEW_NAME + " " + ((MSDLLanguageElement)element).getInfo();
    }
    if (element instanceof RfTreeElementWrapper) {
        // A wrapper nested as the element is taken to hold a string and is cast to one.
        return (String)((RfTreeElementWrapper) element).getRfElement();
    }
    if (element instanceof String) {
        return (String)element;
    }
    
    String result = "";
    
    if (element instanceof RfNamedElement) {
        RfNamedElement namedElement = (RfNamedElement)element;
               
        if (element instanceof RfStruct) {
            // With package prepending on, the parent provider's struct label gets the nearest
            // enclosing package as a prefix, e.g. "p::S"; when no package is found it stays
            // unprefixed.
            if (!PrefConst.isTypeHierarchyPrependPackage()) {
                return super.getText(wrapper);
            }
            
            RfNamedElement enclosingPackageOrComponent = getEnclosingPackageOrComponent((RfNamedElement)element);
            if (enclosingPackageOrComponent != null) {
                return enclosingPackageOrComponent.getName() + "::" + super.getText(wrapper);
            }
            else {
                return super.getText(wrapper);
            }
        }
        else {
            if (namedElement instanceof RfMethod) {
                result = DVTStringUtil.concat(namedElement.getName(), "()");
            }
            else {
                result = namedElement.getName();
            }
            
            // Adds the defining scope for non-class elements, e.g. method "run" in scope "S" whose
            // first declaration normalizes to "N" becomes "run()  [N::S]", or "run()  [S]" without
            // a declaration.
            if (PrefConst.isTypeHierarchyShowDefinitionLayer()) {
                if (!(namedElement instanceof RfClassType)) {
                    if (namedElement.getEnclosingScope() != null) {
                        String clazzName = namedElement.getEnclosingScope().getName();
                        
                        RfDefElement declaration = ((RfNamedElement) element).getFirstDeclaration();
                        if (declaration != null) {
                            result = result + "  [" + declaration.getNormalizedName() + "::" + clazzName + "]";
                        }
                        else {
                            result = result + "  [" + clazzName + "]";
                        }
                    }
                }
                
            }
        }        
    }
    
    // Empty for objects that are neither strings, language elements nor named elements.
    return result;
  }

  /**
   * Walks up the enclosing scopes, starting with the element itself; returns the first package, or
   * null at the top.
   */
  private RfNamedElement getEnclosingPackageOrComponent(RfNamedElement element) {
    while (true) {
        if (element instanceof RfPackage)
            return element;

        element = element.getEnclosingScope();
        if (element == null)
            return null;
    }
  }
  
  @Override
  public Image getImage(Object wrapper) {
      if (wrapper instanceof RfTreeElementWrapper) {
          Object rfElement = ((RfTreeElementWrapper) wrapper).getRfElement();
          if (rfElement instanceof RfDummyElement) {
              if (((RfDummyElement) rfElement).getName().equals("[...recurrence detected]")) {
                  return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
              }

              return DVTImages.imageCache.getImage(DVTImages.NONE);
          }
      }

      return super.getImage(wrapper);
  }
}
