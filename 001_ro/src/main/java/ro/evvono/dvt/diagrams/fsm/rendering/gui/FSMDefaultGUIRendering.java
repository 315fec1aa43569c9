package ro.evvono.dvt.diagrams.fsm.rendering.gui;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.kiml.options.EdgeRouting;

import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.rendering.FSMDefaultRendering;
import ro.evvono.dvt.diagrams.fsm.rendering.FSMDefaultRenderingConstants;
import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMUtils;

/**
 * Eclipse GUI look of the FSM diagram. Every color getter builds a fresh KColor on each call, so a
 * returned color is never shared between two renderings.
 */
public class FSMDefaultGUIRendering extends FSMDefaultRendering {

    /**
     * Shared singleton factory of the rendering model used for all created shapes, texts and
     * fonts.
     */
    public static final KRenderingFactory renderingFactory = KRenderingFactory.eINSTANCE;

    @Override
    public KRendering getStateRendering(IFSMState state, FSMDiagramConfiguration diagramConfiguration) {
        KRendering rv;

        // The state-as-circle option switches states from rounded rectangles to ellipses; any
        // other configuration gets rounded rectangles.
        if (diagramConfiguration.contains(FSMDiagramConfiguration.FSMDiagramConfigurationKey.SHOW_STATE_AS_CIRCLE))
            rv = renderingFactory.createKEllipse();
        else
            rv = renderingFactory.createKRoundedRectangle();

        return rv;
    }

    @Override
    public KRendering getConditionRendering() {
        return renderingFactory.createKRectangle();
    }

    @Override
    public KRendering getTransitionRendering(IFSMTransition transition,
                                             FSMDiagramConfiguration diagramConfiguration) {
        // The cast assumes the EDGE_ROUTING entry holds an EdgeRouting. Only SPLINES gives a
        // spline; a missing entry or any other routing gives a polyline.
        EdgeRouting edgeRouting = (EdgeRouting) diagramConfiguration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.EDGE_ROUTING);

