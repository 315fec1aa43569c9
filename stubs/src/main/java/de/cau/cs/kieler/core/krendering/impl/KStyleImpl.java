package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KStyle;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): a style.
 */
public class KStyleImpl implements KStyle
{
}
