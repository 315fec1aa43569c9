package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KColoringImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverForeground;

/**
 * Colour style of KSelectionDriverForeground: a colour with its alpha.
 */
public class KSelectionDriverForegroundImpl extends KColoringImpl<KSelectionDriverForeground> implements KSelectionDriverForeground {
}
