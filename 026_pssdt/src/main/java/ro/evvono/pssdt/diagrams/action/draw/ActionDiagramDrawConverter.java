package ro.evvono.pssdt.diagrams.action.draw;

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
import de.cau.cs.kieler.core.krendering.KRoundedRectangle;
import de.cau.cs.kieler.core.krendering.KSpline;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.core.math.KVectorChain;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.EdgeType;
import de.cau.cs.kieler.kiml.options.LayoutOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLineWidth;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FRectangle;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.pssdt.diagrams.action.draw.obj.DActionDiagramContainer;
import ro.evvono.pssdt.diagrams.action.draw.obj.DActionDiagramEdge;
import ro.evvono.pssdt.diagrams.action.draw.obj.DActionDiagramLabel;
import ro.evvono.pssdt.diagrams.action.draw.obj.DActionDiagramObject;
import ro.evvono.pssdt.diagrams.action.draw.obj.DActionDiagramScene;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramMemberNode;
import ro.evvono.pssdt.diagrams.action.model.ActivityDiagramContainerNode;

/**
 *
 * Converts a KGraph into a set of DActionDiagram* objects.
 *
 */
public enum ActionDiagramDrawConverter {

    INSTANCE;

    private static final DProperties.Key<FRectangle> FLOAT_LAYOUT = new DProperties.Key<FRectangle>("ActionDiagramDrawConverter.FLOAT_LAYOUT");
    private static final DProperties.Key<List<DActionDiagramObject>> CHILDREN = new DProperties.Key<List<DActionDiagramObject>>("ActionDiagramDrawConverter.CHILDREN");

    /**
     * Converts KGraph into a DActionDiagram* objects, and returns the scene.
     *
     * @param kRoot the root of the KGraph
     * @return the scene
     */
    public DActionDiagramScene convert(KNode kRoot) {
        KShapeLayout kLayout = kRoot.getData(KShapeLayout.class);
        Rectangle bounds = new Rectangle(0, 0, Math.round(kLayout.getWidth()), Math.round(kLayout.getHeight()));

        DActionDiagramScene dScene = new DActionDiagramScene(kRoot, bounds);
        // The scene is registered under the root with no parent, so top-level nodes find it as
        // their parent and gather into its CHILDREN list.
        registerDObject(dScene, kRoot, null, dScene);
        dScene.setProperty(FLOAT_LAYOUT, new FRectangle(kLayout.getXpos(), kLayout.getYpos(), kLayout.getWidth(), kLayout.getHeight()));

        convertKNodes(kRoot.getChildren(), dScene);
        forgeUMLObjects(dScene);

        return dScene;
    }

    /**
     * Applies DActionDiagramObject.forge() and adds the parent-child relationship between DActionDiagramObjects
     * @see #convert(KNode)
     *
     * @param dObject the current DActionDiagramObject
     */
    private void forgeUMLObjects(DActionDiagramObject dObject) {
        // forge() runs before children are attached, and the helper properties are removed
        // afterwards so they do not remain on the finished objects. Children are sorted with
        // COMPARATOR before being attached.
        dObject.forge();
        List<DActionDiagramObject> dChildren = dObject.getProperty(CHILDREN);
        dObject.removeProperty(CHILDREN);
        dObject.removeProperty(FLOAT_LAYOUT);

        if (dChildren != null) {
            dChildren.sort(DActionDiagramObject.COMPARATOR);
            dObject.addChildren(dChildren);
            for (DActionDiagramObject dChild : dChildren) {
                forgeUMLObjects(dChild);
            }
        }
    }

    /**
     * Converts nodes
     *
     * @param kNodes the KNodes to convert
     * @param dScene the scene
     */
    private void convertKNodes(List<KNode> kNodes, DActionDiagramScene dScene) {
        for (KNode kNode : kNodes) {

            DActionDiagramContainer dContainer = registerDObject(new DActionDiagramContainer(), kNode, kNode.getParent(), dScene);
            setLayoutProperties(kNode, kNode.getParent(), dContainer, dScene);
            setRenderingProperties(kNode, dContainer);

            if (isActivityContainer(kNode)) {
                // Activity containers keep plain, non-selectable labels with no Y offset, and
                // their children are converted as nodes in their own right.
                convertKLabels(kNode.getLabels(), kNode, null, dScene, 0, false);
                convertKNodes(kNode.getChildren(), dScene);
            } else {
                // the children of this node are treated as sections
                convertSectionNodes(dScene, kNode);
            }

            convertKEdges(kNode.getOutgoingEdges(), dScene);
        }
    }

