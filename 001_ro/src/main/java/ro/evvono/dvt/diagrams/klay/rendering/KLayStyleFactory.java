/*
 * Builds KRendering style objects for diagram rendering. Standard backgrounds, foregrounds, fonts,
 * line widths and line styles come from the library's KRenderingFactory. The selection, driver,
 * load and driver-and-load variants are created with new on this package's own impl classes. Each
 * method makes a new object, sets its one value and returns it, so no style instance is shared
 * between calls. Colour methods take a KColor, which createColorFromRGB can build from an SWT RGB,
 * plus an alpha.
 */
package ro.evvono.dvt.diagrams.klay.rendering;

import de.cau.cs.kieler.core.krendering.KBackground;
import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KFontName;
import de.cau.cs.kieler.core.krendering.KFontSize;
import de.cau.cs.kieler.core.krendering.KForeground;
import de.cau.cs.kieler.core.krendering.KLineStyle;
import de.cau.cs.kieler.core.krendering.KLineWidth;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.LineStyle;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionBackgroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionDriverAndLoadBackgroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionDriverAndLoadForegroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionDriverAndLoadLineWidthImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionDriverBackgroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionDriverForegroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionDriverLineWidthImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionForegroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionLineWidthImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionLoadBackgroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionLoadForegroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionLoadLineWidthImpl;

/**
 * Single-constant enum used as a singleton: callers reach the instance methods through
 * KLayStyleFactory.INSTANCE, while createColorFromRGB is static.
 */
public enum KLayStyleFactory {
  INSTANCE;

  /**
   * Set once in the static initializer and used by every standard style method below.
   */
  private static final KRenderingFactory renderingFactory;
  
  static {
    renderingFactory = KRenderingFactory.eINSTANCE;
  }
  
  /**
   * Copies only the red, green and blue channels into a new KColor; alpha is passed separately to
   * the colouring methods. A null rgb throws NullPointerException.
   */
  public static KColor createColorFromRGB(RGB rgb) {
    return renderingFactory.createKColor().setColor(rgb.red, rgb.green, rgb.blue);
  }
  
  public KBackground createBackground(KColor kColor, int alpha) {
    KBackground background = renderingFactory.createKBackground();
    // The colour and alpha go to setColor2 together; every colouring method in this enum follows
    // this same step.
    background.setColor2(kColor, alpha);
    return background;
  }

  public KForeground createForeground(KColor kColor, int alpha) {
    KForeground foreground = renderingFactory.createKForeground();
    foreground.setColor2(kColor, alpha);
    return foreground;
  }

  /**
   * Built with new on the impl class instead of through renderingFactory, then coloured exactly
   * like a standard background.
   */
  public KSelectionBackground createSelectionBackground(KColor kColor, int alpha) {
    KSelectionBackground background = new KSelectionBackgroundImpl();
    background.setColor2(kColor, alpha);
    return background;
  }
  
  public KSelectionForeground createSelectionForeground(KColor kColor, int alpha) {
    KSelectionForeground foreground = new KSelectionForegroundImpl();
    foreground.setColor2(kColor, alpha);
    return foreground;
  }
  
  /**
   * Same construction as the selection background, using the driver-specific impl class.
   */
  public KSelectionDriverBackground createSelectionDriverBackground(KColor kColor, int alpha) {
    KSelectionDriverBackground background = new KSelectionDriverBackgroundImpl();
    background.setColor2(kColor, alpha);
    return background;
  }
  
  public KSelectionDriverForeground createSelectionDriverForeground(KColor kColor, int alpha) {
    KSelectionDriverForeground foreground = new KSelectionDriverForegroundImpl();
    foreground.setColor2(kColor, alpha);
    return foreground;
  }
  
  /**
   * Same construction again, using the load-specific impl class.
   */
  public KSelectionLoadBackground createSelectionLoadBackground(KColor kColor, int alpha) {
    KSelectionLoadBackground background = new KSelectionLoadBackgroundImpl();
    background.setColor2(kColor, alpha);
    return background;
  }
  
