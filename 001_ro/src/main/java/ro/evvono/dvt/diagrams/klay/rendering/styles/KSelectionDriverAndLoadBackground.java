package ro.evvono.dvt.diagrams.klay.rendering.styles;

import de.cau.cs.kieler.core.krendering.KColoring;

/**
 * Colouring style for selection driver-and-load backgrounds, typed to itself through KColoring.
 */
public interface KSelectionDriverAndLoadBackground extends KColoring<KSelectionDriverAndLoadBackground> {

}
