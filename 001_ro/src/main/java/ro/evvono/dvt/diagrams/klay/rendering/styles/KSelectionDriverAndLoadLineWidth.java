package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KStyle;

/**
 * Style holding a float line width for driver-and-load selection, with getter and setter.
 */
public interface KSelectionDriverAndLoadLineWidth extends KStyle {
  public float getLineWidth();
  public void setLineWidth(float lineWidth);
}
