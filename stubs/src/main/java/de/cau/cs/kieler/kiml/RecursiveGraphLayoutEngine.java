package de.cau.cs.kieler.kiml;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.elk.alg.layered.options.LayeredMetaDataProvider;
import org.eclipse.elk.alg.layered.options.LayeredOptions;
import org.eclipse.elk.core.data.ILayoutMetaDataProvider;
import org.eclipse.elk.core.math.ElkPadding;
import org.eclipse.elk.core.options.CoreOptions;
import org.eclipse.elk.core.util.BasicProgressMonitor;
import org.eclipse.elk.graph.ElkBendPoint;
import org.eclipse.elk.graph.ElkConnectableShape;
import org.eclipse.elk.graph.ElkEdge;
import org.eclipse.elk.graph.ElkEdgeSection;
import org.eclipse.elk.graph.ElkGraphElement;
import org.eclipse.elk.graph.ElkLabel;
import org.eclipse.elk.graph.ElkNode;
import org.eclipse.elk.graph.ElkPort;
import org.eclipse.elk.graph.ElkShape;
import org.eclipse.elk.graph.util.ElkGraphUtil;

import de.cau.cs.kieler.core.alg.IKielerProgressMonitor;
import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.core.math.KVectorChain;
import de.cau.cs.kieler.core.properties.IPropertyHolder;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KPoint;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.options.SizeConstraint;
import de.cau.cs.kieler.klay.layered.properties.Properties;

/**
 * Stand-in for the old KIELER recursive layout engine (not served from Maven Central). It copies the KIELER graph
 * with its sizes and options into an ELK graph, lays that out with ELK's layered algorithm (which also handles
 * hierarchy) and copies positions, sizes and edge routes back. Positions stay relative to the parent node, edge
 * points relative to the source node's parent (or to the source when the target lies inside it), as in KIELER.
 */
public class RecursiveGraphLayoutEngine implements IGraphLayoutEngine
{
	private static boolean registered;

	private static synchronized void registerLayered()
	{
		if (!registered)
		{
			org.eclipse.elk.core.data.LayoutMetaDataService.getInstance().registerLayoutMetaDataProviders(
					new ILayoutMetaDataProvider[] { new LayeredMetaDataProvider() });
			registered = true;
		}
	}

	@Override
	public void layout(KNode layoutGraph, IKielerProgressMonitor progressMonitor)
	{
		registerLayered();
		progressMonitor.begin("Layout", 1);
		try
		{
			Map<KGraphElement, ElkGraphElement> map = new HashMap<>();
			ElkNode root = ElkGraphUtil.createGraph();
			copyShape(layoutGraph, root);
			map.put(layoutGraph, root);
			importChildren(layoutGraph, root, map);
			importEdges(layoutGraph, map);

			LayoutMetaDataService.LayoutAlgorithmData algorithm = LayoutMetaDataService.getInstance()
					.getAlgorithmData(shape(layoutGraph).getProperty(LayoutOptions.ALGORITHM));
			org.eclipse.elk.core.RecursiveGraphLayoutEngine engine = algorithm.getInstancePool().fetch();
			engine.layout(root, new BasicProgressMonitor());
			algorithm.getInstancePool().release(engine);

			applyLayout(map);
		}
		finally
		{
			progressMonitor.done();
		}
	}

	private static KShapeLayout shape(KGraphElement element)
	{
		KShapeLayout layout = element.getData(KShapeLayout.class);
		if (layout == null)
		{
			layout = new KShapeLayout();
			element.getData().add(layout);
		}
		return layout;
	}

	private void importChildren(KNode kparent, ElkNode eparent, Map<KGraphElement, ElkGraphElement> map)
	{
		for (KPort kport : kparent.getPorts())
		{
			ElkPort eport = ElkGraphUtil.createPort(eparent);
			copyShape(kport, eport);
			importLabels(kport.getLabels(), eport, map);
			map.put(kport, eport);
		}
		importLabels(kparent.getLabels(), eparent, map);
		for (KNode kchild : kparent.getChildren())
		{
			ElkNode echild = ElkGraphUtil.createNode(eparent);
			copyShape(kchild, echild);
			map.put(kchild, echild);
			importChildren(kchild, echild, map);
		}
	}

