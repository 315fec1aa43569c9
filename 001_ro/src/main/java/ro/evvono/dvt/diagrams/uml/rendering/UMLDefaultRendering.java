/*
 * Supplies the shapes, edge lines, fonts and style values for drawing the diagram through the
 * KIELER rendering factory. Colours, widths, styles and sizes are read from the shared
 * UMLRenderingConstants.defaults map, and the static block fills that map when this class is
 * initialised. Font size and boldness are chosen from a label's text and from whether its element
 * is a UMLNode.
 */
package ro.evvono.dvt.diagrams.uml.rendering;

import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;

public abstract class UMLDefaultRendering {

	static {
		// Runs once when this class is initialised, so the getters below find their keys; it also
		// overwrites any earlier values for those keys.
		UMLRenderingConstants.registerDefaults();
	}

	static final KRenderingFactory factory = KRenderingFactory.eINSTANCE;

	public RGB getColor(final String key) {
		return (RGB) UMLRenderingConstants.defaults.get(key);
	}

	public KRendering createBox() {
		return factory.createKRectangle();

	}

	public KRendering createShape() {
		return factory.createKRectangle();
	}

	/**
	 * Unboxes the stored Float: a missing key throws NullPointerException, and a value of another
	 * type throws ClassCastException.
	 */
	public float getFloat(final String key) {
		return (Float) UMLRenderingConstants.defaults.get(key);
	}

	public LineStyle getLineStyle(final String key) {
		return (LineStyle) UMLRenderingConstants.defaults.get(key);
	}

	public KRendering createFrame() {
		return factory.createKRectangle();
	}

	public KText createText() {
		return factory.createKText();
	}

	/**
	 * Blank text gives a fixed 18 that is not read from the map. Text made only of underscores, or
	 * starting with a UML visibility sign (+, -, #, ~), gets the nested-label size, 12 by default.
	 * Other labels get 20 on a UMLNode and 18 elsewhere. For example, "+ run()" gives 12, and a
	 * class name on a node gives 20.
	 */
	public int getFontSize(final KLabel label, final IUMLElement jinput) {

		if (label.getText().trim().length() == 0) {
			return 18;
		}

		final char ch = label.getText().trim().charAt(0);
		if (label.getText().matches("\\s*")
				|| label.getText().trim().matches("_*")) {
			return (Integer) UMLRenderingConstants.defaults
					.get(UMLRenderingConstants.KEY_FONT_SIZE_NESTED_LABEL);
		}
		if (ch == '+' || ch == '-' || ch == '#' || ch == '~') {
			return (Integer) UMLRenderingConstants.defaults
					.get(UMLRenderingConstants.KEY_FONT_SIZE_NESTED_LABEL);
		}
		if (jinput instanceof UMLNode) {
			return (Integer) UMLRenderingConstants.defaults
					.get(UMLRenderingConstants.KEY_FONT_SIZE_CLASS_LABEL);
		} else {
			return (Integer) UMLRenderingConstants.defaults.get(UMLRenderingConstants.KEY_FONT_SIZE_EDGE_LABEL);
		}
	}

	public KRendering createEdgeRendering(final UMLDiagramConfiguration conf) {
		// Uses polylines only when the option is exactly Boolean.TRUE; a missing or false option
		// gives splines.
		if (!Boolean.TRUE.equals(conf.getOption(UMLDiagramConfiguration.UMLConfigKey.orthogonalEdgeRouting))) {
			return factory.createKSpline();

		} else {
			return factory.createKPolyline();
		}

	}

	public String getFontName() {
		return (String) UMLRenderingConstants.defaults.get(UMLRenderingConstants.KEY_FONT_NAME);
	}

	public KFontBold createLabelFont(final KLabel label,
			final IUMLElement element) {
		final KFontBold fontBold = factory.createKFontBold();
		fontBold.setBold(false);
		// Bold only when the trimmed label equals the node's full or simple name; member lines
		// with other text stay regular, and non-node elements are never bold.
		if (element instanceof UMLNode) {
			if (((UMLNode) element).getFullName().equals(label.getText().trim())
					|| ((UMLNode) element).getSimpleName().equals(
							label.getText().trim())) {
				fontBold.setBold(true);
			}
		}
		return fontBold;
	}

}
