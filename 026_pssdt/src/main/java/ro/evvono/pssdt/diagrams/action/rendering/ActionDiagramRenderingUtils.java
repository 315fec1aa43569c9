/*
 * Builds KRendering shapes for the action diagram's nodes, ports, edges and labels and attaches
 * them to each element's data list. Every render method asks ActionDiagramRendering for a new
 * shape and appends KStyle entries built by KLayStyleFactory. Those styles take their values from
 * ActionDiagramRenderingConstants, and only then is the shape added to its element. getFontData
 * reads label styles back into SWT FontData, so it only reports a font after renderLabel has run
 * on that label.
 */
package ro.evvono.pssdt.diagrams.action.rendering;

import static ro.evvono.pssdt.diagrams.action.rendering.ActionDiagramRenderingConstants.DARK_GREEN;
import static ro.evvono.pssdt.diagrams.action.rendering.ActionDiagramRenderingConstants.GRAY;
import static ro.evvono.pssdt.diagrams.action.rendering.ActionDiagramRenderingConstants.LIGHT_YELLOW;
import static ro.evvono.pssdt.diagrams.action.rendering.ActionDiagramRenderingConstants.WHITE;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KFontName;
import de.cau.cs.kieler.core.krendering.KFontSize;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.pssdt.diagrams.action.ADPreferenceBundle;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramMemberNode;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramNode;
import ro.evvono.pssdt.diagrams.action.model.ActivityDiagramNode;
import ro.evvono.pssdt.diagrams.action.model.IActionDiagramElement;
import ro.evvono.pssdt.diagrams.action.model.ScenarioDiagramNode;

public class ActionDiagramRenderingUtils {
	/**
	 * Shared factory for the background, foreground, line and font size/name styles appended by
	 * the render methods.
	 */
	private static final KLayStyleFactory STYLE_FACTORY = KLayStyleFactory.INSTANCE;