    private boolean isActivityContainer(KNode kNode) {
        Object diagramObject = ActionDiagramDrawUtils.getActionDiagramObjectFromKElement(kNode);

        if (diagramObject instanceof ActivityDiagramContainerNode) {
            return true;
        }

        return false;
    }

    private void convertSectionNodes(DActionDiagramScene dScene, KNode node) {
        for (int i = 0; i < node.getChildren().size(); i++) {
            KNode kSectionNode = node.getChildren().get(i);

            float sectionYPosition = kSectionNode.getData(KShapeLayout.class).getYpos();

            // Sections from the second one onward get their own container. Middle sections are
            // square-cornered and the last one has half rounding, so it closes the rounded outer
            // box at the bottom.
            if (i > 0) {
                // the first section gets no container of its own
                DActionDiagramContainer dContainer = registerDObject(new DActionDiagramContainer(), kSectionNode, kSectionNode.getParent(), dScene);
                setLayoutProperties(kSectionNode, kSectionNode.getParent(), dContainer, dScene);
                setRenderingProperties(kSectionNode, dContainer);

                if (i < node.getChildren().size() - 1) {
                    dContainer.setProperty(DActionDiagramContainer.ROUND_DEGREE, DActionDiagramContainer.RoundDegree.NONE);
                } else {
                    dContainer.setProperty(DActionDiagramContainer.ROUND_DEGREE, DActionDiagramContainer.RoundDegree.HALF);
                }
            }

            // section labels are placed in the parent node, offset by the section's Y position
            convertKLabels(kSectionNode.getLabels(), node, kSectionNode, dScene, sectionYPosition, i > 0);
        }
    }

    /**
     * Converts edges
     *
     * @param kEdges the KEdges to convert
     * @param dScene the scene
     */
    private void convertKEdges(List<KEdge> kEdges, DActionDiagramScene dScene) {
        for (KEdge kEdge : kEdges) {

            KNode kContainerParent = findEdgeContainerParent(kEdge.getSource(), kEdge.getTarget());
            DActionDiagramEdge dEdge = registerDObject(new DActionDiagramEdge(), kEdge, kContainerParent, dScene);
            setRenderingProperties(kEdge, dEdge);

            KNode kLayoutParent = findEdgeLayoutParent(kEdge.getSource(), kEdge.getTarget());
            // Edge points are in the coordinates of the layout parent, so the parent must already
            // be registered with FLOAT_LAYOUT set. Nodes are converted before their outgoing
            // edges, which keeps this true for the source's parent.
            DActionDiagramObject dLayoutParent = dScene.getDObject(kLayoutParent);
            FRectangle floatLayout = dLayoutParent.getProperty(FLOAT_LAYOUT);

            /* bending points */
            KEdgeLayout kEdgeLayout = kEdge.getData(KEdgeLayout.class);
            EdgeType edgeType = kEdgeLayout.getProperty(LayoutOptions.EDGE_TYPE);
            dEdge.setProperty(DActionDiagramEdge.EDGE_TYPE, edgeType);

            List<Point> dBendingPoints = new ArrayList<Point>();
            KVectorChain kEdgePoints = kEdgeLayout.createVectorChain();

            for (KVector kPoint : kEdgePoints) {
                // Example: with the parent at (10.4, 20.0) and a point at (5.3, 2.6), the point
                // becomes (15, 23) once rounded in scene coordinates.
                dBendingPoints.add(floatLayout.toAbsolutePoint((float) kPoint.x, (float) kPoint.y));
            }

            // Moves the source end off the node border by 1 pixel when the first segment is
            // axis-aligned. Needs at least two points; a chain with fewer throws
            // IndexOutOfBoundsException.
            adjustEdge(dBendingPoints.get(0), dBendingPoints.get(1), false);
            // Only EdgeType.NONE leaves the target end without an arrow, so it moves 1 pixel;
            // every other type is treated as having an arrow at the target and moves 4 pixels.
            if (edgeType == EdgeType.NONE) {
                adjustEdge(dBendingPoints.get(dBendingPoints.size() - 1), dBendingPoints.get(dBendingPoints.size() - 2), false);
            } else {
                adjustEdge(dBendingPoints.get(dBendingPoints.size() - 1), dBendingPoints.get(dBendingPoints.size() - 2), true);
            }

            dEdge.setProperty(DActionDiagramEdge.BENDING_POINTS, dBendingPoints);

            /* edge labels */
            for (KLabel kLabel : kEdge.getLabels()) {
                String text = kLabel.getText();
                // Null or whitespace-only text gets a plain label that stays in the tree but is
                // never linked to the edge.
                boolean isEmpty = text == null || text.trim().length() == 0;

                DActionDiagramLabel dLabel = registerDObject(isEmpty ? new DActionDiagramLabel() : new DActionDiagramLabel.DActionDiagramSelectableLabel(), kLabel, kLayoutParent, dScene);
                setLayoutProperties(kLabel, kLayoutParent, dLabel, dScene);
                setTextProperties(kLabel, dLabel);
                setRenderingProperties(kLabel, dLabel);
                dLabel.setProperty(DActionDiagramLabel.TEXT, text);

                if (isEmpty) {
                    // empty labels are not linked to the edge
                    continue;
                }

                dEdge.setLabel((DActionDiagramLabel.DActionDiagramSelectableLabel) dLabel);
                ((DActionDiagramLabel.DActionDiagramSelectableLabel) dLabel).setEdge(dEdge);
            }
        }
    }

