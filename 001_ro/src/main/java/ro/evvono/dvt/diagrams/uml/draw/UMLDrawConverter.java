/*
 * Converts a laid-out KIELER graph into a DUMLScene tree of draw objects. convert registers the
 * scene for the root graph. convertNodes then walks the top nodes and, for UML packages, one
 * further level of nested nodes. Each node becomes a container, and its labels, its children's
 * labels and its outgoing edges are converted with it. During the walk every object carries two
 * temporary properties: its float layout, which nested objects read to place themselves, and the
 * list of objects collected under it. arrangeObject turns those lists into sorted real children
 * and drops both properties, so it must run last.
 */
package ro.evvono.dvt.diagrams.uml.draw;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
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
import de.cau.cs.kieler.core.krendering.KPolyline;
import de.cau.cs.kieler.core.krendering.KRectangle;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KSpline;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KIdentifier;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.EdgeType;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLineWidth;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLContainer;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLEdge;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLLabel.DUMLSelectableLabel;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLLabel;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLObject;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLScene;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FRectangle;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * A singleton class that converts a KLay graph into a draw-objects scene.
 * <p>
 * Class used to perform conversion from KLay shapes into viewable scenes
 */
public enum UMLDrawConverter {
	/**
	 * The unique instance.
	 * <p>
	 * Stateless singleton; all per-conversion state lives in properties on the scene objects, so
	 * one instance can serve every conversion.
	 */
	INSTANCE;


	/** Float layouts are stored as this property in each draw object */
	private static final DProperties.Key<FRectangle> floatLayoutKey = new DProperties.Key<FRectangle>(
			"UMLDrawConverter.FLOAT_LAYOUT");

	/** Children collected during conversion are stored as this property */
	private static final DProperties.Key<List<DUMLObject>> childrenKey = new DProperties.Key<List<DUMLObject>>(
			"UMLDrawConverter.CHILDREN");

	/**
	 * Convert a KNode graph into a draw object scene.
	 * 
	 * @param graph
	 *            the diagram to convert.
	 * @return a draw scene for the converted diagram.
	 */
	public DUMLScene convert(KNode graph) {
		KShapeLayout graphLayout = graph.getData(KShapeLayout.class);
		// The scene bounds start at the origin and use the rounded graph size, for example 199.6
		// by 80.4 becomes 200 by 80; the graph's own x and y only go into the float layout below.
		Rectangle sceneBounds = new Rectangle(0, 0, Math.round(graphLayout
				.getWidth()), Math.round(graphLayout.getHeight()));
		DUMLScene scene = new DUMLScene(graph, sceneBounds);
		// Registers the scene as the draw object for the root graph, so later lookups of the graph
		// (the parent of every top node) find the scene.
		addToScene(scene, graph, null, scene);
		// Must be set before convertNodes, because applyLayout for each top node reads this float
		// layout from the scene as its container frame.
		scene.setProperty(floatLayoutKey, new FRectangle(graphLayout.getXpos(),
				graphLayout.getYpos(), graphLayout.getWidth(), graphLayout
						.getHeight()));
		convertNodes(graph.getChildren(), scene);
		// Runs after every node, label and edge has been collected, since it consumes the child
		// lists and the float layouts.
		arrangeObject(scene);
		return scene;
	}

	/**
	 * Replaces the children of each object with the ones collected in childrenKey, sorted by
	 * DUMLObject.DRAW_ORDER, and recurses into them. The two conversion properties are dropped
	 * from every object reached, so the float layouts must not be read after this step.
	 */
	private void arrangeObject(DUMLObject obj) {
		// build is called before the collected children are added.
		obj.build();
		List<DUMLObject> children = obj.getProperty(childrenKey);
		obj.removeProperty(childrenKey);
		obj.removeProperty(floatLayoutKey);
		if (children != null) {
			// The lists hold objects in creation order (container, labels, edges), so this sort
			// alone decides paint order among siblings.
			children.sort(DUMLObject.DRAW_ORDER);
			obj.addChildren(children);
			for (DUMLObject child : children) {
				arrangeObject(child);
			}
		}
	}

