/*
 * Turns a laid-out KLay graph into a tree of draw objects held in a CHDScene. convert walks the
 * nodes depth-first. For each KGraphElement, attachObject registers a draw object in the scene's
 * element map and queues it under its host in a temporary children list. setBounds derives each
 * element's float rectangle from its host's, so a host must be converted before anything placed
 * inside it. After the walk, fixEdgeEnds pushes edge end points off their ports. convertObject
 * then builds each object, sorts the queued children by layer, moves them into their parent and
 * drops the temporary properties.
 */
package ro.evvono.dvt.diagrams.ch.draw;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.krendering.KBackground;
import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KColoring;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KFontName;
import de.cau.cs.kieler.core.krendering.KFontSize;
import de.cau.cs.kieler.core.krendering.KForeground;
import de.cau.cs.kieler.core.krendering.KLineStyle;
import de.cau.cs.kieler.core.krendering.KLineWidth;
import de.cau.cs.kieler.core.krendering.KRectangle;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRoundedRectangle;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.EdgeType;
import de.cau.cs.kieler.kiml.options.LayoutOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDEdge;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDLabel;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDObject;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDPort;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLineWidth;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FRectangle;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 *
 * This file converts Component Hierarchy diagram models into draw models.
 *
 */
public enum CHDrawConverter {
	INSTANCE;
	/**
	 * Float-precision bounds of each converted element, used as the host rectangle for its
	 * children, edge points and labels; removed in convertObject.
	 */
	private static final DProperties.Key<FRectangle> floatLayoutKey = new DProperties.Key<>("CHDrawConverter.FLOAT_LAYOUT");
	/**
	 * Children queued by attachObject until convertObject hands them to their object in layer
	 * order.
	 */
	private static final DProperties.Key<List<CHDObject>> childrenKey = new DProperties.Key<>("CHDrawConverter.CHILDREN");

