package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KColoring;

/**
 * Colouring style for selection driver backgrounds, typed to itself through KColoring.
 */
public interface KSelectionDriverBackground extends KColoring<KSelectionDriverBackground> {

}
