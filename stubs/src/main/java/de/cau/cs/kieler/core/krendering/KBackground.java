package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): the fill colour.
 */
public interface KBackground extends KColoring<KBackground>
{
}