	/*
	 * Converts the node list and, for packages, their children.
	 */
	private void convertNodes(List<KNode> nodes, DUMLScene scene) {
		for (KNode node : nodes) {
			// Registered before applyLayout so the node is in the scene; its layout is then
			// resolved against its parent's float layout, which was stored when the parent was
			// converted.
			DUMLContainer container = addToScene(new DUMLContainer(), node,
					node.getParent(), scene);
			// The wrapped object is cast unchecked, so every node handed to this method must wrap
			// an IUMLElement.
			IUMLElement uml = (IUMLElement) UMLDrawUtils.getWrappedObject(node);
			applyLayout(node, node.getParent(), container, scene);
			applyStyles(node, container);
			if (uml instanceof UMLPackage) {
				// Nested nodes of a package are registered under the package node, so they become
				// children of the package container and are placed relative to it.
				for (KNode packageNode : node.getChildren()) {
					DUMLContainer packageContainer = addToScene(
							new DUMLContainer(), packageNode, node, scene);
					applyLayout(packageNode, node, packageContainer, scene);
					applyStyles(packageNode, packageContainer);
					final List<Integer> children = new ArrayList<Integer>();
					collectChildYPositions(scene, packageNode, children);
					packageContainer.setProperty(DUMLContainer.SECTION_YPOSITIONS, children);
					// Package-inner labels get no extra y offset; only labels of a node's children
					// are shifted by the child's y.
					convertLabels(packageNode.getLabels(), packageNode, scene,
							0);
					convertEdges(packageNode.getOutgoingEdges(), scene);
				}
				// A package itself gets no section dividers.
				container.setProperty(DUMLContainer.SECTION_YPOSITIONS,
						Collections.<Integer> emptyList());
			} else {
				final List<Integer> children = new ArrayList<Integer>();
				collectChildYPositions(scene, node, children);
				container.setProperty(DUMLContainer.SECTION_YPOSITIONS, children);
			}
			convertLabels(node.getLabels(), node, scene, 0);
			convertEdges(node.getOutgoingEdges(), scene);
		}
	}

	/*
	 * Compute the y positions of the children of the given node and convert
	 * the children's labels.
	 */
	private void collectChildYPositions(DUMLScene scene, KNode node,
			List<Integer> children) {
		// The child nodes are not turned into draw objects here; only their y positions and their
		// labels are used, and those labels are attached to the parent node.
		for (KNode child : node.getChildren()) {
			final float y = child.getData(KShapeLayout.class).getYpos();
			final int roundY = Math.round(y);
			// Positions rounding to 0 or less are skipped, so a first section at the top adds no
			// divider: y 0.4 gives 0 and is dropped, while y 24.6 gives 25 and is kept.
			if (roundY > 0) {
				children.add(roundY);
			}
			// The label is laid out relative to the parent node with the child's unrounded y
			// added, which puts it inside the matching section of the parent's box.
			convertLabels(child.getLabels(), node, scene, y);
		}
	}

	/*
	 * Convert the list of Kieler edges into draw edges.
	 */
	private void convertEdges(List<KEdge> edges, DUMLScene scene) {
		for (KEdge edge : edges) {
			// The common ancestor decides whose child list the edge joins, and thus with which
			// siblings it is drawn.
			KNode commonAncestor = findCommonAncestor(edge.getSource(),
					edge.getTarget());
			DUMLEdge ledge = addToScene(new DUMLEdge(), edge, commonAncestor,
					scene);
			applyStyles(edge, ledge);
			// The edge container is the frame the edge's points and labels are relative to, which
			// can differ from the common ancestor above.
			KNode srcNode = findEdgeContainer(edge.getSource(),
					edge.getTarget());
			FRectangle sourceNodeFloatLayout = scene.lookup(srcNode).getProperty(floatLayoutKey);
			KEdgeLayout edgeLayout = edge.getData(KEdgeLayout.class);
			EdgeType type = edgeLayout.getProperty(LayoutOptions.EDGE_TYPE);
			ledge.setProperty(DUMLEdge.EDGE_TYPE, type);
			List<Point> edgePoints = new ArrayList<Point>();
			// Each point of the vector chain is mapped through the edge container's float layout.
			// get(0) and get(1) below need at least two points.
			for (KVector vec : edgeLayout.createVectorChain()) {
				edgePoints.add(sourceNodeFloatLayout.offsetPoint((float) vec.x,
						(float) vec.y));
			}
			// The start point is always nudged by 1; the end point is nudged by 4 unless the edge
			// type is NONE. The Point objects in the list are changed in place.
			adjustEndpoint(edgePoints.get(0), edgePoints.get(1), false);
			if (type == EdgeType.NONE) {
				adjustEndpoint(edgePoints.get(edgePoints.size() - 1),
						edgePoints.get(edgePoints.size() - 2), false);
			} else {
				adjustEndpoint(edgePoints.get(edgePoints.size() - 1),
						edgePoints.get(edgePoints.size() - 2), true);
			}
			ledge.setProperty(DUMLEdge.BENDING_POINTS, edgePoints);
			for (final KLabel label : edge.getLabels()) {
				final String text = label.getText();
				// A label with null or blank text is treated as a role label: a plain DUMLLabel
				// that is laid out and styled but not linked to the edge.
				boolean isRole = (text == null) || text.trim().length() == 0;
				final DUMLLabel dlabel = addToScene(isRole ? new DUMLLabel()
						: new DUMLLabel.DUMLSelectableLabel(false), label, srcNode,
						scene);
				applyLayout(label, srcNode, dlabel, scene);
				applyFontStyle(label, dlabel);
				applyStyles(label, dlabel);
				dlabel.setProperty(DUMLLabel.TEXT, text);
				if (isRole) {
					continue;
				}
				// Non-blank labels become selectable and are linked both ways, edge to label and
				// label to edge; with several such labels, setLabel is called once for each.
				ledge.setLabel((DUMLLabel.DUMLSelectableLabel) dlabel);
				((DUMLLabel.DUMLSelectableLabel)dlabel).setEdge(ledge);
			}
		}
	}

