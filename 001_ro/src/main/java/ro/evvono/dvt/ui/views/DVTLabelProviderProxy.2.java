package ro.evvono.dvt.ui.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;

/**
 * Finds the contributor of type T for each element and hands labelling to that contributor's label
 * provider.
 */
public class DVTLabelProviderProxy<T extends IDVTViewContributor> extends DVTBaseLabelProvider {

  private final Class<T> contributorType;
  private final Object input;

  public DVTLabelProviderProxy(Class<T> contributorType, Object input) {
    this.contributorType = contributorType;
    this.input = input;
  }

  @Override
  public String getText(Object obj) {

    String text = resolveText(obj);

    // Never returns null, because viewers expect a string.
    return text == null ? "" : text;
  }

  /**
   * May return null when no contributor handles the element; getText turns that into "".
   */
  public String resolveText(Object obj) {
    // Virtual folder special 
    if (obj instanceof IDVTElementWrapper) {
      // Checked before unwrapping a TreePath, so a String inside a TreePath's element is not
      // caught here.
      Object oElem = (((IDVTElementWrapper) obj).getRfElement());
      if (oElem instanceof String) {        
        return ((IDVTElementWrapper) obj).getRfElement().toString();
      }
    }
    Object obj2 = obj;
    if (obj instanceof TreePath) {
      // pick element for search
      obj2 = ((TreePath) obj2).getElement();
    }

    LabelProviderInput labelProviderInput = new LabelProviderInput(obj2, input);

    IDVTViewContributor viewContributor = DVTViewContributors.getInstance().getContributor(obj2, contributorType);
    if (viewContributor == null) {
      return null;
    }

    // Hierarchy contributors need the parent path to label an element, so they bypass the label
    // provider.
    if (viewContributor instanceof IVHViewContributor && obj instanceof TreePath) {
      return ((IVHViewContributor) viewContributor).getText(obj2, ((TreePath) obj).getParentPath());
    }

    DVTBaseLabelProvider labelProvider = viewContributor.getLabelProvider(labelProviderInput);

    if (labelProvider != null) {
      return labelProvider.getText(obj2);
    }

    // A contributor with no label provider yields an empty label, not null.
    return "";
  }

  /**
   * Unlike resolveText, this unwraps TreePath first and takes the String shortcut only for column
   * 0.
   */
  @Override
  public String getColumnText(Object obj, int columndIndex) {
    if (obj instanceof TreePath) {
      // pick element for search
      obj = ((TreePath) obj).getElement();
    }
    
    // Vutual folder special
    if (obj instanceof IDVTElementWrapper) {
      Object oElem = (((IDVTElementWrapper) obj).getRfElement());
      if (oElem instanceof String) {
        // Other columns of a virtual folder go on to contributor lookup.
        if (columndIndex == 0) {
          return ((IDVTElementWrapper) obj).getRfElement().toString();
        }
      }
    }

    LabelProviderInput labelProviderInput = new LabelProviderInput(obj, input);

    IDVTViewContributor viewContributor = DVTViewContributors.getInstance().getContributor(obj, contributorType);

    if (viewContributor == null) {
      return "";
    }

    DVTBaseLabelProvider labelProvider = viewContributor.getLabelProvider(labelProviderInput);
    if (labelProvider != null) {
      return labelProvider.getColumnText(obj, columndIndex);
    }

    return "";
  }

  @Override
  public Image getImage(Object obj) {
    if (obj instanceof TreePath) {
      // pick element for search
      obj = ((TreePath) obj).getElement();
    }
    if (obj instanceof IDVTElementWrapper) {
      Object oElem = (((IDVTElementWrapper) obj).getRfElement());
      if (oElem instanceof String) {
        return DVTImages.imageCache.get(DVTImages.NONE);
      }
    }

    LabelProviderInput labelProviderInput = new LabelProviderInput(obj, input);

    IDVTViewContributor viewContributor = DVTViewContributors.getInstance().getContributor(obj, contributorType);
    if (viewContributor == null) {
      // No contributor gives no image, but a contributor with no provider gives the NONE icon.
      return null;
    }

    DVTBaseLabelProvider labelProvider = viewContributor.getLabelProvider(labelProviderInput);
    if (labelProvider != null) {
      return labelProvider.getImage(obj);
    }

    return DVTImages.imageCache.get(DVTImages.NONE);
  }

  /**
   * Does not unwrap TreePath, unlike getImage.
   */
  @Override
  public Image getColumnImage(Object obj, int index) {
    if (obj instanceof IDVTElementWrapper) {
      Object oElem = (((IDVTElementWrapper) obj).getRfElement());
      if (oElem instanceof String) {
        return DVTImages.imageCache.get(DVTImages.NONE);
      }
    }

    LabelProviderInput labelProviderInput = new LabelProviderInput(obj, input);

    IDVTViewContributor viewContributor = DVTViewContributors.getInstance().getContributor(obj, contributorType);
    if (viewContributor == null) {
      return null;
    }

    DVTBaseLabelProvider labelProvider = viewContributor.getLabelProvider(labelProviderInput);
    if (labelProvider != null) {
      return labelProvider.getColumnImage(obj, index);
    }

    return DVTImages.imageCache.get(DVTImages.NONE);
  }
}
