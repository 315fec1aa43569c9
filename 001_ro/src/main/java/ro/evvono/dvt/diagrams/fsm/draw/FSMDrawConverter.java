/*
 * Turns a laid-out KIELER graph of nodes, edges and labels, with layout and rendering data
 * attached, into a tree of drawn FSMD objects rooted at an FSMDScene. convert walks the node tree
 * depth-first, creating a container per node, a label per node label, and an edge with selectable
 * labels per outgoing edge; each object is registered in the scene's element map and queued on its
 * parent's temporary children list. Positions are chained as float rectangles in a temporary
 * property, each child placed from its parent's. Only after the whole walk does layoutRecursive
 * build shapes, attach sorted children and drop both temporary properties.
 */
package ro.evvono.dvt.diagrams.fsm.draw;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.krendering.KBackground;
import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KColoring;
import de.cau.cs.kieler.core.krendering.KEllipse;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KFontName;
import de.cau.cs.kieler.core.krendering.KFontSize;
import de.cau.cs.kieler.core.krendering.KForeground;
import de.cau.cs.kieler.core.krendering.KLineStyle;
import de.cau.cs.kieler.core.krendering.KLineWidth;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRoundedRectangle;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDContainer;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDEdge;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDLabel;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadLineWidth;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FRectangle;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.wizards.specador.FSMTooltipDataWrapper;

/**
 * Converts FSM diagram represented as graph of {@link KGraphElement}s into correspondent graph of {@link FSMDObject}s
 */
public enum FSMDrawConverter {

    /** Singleton */
    INSTANCE;

    /** Intermediate layout in {@link FRectangle} format */
    private static final DProperties.Key<FRectangle> floatLayoutKey = new DProperties.Key<FRectangle>(
            "FSMDrawConverter.FLOAT_LAYOUT");
    /** A list of children objects for the container */
    private static final DProperties.Key<List<FSMDObject>> childrenKey = new DProperties.Key<List<FSMDObject>>(
            "FSMDrawConverter.CHILDREN");

    /**
     * Converts DiagramDrawModel represented as graph of {@link KGraphElement}s into correspondent
     * graph of {@link FSMDObject}s
     *
     * @param kscene root graph node
     * @return {@link FSMDScene} object
     */
    public FSMDScene convert(KNode kscene) {
        // The scene's bounds start at the origin and take the layout width and height rounded to
        // whole pixels, so 120.6 by 80.4 becomes 121 by 80.
        KShapeLayout sceneShapeLayout = kscene.getData(KShapeLayout.class);
        Rectangle bounds = new Rectangle(0, 0, Math.round(sceneShapeLayout.getWidth()),
                Math.round(sceneShapeLayout.getHeight()));
        FSMDScene scene = new FSMDScene(kscene, bounds);
        // Registers the scene as the drawn object of the root node, so top-level nodes, whose
        // KNode parent is that root, find the scene as their parent in attachObject and
        // applyLayout.
        attachObject(scene, kscene, null, scene);
        // The float layout must be stored before convertNodes runs, because applyLayout reads the
        // parent's floatLayoutKey for every top-level node and would otherwise have no rectangle
        // to place them in.
        scene.setProperty(floatLayoutKey, new FRectangle(sceneShapeLayout.getXpos(), sceneShapeLayout.getYpos(),
                sceneShapeLayout.getWidth(), sceneShapeLayout.getHeight()));

        convertNodes(kscene.getChildren(), scene);
        // Runs only after every node, label and edge has been converted, because layoutRecursive
        // removes the float layouts that applyLayout and convertEdges still read during
        // conversion.
        layoutRecursive(scene);

        return scene;
    }

