package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KRectangle;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): Rectangle
 */
public class KRectangleImpl extends KRenderingImpl implements KRectangle
{
}
