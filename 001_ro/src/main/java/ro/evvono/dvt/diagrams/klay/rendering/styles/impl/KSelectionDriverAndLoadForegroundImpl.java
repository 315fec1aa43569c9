package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KColoringImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadForeground;

/**
 * Colour style of KSelectionDriverAndLoadForeground: a colour with its alpha.
 */
public class KSelectionDriverAndLoadForegroundImpl extends KColoringImpl<KSelectionDriverAndLoadForeground> implements KSelectionDriverAndLoadForeground {
}
