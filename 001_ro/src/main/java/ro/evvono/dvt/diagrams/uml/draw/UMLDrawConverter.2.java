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
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLLabel;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLLabel.DUMLSelectableLabel;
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
 * Class used to perform conversion from KLay shapes into viewable scenes
 * 
 * 
 */
public enum UMLDrawConverter {
	/**
	 * Stateless singleton; all per-conversion state lives in properties on the scene objects, so
	 * one instance can serve every conversion.
	 */
	INSTANCE;

	/**
	 * Unrounded absolute bounds of each converted object, used to place its children; removed
	 * again by sortChildren.
	 */
	private static final DProperties.Key<FRectangle> floatLayoutKey = new DProperties.Key<FRectangle>(
			"UMLDrawConverter.FLOAT_LAYOUT");
	/**
	 * Children collected during conversion; attached to the real object tree only in sortChildren,
	 * after sorting.
	 */
	private static final DProperties.Key<List<DUMLObject>> childrenKey = new DProperties.Key<List<DUMLObject>>(
			"UMLDrawConverter.CHILDREN");

	/**
	 * Public conversion method
	 * 
	 * @return the scene built from the given root node
	 */
	public DUMLScene convert(KNode rootUMLObject) {
		// Convert the root UML object
		KShapeLayout rootShapeLayout = rootUMLObject.getData(KShapeLayout.class);
		// Kept as floats so nested offsets add up without rounding drift; only the final integer
		// bounds are rounded.
		FRectangle rootRectangle = new FRectangle(rootShapeLayout.getXpos(), rootShapeLayout.getYpos(), rootShapeLayout.getWidth(),
				rootShapeLayout.getHeight());
		// The scene starts at the origin; its own position is kept only in the float layout.
		Rectangle bounds = new Rectangle(0, 0, Math.round(rootShapeLayout.getWidth()), Math.round(rootShapeLayout.getHeight()));
		DUMLScene root = new DUMLScene(rootUMLObject, bounds);
		// Must run before anything else so that later lookups of the root node find the scene as
		// parent.
		attachObject(root, rootUMLObject, null, root);
		root.setProperty(floatLayoutKey, rootRectangle);

		// Only the root's direct children go through here; deeper nodes are handled inside
		// convertNodes.
		convertNodes(rootUMLObject.getChildren(), root);

		/**
		 * Sort all elements
		 */
		sortChildren(root);

		return root;
	}

	/**
	 * Rebuilds the child list of every object from the collected children, sorted, and drops the
	 * temporary keys. An object with no collected children ends up with none.
	 */
	private void sortChildren(DUMLObject container) {
		container.clearChildren();
		List<DUMLObject> children = container.getProperty(childrenKey);
		container.removeProperty(childrenKey);
		container.removeProperty(floatLayoutKey);

		// Returns only after the temporary keys are removed, so leaves are left clean too.
		if (children == null) return;
		Collections.sort(children, DUMLObject.COMPARATOR);

		container.addChildren(children);
		for (DUMLObject child : children) {
			sortChildren(child);
		}
	}

	private void convertNodes(List<KNode> nodes, DUMLScene root) {
		for (KNode node : nodes) {
			// Parent must already be mapped in the scene, otherwise the container is mapped but
			// never attached as a child.
			DUMLContainer umlContainer = attachObject(new DUMLContainer(), node, node.getParent(), root);

			IUMLElement umlElement = (IUMLElement) UMLDrawUtils.getWrappedObject(node);
			// Positioning must come before collectYPositions and the label and edge conversion,
			// which read this object's float layout.
			positionObject(node, node.getParent(), umlContainer, root);
			applyRendering(node, umlContainer);

			// Packages go one level deeper: each child gets its own container and separators, and
			// the package itself gets none.
			if (umlElement instanceof UMLPackage) {
				for (KNode packageChild : node.getChildren()) {
					DUMLContainer packageChildCont = attachObject(new DUMLContainer(), packageChild, node, root);
					positionObject(packageChild, node, packageChildCont, root);
					applyRendering(packageChild, packageChildCont);
					List<Integer> yPositions = new ArrayList<Integer>();
					collectYPositions(root, packageChild, yPositions);
					packageChildCont.setProperty(DUMLContainer.SEPARATOR_POSITIONS, yPositions);

					convertLabels(packageChild.getLabels(), packageChild, root, 0);
					convertEdges(packageChild.getOutgoingEdges(), root);
				}
				umlContainer.setProperty(DUMLContainer.SEPARATOR_POSITIONS, Collections.emptyList());
			} else {
				List<Integer> yPositions = new ArrayList<Integer>();
				collectYPositions(root, node, yPositions);
				umlContainer.setProperty(DUMLContainer.SEPARATOR_POSITIONS, yPositions);
			}

			convertLabels(node.getLabels(), node, root, 0);
			convertEdges(node.getOutgoingEdges(), root);
		}
	}