	/**
	 * Renders a node
	 * 
	 * @param kNode
	 * @param adNode
	 * @param memberNode
	 * @param preferenceBundle
	 * @throws NullPointerException
	 *             if <code>kNode</code> or <code>adNode</code> params are null
	 */
	public static void renderNode(KNode kNode, ActionDiagramNode adNode,
			ActionDiagramMemberNode memberNode, ADPreferenceBundle preferenceBundle) {
		// Action nodes get a rounded rectangle and all other nodes a plain rectangle; adNode is
		// dereferenced here, so a null adNode throws at this point.
		KRendering rendering = ActionDiagramRendering.INSTANCE
				.getNodeRenderingOrDefault(adNode.isActionNode());

		// The shown provider always returns a shape, but with this guard a null result leaves the
		// element unrendered instead of failing.
		if (rendering == null)
			return;

		EList<KStyle> styleList = rendering.getStyles();

		// The first match wins: a member node with a pool takes its pool color from the preference
		// bundle before the node kind is checked, so a pooled action node never gets action green.
		// preferenceBundle is only dereferenced in this branch, so it may be null when there is no
		// pool.
		if (memberNode != null && memberNode.getPool() != null) {
			KColor background = getColor(preferenceBundle.getColor(memberNode
					.getPool()));
			styleList.add(STYLE_FACTORY.createBackground(background, 255));

		} else if (adNode.isActionNode()) {

			// Among action nodes, an inferred scenario node is light yellow, a compound activity
			// action is dark green and any other action uses BG_ACTION_RGB.
			if (adNode instanceof ScenarioDiagramNode
					&& ((ScenarioDiagramNode) adNode).isInferred()) {
				KColor background = getColor(LIGHT_YELLOW);
				styleList.add(STYLE_FACTORY.createBackground(background, 255));
			} else if (adNode instanceof ActivityDiagramNode
					&& ((ActivityDiagramNode) adNode).isCompoundAction()) {
				KColor background = getColor(DARK_GREEN);
				styleList.add(STYLE_FACTORY.createBackground(background, 255));
			} else {
				KColor background = getColor(ActionDiagramRenderingConstants.BG_ACTION_RGB);
				styleList.add(STYLE_FACTORY.createBackground(background, 255));
			}

		} else if (adNode.isParallelNode() || adNode.isRuntimeIfNode()
				|| adNode.isRuntimeWhileNode() || adNode.isRuntimeMatchNode()) {
			// Opening gates of parallel, if, while and match constructs are filled gray, and their
			// end gates below are white.
			KColor background = getColor(GRAY);
			styleList.add(STYLE_FACTORY.createBackground(background, 255));

		} else if (adNode.isParallelEndNode() || adNode.isRuntimeIfEndNode()
				|| adNode.isRuntimeWhileEndNode()
				|| adNode.isRuntimeMatchEndNode()) {
			KColor background = getColor(WHITE);
			styleList.add(STYLE_FACTORY.createBackground(background, 255));
		}

		else {
			// Any node that is neither an action nor one of the listed gates or end gates falls
			// back to the pool blue.
			KColor background = getColor(ActionDiagramRenderingConstants.BG_POOL_RGB);
			styleList.add(STYLE_FACTORY.createBackground(background, 255));
		}

		// Whatever the background, every node gets the same black solid outline of width 1 and the
		// same selection colors.
		KColor foreground = getColor(ActionDiagramRenderingConstants.FG_ACTION_RGB);
		styleList.add(STYLE_FACTORY.createForeground(foreground, 255));

		float lineWidth = ActionDiagramRenderingConstants.LINE_WIDTH;
		styleList.add(STYLE_FACTORY.createLineWidth(lineWidth));

		LineStyle lineStyle = ActionDiagramRenderingConstants.NODE_LINE_STYLE;
		styleList.add(STYLE_FACTORY.createLineStyle(lineStyle));

		KColor selectionBackground = getColor(ActionDiagramRenderingConstants.SEL_BG_NODE_RGB);
		styleList
				.add(STYLE_FACTORY.createSelectionBackground(selectionBackground, 255));

		KColor selectionForeground = getColor(ActionDiagramRenderingConstants.SEL_FG_NODE_RGB);
		styleList
				.add(STYLE_FACTORY.createSelectionForeground(selectionForeground, 255));

		// Selected nodes keep LINE_WIDTH, so their selection shows only through color, unlike
		// edges, which switch to SEL_LINE_WIDTH.
		float selectionLineWidth = ActionDiagramRenderingConstants.LINE_WIDTH;
		styleList.add(STYLE_FACTORY.createSelectionLineWidth(selectionLineWidth));

		// The shape is attached only after all of its styles are in place; a null kNode throws
		// here.
		kNode.getData().add(rendering);
	}

	static KColor getColor(RGB color) {
		return KLayStyleFactory.createColorFromRGB(color);
	}

	/**
	 * A gate placeholder is a rectangle with white fill and outline at alpha 0, so it occupies a
	 * node but nothing visible is drawn.
	 */
	public static void renderDummyGate(KNode dummyNode) {
		KRendering rendering = ActionDiagramRendering.INSTANCE
				.getDummyNodeRenderingOrDefault();

		if (rendering == null)
			return;

		EList<KStyle> styleList = rendering.getStyles();

		KColor background = getColor(WHITE);
		styleList.add(STYLE_FACTORY.createBackground(background, 0));

		KColor foreground = getColor(WHITE);
		styleList.add(STYLE_FACTORY.createForeground(foreground, 0));

		dummyNode.getData().add(rendering);
	}
	
	/**
	 * Ports use the same alpha-0 white rectangle as dummy gates.
	 */
	public static void renderPort(KPort port) {
		KRendering rendering = ActionDiagramRendering.INSTANCE
				.getPortRenderingOrDefault();

		if (rendering == null)
			return;

		EList<KStyle> styleList = rendering.getStyles();

		KColor background = getColor(WHITE);
		styleList.add(STYLE_FACTORY.createBackground(background, 0));

		KColor foreground = getColor(WHITE);
		styleList.add(STYLE_FACTORY.createForeground(foreground, 0));

		port.getData().add(rendering);
	}
	
