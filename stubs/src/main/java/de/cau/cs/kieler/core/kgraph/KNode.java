package de.cau.cs.kieler.core.kgraph;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the old KIELER graph node (not served from Maven Central). Parent, edge and port references keep
 * their opposite lists in step, as the KIELER model did: adding a node to a children list (or a port to a ports
 * list) sets its parent (node), as the containment lists of the KIELER model did.
 */
public class KNode extends KLabeledGraphElement
{
	private KNode parent;
	private final EList<KNode> children = new BasicEList<KNode>()
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected void didAdd(int index, KNode child)
		{
			if (child.parent != null && child.parent != KNode.this)
			{
				child.parent.children.remove(child);
			}
			child.parent = KNode.this;
		}

		@Override
		protected void didRemove(int index, KNode child)
		{
			if (child.parent == KNode.this && !contains(child))
			{
				child.parent = null;
			}
		}
	};
	private final EList<KPort> ports = new BasicEList<KPort>()
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected void didAdd(int index, KPort port)
		{
			port.attachTo(KNode.this);
		}

		@Override
		protected void didRemove(int index, KPort port)
		{
			if (!contains(port))
			{
				port.attachTo(null);
			}
		}
	};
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
		if (newParent != null && !newParent.children.contains(this))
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
