/*
 * Attaches KIELER renderings (shapes, boxes, frames, edge renderings and text) to graph nodes,
 * ports, edges and labels, and fills each rendering's style list through the shared
 * KLayStyleFactory. Each styling method gets its base rendering from the UMLRendering singleton
 * and returns without touching the graph element if that rendering is null. Otherwise it adds
 * colors, line widths and line styles looked up by string key, and only then adds the rendering to
 * the element's data. getLabelFont reads back the font styles that styleLabel writes and turns
 * them into SWT FontData, so a label yields a font only after styleLabel has run on it.
 */
package ro.evvono.dvt.diagrams.uml.rendering;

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

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.UMLInheritanceEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Utility class for styling various Nodes and Edges.
 *
 */
public interface UMLRenderingUtils {
	/**
	 * Factory shared by every method here; as an interface field it is implicitly static and
	 * final, so all callers reuse the same instance.
	 */
	public static KLayStyleFactory renderingFactory = KLayStyleFactory.INSTANCE;

	/**
	 * Styles a class node. The background depends on visibility, the specador option and the
	 * node's nested members; the foreground, widths and selection colors come from fixed keys.
	 */
	public static void styleClassNode(KNode node, UMLNode umlNode, UMLDiagramConfiguration config) {
		KRendering rnd = UMLRendering.getInstance().createShape();
		if (rnd == null) {
			return;
		}
		EList<KStyle> styles = rnd.getStyles();
		if (umlNode.isVisible()) {
			KColor color = colorFromKey("umldiagrams.background_selected_class_rgb");
			// Each null check stops booleanValue() from being called on a null config or a missing
			// option. Example: an option value of Boolean.TRUE swaps the selected-class color for
			// light yellow, while a null config keeps the key color.
			if ((null != config)
					&& (config.getOption(UMLDiagramConfiguration.UMLConfigKey.specador) != null)
					&& (config.getOption(UMLDiagramConfiguration.UMLConfigKey.specador)
							.booleanValue())) {
				color = KLayStyleFactory.createColorFromRGB(UMLRenderingConstants.RD_LIGHT_YELLOW);
			}

			styles.add(renderingFactory.createBackground(color, 255));
		} else {
			// A hidden node is drawn light gray if it is active, has no nested members or is
			// expandable; only a hidden, inactive, non-expandable node with members gets the
			// normal class background.
			if ((umlNode.isActive()) || (umlNode.nestedMembers.isEmpty()) || (umlNode.isExpandable())) {
				KColor color = KLayStyleFactory
						.createColorFromRGB(UMLRenderingConstants.RD_LIGHT_GRAY);
				styles.add(renderingFactory.createBackground(color, 255));
			} else {
				KColor color = colorFromKey("umldiagrams.background_class_rgb");
				styles.add(renderingFactory.createBackground(color, 255));
			}
		}
		KColor fCol = colorFromKey("umldiagrams.foreground_class_rgb");
		styles.add(renderingFactory.createForeground(fCol, 255));

		// line width
		float lineWidth = UMLRendering.getInstance().getFloat("umldiagrams.line_width");
		styles.add(renderingFactory.createLineWidth(lineWidth));

		// line style
		if (umlNode.active) {
			LineStyle lineStyle = UMLRendering.getInstance()
					.getLineStyle("umldiagrams.association_line_style");
			styles.add(renderingFactory.createLineStyle(lineStyle));
		} else {
			LineStyle lineStyle = UMLRendering.getInstance()
					.getLineStyle("umldiagrams.node_line_style");
			styles.add(renderingFactory.createLineStyle(lineStyle));
		}

		// selection background
		KColor selBgColor = colorFromKey("umldiagrams.selection_background_class_rgb");
		styles.add(renderingFactory.createSelectionBackground(selBgColor, 255));

		// selection foreground
		KColor selFgColor = colorFromKey("umldiagrams.selection_foreground_class_rgb");
		styles.add(renderingFactory.createSelectionForeground(selFgColor, 255));

		// selection line width
		float selLineWidth = UMLRendering.getInstance().getFloat("umldiagrams.line_width");
		styles.add(renderingFactory.createSelectionLineWidth(selLineWidth));
		// The rendering is attached only after all styles are in place, and an early null return
		// leaves the node's data unchanged.
		node.getData().add(rnd);
	}

	/**
	 * Looks up the RGB stored under the key in UMLRendering and converts it to a KColor; every
	 * keyed color in this file goes through here.
	 */
	public static KColor colorFromKey(String key) {
		RGB rgb = UMLRendering.getInstance().getColor(key);
		return KLayStyleFactory.createColorFromRGB(rgb);
	}

