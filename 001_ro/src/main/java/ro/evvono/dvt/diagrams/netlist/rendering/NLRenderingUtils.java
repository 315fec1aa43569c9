/*
 * Static helpers that turn netlist model elements into styled KGraph renderings. Each apply method
 * fetches a shape from the NLDefaultRendering singleton, returns early if there is none, appends
 * style objects to that shape's style list, and then adds the shape to the target node, edge, port
 * or label. Colors and alphas come from the layer-keyed queries, except where a filter from
 * bundle.config supplies an override color. createFontData works in the other direction, reading
 * font styles back from a label to build SWT FontData.
 */
package ro.evvono.dvt.diagrams.netlist.rendering;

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
import ro.evvono.dvt.diagrams.netlist.NLDiagramImporter;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.rendering.INLRendering.RenderingLayer;
import ro.evvono.dvt.diagrams.netlist.utils.INLFilter;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.model.reflection.NotNull;

public interface NLRenderingUtils {

    /**
     * Interface fields are implicitly static and final, so every apply method shares this one
     * factory instance.
     */
    static final KLayStyleFactory styleFactory = KLayStyleFactory.INSTANCE;

    /**
     * Styles a gate node: the color of a matching gate filter, if any, replaces the normal
     * background, while foreground, line width and style, and the selection background, foreground
     * and line width always come from the layer queries.
     */
    static void applyGateRendering(KNode kNode, NLGate gate, NLDiagramImporter.Bundle bundle) {

        KRendering rendering = getGateRendering(gate);

        // Without a shape, nothing is styled or attached, and the node is left without a gate
        // rendering.
        if(rendering == null) {
            return;
        }

        // Determine background color
        RGB backgroundColor = null;
        // The filter lookup runs only when the config has a filter set; findGateFilter may return
        // null, and then the background falls back to getColor.
        if(bundle.config.hasFilterSet()) {
            INLFilter filter = bundle.config.getFilterSet().findGateFilter(gate);
            if(filter != null)
                backgroundColor = filter.getColor();
        }

        // The gate's nesting depth is used as index, with bundle.level as totalItems, in every
        // color and alpha query here, and with the filter color in getShade, so a filtered gate
        // gets a shade of the filter color chosen by its depth.
        int index = NLUtils.getParentDepth(gate);

        // Apply new styles to rendering
        EList<KStyle> styles = rendering.getStyles();

        // Create background style
        KColor bgColor = (backgroundColor != null) ? KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getShade(backgroundColor, bundle.level, index)) : getColor(bundle.config, gate, RenderingLayer.BACKGROUND, index, bundle.level);
        int bgAlpha = getLayerAlpha(gate, RenderingLayer.BACKGROUND, index, bundle.level);
        styles.add(styleFactory.createBackground(bgColor, bgAlpha));

        // Create foreground style
        KColor fgColor = getColor(bundle.config, gate, RenderingLayer.FOREGROUND, index, bundle.level);
        int fgAlpha = getLayerAlpha(gate, RenderingLayer.FOREGROUND, index, bundle.level);
        styles.add(styleFactory.createForeground(fgColor, fgAlpha));

        // Create line width style
        float lWidth = getLineWidth(RenderingLayer.FOREGROUND, gate);
        // The plain line width is queried with the FOREGROUND layer; the selection width further
        // down uses FOREGROUND_SELECTION.
        styles.add(styleFactory.createLineWidth(lWidth));

        LineStyle lStyle = getLineStyle(gate);
        styles.add(styleFactory.createLineStyle(lStyle));

        // Create focused background style
        KColor sbgColor = getColor(bundle.config, gate, RenderingLayer.BACKGROUND_SELECTION, index, bundle.level);
        int sbgAlpha = getLayerAlpha(gate, RenderingLayer.BACKGROUND_SELECTION, index, bundle.level);
        styles.add(styleFactory.createSelectionBackground(sbgColor, sbgAlpha));

        // Create focused foreground style
        KColor sfgColor = getColor(bundle.config, gate, RenderingLayer.FOREGROUND_SELECTION, index, bundle.level);
        int sfgAlpha = getLayerAlpha(gate, RenderingLayer.FOREGROUND_SELECTION, index, bundle.level);
        styles.add(styleFactory.createSelectionForeground(sfgColor, sfgAlpha));

        // Create line width style
        float sfgLWidth = getLineWidth(RenderingLayer.FOREGROUND_SELECTION, gate);
        styles.add(styleFactory.createSelectionLineWidth(sfgLWidth));