    /**
     * Returns the closest common ancestor of the two nodes (either node itself included), which contains the edge
     * @param kNode1 the source element
     * @param kNode2 the destination element
     * @return the container element, or <code>null</code> if a node is <code>null</code> or there is no common ancestor
     */
    private KNode findEdgeContainerParent(KNode kNode1, KNode kNode2) {
        if (kNode1 == null || kNode2 == null) {
            return null;
        }
        if (kNode1.equals(kNode2)) {
            return kNode1;
        }
        HashSet<KNode> parents = new HashSet<KNode>();
        // Collects kNode1 and all its ancestors. The first ancestor of kNode2, itself included,
        // found in this set is the closest common ancestor.
        do {
            parents.add(kNode1);
        } while ((kNode1 = kNode1.getParent()) != null);
        do {
            if (parents.contains(kNode2)) {
                return kNode2;
            }
        } while ((kNode2 = kNode2.getParent()) != null);
        return null;
    }

    /**
     * Returns the element that is used to calculate the position the edge points
     * @param kNode1 the source element
     * @param kNode2 the destination element
     * @return the source element if it is an ancestor of the destination, otherwise the source's parent; <code>null</code> if a node is <code>null</code>
     */
    private KNode findEdgeLayoutParent(KNode kNode1, KNode kNode2) {
        if (kNode1 == null || kNode2 == null) {
            return null;
        }
        if (kNode1.equals(kNode2)) {
            // For a self-loop, points are relative to the node's parent.
            return kNode1.getParent();
        }
        // Walks upward from the target. If the source is found, the edge lies inside the source
        // and the source's own coordinates apply; otherwise the source's parent is used.
        do {
            if ((kNode2 = kNode2.getParent()) == null) {
                return kNode1.getParent();
            }
        } while (!kNode1.equals(kNode2));
        return kNode1;
    }

    /**
     * Converts labels of a node
     *
     * @param kLables the KLabels to convert
     * @param kParent the parent node
     * @param kSectionNode the section node owning the labels, or <code>null</code>
     * @param dScene the scene
     * @param areaYpos the area's position on Y axis in parent coordinates system
     * @param selectableLabels whether selectable labels are created
     */
    private void convertKLabels(List<KLabel> kLables, KLabeledGraphElement kParent, KLabeledGraphElement kSectionNode, DActionDiagramScene dScene, 
        float areaYpos, boolean selectableLabels) {
        for (KLabel kLabel : kLables) {
            DActionDiagramLabel dLabel = registerDObject(selectableLabels ? new DActionDiagramLabel.DActionDiagramSelectableLabel() : new DActionDiagramLabel(), kLabel, kParent, dScene);
            if (selectableLabels && kParent instanceof KNode) {
                if(kSectionNode != null) {
                    Object container = ActionDiagramDrawUtils.getActionDiagramObjectFromKElement(kSectionNode);
                    ((DActionDiagramLabel.DActionDiagramSelectableLabel) dLabel).setParent(container instanceof ActionDiagramMemberNode ? (ActionDiagramMemberNode) container : null);
                }
            }
            setLayoutProperties(kLabel, kParent, dLabel, dScene, areaYpos);
            setTextProperties(kLabel, dLabel);
            setRenderingProperties(kLabel, dLabel);
            dLabel.setProperty(DActionDiagramLabel.TEXT, kLabel.getText());
        }
    }

