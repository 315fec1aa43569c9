package ro.evvono.dvt.diagrams.fsm.rendering;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;

/**
 * Supplies shapes, colors, fonts and line settings for states, conditions, transitions and labels
 * of an FSM diagram; implementations pick values per model element and per rendering layer.
 */
public interface IFSMRendering {

    /**
     * Each layer is one drawing pass; the selection variants distinguish plain selection from
     * driver, load, and combined driver-and-load highlighting.
     */
    enum RenderingLayer {
        BACKGROUND,
        SELECTION_BACKGROUND,
        SELECTION_DRIVER_BACKGROUND,
        SELECTION_LOAD_BACKGROUND,
        SELECTION_DRIVER_AND_LOAD_BACKGROUND,
        FOREGROUND,
        SELECTION_FOREGROUND,
        SELECTION_DRIVER_FOREGROUND,
        SELECTION_LOAD_FOREGROUND,
        SELECTION_DRIVER_AND_LOAD_FOREGROUND,
        LABEL_FOREGROUND,
        SELECTION_LABEL_FOREGROUND
    }

    KRendering getStateRendering(IFSMState state, FSMDiagramConfiguration diagramConfiguration);

    KRendering getConditionRendering();

    KRendering getTransitionRendering(IFSMTransition transition, FSMDiagramConfiguration diagramConfiguration);

    KRendering getLabelRendering();

    KText getTextRendering();

    /**
     * Maps a layer to the matching color getter. A null base yields the default foreground color
     * for FOREGROUND and the default background color for every other layer, including the
     * selection layers.
     */
    default KColor getLayerColor(IFSMBase base, RenderingLayer renderingLayer) {
        if (base == null) {
            // no model element: fall back to the default colors
            return renderingLayer == RenderingLayer.FOREGROUND ?
                    KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_FOREGROUND_COLOR) :
                    KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_BACKGROUND_COLOR);
        }
        switch (renderingLayer) {
            case FOREGROUND:
                return getBaseColor(base);
            case BACKGROUND:
                // The BACKGROUND layer is served by the border color, not a fill color.
                return getBorderColor(base);
            case SELECTION_FOREGROUND:
            case SELECTION_DRIVER_FOREGROUND:
            case SELECTION_LOAD_FOREGROUND:
            case SELECTION_DRIVER_AND_LOAD_FOREGROUND:
                return getSelectionForegroundColor(base, renderingLayer);
            case SELECTION_BACKGROUND:
            case SELECTION_DRIVER_BACKGROUND:
            case SELECTION_LOAD_BACKGROUND:
            case SELECTION_DRIVER_AND_LOAD_BACKGROUND:
                return getSelectionBackgroundColor(base, renderingLayer);
            case LABEL_FOREGROUND:
                return getLabelColor(base);
            case SELECTION_LABEL_FOREGROUND:
                return getSelectionLabelColor(base);
            // Unreachable with the current constants; it keeps any future layer from returning
            // null.
            default:
                return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_BACKGROUND_COLOR);
        }
    }

    KColor getBaseColor(IFSMBase base);

    KColor getSelectionForegroundColor(IFSMBase base, RenderingLayer renderingLayer);

    KColor getLabelColor(IFSMBase base);

    KColor getSelectionLabelColor(IFSMBase base);

    KColor getBorderColor(IFSMBase base);

    KColor getSelectionBackgroundColor(IFSMBase base, RenderingLayer renderingLayer);

    /**
     * Implementations return an alpha value for the element on the given layer.
     */
    int getAlpha(IFSMBase base, RenderingLayer renderingLayer);

    int getCornerRadius(IFSMBase base);

    String getFontName(IFSMBase baseInstance);

    KFontBold getBoldFont(IFSMBase baseInstance);

    KFontItalic getItalicFont(IFSMBase baseInstance);

    float getLineWidth(IFSMBase baseInstance, RenderingLayer renderingLayer);

    LineStyle getLineStyle(IFSMBase baseInstance);
}
