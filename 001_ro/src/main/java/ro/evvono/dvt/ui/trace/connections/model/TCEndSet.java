package ro.evvono.dvt.ui.trace.connections.model;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The ends a trace reached: the end points found for each node, plus the path points and nodes
 * through which the ends were recorded.
 */
public class TCEndSet
{
	/**
	 * Linked maps and sets keep the order in which ends were found.
	 */
	private final Map<TCNode, Set<TCPathPoint>> ends = new LinkedHashMap<TCNode, Set<TCPathPoint>>();

	private final Set<TCPathPoint> points = new LinkedHashSet<TCPathPoint>();

	private final Set<TCNode> nodes = new LinkedHashSet<TCNode>();

	private boolean active = true;

	public void add(TCNode node, TCPathPoint endPoint)
	{
		ends.computeIfAbsent(node, n -> new LinkedHashSet<TCPathPoint>()).add(endPoint);
		// An end point also counts as a point, so containsPoint finds it.
		points.add(endPoint);
	}

	public void addPoint(TCPathPoint point)
	{
		points.add(point);
	}

	public void addNode(TCNode node)
	{
		nodes.add(node);
	}

	/**
	 * True when an end was found at the node.
	 */
	public boolean contains(TCNode node)
	{
		return ends.containsKey(node);
	}

	/**
	 * True when the node was passed on the way to an end, or an end was found at it.
	 */
	public boolean containsNode(TCNode node)
	{
		// Nodes with an end count as passed even when addNode was never called for them.
		return nodes.contains(node) || ends.containsKey(node);
	}

	public boolean containsPoint(TCPathPoint point)
	{
		return points.contains(point);
	}

	public Set<TCPathPoint> getPoints()
	{
		// The live set; changes made by callers change this end set.
		return points;
	}

	public boolean isActive()
	{
		return active;
	}
}
