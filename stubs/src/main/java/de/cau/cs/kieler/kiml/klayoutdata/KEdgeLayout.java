package de.cau.cs.kieler.kiml.klayoutdata;

import java.util.ArrayList;
import java.util.List;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.core.math.KVectorChain;

/**
 * Stand-in for the old KIELER edge layout (not served from Maven Central): source point, bend points and target
 * point of a routed edge, relative to the edge's source node's parent.
 */
public class KEdgeLayout extends KGraphDataImpl
{
	private final KPoint sourcePoint = new KPoint();
	private final KPoint targetPoint = new KPoint();
	private final List<KPoint> bendPoints = new ArrayList<>();

	public KPoint getSourcePoint()
	{
		return sourcePoint;
	}

	public KPoint getTargetPoint()
	{
		return targetPoint;
	}

	public List<KPoint> getBendPoints()
	{
		return bendPoints;
	}

	/**
	 * @return source point, bend points and target point as one chain
	 */
	public KVectorChain createVectorChain()
	{
		KVectorChain chain = new KVectorChain();
		chain.add(new KVector(sourcePoint.getX(), sourcePoint.getY()));
		for (KPoint p : bendPoints)
		{
			chain.add(new KVector(p.getX(), p.getY()));
		}
		chain.add(new KVector(targetPoint.getX(), targetPoint.getY()));
		return chain;
	}
}
