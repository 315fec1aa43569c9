package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KColoringImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadBackground;

/**
 * Colour style of KSelectionDriverAndLoadBackground: a colour with its alpha.
 */
public class KSelectionDriverAndLoadBackgroundImpl extends KColoringImpl<KSelectionDriverAndLoadBackground> implements KSelectionDriverAndLoadBackground {
}
