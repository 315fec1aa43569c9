package ro.evvono.dvt.ui.views;

import org.eclipse.swt.graphics.Font;

import ro.evvono.dvt.utils.StringMatcher;

/**
 * No-op base: no wrapper preparation, no bold matching, and the default font.
 */
public class DVTBaseLabelProvider extends DVTBaseLabelProviderCommon {

  @Override
  protected void prepareWrapper(IDVTElementWrapper element) {

  }

  @Override
  public void setBoldMatcher(StringMatcher sm) {

  }

  /**
   * Marks a matching wrapper's label bold. Like the bold matcher, nothing is kept here: the lazy
   * tree sends matched elements to the client as bolded.
   */
  public void setBoldFont(IDVTElementWrapper wrapper) {

  }

  @Override
  public Font getFont(Object element, int index) {
    // Null tells JFace to use the viewer's default font.
    return null;
  }
}