    /**
     * Builds the shape of the given object and of its children, recursively, and assigns the sorted children
     *
     * @param object parent {@link FSMDObject} node
     */
    private void layoutRecursive(FSMDObject object) {
        // The shape is built before this object's children are attached and before any child's
        // shape is built, so the walk goes top-down.
        object.buildShape();

        // The temporary properties are read and then taken off, so after this call neither key is
        // present on the object.
        List<FSMDObject> children = object.getProperty(childrenKey);
        object.removeProperty(childrenKey);
        object.removeProperty(floatLayoutKey);

        // Labels, and nodes that never received a child, have no children list, so the recursion
        // stops here.
        if (children != null) {
            // Children are sorted in place with FSMDObject.drawOrder, so the order in which
            // conversion queued them does not decide the draw order.
            children.sort(FSMDObject.drawOrder);
            object.addChildren(children);

            for (FSMDObject child : children) {
                layoutRecursive(child);
            }
        }
    }

    /**
     * Converts {@link KNode}s recursively into {@link FSMDScene} of {@link FSMDObject}s
     *
     * @param kchildren {@link KNode}s list to be converted recursively
     * @param scene destination scene
     */
    private void convertNodes(List<KNode> kchildren, FSMDScene scene) {
        // Depth-first: each container is attached and placed before its own children, so a child's
        // applyLayout finds the parent's float rectangle already stored.
        for (KNode kchild : kchildren) {
            // The KNode parent decides where the container is queued; for a top-level node that
            // parent is the root, which maps to the scene.
            FSMDContainer child = attachObject(new FSMDContainer(), kchild, kchild.getParent(), scene);
            applyLayout(kchild, kchild.getParent(), child, scene);
            applyRendering(kchild, child);

            // Children are converted before this node's labels and edges; by the time an edge is
            // handled, its source node and all of that node's ancestors are already in the scene.
            convertNodes(kchild.getChildren(), scene);

            // convert labels
            FSMTooltipDataWrapper toolTipData = kchild.getData(FSMTooltipDataWrapper.class);
            // The node's tooltip text, when present, is appended to the text of every one of the
            // node's labels.
            convertLabels(kchild.getLabels(), scene, toolTipData);

            // store outgoing edges
            convertEdges(kchild.getOutgoingEdges(), scene);
        }
    }

    /**
     * Converts {@link KEdge}s into {@link FSMDEdge}s of {@link FSMDScene} scene
     *
     * @param kedges {@link KEdge}s to be converted
     * @param scene destination scene
     */
    private void convertEdges(List<KEdge> kedges, FSMDScene scene) {
        // Only outgoing edges reach this loop, so each edge is converted once, from its source
        // node.
        for (KEdge edge : kedges) {
            // The edge object is queued under the deepest node that contains both ends, for
            // example the enclosing region R when a transition joins two states inside R.
            KNode container = findCommonAncestor(edge.getSource(), edge.getTarget());
            FSMDEdge fedge = attachObject(new FSMDEdge(), edge, container, scene);
            applyRendering(edge, fedge);

            // Edge points and edge labels are positioned against a different node: the source
            // itself when the target lies inside it, otherwise the source's parent.
            KNode labelContainer = findEdgeContainer(edge.getSource(), edge.getTarget());

            FSMDObject labelContainerObject = scene.getElement(labelContainer);
            // This node is the source or one of its ancestors, so it is already converted and its
            // float rectangle is still present.
            FRectangle layout = labelContainerObject.getProperty(floatLayoutKey);

            // assign arrow's size
            int arrowSize = Math.round(8f);
            // Every edge gets the same fixed arrow size of 8 pixels.
            fedge.setProperty(FSMDEdge.arrowSizeKey, arrowSize);

            // apply bending points
            KEdgeLayout edgeLayout = edge.getData(KEdgeLayout.class);
            // The chain runs from the edge's source point through its bend points to its target
            // point.
            List<KVector> vectorChain = edgeLayout.createVectorChain();
            List<org.eclipse.swt.graphics.Point> bendingPoints = new ArrayList<>();

            for (KVector vector : vectorChain) {
                // Each vector is taken as relative to the label container's float rectangle and
                // turned into an absolute integer point.
                bendingPoints.add(layout.toAbsolutePoint((float) vector.x, (float) vector.y));
            }

            // adjust the first and last segments in order to make the arrow visible
            nudgeEndpoint(bendingPoints.get(0), bendingPoints.get(1), false);
            // The first point is pulled 1 pixel and the last 4 pixels along their end segments,
            // changing the points in the list in place; this reads indexes 0, 1 and the last two,
            // so the chain needs at least two points.
            nudgeEndpoint(
                    bendingPoints.get(bendingPoints.size() - 1),
                    bendingPoints.get(bendingPoints.size() - 2),
                    true);

            fedge.setProperty(FSMDEdge.bendingPointsKey, bendingPoints);

            // apply FSMDLabels
            for (KLabel kedgeLabel : edge.getLabels()) {
                // Edge labels become selectable labels and are queued under the label container
                // rather than under the edge's own container.
                FSMDLabel child = attachObject(new FSMDLabel.FSMDSelectableLabel(), kedgeLabel, labelContainer,
                        scene);
                // They are placed against the same rectangle that the edge points were made
                // absolute against.
                applyLayout(kedgeLabel, labelContainer, child, scene);
                applyRendering(kedgeLabel, child);
                applyTextStyle(kedgeLabel, child);
                StringBuilder labelText = new StringBuilder(kedgeLabel.getText());
                // The edge's tooltip text, if any, is appended to each of its labels, the same way
                // node labels get their node's tooltip.
                FSMTooltipDataWrapper toolTipData = edge.getData(FSMTooltipDataWrapper.class);
                if (toolTipData != null) {
                    labelText.append(toolTipData.getText());
                }
                child.setProperty(FSMDLabel.textKey, labelText.toString());
            }
        }
    }

