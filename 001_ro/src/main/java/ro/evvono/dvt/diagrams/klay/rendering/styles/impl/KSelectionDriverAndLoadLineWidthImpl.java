package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KStyleImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadLineWidth;

/**
 * Line width style of KSelectionDriverAndLoadLineWidth, kept distinct from KLineWidth.
 */
public class KSelectionDriverAndLoadLineWidthImpl extends KStyleImpl implements KSelectionDriverAndLoadLineWidth {
  /**
   * The width is 1 until set. Setting it does no range check, so zero or negative widths are
   * stored as given.
   */
  private float lineWidth = 1f;

  @Override
  public float getLineWidth() {
    return this.lineWidth;
  }

  @Override
  public void setLineWidth(float lineWidth) {
    this.lineWidth = lineWidth;
  }
}