	/**
	 * Data edges are solid black polylines of width 1 that turn red and widen to 2 when selected.
	 * renderFlowEdge differs in its dashed line style and in taking its selection foreground from
	 * the label constant, which holds the same red.
	 */
	public static void renderDataEdge(KEdge kEdge) {
		KRendering rendering = ActionDiagramRendering.INSTANCE
				.getEdgeRenderingOrDefault();

		if (rendering == null)
			return;

		EList<KStyle> styleList = rendering.getStyles();

		KColor foreground = getColor(ActionDiagramRenderingConstants.DATA_FG_EDGE_RGB);
		styleList.add(STYLE_FACTORY.createForeground(foreground, 255));

		KColor background = getColor(ActionDiagramRenderingConstants.DATA_BG_EDGE_RGB);
		styleList.add(STYLE_FACTORY.createBackground(background, 255));

		float lineWidth = ActionDiagramRenderingConstants.LINE_WIDTH;
		styleList.add(STYLE_FACTORY.createLineWidth(lineWidth));

		LineStyle lineStyle = ActionDiagramRenderingConstants.DATA_LINE_STYLE;
		styleList.add(STYLE_FACTORY.createLineStyle(lineStyle));

		KColor selectionForeground = getColor(ActionDiagramRenderingConstants.SEL_FG_EDGE_RGB);
		styleList
				.add(STYLE_FACTORY.createSelectionForeground(selectionForeground, 255));

		KColor selectionBackground = getColor(ActionDiagramRenderingConstants.SEL_BG_EDGE_RGB);
		styleList
				.add(STYLE_FACTORY.createSelectionBackground(selectionBackground, 255));

		float selectionLineWidth = ActionDiagramRenderingConstants.SEL_LINE_WIDTH;
		styleList.add(STYLE_FACTORY.createSelectionLineWidth(selectionLineWidth));

		kEdge.getData().add(rendering);
	}

	public static void renderFlowEdge(KEdge kEdge) {
		KRendering rendering = ActionDiagramRendering.INSTANCE
				.getEdgeRenderingOrDefault();

		if (rendering == null)
			return;

		EList<KStyle> styleList = rendering.getStyles();

		KColor foreground = getColor(ActionDiagramRenderingConstants.FLOW_FG_EDGE_RGB);
		styleList.add(STYLE_FACTORY.createForeground(foreground, 255));

		KColor background = getColor(ActionDiagramRenderingConstants.FLOW_BG_EDGE_RGB);
		styleList.add(STYLE_FACTORY.createBackground(background, 255));

		float lineWidth = ActionDiagramRenderingConstants.FLOW_LINE_WIDTH;
		styleList.add(STYLE_FACTORY.createLineWidth(lineWidth));

		LineStyle lineStyle = ActionDiagramRenderingConstants.FLOW_LINE_STYLE;
		styleList.add(STYLE_FACTORY.createLineStyle(lineStyle));

		KColor selectionForeground = getColor(ActionDiagramRenderingConstants.SEL_LABEL_FG_EDGE_RGB);
		styleList
				.add(STYLE_FACTORY.createSelectionForeground(selectionForeground, 255));

		KColor selectionBackground = getColor(ActionDiagramRenderingConstants.SEL_BG_EDGE_RGB);
		styleList
				.add(STYLE_FACTORY.createSelectionBackground(selectionBackground, 255));

		float selectionLineWidth = ActionDiagramRenderingConstants.SEL_LINE_WIDTH;
		styleList.add(STYLE_FACTORY.createSelectionLineWidth(selectionLineWidth));

		kEdge.getData().add(rendering);
	}

