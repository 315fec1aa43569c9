package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KStyle;

/**
 * Style holding a float line width for driver selection, with getter and setter.
 */
public interface KSelectionDriverLineWidth extends KStyle {
  public float getLineWidth();
  public void setLineWidth(float lineWidth);
}
