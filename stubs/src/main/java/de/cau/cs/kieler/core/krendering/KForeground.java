package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): the line colour.
 */
public interface KForeground extends KColoring<KForeground>
{
}