    /**
     * Shortens a horizontal or vertical end segment by moving its end point towards the adjacent point:
     * by 4 pixels when the flag is set, by 1 pixel otherwise
     */
    private void nudgeEndpoint(org.eclipse.swt.graphics.Point endPoint, org.eclipse.swt.graphics.Point adjacentPoint,
            boolean flag) {

        int nudgePixel = 1;
        if (flag) {
            nudgePixel = 4;
        }

        // Only axis-aligned end segments are changed; a diagonal segment, with both deltas
        // non-zero, is left as it is.
        int xDelta = endPoint.x - adjacentPoint.x;
        int yDelta = endPoint.y - adjacentPoint.y;

        if (xDelta == 0) {
            // The sign points the move towards the adjacent point: end (10, 50) with adjacent (10,
            // 20) and the flag set gives y = 46. When the two points coincide this branch runs
            // with sign +1, so y grows by the nudge.
            int sign = endPoint.y > adjacentPoint.y ? -1 : 1;
            endPoint.y = endPoint.y + (sign * nudgePixel);
        } else
            if (yDelta == 0) {
                // Same rule on x: end (80, 5) with adjacent (30, 5) and the flag clear gives x =
                // 79.
                int sign = endPoint.x > adjacentPoint.x ? -1 : 1;
                endPoint.x = endPoint.x + (sign * nudgePixel);
            }
    }

    /**
     * Finds the first ancestor of b (b included) that is also an ancestor of a (a included)
     */
    private KNode findCommonAncestor(KNode a, KNode b) {
        // A null on either side yields null, as does a pair that shares no ancestor.
        if (a == null || b == null) {
            return null;
        }

        if (a.equals(b)) {
            return a;
        }

        Set<KNode> ancestors = new HashSet<>();

        // The whole chain of a, a itself included, goes into the set first.
        KNode currentNode = a;
        do {
            ancestors.add(currentNode);
            currentNode = currentNode.getParent();
        } while (currentNode != null);

        // Walking up from b, the first node found in the set is the deepest shared ancestor; a =
        // S1 and b = S2, both directly inside R, give R.
        currentNode = b;
        do {
            if (ancestors.contains(currentNode)) {
                return currentNode;
            }
            currentNode = currentNode.getParent();
        } while (currentNode != null);

        return null;
    }