	private void importLabels(List<KLabel> labels, ElkGraphElement owner, Map<KGraphElement, ElkGraphElement> map)
	{
		for (KLabel klabel : labels)
		{
			ElkLabel elabel = ElkGraphUtil.createLabel(klabel.getText(), owner);
			copyShape(klabel, elabel);
			map.put(klabel, elabel);
		}
	}

	private void importEdges(KNode knode, Map<KGraphElement, ElkGraphElement> map)
	{
		for (KEdge kedge : knode.getOutgoingEdges())
		{
			ElkConnectableShape source = (ElkConnectableShape) map
					.get(kedge.getSourcePort() != null ? kedge.getSourcePort() : kedge.getSource());
			ElkConnectableShape target = (ElkConnectableShape) map
					.get(kedge.getTargetPort() != null ? kedge.getTargetPort() : kedge.getTarget());
			if (source == null || target == null)
			{
				continue;
			}
			ElkEdge eedge = ElkGraphUtil.createSimpleEdge(source, target);
			KEdgeLayout layout = kedge.getData(KEdgeLayout.class);
			if (layout != null)
			{
				applyOptions(layout, eedge);
			}
			importLabels(kedge.getLabels(), eedge, map);
			map.put(kedge, eedge);
		}
		for (KNode kchild : knode.getChildren())
		{
			importEdges(kchild, map);
		}
	}

	private void copyShape(KGraphElement kelement, ElkShape eshape)
	{
		KShapeLayout layout = shape(kelement);
		eshape.setLocation(layout.getXpos(), layout.getYpos());
		eshape.setDimensions(layout.getWidth(), layout.getHeight());
		applyOptions(layout, eshape);
	}

