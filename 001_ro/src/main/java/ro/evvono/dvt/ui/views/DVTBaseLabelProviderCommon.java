/*
 * Supplies labels for tree and table viewers. Column text and images fall back to the
 * single-column getText and getImage, so a subclass that overrides those two changes every column.
 * A wrapper whose element is a plain String shows that string, and other objects get the JFace
 * default text.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

public abstract class DVTBaseLabelProviderCommon extends LabelProvider implements ITableLabelProvider, IMembersLabelProvider {

  public ILabelDecorator fDecorator;

  protected abstract void prepareWrapper(IDVTElementWrapper element);

  /**
   * Default icon
   */
  @Override
  public Image getImage(Object element) {
    return DVTImages.imageCache.get(DVTImages.NONE);
  }

  @Override
  public String getText(Object element) {
    // A wrapper holding a String is shown as that string. Any other wrapper or object goes to the
    // LabelProvider default, which is its toString, or an empty string for null.
    if (element instanceof IDVTElementWrapper) {
      IDVTElementWrapper item = (IDVTElementWrapper) element;
      Object rfElement = item.getRfElement();
      if (rfElement instanceof String) {
        return (String) rfElement;
      }
    }
    return super.getText(element);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
   */
  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    return getImage(element);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
   */
  @Override
  public String getColumnText(Object element, int columnIndex) {
    return getText(element);
  }

  /**
   * Search text is the first column's text, so it follows any getText override in a subclass.
   */
  public String getTextForSearch(Object object) {
    return getColumnText(object, 0);
  }

  @Override
  public Color getForeground(Object element) {
    // Returning null here and in getBackground leaves the viewer's default colours.
    return null;
  }

  @Override
  public Color getBackground(Object element) {
    return null;
  }
}
