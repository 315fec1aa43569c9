package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KColoringImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;

/**
 * Colour style of KSelectionBackground: a colour with its alpha.
 */
public class KSelectionBackgroundImpl extends KColoringImpl<KSelectionBackground> implements KSelectionBackground {
}