    /**
     * Returns a when b is one of its descendants, otherwise the parent of a
     */
    private KNode findEdgeContainer(KNode a, KNode b) {
        if (a == null || b == null) {
            return null;
        }

        // A self-loop is positioned against its node's parent.
        if (a.equals(b)) {
            return a.getParent();
        }

        // The walk starts at b's parent, so b itself is never compared with a; it stops at a when
        // a encloses b.
        KNode parent = b;
        do {
            parent = parent.getParent();
            if (parent == null) {
                // Reaching the top without meeting a means b lies outside a, so a's parent is
                // used, as for two sibling states.
                return a.getParent();
            }
        } while (!a.equals(parent));

        return a;
    }

    /**
     * Converts {@link KLabel}s into {@link FSMDLabel}s
     *
     * @param klabels {@link KLabel}s source list
     * @param scene destination scene
     * @param toolTipData tooltip data whose text is appended to each label's text, may be null
     */
    private void convertLabels(List<KLabel> klabels, FSMDScene scene, FSMTooltipDataWrapper toolTipData) {
        for (KLabel klabel : klabels) {
            // Each label is queued under and placed against the element that owns it, which here
            // is the node whose labels are being converted.
            KLabeledGraphElement element = klabel.getParent();
            FSMDLabel child = attachObject(new FSMDLabel(), klabel, element, scene);
            applyLayout(klabel, klabel.getParent(), child, scene);

            // Node labels get a text style but no applyRendering, unlike edge labels, so no shape,
            // fill or line properties are set on them.
            applyTextStyle(klabel, child);

            StringBuilder labelText = new StringBuilder(klabel.getText());
            if (toolTipData != null) {
                labelText.append(toolTipData.getText());
            }
            child.setProperty(FSMDLabel.textKey, labelText.toString());
        }
    }

    /**
     * Determines text style properties and associate it with {@link FSMDLabel} object
     *
     * @param klabel correspondent {@link KLabel} object
     * @param flabel {@link FSMDLabel} which style should be computed
     */
    private void applyTextStyle(KLabel klabel, FSMDLabel flabel) {
        // The label must carry a KText in its data; that rendering's style list supplies the font
        // and the text colour.
        KText textRendering = klabel.getData(KText.class);
        // Any value no style sets stays null, 0 or 0 when handed to FontFactory.
        String fontName = null;
        int fontSize = 0;
        int fontStyle = 0;
        for (KStyle style : textRendering.getStyles()) {

            if (style instanceof KFontName) {
                fontName = ((KFontName) style).getName();

            } else
                if (style instanceof KFontSize) {
                    fontSize = ((KFontSize) style).getSize();

                } else
                    if ((style instanceof KFontBold) && ((KFontBold) style).isBold()) {
                        // Bold and italic are OR-ed into an SWT style mask, so a label with both
                        // gives SWT.BOLD | SWT.ITALIC; a KFontBold whose flag is false adds
                        // nothing.
                        fontStyle |= SWT.BOLD;

                    } else
                        if ((style instanceof KFontItalic) && ((KFontItalic) style).isItalic()) {
                            fontStyle |= SWT.ITALIC;

                        } else
                            if (style instanceof KForeground) {
                                // The text colour is stored as the line colour; with several
                                // foreground styles the last one wins.
                                flabel.setProperty(FSMDObject.lineColorKey, toRgbColor((KForeground) style));
                            }
        }

        flabel.setProperty(FSMDLabel.fontKey, FontFactory.getInstance().getFontData(fontName, fontSize, fontStyle));
    }

    /**
     * Records the link in both directions, the K element on the object and the object in the scene
     * map, then queues the object on the parent's temporary children list. When kparent has no
     * drawn object, the child is registered but queued nowhere, so layoutRecursive never reaches
     * it.
     */
    @SuppressWarnings("unchecked")
    private <T extends FSMDObject> T attachObject(T child, KGraphElement kchild, KGraphElement kparent,
            FSMDScene scene) {
        child.setProperty(FSMDObject.kElementKey, kchild);
        scene.addElement(kchild, child);

        FSMDObject parent = scene.getElement(kparent);

        if (parent != null) {
            List<FSMDObject> children = parent.getProperty(childrenKey);
            // The list is created on first use, so objects that never receive a child have no
            // children list at all.
            if (children == null) {
                children = new ArrayList<>();
                parent.setProperty(childrenKey, children);
            }
            children.add(child);
        }

        return child;
    }