	/**
	 * Collects the source and all its ancestors in a set, then climbs from the target until it
	 * meets one. For example, with source S under P under R and target T under P, it returns P. A
	 * node that contains the other is returned itself. Returns null if either end is null or the
	 * two share no root.
	 */
	private KNode findCommonAncestor(KNode source, KNode target) {
		if ((source == null) || target == null) {
			return null;
		}
		if (source.equals(target)) {
			return source;
		}
		final Set<KNode> sourceParents = new HashSet<KNode>();
		KNode parent = source;
		do {
			sourceParents.add(parent);
			parent = parent.getParent();
		} while (parent != null);
		parent = target;
		do {
			if (sourceParents.contains(parent)) {
				return parent;
			}
			parent = parent.getParent();
		} while (parent != null);
		return null;
	}

	/**
	 * Climbs from the target's parent upward. If it meets the source, the target is nested inside
	 * the source and the source is returned. Otherwise the source's parent is returned. A
	 * self-loop also gives the source's parent. For example, source P with target T inside P gives
	 * P, and two siblings under R give R.
	 */
	private KNode findEdgeContainer(KNode source, KNode target) {
		if ((source == null) || target == null) {
			return null;
		}
		if (source.equals(target)) {
			return source.getParent();
		}
		do {
			target = target.getParent();
			if (target == null) {
				return source.getParent();
			}
		} while (!source.equals(target));
		return source;
	}

	/*
	 * Creates draw object labels from Kieler labels.
	 */
	private void convertLabels(List<KLabel> labels,
			KLabeledGraphElement labeledElement, DUMLScene scene,
			final float yOffset) {
		for (KLabel label : labels) {
			// The trimmed text is used only to pick the label type; TEXT below stores the
			// untrimmed text. Text must be non-null here, and every label needs a KIdentifier.
			final String text = label.getText().trim();
			final DUMLLabel dlabel;
			// Labels whose identifier has this prefix are selectable with true; text starting with
			// one of the four UML visibility marks is selectable with false; everything else is a
			// plain label.
			if (label.getData(KIdentifier.class).getId().startsWith("package_label_for")) {
				dlabel = addToScene(new DUMLLabel.DUMLSelectableLabel(true), label,
						labeledElement, scene);
			} else if (text.startsWith("+") || text.startsWith("-")
					|| text.startsWith("#") || text.startsWith("~")) {
				dlabel = addToScene(new DUMLLabel.DUMLSelectableLabel(false), label, labeledElement, scene);
			} else {
				dlabel = addToScene(new DUMLLabel(), label, labeledElement,
						scene);
			}
			// yOffset is added to the label's y before it is placed relative to the labeled
			// element; it is 0 except for labels gathered from a node's children.
			applyLayoutWithOffset(label, labeledElement, dlabel, scene,
					yOffset);
			applyFontStyle(label, dlabel);
			applyStyles(label, dlabel);
			dlabel.setProperty(DUMLLabel.TEXT, label.getText());
		}
	}