    /**
     * Sets the DActionDiagramLabel properties connected with text rendering
     *
     * @param kLabel the KLabel
     * @param dLabel the DActionDiagramLabel
     */
    private void setTextProperties(KLabel kLabel, DActionDiagramLabel dLabel) {
        KText kText = kLabel.getData(KText.class);
        String fontName = null;
        int fontSize = 0, fontStyle = 0;

        EList<KStyle> styles = kText.getStyles();
        for (KStyle kStyle : styles) {
            if (kStyle instanceof KFontName) {
                fontName = ((KFontName) kStyle).getName();
            } else if (kStyle instanceof KFontSize) {
                fontSize = ((KFontSize) kStyle).getSize();
            } else if ((kStyle instanceof KFontBold) && ((KFontBold) kStyle).isBold()) {
                fontStyle |= SWT.BOLD;
            } else if ((kStyle instanceof KFontItalic) && ((KFontItalic) kStyle).isItalic()) {
                fontStyle |= SWT.ITALIC;
            } else if (kStyle instanceof KForeground) {
                dLabel.setProperty(DActionDiagramObject.LINE_COLOR, convertKColoring((KForeground) kStyle));
            }
        }

        dLabel.setProperty(DActionDiagramLabel.FONT, FontFactory.getInstance().getFontData(fontName, fontSize, fontStyle));
    }

    /**
     * Register the current DActionDiagramObject
     *
     * @param dObject the current DActionDiagramObject
     * @param kElement the KGraphElement
     * @param kParent the parent of the KGraphElement
     * @param dScene the scene
     * @return the current DActionDiagramObject
     */
    private <T extends DActionDiagramObject> T registerDObject(T dObject, KGraphElement kElement, KGraphElement kParent, DActionDiagramScene dScene) {
        // Maps the element to its object in the scene. If the parent is not registered yet, the
        // object is never added to any CHILDREN list and stays outside the tree.
        dObject.setProperty(DActionDiagramObject.KELEMENT, kElement);
        dScene.putDObject(kElement, dObject);

        DActionDiagramObject dParent = dScene.getDObject(kParent);
        if (dParent != null) {
            List<DActionDiagramObject> children = dParent.getProperty(CHILDREN);
            if (children == null) {
                children = new ArrayList<DActionDiagramObject>();
                dParent.setProperty(CHILDREN, children);
            }
            children.add(dObject);
        }

        return dObject;
    }

    /**
     * Sets the DActionDiagramObject properties connected with the KShapeLayout
     *
     * @param kElement the KGraphElement
     * @param kParent the parent KGraphElement
     * @param dObject the current DActionDiagramObject
     * @param dScene the scene
     */
    private void setLayoutProperties(KGraphElement kElement, KGraphElement kParent, DActionDiagramObject dObject, DActionDiagramScene dScene) {
        setLayoutProperties(kElement, kParent, dObject, dScene, 0);
    }

    /**
     * Sets the DActionDiagramObject properties connected with the KShapeLayout
     *
     * @param kElement the KGraphElement
     * @param kParent the parent KGraphElement
     * @param dObject the current DActionDiagramObject
     * @param dScene the scene
     * @param deltaY a delta to be added to the Y-axis of the element
     */
    private void setLayoutProperties(KGraphElement kElement, KGraphElement kParent, DActionDiagramObject dObject, DActionDiagramScene dScene, float deltaY) {
        DActionDiagramObject dParent = dScene.getDObject(kParent);

        FRectangle parentLayout = null;
        // With an unregistered parent, coordinates are taken as absolute from the origin.
        if (dParent == null) {
            parentLayout = new FRectangle(0, 0, 0, 0);
        } else {
            parentLayout = dParent.getProperty(FLOAT_LAYOUT);
        }
        KShapeLayout kLayout = kElement.getData(KShapeLayout.class);
        // Converts the element's parent-relative KShapeLayout, plus deltaY, into scene
        // coordinates. The float form is kept for descendants so rounding errors do not add up;
        // only LAYOUT is rounded.
        FRectangle currentLayout = parentLayout.toAbsoluteRectangle(kLayout.getXpos(), kLayout.getYpos() + deltaY, kLayout.getWidth(), kLayout.getHeight());
        dObject.setProperty(FLOAT_LAYOUT, currentLayout);
        dObject.setProperty(DActionDiagramObject.LAYOUT, currentLayout.toRectangle());
    }

