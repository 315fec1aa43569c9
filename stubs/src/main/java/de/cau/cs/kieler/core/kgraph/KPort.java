package de.cau.cs.kieler.core.kgraph;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the old KIELER port (not served from Maven Central).
 */
public class KPort extends KLabeledGraphElement
{
	private KNode node;
	private final EList<KEdge> edges = new BasicEList<>();

	public KNode getNode()
	{
		return node;
	}

	public void setNode(KNode newNode)
	{
		if (node != null)
		{
			node.getPorts().remove(this);
		}
		node = newNode;
		if (newNode != null && !newNode.getPorts().contains(this))
		{
			newNode.getPorts().add(this);
		}
	}

	/** Called by the owning node's ports list when this port is added to it or removed from it. */
	void attachTo(KNode newNode)
	{
		if (node != null && node != newNode && newNode != null)
		{
			node.getPorts().remove(this);
		}
		node = newNode;
	}

	/**
	 * @return the edges that start or end at this port
	 */
	public EList<KEdge> getEdges()
	{
		return edges;
	}
}
