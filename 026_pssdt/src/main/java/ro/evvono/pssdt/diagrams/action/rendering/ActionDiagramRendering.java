package ro.evvono.pssdt.diagrams.action.rendering;

import static ro.evvono.pssdt.diagrams.action.rendering.ActionDiagramRenderingConstants.FONT_NAME;
import static ro.evvono.pssdt.diagrams.action.rendering.ActionDiagramRenderingConstants.FONT_SIZE_EDGE_LABEL;
import static ro.evvono.pssdt.diagrams.action.rendering.ActionDiagramRenderingConstants.FONT_SIZE_NODE_LABEL;

import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KText;

import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramNode;
import ro.evvono.pssdt.diagrams.action.model.IActionDiagramElement;

/**
 * Stateless singleton; every getter builds a fresh rendering object, so callers may add styles to
 * the result without affecting other elements.
 */
public enum ActionDiagramRendering {
	INSTANCE;

	final static KRenderingFactory RENDERING_FACTORY = KRenderingFactory.eINSTANCE;

	public String getFontName() {
		return FONT_NAME;
	}

	/**
	 * Returns the font size for a label
	 * 
	 * @return 18 if the label text is blank or the label represents an edge,
	 *         22 if the label represents a node
	 */
	public int getFontSize(KLabel label, IActionDiagramElement modelElement) {
		// A blank or whitespace-only label gets the edge size even on a node, so empty node labels
		// take less space; trim() throws on a null text.
		if (label.getText().trim().length() == 0)
			return FONT_SIZE_EDGE_LABEL;
		else if (modelElement instanceof ActionDiagramNode)
			return FONT_SIZE_NODE_LABEL;
		else
			return FONT_SIZE_EDGE_LABEL;
	}

	/**
	 * @return a KFontBold with bold set to false
	 */
	public KFontBold getFontBoldOrDefault(KLabel label,
			IActionDiagramElement modelElement) {
		// Both parameters are ignored; a new non-bold style is created each call because a style
		// object can belong to only one rendering's style list.
		KFontBold fontBold = RENDERING_FACTORY.createKFontBold();
		fontBold.setBold(false);

		return fontBold;
	}

	/**
	 * @return a KPolyline with default settings
	 */
	@NotNull
	public KRendering getEdgeRenderingOrDefault() {
		return RENDERING_FACTORY.createKPolyline();
	}

	/**
	 * @return a KRoundedRectangle for actions and a KRectangle for modifiers
	 */
	@NotNull
	public KRendering getNodeRenderingOrDefault(boolean isAction) {
		// Actions get rounded corners, every other node a plain rectangle; renderContainerNode
		// passes true, so containers are rounded too.
		if (isAction)
			return RENDERING_FACTORY.createKRoundedRectangle();
		else
			return RENDERING_FACTORY.createKRectangle();
	}
	
	/**
	 * @return a KRectangle with default settings
	 */
	@NotNull
	public KRendering getDummyNodeRenderingOrDefault() {
		// Dummy nodes and ports share the plain rectangle; the caller makes it invisible with
		// zero-alpha colours.
		return RENDERING_FACTORY.createKRectangle();
	}
	
	/**
	 * @return a KRectangle with default settings
	 */
	@NotNull
	public KRendering getPortRenderingOrDefault() {
		return RENDERING_FACTORY.createKRectangle();
	}

	/**
	 * @return a KText rendering with default settings
	 */
	@NotNull
	public KText getLabelRenderingOrDefault() {
		return RENDERING_FACTORY.createKText();
	}
	
}
