package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KEllipse;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): Ellipse
 */
public class KEllipseImpl extends KRenderingImpl implements KEllipse
{
}