	/**
	 * Besides collecting separator heights, converts each grandchild's labels into the child,
	 * shifted down by the grandchild's y. A y that rounds to 0 or below gives no separator; for
	 * example 0.4 rounds to 0 and is skipped.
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

	private void convertEdges(List<KEdge> outgoingEdges, DUMLScene root) {
		for (KEdge edge : outgoingEdges) {
			// Edges are attached under the lowest node that contains both ends, or under no parent
			// if there is none.
			KNode edgeContainer1 = commonAncestor(edge.getSource(), edge.getTarget());

			DUMLEdge edgeObj = attachObject(new DUMLEdge(), edge, edgeContainer1, root);
			applyRendering(edge, edgeObj);

			// Edge points are relative to this node, which differs from the attachment node above;
			// for a self-loop it is the node's parent.
			KNode edgeContainer2 = edgeContainer(edge.getSource(), edge.getTarget());
			DUMLObject relative2Obj = root.getObject(edgeContainer2);
			// Requires that node to be converted already, otherwise this throws on a null object.
			FRectangle relative2Bkg = relative2Obj.getProperty(floatLayoutKey);

			KEdgeLayout edgeLayout = edge.getData(KEdgeLayout.class);
			EdgeType edgeType = edgeLayout.getProperty(LayoutOptions.EDGE_TYPE);
			edgeObj.setProperty(DUMLEdge.EDGE_TYPE, edgeType);
			List<Point> edgeVertices = new ArrayList<Point>();
			for (KVector vector : edgeLayout.createVectorChain()) {
				edgeVertices.add(relative2Bkg.translatePoint((float) vector.x, (float) vector.y));
			}
			// Requires at least two points. The start moves 1 pixel inward; the end moves 4 pixels
			// when an arrowhead is drawn, and 1 when the edge type is NONE.
			nudgeEndpoint(edgeVertices.get(0), edgeVertices.get(1), false);
			if (edgeType == EdgeType.NONE) {
				nudgeEndpoint(edgeVertices.get(edgeVertices.size() - 1), edgeVertices.get(edgeVertices.size() - 2), false);
			} else {
				nudgeEndpoint(edgeVertices.get(edgeVertices.size() - 1), edgeVertices.get(edgeVertices.size() - 2), true);
			}
			edgeObj.setProperty(DUMLEdge.POINTS, edgeVertices);

			for (KLabel label : edge.getLabels()) {
				String value = label.getText();
				boolean isNullOrBlank = !(value != null && value.trim().length() != 0);
				// Only labels with visible text can be selected and are linked back to their edge.
				DUMLLabel labelObj = attachObject(isNullOrBlank ? new DUMLLabel() : new DUMLSelectableLabel(false), label, edgeContainer2, root);
				positionObject(label, edgeContainer2, labelObj, root);
				applyFont(label, labelObj);
				applyRendering(label, labelObj);

				labelObj.setProperty(DUMLLabel.TEXT, value);
				if (!isNullOrBlank) {
					edgeObj.addLabel((DUMLSelectableLabel) labelObj);
					((DUMLSelectableLabel) labelObj).setEdge(edgeObj);
				}
			}
		}
	}

	/**
	 * Returns null when either end is null or the two share no ancestor. A node counts as its own
	 * ancestor.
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
	 * yOffset shifts a label to its place when it is drawn inside a different parent, as
	 * collectYPositions does.
	 */
	private void convertLabels(List<KLabel> labels, KLabeledGraphElement labeledObject, DUMLScene root, float yOffset) {
		for (KLabel label : labels) {
			String labelText = label.getText().trim();

			DUMLLabel labelObj;

			// Package name labels get selectable mode true. Labels starting with a visibility
			// marker (+, -, #, ~) are selectable members; all others are plain text.
			if (label.getData(KIdentifier.class).getId().startsWith("package_label_for")) {
				labelObj = attachObject(new DUMLSelectableLabel(true), label, labeledObject, root);
			} else if (labelText.startsWith("+") || labelText.startsWith("-") || labelText.startsWith("#") || labelText.startsWith("~")) {
				labelObj = attachObject(new DUMLSelectableLabel(false), label, labeledObject, root);
			} else {
				labelObj = attachObject(new DUMLLabel(), label, labeledObject, root);
			}

			positionObjectWithOffset(label, labeledObject, labelObj, root, yOffset);
			applyFont(label, labelObj);
			applyRendering(label, labelObj);

			labelObj.setProperty(DUMLLabel.TEXT, label.getText());
		}
	}