	/**
	 * Later styles of the same kind override earlier ones. A missing name, size or style reaches
	 * FontFactory as null, 0 and 0. A text KForeground sets LINE_COLOR, but applyStyles runs
	 * afterwards in both callers and overwrites it if the rendering has its own KForeground.
	 */
	private void applyFontStyle(KLabel kLabel, DUMLLabel dLabel) {
		KText kText = kLabel.getData(KText.class);
		String fontName = null;
		int fontSize = 0, fontStyles = 0;
		for (KStyle s : kText.getStyles()) {
			if (s instanceof KFontName) {
				fontName = ((KFontName) s).getName();
			} else if (s instanceof KFontSize) {
				fontSize = ((KFontSize) s).getSize();
			} else if (s instanceof KFontBold && ((KFontBold) s).isBold()) {
				fontStyles = fontStyles | SWT.BOLD;
			} else if (s instanceof KFontItalic && ((KFontItalic) s).isItalic()) {
				fontStyles |= SWT.ITALIC;
			} else if (s instanceof KForeground) {
				dLabel.setProperty(DUMLObject.LINE_COLOR, toColor((KForeground) s));
			}
		}
		dLabel.setProperty(DUMLLabel.FONT,
				FontFactory.getInstance().getFontData(fontName,
						fontSize, fontStyles));
	}

	/*
	 * Create a draw object from a Kieler element and adds it to the scene.
	 */
	private <T extends DUMLObject> T addToScene(T dobject, KGraphElement element,
			KGraphElement container, DUMLScene scene) {
		// The object is registered before its container is looked up. An unregistered or null
		// container gives no parent list, and the object is then only registered.
		dobject.setProperty(DUMLObject.ELEMENT, element);
		scene.register(element, dobject);
		DUMLObject containerObject = scene.lookup(container);
		if (containerObject != null) {
			List<DUMLObject> children = containerObject
					.getProperty(childrenKey);
			// The child list is created lazily on the container and read back later by
			// arrangeObject.
			if (children == null) {
				children = new ArrayList<DUMLObject>();
				containerObject.setProperty(childrenKey, children);
			}
			children.add(dobject);
		}
		return dobject;
	}

	/*
	 * Apply the position and size of the Kieler element to the given draw
	 * object.
	 */
	private void applyLayout(KGraphElement graphElem, KGraphElement container,
			DUMLObject dobject, DUMLScene scene) {
		applyLayoutWithOffset(graphElem, container, dobject, scene, 0);
	}

	/*
	 * Apply the position and size of the Kieler element to the given draw
	 * object.
	 */
	private void applyLayoutWithOffset(KGraphElement graphElem,
			KGraphElement container, DUMLObject dobject, DUMLScene scene,
			final float yOffset) {
		final FRectangle containerLayout;
		final DUMLObject containerObject = scene.lookup(container);
		// Without a registered container the element is placed as if the container sat at the
		// origin with zero size.
		if (containerObject == null) {
			containerLayout = new FRectangle(0, 0, 0, 0);
		} else {
			containerLayout = containerObject.getProperty(floatLayoutKey);
		}
		final KShapeLayout elemLayout = graphElem
				.getData(KShapeLayout.class);
		// The y passed in already includes yOffset; for example, ypos 7 with yOffset 30 passes 37
		// to FRectangle.offset, which combines it with the container frame.
		final FRectangle abbsoluteLayout = containerLayout.offset(
				elemLayout.getXpos(), elemLayout.getYpos() + yOffset,
				elemLayout.getWidth(), elemLayout.getHeight());
		// The float rectangle is kept so that nested objects are placed from unrounded values;
		// LAYOUT holds the integer form for drawing.
		dobject.setProperty(floatLayoutKey, abbsoluteLayout);
		dobject.setProperty(DUMLObject.LAYOUT, abbsoluteLayout.toRectangle());
	}