        // The rendering is attached last, after every style is already in its list.
        kNode.getData().add(rendering);

    }

    /**
     * Gives a node the plain node shape with a white background and a white foreground, both with
     * alpha 0; no model, bundle, line width or selection styles are involved.
     */
    static void applyNodeRendering(KNode kNode) {

        KRendering rendering = getNodeRendering();

        if(rendering == null) {
            return;
        }

        // Apply new styles to rendering
        EList<KStyle> styles = rendering.getStyles();

        // Create background style
        KColor bgColor = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
        styles.add(styleFactory.createBackground(bgColor, 0));

        // Create foreground style
        KColor fgColor = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
        styles.add(styleFactory.createForeground(fgColor, 0));

        kNode.getData().add(rendering);
    }


    /**
     * Styles a label's text with font size, font name, bold and italic from the model, then
     * foreground, optional background and selection foreground colors. Position is fixed at index
     * 0 with bundle.level as totalItems, so labels are not graded by depth the way gates are.
     */
    static void applyLabelRendering(KLabel kLabel, NLAbstractBase model, NLDiagramImporter.Bundle bundle) {

        // Retrieve the label's text.
        KText kText = getLabelText();

        // Return doing nothing
        if(kText == null) {
            return;
        }

        EList<KStyle> styles = kText.getStyles();

        // Create font size
        int fontSize = getFontSize(model);
        // Font styles go in before the color styles; createFontData later reads size, name, bold
        // and italic back from this same list.
        styles.add(styleFactory.createFontSize(fontSize));

        // Create font name
        String name = getFontName(model);
        styles.add(styleFactory.createFontName(name));

        // Create bold font
        styles.add(getBoldFont(model));

        // Create italic font
        styles.add(getItalicFont(model));

        // Create foreground style
        KColor fgColor = getColor(bundle.config, model, RenderingLayer.FOREGROUND_LABEL, 0, bundle.level);
        int fgAlpha = getLayerAlpha(model, RenderingLayer.FOREGROUND_LABEL, 0, bundle.level);
        styles.add(styleFactory.createForeground(fgColor, fgAlpha));

        // Create background style
        KColor bgColor = getColor(bundle.config, model, RenderingLayer.BACKGROUND_LABEL, 0, bundle.level);
        // The background is added only for a non-null color, so a provider can leave a label
        // without a background of its own; the foreground and selection colors are always added.
        if(bgColor != null) {
            int bgAlpha = getLayerAlpha(model, RenderingLayer.BACKGROUND_LABEL, 0, bundle.level);
            styles.add(styleFactory.createBackground(bgColor, bgAlpha));
        }

        // Create focused foreground style
        KColor sfgColor = getColor(bundle.config, model, RenderingLayer.LABEL_SELECTION, 0, bundle.level);
        int sfgAlpha = getLayerAlpha(model, RenderingLayer.LABEL_SELECTION, 0, bundle.level);
        styles.add(styleFactory.createSelectionForeground(sfgColor, sfgAlpha));

        // The styled text itself is what the label carries in its data.
        kLabel.getData().add(kText);
    }

    /**
     * Styles a connection edge with foreground color, line width and style, plus selection
     * foreground and selection line width; edges get no background layer.
     */
    static void applyConnectionRendering(KEdge kEdge, NLConnection connection, NLDiagramImporter.Bundle bundle) {

        KRendering rendering = getConnectionRendering(connection);

        if(rendering == null) {
            return;
        }

        // Determine foreground color
        RGB foregroundColor = null;
        // A filter color applies only when a filter set exists and the connection is not flagged
        // IS_FOCUSED, so a focused connection always keeps its layer color.
        if(bundle.config.hasFilterSet() && !connection.hasFlag((NLParameters.NLParametersFlag.IS_FOCUSED))) {
            INLFilter filter = bundle.config.getFilterSet().findConnectionFilter(connection);
            if(filter != null)
                foregroundColor = filter.getColor();
        }

        // Apply new styles to rendering
        EList<KStyle> styles = rendering.getStyles();

        // Create foreground style
        KColor fgColor = foregroundColor != null ? KLayStyleFactory.createColorFromRGB(foregroundColor): getColor(bundle.config, connection, RenderingLayer.FOREGROUND, 0, 1);
        // Connections are queried at index 0 of 1 item, so unlike gates they are not graded by
        // depth.
        int fgAlpha = getLayerAlpha(connection, RenderingLayer.FOREGROUND, 0, 1);
        styles.add(styleFactory.createForeground(fgColor, fgAlpha));

        // Filtered or focused connections get a fixed width of 2; the rest ask getLineWidth. For
        // example, a focused connection with no filter gets 2 even if getLineWidth would give 1.
        float lwidth =  foregroundColor != null || connection.hasFlag(NLParameters.NLParametersFlag.IS_FOCUSED) ? 2f : getLineWidth(RenderingLayer.FOREGROUND, connection);
        styles.add(styleFactory.createLineWidth(lwidth));

        LineStyle lStyle = getLineStyle(connection);
        styles.add(styleFactory.createLineStyle(lStyle));

        // Create focused foreground style
        KColor sfgColor = getColor(bundle.config, connection, RenderingLayer.FOREGROUND_SELECTION, 0, 1);
        int sfgColorAlpha = getLayerAlpha(connection, RenderingLayer.FOREGROUND_SELECTION, 0, 1);
        styles.add(styleFactory.createSelectionForeground(sfgColor, sfgColorAlpha));

        // Create line width style
        float sfgLWidth = getLineWidth(RenderingLayer.FOREGROUND_SELECTION, connection);
        styles.add(styleFactory.createSelectionLineWidth(sfgLWidth));

        kEdge.getData().add(rendering);

    }

    /**
     * Styles a port with background, foreground and their selection variants; ports get no line
     * width or line style entries here.
     */
    static void applyPortRendering(KPort kPort, NLPort model, NLDiagramImporter.Bundle bundle) {

        KRendering rendering = getPortRendering(model);

        if(rendering == null) {
            return;
        }

        // Determine foreground color
        RGB foregroundColor = null;
        // The port filter is consulted only for a port with a non-empty view label and a non-null
        // filter set; a null or empty label skips the lookup and any filter color.
        if(model.getViewLabel()!= null && !model.getViewLabel().isEmpty() && bundle.config.getFilterSet() != null) {
            INLFilter filter = bundle.config.getFilterSet().findPortFilter(model);
            if(filter != null)
                foregroundColor = filter.getColor();
        }

        // Apply new styles to rendering
        EList<KStyle> styles = rendering.getStyles();

        // Create background style
        KColor bgColor = getColor(bundle.config, model, RenderingLayer.BACKGROUND, 0, 1);
        int bgAlpha = getLayerAlpha(model, RenderingLayer.BACKGROUND, 0, 1);
        styles.add(styleFactory.createBackground(bgColor, bgAlpha));

        // Create foreground style
        KColor fgColor = foregroundColor != null ? KLayStyleFactory.createColorFromRGB(foregroundColor) : getColor(bundle.config, model, RenderingLayer.FOREGROUND, 0, 1);
        // A matching filter replaces only the foreground color; its alpha still comes from the
        // FOREGROUND layer query.
        int fgColorAlpha = getLayerAlpha(model, RenderingLayer.FOREGROUND, 0, 1);
        styles.add(styleFactory.createForeground(fgColor, fgColorAlpha));

        // Create focused background style
        KColor sbgColor = getColor(bundle.config, model, RenderingLayer.BACKGROUND_SELECTION, 0, 1);
        int sbgAlpha = getLayerAlpha(model, RenderingLayer.BACKGROUND_SELECTION, 0, 1);
        styles.add(styleFactory.createSelectionBackground(sbgColor, sbgAlpha));

        // Create focused foreground style
        KColor sfgColor = getColor(bundle.config, model, RenderingLayer.FOREGROUND_SELECTION, 0, 1);
        int sfgAlpha = getLayerAlpha(model, RenderingLayer.FOREGROUND_SELECTION, 0, 1);
        styles.add(styleFactory.createSelectionForeground(sfgColor, sfgAlpha));

        kPort.getData().add(rendering);
    }


    /**
     * Rebuilds SWT FontData from the font styles on a label's KText rendering, the reverse of
     * applyLabelRendering. Returns null when the label is null or its KRendering data is not a
     * KText.
     */
    static FontData createFontData(KLabel kLabel) {

        if(kLabel == null)
            return null;

        KRendering rendering = kLabel.getData(KRendering.class);
        if(!(rendering instanceof KText))
            return null;

        // Defaults when a style is absent: name null, size 0 and style 0 (normal), which are
        // passed to FontFactory as they are.
        String name = null;
        int size = 0;
        int style = 0;
        // If the list holds several styles of one kind, the last size or name wins, while bold and
        // italic bits accumulate. Example: KFontSize 8, KFontBold true and KFontItalic false give
        // size 8 and style SWT.BOLD.
        for(KStyle kStyle : rendering.getStyles()) {
            if(kStyle instanceof KFontSize) {
                size = ((KFontSize) kStyle).getSize();
                continue;
            }
            if(kStyle instanceof KFontName) {
                name = ((KFontName) kStyle).getName();
                continue;
            }
            // A KFontBold that is not bold matches none of the remaining checks, so it leaves
            // style unchanged.
            if(kStyle instanceof KFontBold && ((KFontBold) kStyle).isBold()) {
                style |= SWT.BOLD;
                continue;
            }
            if(kStyle instanceof KFontItalic && ((KFontItalic) kStyle).isItalic()) {
                style |= SWT.ITALIC;
                continue;
            }
        }

        return FontFactory.getInstance().getFontData(name, size, style);
    }


    /**
     * All getters below read from the NLDefaultRendering singleton; the apply methods treat a null
     * shape as nothing to draw and return early.
     */
    static @NotNull KRendering getGateRendering(NLGate model) {

        KRendering kRendering = NLDefaultRendering.getInstance().getGateRendering(model);

        if(kRendering == null) {
            kRendering = NLDefaultRendering.getInstance().getGateRendering(model);
        }

        return kRendering;
    }


    static @NotNull KRendering getNodeRendering() {

        KRendering kRendering = NLDefaultRendering.getInstance().getNodeRendering();

        if(kRendering == null) {
            kRendering = NLDefaultRendering.getInstance().getNodeRendering();
        }

        return kRendering;
    }


    static @NotNull
    KRendering getConnectionRendering(NLConnection model) {
        KRendering kRendering = NLDefaultRendering.getInstance().getConnectionRendering(model);

        if(kRendering == null) {
            kRendering = NLDefaultRendering.getInstance().getConnectionRendering(model);
        }

        return kRendering;
    }


    static @NotNull
    KRendering getPortRendering(NLPort model) {
        KRendering kRendering = NLDefaultRendering.getInstance().getPortRendering(model);

        if(kRendering == null) {
            kRendering = NLDefaultRendering.getInstance().getPortRendering(model);
        }

        return kRendering;
    }


    static @NotNull
    KText getLabelText() {
        KText kText = NLDefaultRendering.getInstance().getLabelText();

        if(kText == null) {
            kText = NLDefaultRendering.getInstance().getLabelText();
        }

        return kText;
    }


    static @NotNull
    KColor getColor(NLConfig config, NLAbstractBase model, RenderingLayer layer, int index, int totalItems) {

        KColor kColor = NLDefaultRendering.getInstance().getColor(config, model, layer, index, totalItems);

        if(kColor == null)
            kColor = NLDefaultRendering.getInstance().getColor(config, model, layer, index, totalItems);

        return kColor;
    }


    /**
     * An alpha of -1 or less counts as unset; any value from 0 up is returned as is.
     */
    static @NotNull
    int getLayerAlpha(NLAbstractBase model, RenderingLayer layer, int index, int totalItems) {

        int alpha = NLDefaultRendering.getInstance().getLayerAlpha(model, layer, index, totalItems);

        if(alpha > -1)
            return alpha;

        return NLDefaultRendering.getInstance().getLayerAlpha(model, layer, index, totalItems);
    }


    /**
     * Same convention as alpha: -1 or less means unset.
     */
    static @NotNull int getFontSize(NLAbstractBase model) {

        int fontSize = NLDefaultRendering.getInstance().getFontSize(model);

        if(fontSize > -1)
            return fontSize;

        return NLDefaultRendering.getInstance().getFontSize(model);
    }


    /**
     * The name goes straight into createFontName in applyLabelRendering and is later read back by
     * createFontData.
     */
    static @NotNull String getFontName(NLAbstractBase model) {

        String fontName = NLDefaultRendering.getInstance().getFontName(model);

        if(fontName != null)
            return fontName;

        return NLDefaultRendering.getInstance().getFontName(model);
    }


    static @NotNull KFontBold getBoldFont(NLAbstractBase model) {

        KFontBold boldFont = NLDefaultRendering.getInstance().getBoldFont(model);

        if(boldFont != null)
            return boldFont;

        return NLDefaultRendering.getInstance().getBoldFont(model);
    }


    static @NotNull KFontItalic getItalicFont(NLAbstractBase model) {

        KFontItalic italicFont = NLDefaultRendering.getInstance().getItalicFont(model);

        if(italicFont != null)
            return italicFont;

        return NLDefaultRendering.getInstance().getItalicFont(model);
    }


    /**
     * Any width greater than -1 is returned, so 0 and even -0.5 pass the check; -1 or less is
     * treated as unset.
     */
    static @NotNull float getLineWidth(RenderingLayer layer, NLAbstractBase model) {

        float lineWidth = NLDefaultRendering.getInstance().getLineWidth(layer, model);

        if(lineWidth > -1f)
            return lineWidth;

        return NLDefaultRendering.getInstance().getLineWidth(layer, model);
    }


    /**
     * Null means unset; the result goes straight into createLineStyle when gates and connections
     * are styled.
     */
    static @NotNull LineStyle getLineStyle(NLAbstractBase model) {
        LineStyle lineStyle = NLDefaultRendering.getInstance().getLineStyle(model);

        if(lineStyle != null)
            return lineStyle;

        return NLDefaultRendering.getInstance().getLineStyle(model);
    }
}
