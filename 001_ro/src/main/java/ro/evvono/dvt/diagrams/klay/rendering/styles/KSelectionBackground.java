package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KColoring;

/**
 * Colouring style for selection backgrounds, typed to itself through KColoring.
 */
public interface KSelectionBackground extends KColoring<KSelectionBackground> {

}
