/*
 * Defines what a netlist rendering provider must supply: the shapes (KRendering or KText) for
 * gates, nodes, connections, ports and labels, and answers to per-element style queries for
 * colors, layer alpha, fonts, line width and line style. Color, alpha and line-width queries are
 * keyed by RenderingLayer, and the default getColor routes each layer to the matching color
 * method. The index and totalItems arguments are passed through unchanged, so an implementation
 * can vary a color by position, for example by nesting depth.
 */
package ro.evvono.dvt.diagrams.netlist.rendering;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;

public interface INLRendering {

    // Retrieve custom renderings
    KRendering getGateRendering(NLGate gate);
    /**
     * Takes no model element, so it cannot vary the shape from node to node.
     */
    KRendering getNodeRendering();
    KRendering getConnectionRendering(NLConnection gate);
    KRendering getPortRendering(NLPort gate);
    KText getLabelText();

    // Customize colors of various items on the rendering implementations
    KColor getLabelSelectionColor(NLAbstractBase model, int index, int totalItems);
    /**
     * Only the plain background query receives the NLConfig; the other color queries see just the
     * element and its position.
     */
    KColor getBackgroundColor(NLConfig config, NLAbstractBase model, int index, int totalItems);
    KColor getBackgroundLabelColor(NLAbstractBase model, int index, int totalItems);
    KColor getBackgroundSelectionColor(NLAbstractBase model, int index, int totalItems);

    KColor getForegroundColor(NLAbstractBase model, int index, int totalItems);
    KColor getForegroundLabelColor(NLAbstractBase model, int index, int totalItems);
    KColor getForegroundSelectionColor(NLAbstractBase model, int index, int totalItems);

    // Customize layer alphas
    int getLayerAlpha(NLAbstractBase model, RenderingLayer layer, int index, int totalItems);

    // Customize fonts
    int getFontSize(NLAbstractBase model);
    String getFontName(NLAbstractBase model);
    KFontBold getBoldFont(NLAbstractBase model);
    KFontItalic getItalicFont(NLAbstractBase model);

    // Customize line styles
    float getLineWidth(RenderingLayer layer, NLAbstractBase model);
    LineStyle getLineStyle(NLAbstractBase model);

    /**
     * Names the style layer a query is for; getColor maps each constant to exactly one color
     * method, and the same constant is passed to the alpha and line-width queries.
     */
    enum RenderingLayer {
        BACKGROUND,
        BACKGROUND_SELECTION,
        FOREGROUND,
        FOREGROUND_SELECTION,
        BACKGROUND_LABEL,
        FOREGROUND_LABEL,
        LABEL_SELECTION
    }

    /**
     * A null model skips the per-layer methods and uses the default palette: FOREGROUND and
     * FOREGROUND_LABEL give DEFAULT_FOREGROUND, and every other layer, including a null one, gives
     * DEFAULT_BACKGROUND.
     */
    default
    KColor getColor(NLConfig config, NLAbstractBase model, RenderingLayer layer, int index, int totalItems) {
        if(model == null) {
            if(layer == RenderingLayer.FOREGROUND || layer == RenderingLayer.FOREGROUND_LABEL)
                return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_FOREGROUND);
            else
                return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BACKGROUND);
        }
        // With a non-null model, a null layer makes this switch throw NullPointerException.
        switch (layer) {
            case BACKGROUND:
                return getBackgroundColor(config, model, index, totalItems);
            case BACKGROUND_SELECTION:
                return getBackgroundSelectionColor(model, index, totalItems);
            case FOREGROUND:
                return getForegroundColor(model, index, totalItems);
            case FOREGROUND_SELECTION:
                return getForegroundSelectionColor(model, index, totalItems);
            case BACKGROUND_LABEL:
                return getBackgroundLabelColor(model, index, totalItems);
            case FOREGROUND_LABEL:
                return getForegroundLabelColor(model, index, totalItems);
            case LABEL_SELECTION:
                return getLabelSelectionColor(model, index, totalItems);
        }
        // Reached only if the layer matches no case; every constant returns above, so a constant
        // added to the enum later would land here with the default background.
        return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BACKGROUND);
    }


}