	/*
	 * Apply the styles of the Kieler element to the draw object.
	 */
	private void applyStyles(KGraphElement graphElem, DUMLObject dobject) {
		// The element must carry a KRendering, since its styles are read without a null check.
		final KRendering rendering = graphElem.getData(KRendering.class);
		if (rendering instanceof KRectangle) {
			dobject.setProperty(DUMLContainer.ROUNDED, Boolean.valueOf(false));
		} else if (rendering instanceof KSpline) {
			dobject.setProperty(DUMLEdge.SPLINE, Boolean.valueOf(true));
		} else if (rendering instanceof KPolyline) {
			dobject.setProperty(DUMLEdge.SPLINE, Boolean.valueOf(false));
		}
		for (KStyle s : rendering.getStyles()) {
			// Each selection style is tested before its plain counterpart, so that a style which
			// is also an instance of the plain type is stored only as the selection variant.
			if (s instanceof KSelectionBackground) {
				dobject.setProperty(DUMLObject.SELECTED_FILL_COLOR, toColor(
						(KSelectionBackground) s));
			} else if (s instanceof KBackground) {
				dobject.setProperty(DUMLObject.FILL_COLOR, toColor((KBackground) s));
			} else if (s instanceof KSelectionForeground) {
				dobject.setProperty(DUMLObject.SELECTED_LINE_COLOR, toColor(
						(KSelectionForeground) s));
			} else if (s instanceof KForeground) {
				dobject.setProperty(DUMLObject.LINE_COLOR, toColor((KForeground) s));
			} else if (s instanceof KSelectionLineWidth) {
				// Line widths are rounded to whole pixels, so 1.5 becomes 2 and 1.4 becomes 1.
				dobject.setProperty(DUMLObject.SELECTED_LINE_WIDTH, Integer
						.valueOf(Math.round(((KSelectionLineWidth) s)
								.getLineWidth())));
			} else if (s instanceof KLineWidth) {
				dobject.setProperty(DUMLObject.LINE_WIDTH, Integer.valueOf(Math
						.round(((KLineWidth) s).getLineWidth())));
			} else if (s instanceof KLineStyle) {
				dobject.setProperty(DUMLObject.LINE_STYLE,
						Integer.valueOf(lineStyleToCode(((KLineStyle) s)
								.getLineStyle())));
			}
		}
	}

	/*
	 * Convert a Kieler color to a RGBV (RGB and visible) color.
	 */
	private RGBV toColor(KColoring<?> kcolor) {
		// Only the alpha's sign is kept: any alpha above 0 makes the color visible, and 0 makes it
		// hidden.
		final KColor color = kcolor.getColor();
		return ColorFactory.getInstance().getColor(color.getRed(),
				color.getGreen(), color.getBlue(), kcolor.getAlpha() > 0);
	}

	/*
	 * Returns the SWT line style constant for the corresponding KLS line style
	 * enum.
	 */
	private int lineStyleToCode(LineStyle style) {
		if (style == LineStyle.SOLID) {
			return SWT.LINE_SOLID;
		} else if (style == LineStyle.DASH) {
			return SWT.LINE_DASH;
		} else if (style == LineStyle.DASHDOT) {
			return SWT.LINE_DASHDOT;
		} else if (style == LineStyle.DASHDOTDOT) {
			return SWT.LINE_DASHDOTDOT;
		} else if (style == LineStyle.DOT) {
			return SWT.LINE_DOT;
		} else {
			// Any other style, or null, falls back to a solid line.
			return SWT.LINE_SOLID;
		}
	}

	/*
	 * If the two points are aligned over X or Y, move the first point towards
	 * the second by 1, or by 4 when offset is set.
	 */
	private void adjustEndpoint(Point p1, Point p2, boolean offset) {
		// Only axis-aligned end segments move. For a vertical segment from p1 (10,50) to p2
		// (10,20), p1 moves up to (10,49), or to (10,46) with offset. Diagonal segments are left
		// unchanged. Coincident points count as vertical and move by +y. The Point is changed in
		// place.
		final int offsetValue = offset ? 4 : 1;
		if (p1.x - p2.x == 0) {
			final int xMul = p1.y > p2.y ? -1 : 1;
			p1.y += offsetValue * xMul;
		} else if (p1.y - p2.y == 0) {
			final int yMul = p1.x > p2.x ? -1 : 1;
			p1.x += offsetValue * yMul;
		}
	}

	/**
	 * Builds the container, replaces its children with the collected list sorted by DRAW_ORDER,
	 * drops both conversion properties, and recurses into each child; an object with no collected
	 * list stops the recursion.
	 */
	private void sortChildren(DUMLObject container) {
		container.build();
		List<DUMLObject> children = container.getProperty(childrenKey);
		container.removeProperty(childrenKey);
		container.removeProperty(floatLayoutKey);

		if (children == null) return;
		Collections.sort(children, DUMLObject.DRAW_ORDER);

		container.addChildren(children);
		for (DUMLObject child : children) {
			sortChildren(child);
		}
	}

