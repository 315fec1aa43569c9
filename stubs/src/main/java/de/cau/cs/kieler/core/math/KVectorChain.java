package de.cau.cs.kieler.core.math;

import java.util.LinkedList;

/**
 * Stand-in for the old KIELER chain of vectors (not served from Maven Central): an edge's points in order.
 */
public class KVectorChain extends LinkedList<KVector>
{
	private static final long serialVersionUID = 1L;
}