	/**
	 * Hands the KIELER options set on an element on to the matching ELK options.
	 */
	private void applyOptions(IPropertyHolder k, ElkGraphElement e)
	{
		Map<?, ?> set = k.getAllProperties();
		// Any algorithm id set on an element is replaced here by ELK's layered algorithm, whereas
		// KIELER's engine ran the algorithm that option named.
		if (e instanceof ElkNode && ((ElkNode) e).getParent() == null || set.containsKey(LayoutOptions.ALGORITHM))
		{
			e.setProperty(CoreOptions.ALGORITHM, LayeredOptions.ALGORITHM_ID);
		}
		if (set.containsKey(LayoutOptions.DIRECTION))
		{
			e.setProperty(CoreOptions.DIRECTION,
					org.eclipse.elk.core.options.Direction.valueOf(k.getProperty(LayoutOptions.DIRECTION).name()));
		}
		if (set.containsKey(LayoutOptions.EDGE_ROUTING))
		{
			e.setProperty(CoreOptions.EDGE_ROUTING, org.eclipse.elk.core.options.EdgeRouting
					.valueOf(k.getProperty(LayoutOptions.EDGE_ROUTING).name()));
		}
		if (set.containsKey(LayoutOptions.HIERARCHY_HANDLING))
		{
			e.setProperty(CoreOptions.HIERARCHY_HANDLING, org.eclipse.elk.core.options.HierarchyHandling
					.valueOf(k.getProperty(LayoutOptions.HIERARCHY_HANDLING).name()));
		}
		if (set.containsKey(LayoutOptions.SPACING))
		{
			e.setProperty(CoreOptions.SPACING_NODE_NODE, (double) k.getProperty(LayoutOptions.SPACING));
		}
		if (set.containsKey(LayoutOptions.BORDER_SPACING))
		{
			e.setProperty(CoreOptions.PADDING, new ElkPadding(k.getProperty(LayoutOptions.BORDER_SPACING)));
		}
		if (set.containsKey(LayoutOptions.LABEL_SPACING))
		{
			e.setProperty(CoreOptions.SPACING_LABEL_NODE, (double) k.getProperty(LayoutOptions.LABEL_SPACING));
		}
		if (set.containsKey(LayoutOptions.PORT_SPACING))
		{
			e.setProperty(CoreOptions.SPACING_PORT_PORT, (double) k.getProperty(LayoutOptions.PORT_SPACING));
		}
		if (set.containsKey(LayoutOptions.PORT_CONSTRAINTS))
		{
			e.setProperty(CoreOptions.PORT_CONSTRAINTS, org.eclipse.elk.core.options.PortConstraints
					.valueOf(k.getProperty(LayoutOptions.PORT_CONSTRAINTS).name()));
		}
		if (set.containsKey(LayoutOptions.PORT_SIDE))
		{
			e.setProperty(CoreOptions.PORT_SIDE,
					org.eclipse.elk.core.options.PortSide.valueOf(k.getProperty(LayoutOptions.PORT_SIDE).name()));
		}
		if (set.containsKey(LayoutOptions.EDGE_LABEL_PLACEMENT))
		{
			e.setProperty(CoreOptions.EDGE_LABELS_PLACEMENT, org.eclipse.elk.core.options.EdgeLabelPlacement
					.valueOf(k.getProperty(LayoutOptions.EDGE_LABEL_PLACEMENT).name()));
		}
		if (set.containsKey(LayoutOptions.NODE_LABEL_PLACEMENT))
		{
			EnumSet<org.eclipse.elk.core.options.NodeLabelPlacement> placement = EnumSet
					.noneOf(org.eclipse.elk.core.options.NodeLabelPlacement.class);
			k.getProperty(LayoutOptions.NODE_LABEL_PLACEMENT).forEach(
					p -> placement.add(org.eclipse.elk.core.options.NodeLabelPlacement.valueOf(p.name())));
			e.setProperty(CoreOptions.NODE_LABELS_PLACEMENT, placement);
		}
		if (set.containsKey(LayoutOptions.SIZE_CONSTRAINT))
		{
			EnumSet<org.eclipse.elk.core.options.SizeConstraint> constraints = EnumSet
					.noneOf(org.eclipse.elk.core.options.SizeConstraint.class);
			for (SizeConstraint c : k.getProperty(LayoutOptions.SIZE_CONSTRAINT))
			{
				constraints.add(org.eclipse.elk.core.options.SizeConstraint.valueOf(c.name()));
			}
			e.setProperty(CoreOptions.NODE_SIZE_CONSTRAINTS, constraints);
		}
		if (set.containsKey(LayoutOptions.MIN_WIDTH) || set.containsKey(LayoutOptions.MIN_HEIGHT))
		{
			e.setProperty(CoreOptions.NODE_SIZE_MINIMUM, new org.eclipse.elk.core.math.KVector(
					k.getProperty(LayoutOptions.MIN_WIDTH), k.getProperty(LayoutOptions.MIN_HEIGHT)));
		}
		if (set.containsKey(Properties.RANDOM_SEED))
		{
			e.setProperty(CoreOptions.RANDOM_SEED, k.getProperty(Properties.RANDOM_SEED));
		}
		if (set.containsKey(Properties.CROSS_MIN))
		{
			e.setProperty(LayeredOptions.CROSSING_MINIMIZATION_STRATEGY,
					org.eclipse.elk.alg.layered.options.CrossingMinimizationStrategy
							.valueOf(k.getProperty(Properties.CROSS_MIN).name()));
		}
		if (set.containsKey(Properties.NODE_PLACER))
		{
			e.setProperty(LayeredOptions.NODE_PLACEMENT_STRATEGY,
					org.eclipse.elk.alg.layered.options.NodePlacementStrategy
							.valueOf(k.getProperty(Properties.NODE_PLACER).name()));
		}
		if (set.containsKey(Properties.NODE_LAYERING))
		{
			e.setProperty(LayeredOptions.LAYERING_STRATEGY, org.eclipse.elk.alg.layered.options.LayeringStrategy
					.valueOf(k.getProperty(Properties.NODE_LAYERING).name()));
		}
		if (set.containsKey(Properties.LAYER_CONSTRAINT))
		{
			e.setProperty(LayeredOptions.LAYERING_LAYER_CONSTRAINT,
					org.eclipse.elk.alg.layered.options.LayerConstraint
							.valueOf(k.getProperty(Properties.LAYER_CONSTRAINT).name()));
		}
		if (set.containsKey(Properties.FEEDBACK_EDGES))
		{
			e.setProperty(LayeredOptions.FEEDBACK_EDGES, k.getProperty(Properties.FEEDBACK_EDGES));
		}
		if (set.containsKey(Properties.CONTENT_ALIGNMENT))
		{
			EnumSet<org.eclipse.elk.core.options.ContentAlignment> alignment = EnumSet
					.noneOf(org.eclipse.elk.core.options.ContentAlignment.class);
			k.getProperty(Properties.CONTENT_ALIGNMENT).forEach(
					a -> alignment.add(org.eclipse.elk.core.options.ContentAlignment.valueOf(a.name())));
			e.setProperty(CoreOptions.CONTENT_ALIGNMENT, alignment);
		}
	}