	/**
	 * Gives a node a box whose background and foreground are both white and take 0 as the second
	 * argument, where the visible styles here pass 255.
	 */
	public static void styleBlankNode(KNode node) {
		KRendering rnd = UMLRendering.getInstance().createBox();
		if (rnd == null) {
			return;
		}
		EList<KStyle> styles = rnd.getStyles();
		KColor color = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
		styles.add(renderingFactory.createBackground(color, 0));
		color = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
		styles.add(renderingFactory.createForeground(color, 0));
		node.getData().add(rnd);
	}

	/**
	 * Same white styling with 0 as the second argument as styleBlankNode, but on a frame rendering
	 * attached to a port.
	 */
	public static void styleBlankPort(KPort port) {
		KRendering rnd = UMLRendering.getInstance().createFrame();
		if (rnd == null) {
			return;
		}

		EList<KStyle> styles = rnd.getStyles();
		KColor color = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
		styles.add(renderingFactory.createBackground(color, 0));
		color = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
		styles.add(renderingFactory.createForeground(color, 0));
		port.getData().add(rnd);
	}

	/**
	 * Styles an inheritance edge with an edge rendering built from the configuration. Background
	 * and selection-background keys are specific to inheritance, and a reversed edge switches to
	 * the association line style.
	 */
	public static void styleInheritanceEdge(KEdge edge, UMLInheritanceEdge inheritanceEdge,
			UMLDiagramConfiguration config) {
		KRendering rnd = UMLRendering.getInstance().createEdgeRendering(config);
		if (rnd == null) {
			return;
		}
		EList<KStyle> styles = rnd.getStyles();

		// foreground color
		KColor fCol = colorFromKey("umldiagrams.foreground_edge_rgb");
		styles.add(renderingFactory.createForeground(fCol, 255));

		// background color
		KColor bCol = colorFromKey("umldiagrams.background_inheritance_edge_rgb");
		styles.add(renderingFactory.createBackground(bCol, 255));

		// line width
		float lineWidth = UMLRendering.getInstance().getFloat("umldiagrams.line_width");
		styles.add(renderingFactory.createLineWidth(lineWidth));

		// line style
		if (inheritanceEdge.isReversed()) {
			// if the edge is reversed use the association line style
			LineStyle lineStyle = UMLRendering.getInstance()
					.getLineStyle("umldiagrams.association_line_style");
			styles.add(renderingFactory.createLineStyle(lineStyle));
		} else {
			LineStyle lineStyle = UMLRendering.getInstance()
					.getLineStyle("umldiagrams.inheritance_line_style");
			styles.add(renderingFactory.createLineStyle(lineStyle));
		}

		// selection foreground
		KColor selFgColor = colorFromKey("umldiagrams.selection_label_foreground_edge_rgb");
		styles.add(renderingFactory.createSelectionForeground(selFgColor, 255));

		// selection background
		KColor selBgColor = colorFromKey("umldiagrams.selection_inheritance_background_edge_rgb");
		styles.add(renderingFactory.createSelectionBackground(selBgColor, 255));

		// selection line width
		float selLineWidth = UMLRendering.getInstance()
				.getFloat("umldiagrams.selection_line_width");
		styles.add(renderingFactory.createSelectionLineWidth(selLineWidth));

		edge.getData().add(rnd);
	}

	/**
	 * Follows the same sequence as styleInheritanceEdge, but with the association background and
	 * selection-background keys and always the association line style, with no reversal check.
	 */
	public static void styleAssociationEdge(KEdge edge, UMLDiagramConfiguration configuration) {
		KRendering rnd = UMLRendering.getInstance().createEdgeRendering(configuration);
		if (rnd == null) {
			return;
		}
		EList<KStyle> styles = rnd.getStyles();

		// foreground color
		KColor fCol = colorFromKey("umldiagrams.foreground_edge_rgb");
		styles.add(renderingFactory.createForeground(fCol, 255));
		// background color
		KColor bCol = colorFromKey("umldiagrams.background_association_edge_rgb");
		styles.add(renderingFactory.createBackground(bCol, 255));

		// line width
		float lineWidth = UMLRendering.getInstance().getFloat("umldiagrams.line_width");
		styles.add(renderingFactory.createLineWidth(lineWidth));

		LineStyle lineStyle = UMLRendering.getInstance()
				.getLineStyle("umldiagrams.association_line_style");
		styles.add(renderingFactory.createLineStyle(lineStyle));

		// selection foreground
		KColor selFgColor = colorFromKey("umldiagrams.selection_label_foreground_edge_rgb");
		styles.add(renderingFactory.createSelectionForeground(selFgColor, 255));

		// selection background
		KColor selBgColor = colorFromKey("umldiagrams.selection_association_background_edge_rgb");
		styles.add(renderingFactory.createSelectionBackground(selBgColor, 255));

		// selection line width
		float selLineWidth = UMLRendering.getInstance()
				.getFloat("umldiagrams.selection_line_width");
		styles.add(renderingFactory.createSelectionLineWidth(selLineWidth));

		edge.getData().add(rnd);
	}