        return (edgeRouting == EdgeRouting.SPLINES) ? renderingFactory.createKSpline() : renderingFactory.createKPolyline();
    }

    @Override
    public KRendering getLabelRendering() {
        return renderingFactory.createKRectangle();
    }

    @Override
    public KText getTextRendering() {
        return renderingFactory.createKText();
    }

    @Override
    public KColor getBaseColor(IFSMBase base) {
        // States and transitions get their own base colors; conditions and other elements fall
        // back to the default foreground.
        if (base instanceof IFSMState)
            return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.STATE_BASE_COLOR);
        if (base instanceof IFSMTransition)
            return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.TRANSITION_BASE_COLOR);
        return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_FOREGROUND_COLOR);
    }

    @Override
    public KColor getSelectionForegroundColor(IFSMBase base, RenderingLayer renderingLayer) {
        // The state branch and the transition branch each pick a driver, load or combined color,
        // and any other layer, including plain SELECTION_FOREGROUND, takes the plain selection
        // color. Elements that are neither fall through to the default selection color.
        if (base instanceof IFSMState) {
            switch (renderingLayer) {
                case SELECTION_DRIVER_FOREGROUND:
                    return KLayStyleFactory
                            .createColorFromRGB(FSMDefaultRenderingConstants.STATE_SELECTION_DRIVER_FOREGROUND_COLOR);
                case SELECTION_LOAD_FOREGROUND:
                    return KLayStyleFactory
                            .createColorFromRGB(FSMDefaultRenderingConstants.STATE_SELECTION_LOAD_FOREGROUND_COLOR);
                case SELECTION_DRIVER_AND_LOAD_FOREGROUND:
                    return KLayStyleFactory
                            .createColorFromRGB(FSMDefaultRenderingConstants.STATE_SELECTION_DRIVER_AND_LOAD_FOREGROUND_COLOR);
                default:
                    return KLayStyleFactory
                            .createColorFromRGB(FSMDefaultRenderingConstants.STATE_SELECTION_FOREGROUND_COLOR);
            }

        } else if (base instanceof IFSMTransition)
            switch (renderingLayer) {
                case SELECTION_DRIVER_FOREGROUND:
                    return KLayStyleFactory
                            .createColorFromRGB(FSMDefaultRenderingConstants.TRANSITION_SELECTION_DRIVER_FOREGROUND_COLOR);
                case SELECTION_LOAD_FOREGROUND:
                    return KLayStyleFactory
                            .createColorFromRGB(FSMDefaultRenderingConstants.TRANSITION_SELECTION_LOAD_FOREGROUND_COLOR);
                case SELECTION_DRIVER_AND_LOAD_FOREGROUND:
                    return KLayStyleFactory
                            .createColorFromRGB(FSMDefaultRenderingConstants.TRANSITION_SELECTION_DRIVER_AND_LOAD_FOREGROUND_COLOR);
                default:
                    return KLayStyleFactory
                            .createColorFromRGB(FSMDefaultRenderingConstants.TRANSITION_SELECTION_FOREGROUND_COLOR);
            }
        return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_SELECTION_COLOR);
    }

    @Override
    public KColor getLabelColor(IFSMBase base) {
        return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.LABEL_COLOR);
    }

    @Override
    public KColor getSelectionLabelColor(IFSMBase base) {
        return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SELECTION_LABEL_COLOR);
    }

    @Override
    public KColor getBorderColor(IFSMBase base) {
        // A state is emphasized when either the utility check or the state's own flag says so;
        // either one alone is enough for the emphasized border.
        if (base instanceof IFSMState)
            if (FSMUtils.isEmphasizedState(base) || ((IFSMState) base).isEmphasized()) {
                return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.EMPHASIZED_STATE_BORDER_COLOR);
            } else
                return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.STATE_BORDER_COLOR);
        // Non-state elements use the default background color as their border.
        return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_BACKGROUND_COLOR);
    }

    @Override
    public KColor getSelectionBackgroundColor(IFSMBase base, RenderingLayer renderingLayer) {
        // Only states get layer-specific selection backgrounds; transitions and conditions always
        // get the default selection color.
        if (base instanceof IFSMState) {
            switch (renderingLayer) {
                case SELECTION_DRIVER_BACKGROUND:
                    return KLayStyleFactory
                            .createColorFromRGB(FSMDefaultRenderingConstants.STATE_SELECTION_DRIVER_BACKGROUND_COLOR);
                case SELECTION_LOAD_BACKGROUND:
                    return KLayStyleFactory
                            .createColorFromRGB(FSMDefaultRenderingConstants.STATE_SELECTION_LOAD_BACKGROUND_COLOR);
                case SELECTION_DRIVER_AND_LOAD_BACKGROUND:
                    return KLayStyleFactory
                            .createColorFromRGB(FSMDefaultRenderingConstants.STATE_SELECTION_DRIVER_AND_LOAD_BACKGROUND_COLOR);
                default:
                    return KLayStyleFactory
                            .createColorFromRGB(FSMDefaultRenderingConstants.STATE_SELECTION_BACKGROUND_COLOR);
            }
        }
        return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_SELECTION_COLOR);
    }

    @Override
    public int getAlpha(IFSMBase base, RenderingLayer renderingLayer) {
        // Every element is fully opaque on every layer.
        return 255;
    }

    @Override
    public int getCornerRadius(IFSMBase base) {
        // Order matters only if one object implements several of these interfaces: the first
        // matching check decides the radius.
        if (base instanceof IFSMState)
            return 20;
        if (base instanceof IFSMCondition)
            return 10;
        if (base instanceof IFSMTransition)
            return 25;
        return 0;
    }

    @Override
    public String getFontName(IFSMBase baseInstance) {
        return "Ubuntu Mono";
    }

    @Override
    public KFontBold getBoldFont(IFSMBase baseInstance) {
        return renderingFactory.createKFontBold();
    }

    @Override
    public KFontItalic getItalicFont(IFSMBase baseInstance) {
        // The italic style is created and then explicitly turned off, so text is drawn upright.
        KFontItalic rv = renderingFactory.createKFontItalic();
        rv.setItalic(false);
        return rv;
    }

    @Override
    public float getLineWidth(IFSMBase baseInstance, RenderingLayer renderingLayer) {
        // All selection foreground layers, and the selection label layer, draw lines three times
        // as wide as the normal 1.0 width so highlighted elements stand out.
        switch (renderingLayer) {
            case SELECTION_FOREGROUND:
            case SELECTION_DRIVER_FOREGROUND:
            case SELECTION_LOAD_FOREGROUND:
            case SELECTION_DRIVER_AND_LOAD_FOREGROUND:
            case SELECTION_LABEL_FOREGROUND:
                return 3.0f;
            default:
                return 1.0f;
        }
    }

    @Override
    public LineStyle getLineStyle(IFSMBase baseInstance) {
        return FSMDefaultRenderingConstants.DEFAULT_LINE_STYLE;
    }
}