  public KSelectionLoadForeground createSelectionLoadForeground(KColor kColor, int alpha) {
    KSelectionLoadForeground foreground = new KSelectionLoadForegroundImpl();
    foreground.setColor2(kColor, alpha);
    return foreground;
  }
  
  /**
   * Same construction, using the driver-and-load impl class.
   */
  public KSelectionDriverAndLoadBackground createSelectionDriverAndLoadBackground(KColor kColor, int alpha) {
    KSelectionDriverAndLoadBackground background = new KSelectionDriverAndLoadBackgroundImpl();
    background.setColor2(kColor, alpha);
    return background;
  }
  
  public KSelectionDriverAndLoadForeground createSelectionDriverAndLoadForeground(KColor kColor, int alpha) {
    KSelectionDriverAndLoadForeground foreground = new KSelectionDriverAndLoadForegroundImpl();
    foreground.setColor2(kColor, alpha);
    return foreground;
  }
  
  /**
   * The size is stored as given; no range check is made here.
   */
  public KFontSize createFontSize(int fontSize) {
    KFontSize fontSizeStyle = renderingFactory.createKFontSize();
    fontSizeStyle.setSize(fontSize);
    return fontSizeStyle;
  }
  
  public KFontName createFontName(String name) {
    KFontName fontName = renderingFactory.createKFontName();
    fontName.setName(name);
    return fontName;
  }
  
  public KFontBold createFontBold(boolean bold) {
    KFontBold kFontBold = renderingFactory.createKFontBold();
    kFontBold.setBold(bold);
    return kFontBold;
  }
  
  /**
   * Declared to return KStyle rather than KFontItalic, so callers must cast to reach
   * italic-specific accessors.
   */
  public KStyle createFontItalic(boolean italics) {
    KFontItalic fontItalic = renderingFactory.createKFontItalic();
    fontItalic.setItalic(italics);
    return fontItalic;
  }
  
  /**
   * Takes a float, so fractional widths such as 0.5 are kept unchanged.
   */
  public KLineWidth createLineWidth(float lineWidth) {
    KLineWidth kLineWidth = renderingFactory.createKLineWidth();
    kLineWidth.setLineWidth(lineWidth);
    return kLineWidth;
  }
  
  /**
   * Returns KStyle, although the object built is a KSelectionLineWidth with its width already set.
   */
  public KStyle createSelectionLineWidth(float lineWidth) {
    KSelectionLineWidth kSelectionLineWidth = new KSelectionLineWidthImpl();
    kSelectionLineWidth.setLineWidth(lineWidth);
    return kSelectionLineWidth;
  }
  
  /**
   * Same pattern as the selection line width, using the driver-specific impl class.
   */
  public KStyle createSelectionDriverLineWidth(float lineWidth) {
    KSelectionDriverLineWidth kSelectionDriverLineWidth = new KSelectionDriverLineWidthImpl();
    kSelectionDriverLineWidth.setLineWidth(lineWidth);
    return kSelectionDriverLineWidth;
  }
  
  /**
   * Same pattern, using the load-specific impl class.
   */
  public KStyle createSelectionLoadLineWidth(float lineWidth) {
    KSelectionLoadLineWidth kSelectionLoadLineWidth = new KSelectionLoadLineWidthImpl();
    kSelectionLoadLineWidth.setLineWidth(lineWidth);
    return kSelectionLoadLineWidth;
  }
  
  /**
   * Same pattern, using the driver-and-load impl class.
   */
  public KStyle createSelectionDriverAndLoadLineWidth(float lineWidth) {
    KSelectionDriverAndLoadLineWidth kSelectionDriverAndLoadLineWidth =
        new KSelectionDriverAndLoadLineWidthImpl();
    kSelectionDriverAndLoadLineWidth.setLineWidth(lineWidth);
    return kSelectionDriverAndLoadLineWidth;
  }

  /**
   * Wraps the given LineStyle enum value in a new KLineStyle, returned as KStyle.
   */
  public KStyle createLineStyle(LineStyle lineStyle) {
    KLineStyle style = renderingFactory.createKLineStyle();
    style.setLineStyle(lineStyle);
    return style;
  }
  
}
