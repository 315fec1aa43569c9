package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KStyle;

/**
 * Style holding a float line width for load selection, with getter and setter.
 */
public interface KSelectionLoadLineWidth extends KStyle {
  public float getLineWidth();
  public void setLineWidth(float lineWidth);
}
