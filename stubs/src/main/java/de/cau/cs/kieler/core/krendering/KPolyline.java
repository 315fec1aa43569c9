package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): a polyline shape.
 */
public interface KPolyline extends KRendering
{
}
