package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KStyleImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverLineWidth;

/**
 * Line width style of KSelectionDriverLineWidth, kept distinct from KLineWidth.
 */
public class KSelectionDriverLineWidthImpl extends KStyleImpl implements KSelectionDriverLineWidth {
  /**
   * Defaults to 1. The setter stores any float unchecked, including zero or negative values.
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
