/*
 * Labels wrappers around IRfNamedElement: the text is the element's name, and the icon comes from
 * the getNamedElementImage hook, which returns null here, so the element's own image is used.
 * Other objects go to the base provider.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class DVTRfLabelProvider extends DVTBaseLabelProvider {

  @Override
  public Image getImage(Object element) {
    if (!(element instanceof IDVTElementWrapper)) {
      return super.getImage(element);
    }

    Object rfElement = ((IDVTElementWrapper) element).getRfElement();
    if (!(rfElement instanceof IRfNamedElement)) {
      return super.getImage(element);
    }

    Image image = getNamedElementImage((IRfNamedElement) rfElement);

    // When the hook gives no image, the element's own image is used. The decorator, if set, then
    // wraps whichever image was chosen.
    if (image == null) {
      image = ((IRfNamedElement) rfElement).getImage();
    }

    if (fDecorator != null) {
      return fDecorator.decorateImage(image, element);
    }

    return image;
  }

  public Image getNamedElementImage(IRfNamedElement namedElement) {
    return null;
  }

  @Override
  public String getText(Object element) {

    if (!(element instanceof IDVTElementWrapper)) {
      return super.getText(element);
    }

    Object rfElement = ((IDVTElementWrapper) element).getRfElement();
    if (!(rfElement instanceof IRfNamedElement)) {
      return super.getText(element);
    }

    return getNamedElementText((IRfNamedElement) rfElement);
  }

  /**
   * Override point for the label text; the default is the bare element name.
   */
  public String getNamedElementText(IRfNamedElement namedElement) {

    return namedElement.getName();
  }

}
