package de.cau.cs.kieler.kiml.util;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;

/**
 * Stand-in for the old KIELER graph utilities (not served from Maven Central): graph elements created with their
 * layout data.
 */
public final class KimlUtil
{
	private KimlUtil()
	{
	}

	public static KNode createInitializedNode()
	{
		KNode node = new KNode();
		node.getData().add(new KShapeLayout());
		return node;
	}

	public static KPort createInitializedPort()
	{
		KPort port = new KPort();
		port.getData().add(new KShapeLayout());
		return port;
	}

	public static KEdge createInitializedEdge()
	{
		KEdge edge = new KEdge();
		edge.getData().add(new KEdgeLayout());
		return edge;
	}

	public static KLabel createInitializedLabel(KLabeledGraphElement parent)
	{
		KLabel label = new KLabel();
		label.getData().add(new KShapeLayout());
		label.setParent(parent);
		return label;
	}

	/**
	 * KIELER copied layout options into serializable entries here. The stand-in's graph keeps its data objects
	 * in memory only, so there is nothing to copy.
	 */
	public static void persistDataElements(KNode graph)
	{
	}
}