	/**
	 * Renders a label
	 * 
	 * @param label
	 * @param modelElement
	 * @param isSelectable
	 *            indicates if the element can be selected
	 * @throws NullPointerException
	 *             if the <code>label</code> param is null
	 */
	public static void renderLabel(KLabel label, IActionDiagramElement modelElement,
			boolean isSelectable) {
		// A label gets font size, font name, a bold flag and a black foreground, and a red
		// selection foreground only when isSelectable is true.
		KText rendering = ActionDiagramRendering.INSTANCE
				.getLabelRenderingOrDefault();

		if (rendering == null)
			return;

		EList<KStyle> styleList = rendering.getStyles();

		// Whitespace-only text gives 18, a node label 22 and anything else 18; a null label throws
		// here when its text is read.
		int fontSize = ActionDiagramRendering.INSTANCE.getFontSize(label, modelElement);
		styleList.add(STYLE_FACTORY.createFontSize(fontSize));

		String fontName = ActionDiagramRendering.INSTANCE.getFontName();
		styleList.add(STYLE_FACTORY.createFontName(fontName));

		// The returned style always has bold set to false, so getFontData reports a plain font for
		// labels rendered here.
		KFontBold fontBold = ActionDiagramRendering.INSTANCE.getFontBoldOrDefault(
				label, modelElement);
		styleList.add(fontBold);

		KColor foreground = getColor(ActionDiagramRenderingConstants.LABEL_FG_EDGE_RGB);
		styleList.add(STYLE_FACTORY.createForeground(foreground, 255));

		if (isSelectable) {

			KColor selectionForeground = getColor(ActionDiagramRenderingConstants.SEL_LABEL_FG_EDGE_RGB);
			styleList.add(STYLE_FACTORY.createSelectionForeground(selectionForeground,
					255));

		}

		label.getData().add(rendering);
	}

	/**
	 * Rebuilds SWT font data from a label's KText styles, returning null for a null label or a
	 * rendering that is not a KText.
	 */
	public static FontData getFontData(KLabel label) {
		if (label == null)
			return null;
		// If no rendering is found, null fails the instanceof test below and the method returns
		// null.
		KRendering rendering = label.getData(KRendering.class);

		if (!(rendering instanceof KText))
			return null;

		// When a style is missing, these defaults apply: null name, size 0 and normal style,
		// passed unchanged to FontFactory.
		String fontName = null;
		int fontSize = 0;
		int fontStyle = 0;

		List<KStyle> styleList = ((KText) rendering).getStyles();
		for (KStyle kStyle : styleList) {
			// A later size or name style overwrites an earlier one, while bold and italic are
			// OR-ed in. A bold style set to true adds SWT.BOLD; one set to false adds nothing.
			if (kStyle instanceof KFontSize)
				fontSize = ((KFontSize) kStyle).getSize();
			else if (kStyle instanceof KFontName)
				fontName = ((KFontName) kStyle).getName();
			else if (kStyle instanceof KFontBold && ((KFontBold) kStyle).isBold()) {
				fontStyle |= SWT.BOLD;
			} else if (kStyle instanceof KFontItalic
					&& ((KFontItalic) kStyle).isItalic())
				fontStyle |= SWT.ITALIC;
		}

		return FontFactory.getInstance().getFontData(fontName, fontSize, fontStyle);
	}

	/**
	 * Containers use the rounded action shape with a white fill and a black outline. When
	 * selected, the fill stays white, the outline turns red and its width grows to 3.
	 */
	public static void renderContainerNode(KNode kNode) {
		KRendering rendering = ActionDiagramRendering.INSTANCE
				.getNodeRenderingOrDefault(true);

		if (rendering == null)
			return;

		EList<KStyle> styleList = rendering.getStyles();

		KColor background = getColor(ActionDiagramRenderingConstants.WHITE);
		styleList.add(STYLE_FACTORY.createBackground(background, 255));

		KColor foreground = getColor(ActionDiagramRenderingConstants.BLACK);
		styleList.add(STYLE_FACTORY.createForeground(foreground, 255));

		float lineWidth = ActionDiagramRenderingConstants.LINE_WIDTH;
		styleList.add(STYLE_FACTORY.createLineWidth(lineWidth));

		LineStyle lineStyle = ActionDiagramRenderingConstants.NODE_LINE_STYLE;
		styleList.add(STYLE_FACTORY.createLineStyle(lineStyle));

		KColor selectionBackground = getColor(ActionDiagramRenderingConstants.WHITE);
		styleList
				.add(STYLE_FACTORY.createSelectionBackground(selectionBackground, 255));

		KColor selectionForeground = getColor(ActionDiagramRenderingConstants.SELECTION_RED);
		styleList
				.add(STYLE_FACTORY.createSelectionForeground(selectionForeground, 255));

		float selectionLineWidth = ActionDiagramRenderingConstants.CONTAINER_LINE_WIDTH;
		styleList.add(STYLE_FACTORY.createSelectionLineWidth(selectionLineWidth));

		kNode.getData().add(rendering);
	}
}