	private void applyLayout(Map<KGraphElement, ElkGraphElement> map)
	{
		for (Map.Entry<KGraphElement, ElkGraphElement> entry : map.entrySet())
		{
			KGraphElement k = entry.getKey();
			ElkGraphElement e = entry.getValue();
			if (e instanceof ElkShape)
			{
				ElkShape s = (ElkShape) e;
				KShapeLayout layout = shape(k);
				layout.setPos((float) s.getX(), (float) s.getY());
				layout.setSize((float) s.getWidth(), (float) s.getHeight());
				if (e instanceof ElkNode)
				{
					ElkPadding p = e.getProperty(CoreOptions.PADDING);
					layout.setProperty(LayoutOptions.BORDER_SPACING, (float) p.getTop());
				}
			}
			else if (e instanceof ElkEdge)
			{
				applyEdge((KEdge) k, (ElkEdge) e);
			}
		}
	}

	private void applyEdge(KEdge kedge, ElkEdge eedge)
	{
		KEdgeLayout layout = kedge.getData(KEdgeLayout.class);
		if (layout == null || eedge.getSections().isEmpty())
		{
			return;
		}
		// ELK points are relative to the edge's containing node; KIELER's to the reference node below
		KNode reference = isDescendant(kedge.getTarget(), kedge.getSource()) ? kedge.getSource()
				: kedge.getSource().getParent();
		double[] from = absolute(eedge.getContainingNode());
		double[] to = absolute(reference);
		double dx = from[0] - to[0];
		double dy = from[1] - to[1];

		ElkEdgeSection section = eedge.getSections().get(0);
		layout.getSourcePoint().setPos((float) (section.getStartX() + dx), (float) (section.getStartY() + dy));
		layout.getTargetPoint().setPos((float) (section.getEndX() + dx), (float) (section.getEndY() + dy));
		layout.getBendPoints().clear();
		for (ElkBendPoint bend : section.getBendPoints())
		{
			KPoint point = new KPoint();
			point.setPos((float) (bend.getX() + dx), (float) (bend.getY() + dy));
			layout.getBendPoints().add(point);
		}
		org.eclipse.elk.core.math.KVectorChain junctions = eedge.getProperty(CoreOptions.JUNCTION_POINTS);
		if (junctions != null && !junctions.isEmpty())
		{
			KVectorChain chain = new KVectorChain();
			for (org.eclipse.elk.core.math.KVector v : junctions)
			{
				chain.add(new KVector(v.x + dx, v.y + dy));
			}
			layout.setProperty(LayoutOptions.JUNCTION_POINTS, chain);
		}
	}

	private static boolean isDescendant(KNode node, KNode ancestor)
	{
		for (KNode n = node == null ? null : node.getParent(); n != null; n = n.getParent())
		{
			if (n == ancestor)
			{
				return true;
			}
		}
		return false;
	}

	private static double[] absolute(ElkNode node)
	{
		double[] pos = new double[2];
		for (ElkNode n = node; n != null && n.getParent() != null; n = n.getParent())
		{
			pos[0] += n.getX();
			pos[1] += n.getY();
		}
		return pos;
	}

	private static double[] absolute(KNode node)
	{
		double[] pos = new double[2];
		for (KNode n = node; n != null && n.getParent() != null; n = n.getParent())
		{
			KShapeLayout layout = shape(n);
			pos[0] += layout.getXpos();
			pos[1] += layout.getYpos();
		}
		return pos;
	}
}
