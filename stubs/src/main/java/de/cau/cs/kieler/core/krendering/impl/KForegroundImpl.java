package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KForeground;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): the line colour.
 */
public class KForegroundImpl extends KColoringImpl<KForeground> implements KForeground
{
}