	/**
	 * Adds the rounded y of each child node to the list when it is above 0, and converts that
	 * child's labels against the parent node, shifted down by the child's raw y.
	 */
	private void collectYPositions(DUMLScene root, KNode child, List<Integer> list) {
		for (KNode child2 : child.getChildren()) {
			float rawPosition = child2.getData(KShapeLayout.class).getYpos();
			int position = Math.round(rawPosition);
			if (position > 0) {
				list.add(position);
			}

			convertLabels(child2.getLabels(), child, root, rawPosition);
		}
	}

	/**
	 * Puts a and every ancestor of a in a set, then returns the first node on b's ancestor chain,
	 * b included, that is in the set; null if either is null or none matches.
	 */
	private KNode commonAncestor(KNode a, KNode b) {
		if (a == null || b == null) return null;
		if (a.equals(b)) return a;

		final Set<KNode> aAncestors = new HashSet<KNode>();

		KNode temp = a;
		do {
			aAncestors.add(temp);
		} while ((temp = temp.getParent()) != null);

		temp = b;
		do {
			if (aAncestors.contains(temp)) return temp;
		} while ((temp = temp.getParent()) != null);

		return null;
	}

	// The source itself when the target is nested inside it, otherwise the source's parent
	private KNode edgeContainer(KNode a, KNode b) {
		if (a == null || b == null) return null;
		if (a.equals(b)) return a.getParent();

		KNode temp = b;
		while ((temp = temp.getParent()) != null) {
			if (a.equals(temp)) return a;
		}

		return a.getParent();
	}

	/**
	 * Folds the label's text styles into one font request: the last name and size win, and bold
	 * and italic are OR-ed into the style bits only when set. A text foreground becomes
	 * LINE_COLOR.
	 */
	private void applyFont(KLabel label, DUMLLabel labelObj) {
		KText text = label.getData(KText.class);

		String familyName = null;
		int fontSize = 0;
		int style = 0;
		for (KStyle style2 : text.getStyles()) {
			if (style2 instanceof KFontName) {
				familyName = ((KFontName) style2).getName();
			} else if (style2 instanceof KFontSize) {
				fontSize = ((KFontSize) style2).getSize();
			} else if (style2 instanceof KFontBold) {
				if (((KFontBold) style2).isBold()) {
					style |= SWT.BOLD;
				}
			} else if (style2 instanceof KFontItalic) {
				if (((KFontItalic) style2).isItalic()) {
					style |= SWT.ITALIC;
				}
			} else if (style2 instanceof KForeground) {
				labelObj.setProperty(DUMLObject.LINE_COLOR, toRgbv((KForeground) style2));
			}
		}

		labelObj.setProperty(DUMLLabel.FONT, FontFactory.getInstance().getFontData(familyName, fontSize, style));
	}

	/**
	 * Records the source element on the object, registers it in the scene, and appends it to the
	 * parent object's lazily created child list when the parent element has a draw object.
	 */
	private <T extends DUMLObject> T attachObject(T object, KGraphElement originalElement, KGraphElement parentElement, DUMLScene root) {
		object.setProperty(DUMLObject.ELEMENT, originalElement);
		root.register(originalElement, object);

		DUMLObject parentObject = root.lookup(parentElement);
		if (parentObject != null) {
			List<DUMLObject> parentChildren = parentObject.getProperty(childrenKey);
			if (parentChildren == null) {
				parentChildren = new ArrayList<DUMLObject>();
				parentObject.setProperty(childrenKey, parentChildren);
			}
			parentChildren.add(object);
		}

		return object;
	}

	private void positionObject(KGraphElement originalElement, KGraphElement parentElement, DUMLObject object, DUMLScene root) {
		positionObjectWithOffset(originalElement, parentElement, object, root, 0);
	}