    /**
     * Reads layout information of {@link KGraphElement}
     *
     * @param kchild {@link KGraphElement} which layout should be evaluted
     * @param kparent parent {@link KGraphElement}
     * @param fchild {@link FSMDObject} to which layout should be associated
     * @param scene source scene from which parent's layout could be taken
     */
    private void applyLayout(KGraphElement kchild, KGraphElement kparent, FSMDObject fchild, FSMDScene scene) {
        FSMDObject parent = scene.getElement(kparent);
        // With no drawn parent the child is placed against an empty rectangle at the origin;
        // otherwise against the parent's stored float rectangle, which must already be set.
        FRectangle usedLayout = parent == null ? new FRectangle(0f, 0f, 0f, 0f) : parent
                .getProperty(floatLayoutKey);

        KShapeLayout layout = kchild.getData(KShapeLayout.class);
        // The child's float rectangle is derived from the parent's by withBounds, using the K
        // layout's x, y, width and height.
        FRectangle floatLayout = usedLayout.withBounds(layout.getXpos(), layout.getYpos(), layout.getWidth(),
                layout.getHeight());
        // The float form is kept for this object's own descendants and dropped later; the rounded
        // integer form under layoutKey is what remains for drawing.
        fchild.setProperty(floatLayoutKey, floatLayout);
        fchild.setProperty(FSMDObject.layoutKey, floatLayout.toRectangle());
    }

