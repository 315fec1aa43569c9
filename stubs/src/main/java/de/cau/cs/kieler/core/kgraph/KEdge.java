package de.cau.cs.kieler.core.kgraph;

/**
 * Stand-in for the old KIELER edge (not served from Maven Central).
 */
public class KEdge extends KLabeledGraphElement
{
	private KNode source;
	private KNode target;
	private KPort sourcePort;
	private KPort targetPort;

	public KNode getSource()
	{
		return source;
	}

	/**
	 * Keeps both ends in step like EMF, but sends no change notification.
	 */
	public void setSource(KNode newSource)
	{
		if (source != null)
		{
			source.getOutgoingEdges().remove(this);
		}
		source = newSource;
		if (newSource != null)
		{
			newSource.getOutgoingEdges().add(this);
		}
	}

	public KNode getTarget()
	{
		return target;
	}

	public void setTarget(KNode newTarget)
	{
		if (target != null)
		{
			target.getIncomingEdges().remove(this);
		}
		target = newTarget;
		if (newTarget != null)
		{
			newTarget.getIncomingEdges().add(this);
		}
	}

	public KPort getSourcePort()
	{
		return sourcePort;
	}

	public void setSourcePort(KPort newPort)
	{
		if (sourcePort != null)
		{
			sourcePort.getEdges().remove(this);
		}
		sourcePort = newPort;
		if (newPort != null)
		{
			newPort.getEdges().add(this);
		}
	}

	public KPort getTargetPort()
	{
		return targetPort;
	}

	public void setTargetPort(KPort newPort)
	{
		if (targetPort != null)
		{
			targetPort.getEdges().remove(this);
		}
		targetPort = newPort;
		if (newPort != null)
		{
			newPort.getEdges().add(this);
		}
	}
}