    /**
     * Sets the DActionDiagramObject properties connected with the KRendering
     *
     * @param kElement the KGraphElement
     * @param dObject the DActionDiagramObject
     */
    private void setRenderingProperties(KGraphElement kElement, DActionDiagramObject dObject) {
        KRendering kRendering = kElement.getData(KRendering.class);
        if (kRendering instanceof KRectangle) {
            // Shape and edge renderings set independent properties. With a null rendering nothing
            // is set, and the defaults of the D object apply.
            dObject.setProperty(DActionDiagramContainer.ROUND_DEGREE, DActionDiagramContainer.RoundDegree.NONE);
        } else if (kRendering instanceof KRoundedRectangle) {
            dObject.setProperty(DActionDiagramContainer.ROUND_DEGREE, DActionDiagramContainer.RoundDegree.FULL);
        } else if (kRendering instanceof KSpline) {
            dObject.setProperty(DActionDiagramEdge.SPLINE, true);
        } else if (kRendering instanceof KPolyline) {
            dObject.setProperty(DActionDiagramEdge.SPLINE, false);
        }

        if (kRendering == null) {
            return;
        }

        EList<KStyle> kStyles = kRendering.getStyles();
        for (KStyle kStyle : kStyles) {
            // Selection styles are checked before their base types because they may be subclasses
            // of them; with the order swapped, selection colours and widths would overwrite the
            // normal ones.
            if (kStyle instanceof KSelectionBackground) {
                dObject.setProperty(DActionDiagramObject.SELECTED_FILL_COLOR, convertKColoring((KSelectionBackground) kStyle));
            } else if (kStyle instanceof KBackground) {
                dObject.setProperty(DActionDiagramObject.FILL_COLOR, convertKColoring((KBackground) kStyle));
            } else if (kStyle instanceof KSelectionForeground) {
                dObject.setProperty(DActionDiagramObject.SELECTED_LINE_COLOR, convertKColoring((KSelectionForeground) kStyle));
            } else if (kStyle instanceof KForeground) {
                dObject.setProperty(DActionDiagramObject.LINE_COLOR, convertKColoring((KForeground) kStyle));
            } else if (kStyle instanceof KSelectionLineWidth) {
                dObject.setProperty(DActionDiagramObject.SELECTED_LINE_WIDTH, Math.round(((KSelectionLineWidth) kStyle).getLineWidth()));
            } else if (kStyle instanceof KLineWidth) {
                dObject.setProperty(DActionDiagramObject.LINE_WIDTH, Math.round(((KLineWidth) kStyle).getLineWidth()));
            } else if (kStyle instanceof KLineStyle) {
                dObject.setProperty(DActionDiagramObject.LINE_STYLE, convertKLineStyle(((KLineStyle) kStyle).getLineStyle()));
            }
        }
    }

    /**
     * Converts the KColoring properties into a RGBV object
     *
     * @param kColoring the KColoring
     * @return the RGBV object
     */
    private RGBV convertKColoring(KColoring<?> kColoring) {
        KColor color = kColoring.getColor();
        // Any alpha above 0 counts as visible, so partial transparency is lost.
        return ColorFactory.getInstance().getRgbv(color.getRed(), color.getGreen(), color.getBlue(), kColoring.getAlpha() > 0);
    }

    /**
     * Converts the KLineStyle properties into a DActionDiagramObject line style
     *
     * @param kStyle the KLineStyle
     * @return the DActionDiagramObject line style
     */
    private int convertKLineStyle(LineStyle kStyle) {
        if (kStyle == LineStyle.SOLID) {
            return SWT.LINE_SOLID;
        } else if (kStyle == LineStyle.DASH) {
            return SWT.LINE_DASH;
        } else if (kStyle == LineStyle.DASHDOT) {
            return SWT.LINE_DASHDOT;
        } else if (kStyle == LineStyle.DASHDOTDOT) {
            return SWT.LINE_DASHDOTDOT;
        } else if (kStyle == LineStyle.DOT) {
            return SWT.LINE_DOT;
        } else {
            // Any other line style falls back to solid.
            return SWT.LINE_SOLID;
        }
    }

    /**
     * Adjust the first point of an edge to prevent arrow cropping. If the first segment is
     * a horizontal or vertical line, the first point is moved towards the second one.
     *
     * @param edgeP1 first point on edge
     * @param edgeP2 seconds point on edge
     * @param hasArrow whether an arrow is drawn at this end of the edge
     */
    private void adjustEdge(Point edgeP1, Point edgeP2, boolean hasArrow) {
        int diff = hasArrow ? 4 : 1;

        // Coincident points pass this test; P1 then moves by +diff in y.
        if (edgeP1.x - edgeP2.x == 0) {
            // The sign moves P1 toward P2. Example: P1.y = 50, P2.y = 10, with an arrow, gives
            // diff = -4 and P1.y = 46. Diagonal first segments are left untouched.
            diff *= edgeP1.y > edgeP2.y ? -1 : 1;
            edgeP1.y += diff;
        } else if (edgeP1.y - edgeP2.y == 0) {
            diff *= edgeP1.x > edgeP2.x ? -1 : 1;
            edgeP1.x += diff;
        }
    }

}