    /**
     * Reads rendering information of {@link KGraphElement} and associate it with {@link FSMDObject}
     *
     * @param kchild {@link KGraphElement} which layout should be evaluted
     * @param fchild {@link FSMDObject} to which layout should be associated
     */
    private void applyRendering(KGraphElement kchild, FSMDObject fchild) {
        // The element must carry a KRendering; an ellipse or a rounded rectangle sets the shape,
        // and any other rendering leaves shapeKey unset.
        KRendering rendering = kchild.getData(KRendering.class);

        if (rendering instanceof KEllipse) {
            fchild.setProperty(FSMDContainer.shapeKey, FSMDContainer.Shape.ELLIPSE);
        } else
            if (rendering instanceof KRoundedRectangle) {
                fchild.setProperty(FSMDContainer.shapeKey, FSMDContainer.Shape.ROUNDED_RECTANGLE);
            }

        // Each style goes to at most one key. The selection variants are tested before the general
        // KBackground, KForeground and KLineWidth, so if one of them is also an instance of a
        // general type it still lands on its own key. A later style of the same kind overwrites an
        // earlier one.
        for (KStyle style : rendering.getStyles()) {
            if (style instanceof KSelectionBackground) {
                fchild.setProperty(FSMDObject.selectedFillColorKey, toRgbColor((KSelectionBackground) style));

            } else
                if (style instanceof KSelectionDriverBackground) {
                    fchild.setProperty(FSMDObject.selectedDriverFillColorKey,
                            toRgbColor((KSelectionDriverBackground) style));

                } else
                    if (style instanceof KSelectionLoadBackground) {
                        fchild.setProperty(FSMDObject.selectedLoadFillColorKey,
                                toRgbColor((KSelectionLoadBackground) style));

                    } else
                        if (style instanceof KSelectionDriverAndLoadBackground) {
                            fchild.setProperty(FSMDObject.selectedDriverAndLoadFillColorKey,
                                    toRgbColor((KSelectionDriverAndLoadBackground) style));

                        } else
                            if (style instanceof KBackground) {
                                fchild.setProperty(FSMDObject.fillColorKey, toRgbColor((KBackground) style));

                            } else
                                if (style instanceof KSelectionForeground) {
                                    fchild.setProperty(FSMDObject.selectedLineColorKey,
                                            toRgbColor((KSelectionForeground) style));

                                } else
                                    if (style instanceof KSelectionDriverForeground) {
                                        fchild.setProperty(FSMDObject.selectedDriverLineColorKey,
                                                toRgbColor((KSelectionDriverForeground) style));

                                    } else
                                        if (style instanceof KSelectionLoadForeground) {
                                            fchild.setProperty(FSMDObject.selectedLoadLineColorKey,
                                                    toRgbColor((KSelectionLoadForeground) style));

                                        } else
                                            if (style instanceof KSelectionDriverAndLoadForeground) {
                                                fchild.setProperty(FSMDObject.selectedDriverAndLoadLineColorKey,
                                                        toRgbColor((KSelectionDriverAndLoadForeground) style));

                                            } else
                                                if (style instanceof KForeground) {
                                                    fchild.setProperty(FSMDObject.lineColorKey, toRgbColor((KForeground) style));

                                                } else
                                                    if (style instanceof KSelectionLineWidth) {
                                                        // Line widths are rounded to whole pixels, so 1.5
                                                        // becomes 2 and 0.4 becomes 0.
                                                        fchild.setProperty(FSMDObject.selectedLineWidthKey,
                                                                Integer.valueOf(Math.round(((KSelectionLineWidth) style).getLineWidth())));

                                                    } else
                                                        if (style instanceof KSelectionDriverLineWidth) {
                                                            fchild.setProperty(FSMDObject.selectedDriverLineWidthKey,
                                                                    Integer.valueOf(Math.round(((KSelectionDriverLineWidth) style).getLineWidth())));

                                                        } else
                                                            if (style instanceof KSelectionLoadLineWidth) {
                                                                fchild.setProperty(FSMDObject.selectedLoadLineWidthKey,
                                                                        Integer.valueOf(Math.round(((KSelectionLoadLineWidth) style).getLineWidth())));

                                                            } else
                                                                if (style instanceof KSelectionDriverAndLoadLineWidth) {
                                                                    fchild.setProperty(FSMDObject.selectedDriverAndLoadLineWidthKey,
                                                                            Integer.valueOf(Math.round(((KSelectionDriverAndLoadLineWidth) style).getLineWidth())));

                                                                } else
                                                                    if (style instanceof KLineWidth) {
                                                                        fchild.setProperty(FSMDObject.lineWidthKey,
                                                                                Integer.valueOf(Math.round(((KLineWidth) style).getLineWidth())));

                                                                    } else
                                                                        if (style instanceof KLineStyle) {
                                                                            fchild.setProperty(FSMDObject.lineStyleKey,
                                                                                    Integer.valueOf(toLineStyleCode(((KLineStyle) style).getLineStyle())));
                                                                        }
        }
    }

    private RGBV toRgbColor(KColoring<?> style) {
        KColor color = style.getColor();

        // Takes the red, green and blue of the style's colour; the last argument is true only when
        // the style's alpha is above zero.
        return ColorFactory.getInstance().toRgbv(color.getRed(), color.getGreen(), color.getBlue(),
                style.getAlpha() > 0);
    }

    /**
     * Transform Kieler's {@link LineStyle} to SWT's <code>line style</code> constant
     *
     * @param lineStyle Kieler's {@link LineStyle} object instance
     * @return SWT's <code>line style</code> constant
     */
    private int toLineStyleCode(LineStyle lineStyle) {

        // Five Kieler styles map one-to-one onto SWT constants; any other value, null included,
        // falls back to SWT.LINE_SOLID.
        if (lineStyle == LineStyle.SOLID) {
            return SWT.LINE_SOLID;
        } else
            if (lineStyle == LineStyle.DASH) {
                return SWT.LINE_DASH;
            } else
                if (lineStyle == LineStyle.DASHDOT) {
                    return SWT.LINE_DASHDOT;
                } else
                    if (lineStyle == LineStyle.DASHDOTDOT) {
                        return SWT.LINE_DASHDOTDOT;
                    } else
                        if (lineStyle == LineStyle.DOT) {
                            return SWT.LINE_DOT;
                        }

        return SWT.LINE_SOLID;
    }
}
