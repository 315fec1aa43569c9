package de.cau.cs.kieler.core.kgraph;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the old KIELER graph node (not served from Maven Central). Parent, edge and port references keep
 * their opposite lists in step, as the KIELER model did.
 */
public class KNode extends KLabeledGraphElement
{
	private KNode parent;
	private final EList<KNode> children = new BasicEList<>();
	private final EList<KPort> ports = new BasicEList<>();
	private final EList<KEdge> outgoingEdges = new BasicEList<>();
	private final EList<KEdge> incomingEdges = new BasicEList<>();

	public KNode getParent()
	{
		return parent;
	}

	public void setParent(KNode newParent)
	{
		if (parent != null)
		{
			parent.children.remove(this);
		}
		parent = newParent;
		if (newParent != null)
		{
			newParent.children.add(this);
		}
	}

	public EList<KNode> getChildren()
	{
		return children;
	}

	public EList<KPort> getPorts()
	{
		return ports;
	}

	public EList<KEdge> getOutgoingEdges()
	{
		return outgoingEdges;
	}

	public EList<KEdge> getIncomingEdges()
	{
		return incomingEdges;
	}
}
