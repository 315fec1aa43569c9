package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KRoundedRectangle;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): RoundedRectangle
 */
public class KRoundedRectangleImpl extends KRenderingImpl implements KRoundedRectangle
{
}
