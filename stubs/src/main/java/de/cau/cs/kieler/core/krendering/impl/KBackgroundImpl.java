package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KBackground;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): the fill colour.
 */
public class KBackgroundImpl extends KColoringImpl<KBackground> implements KBackground
{
}
