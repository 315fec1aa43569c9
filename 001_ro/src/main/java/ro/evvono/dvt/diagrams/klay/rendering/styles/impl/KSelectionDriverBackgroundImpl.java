package ro.evvono.dvt.diagrams.klay.rendering.styles.impl;

import de.cau.cs.kieler.core.krendering.impl.KColoringImpl;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverBackground;

/**
 * Colour style of KSelectionDriverBackground: a colour with its alpha.
 */
public class KSelectionDriverBackgroundImpl extends KColoringImpl<KSelectionDriverBackground> implements KSelectionDriverBackground {
}