	/**
	 * Builds a text rendering for a label. The size depends on both the label and the element, the
	 * font name is global, and the bold or italic styles come from createLabelFont; getLabelFont
	 * later reads these styles back.
	 */
	public static void styleLabel(KLabel label, IUMLElement element) {
		KText text = UMLRendering.getInstance().createText();
		if (text == null) {
			return;
		}
		EList<KStyle> styles = text.getStyles();

		// font size
		int size = UMLRendering.getInstance().getFontSize(label, element);
		styles.add(renderingFactory.createFontSize(size));

		// font
		String name = UMLRendering.getInstance().getFontName();
		styles.add(renderingFactory.createFontName(name));

		// font styles
		styles.add(UMLRendering.getInstance().createLabelFont(label, element));

		// foreground
		KColor color = colorFromKey("umldiagrams.label_foregound_edge_rgb");
		styles.add(renderingFactory.createForeground(color, 255));

		// selection foreground
		if ((label.getParent() instanceof KEdge) || (element instanceof UMLPackage)) {
			// Labels whose parent is an edge, and labels of packages, share the edge selection
			// color; any other label uses the member selection color in the else branch.
			color = colorFromKey("umldiagrams.selection_label_foreground_edge_rgb");
			styles.add(renderingFactory.createSelectionForeground(color, 255));
		} else {
			color = colorFromKey("umldiagrams.selection_member_label_foreground_rgb");
			styles.add(renderingFactory.createSelectionForeground(color, 255));
		}

		label.getData().add(text);
	}

	/**
	 * Rebuilds SWT font data from a label's text styles. It returns null for a null label or when
	 * the label's KRendering data is not a KText.
	 */
	public static FontData getLabelFont(KLabel label) {
		if (label == null) {
			return null;
		}
		KRendering data = label.getData(KRendering.class);
		if (!(data instanceof KText))
			return null;

		String fontName = null;

		int style = 0;
		int fontSize = 0;
		// Later size or name styles overwrite earlier ones, while bold and italic are OR'd into
		// the SWT bit mask. Example: size 10, a name and bold set give fontSize 10 and style
		// SWT.BOLD; with no size style, fontSize stays 0 and the name stays null.
		for (KStyle s : data.getStyles()) {
			if (s instanceof KFontSize) {
				fontSize = ((KFontSize) s).getSize();
			} else if (s instanceof KFontName) {
				fontName = ((KFontName) s).getName();
			} else if (s instanceof KFontBold && ((KFontBold) s).isBold()) {
				style |= SWT.BOLD;
			} else if (s instanceof KFontItalic && ((KFontItalic) s).isItalic()) {
				style |= SWT.ITALIC;
			}
		}
		return FontFactory.getInstance().getFontData(fontName, fontSize, style);
	}

	/**
	 * Styles a package node. The class background key is used with 0 as the second argument, and
	 * the foreground is passed 255.
	 */
	public static void stylePackageNode(KNode node) {
		KRendering rnd = UMLRendering.getInstance().createShape();
		if (rnd == null) {
			return;
		}

		EList<KStyle> styles = rnd.getStyles();

		KColor color = colorFromKey("umldiagrams.background_class_rgb");
		styles.add(renderingFactory.createBackground(color, 0));
		KColor fCol = colorFromKey("umldiagrams.foreground_class_rgb");
		styles.add(renderingFactory.createForeground(fCol, 255));
		// line width
		float lineWidth = UMLRendering.getInstance()
				.getFloat("umldiagrams.selection_line_width");
		styles.add(renderingFactory.createLineWidth(lineWidth));
		// line style
		LineStyle lineStyle = UMLRendering.getInstance()
				.getLineStyle("umldiagrams.node_line_style");
		styles.add(renderingFactory.createLineStyle(lineStyle));
		// selection background
		KColor bgColor = colorFromKey("umldiagrams.selection_background_class_rgb");
		// The selection background also takes 0 as the second argument, matching the package's
		// normal background.
		styles.add(renderingFactory.createSelectionBackground(bgColor, 0));
		// selection foreground
		KColor selFgColor = colorFromKey("umldiagrams.selection_foreground_package_rgb");
		styles.add(renderingFactory.createSelectionForeground(selFgColor, 255));
		// selection line width
		float selLineWidth = UMLRendering.getInstance()
				.getFloat("umldiagrams.selection_line_width");
		styles.add(renderingFactory.createSelectionLineWidth(selLineWidth));

		node.getData().add(rnd);
	}
}
