package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KSpline;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): a spline.
 */
public class KSplineImpl extends KPolylineImpl implements KSpline
{
}
