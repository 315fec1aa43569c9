package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KPolyline;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): Polyline
 */
public class KPolylineImpl extends KRenderingImpl implements KPolyline
{
}
