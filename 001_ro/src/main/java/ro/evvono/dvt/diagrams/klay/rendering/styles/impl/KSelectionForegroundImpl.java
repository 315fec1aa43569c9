package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KColoringImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;

/**
 * Colour style of KSelectionForeground: a colour with its alpha.
 */
public class KSelectionForegroundImpl extends KColoringImpl<KSelectionForeground> implements KSelectionForeground {
}