	private void applyFont(KLabel label, DUMLLabel labelObj) {
		KText text = label.getData(KText.class);

		String familyName = null;
		// Without font styles this requests a null family, size 0 and normal style.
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
				labelObj.setProperty(DUMLObject.FOREGROUND, toRgbv((KForeground) style2));
			}
		}

		labelObj.setProperty(DUMLLabel.FONT, FontFactory.getInstance().getFont(familyName, fontSize, style));
	}

	/**
	 * Registers the object under its element and queues it in the parent's child list; attaching
	 * happens later in sortChildren.
	 */
	private <T extends DUMLObject> T attachObject(T object, KGraphElement originalElement, KGraphElement parentElement, DUMLScene root) {
		object.setProperty(DUMLObject.GRAPH_ELEMENT, originalElement);
		root.mapElement(originalElement, object);

		DUMLObject parentObject = root.getObject(parentElement);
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

	private void positionObjectWithOffset(KGraphElement originalElement, KGraphElement parentElement, DUMLObject object, DUMLScene root,
			float yOffset) {
		DUMLObject parentObject = root.getObject(parentElement);

		FRectangle parentBounds = null;
		// With no mapped parent, bounds are taken as absolute.
		if (parentObject == null) {
			parentBounds = new FRectangle(0, 0, 0, 0);
		} else {
			parentBounds = parentObject.getProperty(floatLayoutKey);
		}

		KShapeLayout shapeLayout = originalElement.getData(KShapeLayout.class);
		FRectangle objectBounds = parentBounds.relative(shapeLayout.getXpos(), shapeLayout.getYpos() + yOffset, shapeLayout.getWidth(),
				shapeLayout.getHeight());
		object.setProperty(floatLayoutKey, objectBounds);
		object.setProperty(DUMLObject.BOUNDS, objectBounds.toRectangle());
	}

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
			// Selection styles are tested before their base types, so they are probably subtypes
			// that would otherwise be caught by the base branch.
			if (style instanceof KSelectionBackground) {
				nodeObj.setProperty(DUMLObject.SELECTION_BACKGROUND, toRgbv((KSelectionBackground) style));
			} else if (style instanceof KBackground) {
				nodeObj.setProperty(DUMLObject.BACKGROUND, toRgbv((KBackground) style));
			} else if (style instanceof KSelectionForeground) {
				nodeObj.setProperty(DUMLObject.SELECTION_FOREGROUND, toRgbv((KSelectionForeground) style));
			} else if (style instanceof KForeground) {
				nodeObj.setProperty(DUMLObject.FOREGROUND, toRgbv((KForeground) style));
			} else if (style instanceof KSelectionLineWidth) {
				nodeObj.setProperty(DUMLObject.SELECTION_LINE_WIDTH, Math.round(((KSelectionLineWidth) style).getLineWidth()));
			} else if (style instanceof KLineWidth) {
				nodeObj.setProperty(DUMLObject.LINE_WIDTH, Math.round(((KLineWidth) style).getLineWidth()));
			} else if (style instanceof KLineStyle) {
				nodeObj.setProperty(DUMLObject.LINE_STYLE, toLineStyleCode(((KLineStyle) style).getLineStyle()));
			}
		}
	}

	private RGBV toRgbv(KColoring<?> color) {
		KColor col = color.getColor();
		// Alpha only decides whether the color is visible at all; any value above 0 counts as
		// visible.
		return ColorFactory.getInstance().getColor(col.getRed(), col.getGreen(), col.getBlue(), color.getAlpha() > 0);
	}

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

		// Unknown styles fall back to solid.
		return SWT.LINE_SOLID;
	}

	// Moves the end of an axis-aligned segment towards its neighbour point
	private void nudgeEndpoint(Point src, Point pnt, boolean forArrow) {
		final int delta = forArrow ? 4 : 1;
		// Diagonal segments are left unchanged.
		if (src.x - pnt.x == 0) {
			int dir = src.y > pnt.y ? -1 : 1;
			src.y += dir * delta;
		} else if (src.y - pnt.y == 0) {
			int dir = src.x > pnt.x ? -1 : 1;
			src.x += dir * delta;
		}
	}
}
