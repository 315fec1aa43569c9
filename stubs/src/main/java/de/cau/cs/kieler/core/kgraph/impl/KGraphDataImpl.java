package de.cau.cs.kieler.core.kgraph.impl;

import de.cau.cs.kieler.core.kgraph.KGraphData;
import de.cau.cs.kieler.core.properties.MapPropertyHolder;

/**
 * Stand-in for the old KIELER graph data implementation (not served from Maven Central).
 */
public class KGraphDataImpl extends MapPropertyHolder implements KGraphData
{
}
