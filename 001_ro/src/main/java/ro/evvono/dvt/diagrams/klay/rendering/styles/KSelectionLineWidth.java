package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KStyle;

/**
 * Style holding a float line width for selection, with getter and setter.
 */
public interface KSelectionLineWidth extends KStyle {
  public float getLineWidth();
  public void setLineWidth(float lineWidth);
}