	public CHDScene convert(KNode root, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		KShapeLayout rootLayout = root.getData(KShapeLayout.class);
		Rectangle bounds = new Rectangle(0, 0, Math.round(rootLayout.getWidth()), Math.round(rootLayout.getHeight()));
		CHDScene scene = new CHDScene(root, bounds);
		// The scene is mapped to the root KNode, so top-level nodes find it as their host in
		// attachObject and setBounds.
		attachObject(scene, root, null, scene);
		// This must be set before convertNodes, because the top-level children's bounds are
		// derived from it.
		scene.setProperty(floatLayoutKey, new FRectangle(rootLayout.getXpos(), rootLayout.getYpos(), rootLayout.getWidth(), rootLayout.getHeight()));
		convertNodes(root.getChildren(), scene, monitor);
		// Edge ends are adjusted while points and port layouts are still plain properties, before
		// convertObject builds the objects.
		fixEdgeEnds(scene);
		convertObject(scene);
		return scene;
	}
	/**
	 * Recursive: builds this object first, then attaches and builds its children; an object with
	 * nothing queued only gets built.
	 */
	private void convertObject(CHDObject rootObject) {
		rootObject.build();
		List<CHDObject> children = rootObject.getProperty(childrenKey);
		rootObject.removeProperty(childrenKey);
		rootObject.removeProperty(floatLayoutKey);
		if (children != null) {
			// The sort fixes the order in which children are added, so it has to come before
			// addChildren.
			children.sort(CHDObject.layerComparator);
			rootObject.addChildren(children);
			for (CHDObject child : children) {
				convertObject(child);
			}
		}
	}
	private void convertNodes(List<KNode> nodes, CHDScene scene, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		for (KNode node : nodes) {
			CHDContainer object = attachObject(new CHDContainer(), node, node.getParent(), scene);
			setBounds(node, node.getParent(), object, scene);
			setRenderingStyle(node, object);
			convertNodes(node.getChildren(), scene, monitor);
			convertLabels(node.getLabels(), scene);
			// Outgoing edges are handled from the source node after its subtree. The edge
			// container is either this node or its parent, so it already has a float rectangle.
			convertEdges(node.getOutgoingEdges(), scene);
			convertPorts(node.getPorts(), scene);
		}
	}
	private void convertPorts(List<KPort> ports, CHDScene scene) {
		for (KPort port : ports) {
			// A port hangs under its node, which is already converted, so setBounds finds the
			// node's float rectangle.
			CHDPort object = attachObject(new CHDPort(), port, port.getNode(), scene);
			setBounds(port, port.getNode(), object, scene);
			setRenderingStyle(port, object);
			setPortType(port, object);
			// Ports whose model CHPort reports valid are flagged IS_FOCUSED.
			if(((CHPort) CHAdapters.adapt(port)).isValid()) {
				object.setFlags(CHDPort.CHDPortFlags.IS_FOCUSED);
			}
			convertPortLabels(scene, port, object);
		}
	}
	private void convertPortLabels(CHDScene scene, KPort port, CHDPort object) {
		// A single set collects every label of this port. The same set object is passed to each
		// label right after that label is added, so the last call passes the full set.
		Set<CHDLabel.CHDSelectableLabel> linkedLabels = new HashSet<>();
		for (KLabel label : port.getLabels()) {
			KLabeledGraphElement hostElement = label.getParent();
			CHDLabel.CHDSelectableLabel labelO = attachObject(new CHDLabel.CHDSelectableLabel(), label, hostElement, scene);
			setBounds(label, label.getParent(), labelO, scene);
			setLabelFont(label, labelO);
			labelO.setPort(object);
			labelO.setProperty(CHDLabel.text, label.getText());
			linkedLabels.add(labelO);
			labelO.setLinkedLabels(linkedLabels);
		}
	}
	private void setPortType(KPort port, CHDPort object) {
		CHPort chPort = CHAdapters.adapt(port, CHPort.class);
		CHDPort.Type portType = CHDPort.Type.RECTANGLE; // just to avoid that 'portType' may not have been initialized
		switch (chPort.getKind()) {
			case PORT:
				portType = CHDPort.Type.RECTANGLE;
				break;
			case INTERFACE:
				portType = CHDPort.Type.BAR;
				break;
			case EXPORT:
			case IMPLEMENTATION:
				portType = CHDPort.Type.CIRCLE;
				break;
			// Any kind without its own case is drawn as a cross.
			default:
				portType = CHDPort.Type.CROSS;
				break;
		}
		object.setProperty(CHDPort.type, portType);
	}
	private void convertEdges(List<KEdge> edges, CHDScene scene) {
		for (KEdge edge : edges) {
			// The edge is queued under the nearest common ancestor of its ends, but its points and
			// labels are placed relative to edgeContainer, and the two can differ. For siblings
			// both give the shared parent. For nodes under parents P and Q, both below R, the
			// ancestor is R while the container is P.
			KNode commonAncestor = commonAncestor(edge.getSource(), edge.getTarget());
			CHDEdge object = attachObject(new CHDEdge(), edge, commonAncestor, scene);
			setRenderingStyle(edge, object);
			KNode edgeContainer = edgeContainer(edge.getSource(), edge.getTarget());
			FRectangle edgeContainerRect = scene.getObject(edgeContainer).getProperty(floatLayoutKey);
			// Every edge starts as type NONE; fixEdgeEnds reads this type to choose the extra
			// clamp gap.
			object.setProperty(CHDEdge.type, CHDEdge.Type.NONE);
			KEdgeLayout layout = edge.getData(KEdgeLayout.class);
			List<Point> bendingPoints = new ArrayList<>();
			// The vector chain holds the start point, bend points and end point in the container's
			// coordinates; each is made absolute through the container's float rectangle.
			for (KVector vectot : layout.createVectorChain()) {
				bendingPoints.add(edgeContainerRect.toAbsolutePoint((float) vectot.x, (float) vectot.y));
			}
			object.setProperty(CHDEdge.bendingPoints, bendingPoints);
			List<Point> junctionPoints = new ArrayList<>();
			for (KVector vector : layout.getProperty(LayoutOptions.JUNCTION_POINTS)) {
				junctionPoints.add(edgeContainerRect.toAbsolutePoint((float) vector.x, (float) vector.y));
			}
			object.setProperty(CHDEdge.junctionPoints, junctionPoints);
			// Edge labels are queued under the edge container, not under the edge. Each label is
			// linked both ways with its edge through setEdge and setLabel.
			for (KLabel klabel : edge.getLabels()) {
				CHDLabel.CHDSelectableLabel label = attachObject(new CHDLabel.CHDSelectableLabel(), klabel, edgeContainer, scene);
				setBounds(klabel, edgeContainer, label, scene);
				setLabelFont(klabel, label);
				label.setProperty(CHDLabel.text, klabel.getText());
				label.setEdge(object);
				object.setLabel(label);
			}
		}
	}
	/**
	 * Collects a and all its ancestors, then walks up from b and returns the first node found in
	 * that set. Returns null when either end is null or the two share no ancestor.
	 */
	private KNode commonAncestor(KNode a, KNode b) {
		if (a == null || b == null) {
			return null;
		} else if (a.equals(b)) {
			return a;
		} else {
			HashSet<KNode> ancestors = new HashSet<>();
			do {
				ancestors.add(a);
				a = a.getParent();
			} while (a != null);
			do {
				if (ancestors.contains(b)) {
					return b;
				}
				b = b.getParent();
			} while (b != null);
			return null;
		}
	}
	/**
	 * Returns a when b lies somewhere below a, and a's parent otherwise, which covers self-loops
	 * and edges to nodes outside a's subtree. Example: an edge from X to its grandchild yields X,
	 * and an edge from X to a sibling yields their parent.
	 */
	private KNode edgeContainer(KNode a, KNode b) {
		if (a == null || b == null) {
			return null;
		} else if (a.equals(b)) {
			return a.getParent();
		}
		do {
			b = b.getParent();
			if (b == null) {
				return a.getParent();
			} else if (a.equals(b)) {
				return a;
			}
		} while (true);
	}
	/**
	 * Node labels are queued under the labelled node and positioned within its float rectangle.
	 */
	private void convertLabels(List<KLabel> labels, CHDScene scene) {
		for (KLabel klabel : labels) {
			KLabeledGraphElement species = klabel.getParent();
			CHDLabel label = attachObject(new CHDLabel(), klabel, species, scene);
			setBounds(klabel, klabel.getParent(), label, scene);
			setLabelFont(klabel, label);
			label.setProperty(CHDLabel.text, klabel.getText());
		}
	}
	/**
	 * Reads the font name, size, bold and italic from the text's styles, leaving null, 0 or plain
	 * when a style is absent. Bold and italic are ORed as java.awt.Font bits, so both together
	 * give 1 | 2 = 3. Foreground styles set the label's color keys directly.
	 */
	private void setLabelFont(KLabel klabel, CHDLabel label) {
		KText ktext = klabel.getData(KText.class);
		String fontName = null;
		int size = 0;
		int style = 0;
		for (KStyle style1 : ktext.getStyles()) {
			if (style1 instanceof KFontName) {
				fontName = ((KFontName) style1).getName();
			} else if (style1 instanceof KFontSize) {
				size = ((KFontSize) style1).getSize();
			} else if (style1 instanceof KFontBold && ((KFontBold) style1).isBold()) {
				style |= java.awt.Font.BOLD;
			} else if (style1 instanceof KFontItalic && ((KFontItalic) style1).isItalic()) {
				style |= java.awt.Font.ITALIC;
			} else if (style1 instanceof KForeground) {
				label.setProperty(CHDObject.lineColor, toRgb((KForeground) style1));
			} else if (style1 instanceof KSelectionForeground) {
				label.setProperty(CHDLabel.selectedLineColor, toRgb((KSelectionForeground) style1));
			}
		}
		label.setProperty(CHDLabel.font, FontFactory.getInstance().getFontData(fontName, size, style));
	}
	/**
	 * Records the KGraph element on the object and maps the element to it in the scene. It then
	 * queues the object in the host's children list, which is created on first use. When the host
	 * has no object in the scene, the object is registered but not queued.
	 */
	private <T extends CHDObject> T attachObject(T object, KGraphElement element, KGraphElement parent, CHDScene scene) {
		object.setProperty(CHDObject.kElement, element);
		scene.putObject(element, object);
		CHDObject hostObject = scene.getObject(parent);
		if (hostObject != null) {
			List<CHDObject> children = hostObject.getProperty(childrenKey);
			if (children == null) {
				children = new ArrayList<>();
				hostObject.setProperty(childrenKey, children);
			}
			children.add(object);
		}
		return object;
	}
	/**
	 * Places the element's layout within the host's float rectangle, or within a zero rectangle
	 * when the host has no object. The result is kept as float bounds for the element's own
	 * children and as the integer layout rectangle that fixEdgeEnds reads.
	 */
	private void setBounds(KGraphElement element, KGraphElement parent, CHDObject object, CHDScene scene) {
		CHDObject parentObject = scene.getObject(parent);
		FRectangle hostBounds = parentObject == null
				? new FRectangle(0.0F, 0.0F, 0.0F, 0.0F)
				: parentObject.getProperty(floatLayoutKey);
		KShapeLayout layout = element.getData(KShapeLayout.class);
		FRectangle bounds = hostBounds.withBounds(layout.getXpos(), layout.getYpos(), layout.getWidth(), layout.getHeight());
		object.setProperty(floatLayoutKey, bounds);
		object.setProperty(CHDObject.layout, bounds.toRectangle());
	}
	/**
	 * Only plain or rounded rectangles set the rounded flag; other rendering kinds leave it unset.
	 * Each selection style is tested before its plain counterpart, so if it is also an instance of
	 * that type it still lands on the selection key.
	 */
	private void setRenderingStyle(KGraphElement element, CHDObject object) {
		KRendering rendering = element.getData(KRendering.class);
		if (rendering instanceof KRectangle) {
			object.setProperty(CHDContainer.rounded, false);
		} else if (rendering instanceof KRoundedRectangle) {
			object.setProperty(CHDContainer.rounded, true);
		}
		for (KStyle modifier : rendering.getStyles()) {
			if (modifier instanceof KSelectionBackground) {
				object.setProperty(CHDObject.selectedFillColor, toRgb((KSelectionBackground) modifier));
			} else if (modifier instanceof KBackground) {
				object.setProperty(CHDObject.fillColor, toRgb((KBackground) modifier));
			} else if (modifier instanceof KSelectionForeground) {
				object.setProperty(CHDObject.selectedLineColor, toRgb((KSelectionForeground) modifier));
			} else if (modifier instanceof KForeground) {
				object.setProperty(CHDObject.lineColor, toRgb((KForeground) modifier));
			} else if (modifier instanceof KSelectionLineWidth) {
				// Line widths are rounded to whole pixels, so 1.5 becomes 2.
				object.setProperty(CHDObject.selectedLineWidth, Math.round(((KSelectionLineWidth) modifier).getLineWidth()));
			} else if (modifier instanceof KLineWidth) {
				object.setProperty(CHDObject.lineWidth, Math.round(((KLineWidth) modifier).getLineWidth()));
			} else if (modifier instanceof KLineStyle) {
				object.setProperty(CHDObject.lineStyle, toLineStyleCode(((KLineStyle) modifier).getLineStyle()));
			}
		}
	}
	/**
	 * The last argument only tells whether the coloring's alpha is above zero; the alpha value
	 * itself is not passed on.
	 */
	private RGBV toRgb(KColoring<?> coloring) {
		KColor color = coloring.getColor();
		return ColorFactory.getInstance().getColor(color.getRed(), color.getGreen(), color.getBlue(), coloring.getAlpha() > 0);
	}
	/**
	 * Any style not matched, null included, falls back to solid.
	 */
	private int toLineStyleCode(LineStyle lineStyle) {
		if (lineStyle == LineStyle.SOLID) {
			return SWT.LINE_SOLID;
		} else if (lineStyle == LineStyle.DASH) {
			return SWT.LINE_DASH;
		} else if (lineStyle == LineStyle.DASHDOT) {
			return SWT.LINE_DASHDOT;
		} else if (lineStyle == LineStyle.DASHDOTDOT) {
			return SWT.LINE_DASHDOTDOT;
		} else if (lineStyle == LineStyle.DOT) {
			return SWT.LINE_DOT;
		} else {
			return SWT.LINE_SOLID;
		}
	}
	/**
	 * Edges whose layout type option is NONE are skipped. Every other edge needs at least two
	 * absolute points and both end ports converted in the scene. The first point is clamped
	 * against the source port and the last against the target port, each using its neighbouring
	 * point for direction. The wider gap applies at the source only for undirected edges, and at
	 * the target for directed or undirected ones.
	 */
	private void fixEdgeEnds(CHDScene scene) {
		for (Map.Entry<KGraphElement, CHDObject> entry : scene.getEntries()) {
			if (entry.getKey() instanceof KEdge) {
				KEdge edge = (KEdge) entry.getKey();
				KEdgeLayout layout = edge.getData(KEdgeLayout.class);
				if (layout != null && layout.getProperty(LayoutOptions.EDGE_TYPE) == EdgeType.NONE) {
					continue;
				}
				List<Point> bendingPoints = entry.getValue().getProperty(CHDEdge.bendingPoints);
				CHDEdge.Type edgeType = entry.getValue().getProperty(CHDEdge.type);
				clampPoint(bendingPoints.get(0), bendingPoints.get(1), scene.getObject(edge.getSourcePort()).getProperty(CHDObject.layout),
						edgeType == CHDEdge.Type.UNDIRECTED);
				clampPoint(bendingPoints.get(bendingPoints.size() - 1), bendingPoints.get(bendingPoints.size() - 2),
						scene.getObject(edge.getTargetPort()).getProperty(CHDObject.layout),
						edgeType == CHDEdge.Type.DIRECTED || edgeType == CHDEdge.Type.UNDIRECTED);
			}
		}
	}
	/**
	 * Moves a only when its x lies within the rectangle's horizontal span, placing it just outside
	 * on the side facing b; y is untouched. Example: for x 10 and width 6 the span is 10 to 16, so
	 * a at 12 with b at 40 moves to 17, or to 20 when bigOne adds 3.
	 */
	private void clampPoint(Point a, Point b, Rectangle clampTarget, boolean bigOne) {
		if (a.x >= clampTarget.x && a.x <= (clampTarget.x + clampTarget.width)) {
			if (b.x > a.x) {
				a.x = clampTarget.x + clampTarget.width + 1 + (bigOne ? 3 : 0);
			} else {
				a.x = clampTarget.x - 1 - (bigOne ? 3 : 0);
			}
		}
	}
}
