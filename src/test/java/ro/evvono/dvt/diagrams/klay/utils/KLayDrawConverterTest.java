/*
 * Builds a small KLay graph, a root holding two rectangle nodes joined by a polyline edge, and
 * converts it with KLayDrawConverter into a DDesignScene. Every rendering gets the same style set:
 * black foreground and selection foreground, line widths 1 and 2 for normal and selected, and a
 * solid line style. The only check is the number of direct children in the resulting scene.
 */
package ro.evvono.dvt.diagrams.klay.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.kiml.util.KimlUtil;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.draw.obj.design.DDesignScene;

/**
 * A laid-out KLay graph becomes a drawing scene.
 */
class KLayDrawConverterTest
{
	/**
	 * Adds the styles to the rendering it is given and returns that same rendering, so callers can
	 * wrap a freshly created shape in one expression; 255 is the second argument to both colour
	 * styles.
	 */
	private static KRendering styled(KRendering rendering)
	{
		KLayStyleFactory styles = KLayStyleFactory.INSTANCE;
		RGB black = new RGB(0, 0, 0);
		rendering.getStyles().add(styles.createForeground(KLayStyleFactory.createColorFromRGB(black), 255));
		rendering.getStyles().add(styles.createSelectionForeground(KLayStyleFactory.createColorFromRGB(black), 255));
		rendering.getStyles().add(styles.createLineWidth(1));
		rendering.getStyles().add(styles.createSelectionLineWidth(2));
		rendering.getStyles().add(styles.createLineStyle(LineStyle.SOLID));
		return rendering;
	}

	@Test
	void convertsAnEdgeBetweenTwoTopLevelNodes()
	{
		KNode root = KimlUtil.createInitializedNode();
		KNode first = KimlUtil.createInitializedNode();
		KNode second = KimlUtil.createInitializedNode();
		// Setting the parent puts both nodes among root's children, which makes them top-level
		// nodes of the converted graph.
		first.setParent(root);
		second.setParent(root);
		first.getData().add(styled(KRenderingFactory.eINSTANCE.createKRectangle()));
		second.getData().add(styled(KRenderingFactory.eINSTANCE.createKRectangle()));
		KEdge edge = KimlUtil.createInitializedEdge();
		edge.setSource(first);
		edge.setTarget(second);
		// The edge gets a polyline rendering, while the nodes get rectangles.
		edge.getData().add(styled(KRenderingFactory.eINSTANCE.createKPolyline()));

		DDesignScene scene = KLayDrawConverter.create(root).toScene();

		// Two top-level nodes and one edge between them give a scene with exactly two direct
		// children.
		assertEquals(2, scene.getChildren().size());
	}
}
