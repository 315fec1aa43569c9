package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KColoringImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadForeground;

/**
 * Colour style of KSelectionLoadForeground: a colour with its alpha.
 */
public class KSelectionLoadForegroundImpl extends KColoringImpl<KSelectionLoadForeground> implements KSelectionLoadForeground {
}
