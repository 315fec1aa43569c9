package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): a spline line.
 */
public interface KSpline extends KPolyline
{
}
