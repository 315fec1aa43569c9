package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KColoringImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadBackground;

/**
 * Colour style of KSelectionLoadBackground: a colour with its alpha.
 */
public class KSelectionLoadBackgroundImpl extends KColoringImpl<KSelectionLoadBackground> implements KSelectionLoadBackground {
}
