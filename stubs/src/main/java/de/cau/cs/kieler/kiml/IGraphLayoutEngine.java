package de.cau.cs.kieler.kiml;

import de.cau.cs.kieler.core.alg.IKielerProgressMonitor;
import de.cau.cs.kieler.core.kgraph.KNode;

/**
 * Stand-in for the old KIELER graph layout engine interface (not served from Maven Central).
 */
public interface IGraphLayoutEngine
{
	void layout(KNode layoutGraph, IKielerProgressMonitor progressMonitor);
}
