package de.cau.cs.kieler.core.kgraph;

import de.cau.cs.kieler.core.properties.IPropertyHolder;

/**
 * Stand-in for the old KIELER graph data (not served from Maven Central): data attached to a graph element.
 */
public interface KGraphData extends IPropertyHolder
{
}