	/**
	 * Resolves the element's bounds against the parent's float layout, or a zero rectangle at the
	 * origin when the parent has none, with yOffset added to the element's y. The result is stored
	 * both as float layout and as rounded LAYOUT.
	 */
	private void positionObjectWithOffset(KGraphElement originalElement, KGraphElement parentElement, DUMLObject object, DUMLScene root,
			float yOffset) {
		DUMLObject parentObject = root.lookup(parentElement);

		FRectangle parentBounds = null;
		if (parentObject == null) {
			parentBounds = new FRectangle(0, 0, 0, 0);
		} else {
			parentBounds = parentObject.getProperty(floatLayoutKey);
		}

		KShapeLayout shapeLayout = originalElement.getData(KShapeLayout.class);
		FRectangle objectBounds = parentBounds.toAbsoluteRectangle(shapeLayout.getXpos(), shapeLayout.getYpos() + yOffset, shapeLayout.getWidth(),
				shapeLayout.getHeight());
		object.setProperty(floatLayoutKey, objectBounds);
		object.setProperty(DUMLObject.LAYOUT, objectBounds.toRectangle());
	}

	/**
	 * Sets ROUNDED or SPLINE from the rendering type, with KSpline tested ahead of KPolyline, then
	 * copies colors, rounded line widths and the line style, testing each selection style before
	 * its plain form.
	 */
	private void applyRendering(KGraphElement node, DUMLObject nodeObj) {
		KRendering rendering = node.getData(KRendering.class);
		if (rendering instanceof KRectangle) {
			nodeObj.setProperty(DUMLContainer.ROUNDED, false);
		} else if (rendering instanceof KSpline) {
			nodeObj.setProperty(DUMLEdge.SPLINE, true);
		} else if (rendering instanceof KPolyline) {
			nodeObj.setProperty(DUMLEdge.SPLINE, false);
		}

		for (KStyle style : rendering.getStyles()) {
			if (style instanceof KSelectionBackground) {
				nodeObj.setProperty(DUMLObject.SELECTED_FILL_COLOR, toRgbv((KSelectionBackground) style));
			} else if (style instanceof KBackground) {
				nodeObj.setProperty(DUMLObject.FILL_COLOR, toRgbv((KBackground) style));
			} else if (style instanceof KSelectionForeground) {
				nodeObj.setProperty(DUMLObject.SELECTED_LINE_COLOR, toRgbv((KSelectionForeground) style));
			} else if (style instanceof KForeground) {
				nodeObj.setProperty(DUMLObject.LINE_COLOR, toRgbv((KForeground) style));
			} else if (style instanceof KSelectionLineWidth) {
				nodeObj.setProperty(DUMLObject.SELECTED_LINE_WIDTH, Math.round(((KSelectionLineWidth) style).getLineWidth()));
			} else if (style instanceof KLineWidth) {
				nodeObj.setProperty(DUMLObject.LINE_WIDTH, Math.round(((KLineWidth) style).getLineWidth()));
			} else if (style instanceof KLineStyle) {
				nodeObj.setProperty(DUMLObject.LINE_STYLE, toLineStyleCode(((KLineStyle) style).getLineStyle()));
			}
		}
	}

	/**
	 * Any alpha above 0 yields a visible color.
	 */
	private RGBV toRgbv(KColoring<?> color) {
		KColor col = color.getColor();
		return ColorFactory.getInstance().getColor(col.getRed(), col.getGreen(), col.getBlue(), color.getAlpha() > 0);
	}

	/**
	 * Unlisted styles and null map to a solid line.
	 */
	private int toLineStyleCode(LineStyle lineStyle1) {
		if (lineStyle1 == LineStyle.SOLID) {
			return SWT.LINE_SOLID;
		} else if (lineStyle1 == LineStyle.DASH) {
			return SWT.LINE_DASH;
		} else if (lineStyle1 == LineStyle.DASHDOT) {
			return SWT.LINE_DASHDOT;
		} else if (lineStyle1 == LineStyle.DASHDOTDOT) {
			return SWT.LINE_DASHDOTDOT;
		} else if (lineStyle1 == LineStyle.DOT) {
			return SWT.LINE_DOT;
		}

		return SWT.LINE_SOLID;
	}

	// Moves the end of an axis-aligned segment towards its neighbour point
	private void nudgeEndpoint(Point src, Point pnt, boolean forArrow) {
		// forArrow moves the point 4 pixels instead of 1; for example, src (30,5) with pnt (80,5)
		// becomes (31,5), or (34,5) with forArrow. Only vertical or horizontal segments are
		// changed.
		final int delta = forArrow ? 4 : 1;
		if (src.x - pnt.x == 0) {
			int dir = src.y > pnt.y ? -1 : 1;
			src.y += dir * delta;
		} else if (src.y - pnt.y == 0) {
			int dir = src.x > pnt.x ? -1 : 1;
			src.x += dir * delta;
		}
	}
}
