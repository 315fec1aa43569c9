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
 * <p>
 * Represents an interface that will be used for defining rendering a FSM graph.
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

    KColor getSelectionForegroundColor(IFSMBase base, RenderingLayer renderingLayer);

    KColor getSelectionLabelColor(IFSMBase base);

    KColor getSelectionBackgroundColor(IFSMBase base, RenderingLayer renderingLayer);

    String getFontName(IFSMBase baseInstance);

    KFontBold getBoldFont(IFSMBase baseInstance);

    KFontItalic getItalicFont(IFSMBase baseInstance);

    float getLineWidth(IFSMBase baseInstance, RenderingLayer renderingLayer);

    LineStyle getLineStyle(IFSMBase baseInstance);

	/**
	 * Node decoration for states, in this case the {@code IFSMState} object indicates the state that will be rendered.
	 * The method parameter {@code FSMDiagramConfiguration} can be used to access the user preferences in order to decide
	 * what to return.
	 */
	KRendering createStateRendering(IFSMState dataState, FSMDiagramConfiguration config);

	/**
	 * Rendering for rectangular nodes.
	 */
	KRendering createRectangleRendering();

	/**
	 * Used for decorating graph edges.The {@code FSMDiagramConfiguration} can be used to access the user
	 * preferences in order to decide what to return.
	 */
	KRendering createTransitionRendering(IFSMTransition dataState, FSMDiagramConfiguration config);

	/**
	 * Rendering for label boxes.
	 */
	KRendering createBoxRendering();

	/** 
	 * KText object used for text rendering
	 */
	KText createTextRendering();

	/** 
	 * Method that is called to obtain foreground color. Here it should be specified how the data object should be
	 * rendered.
	 * 
	 * @param dataObject - object that the node should represent
	 */
	KColor getForegroundColor(IFSMBase dataObject);

	/** 
	 * Method that is called to obtain background color.
	 * 
	 * @param dataObject
	 *            - the {@code IFSMBase}
	 */
	KColor getBackgroundColor(IFSMBase dataObject);

	/** 
	 * Method that is called to get the label foreground color.
	 * 
	 * @param dataObject
	 *            - the {@code IFSMBase}
	 */
	KColor getLabelForegroundColor(IFSMBase dataObject);

	/**
	 * Method that is called to transparency level for the current rendering layer
	 * 
	 * @param dataObject
	 *            - the {@code IFSMBase}
	 * 
	 * @param layer
	 *            - the type of layer which the alpha level applies to
	 */
	int getLayerAlpha(IFSMBase dataObject, RenderingLayer layer);

	/**
	 * Method that is called to obtain the font size, based on the passed object.
	 * 
	 * @param dataObject
	 *            - the {@code IFSMBase}

	 * @return the font size
	 */
	int getFontSize(IFSMBase dataObject);

	/**
	 * Method that is called to obtain the color of an object for the given rendering layer.
	 * 
	 * @param dataObject
	 *            - the {@code IFSMBase}
	 * 
	 * @param layer
	 *            - the type of layer which the color applies to
	 * 
	 * @return the color for the layer
	 */
	default KColor getColor(IFSMBase dataObject, RenderingLayer layer) {
		// A null object gets a fixed default color: the default foreground only for FOREGROUND,
		// and the default background for every other layer, including the selection and label
		// foreground layers.
		if (null == dataObject)
			return layer == RenderingLayer.FOREGROUND
					? KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.defaultForeground)
					: KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.defaultBackground);

		// The four selection background layers share one delegate that receives the layer, so an
		// implementation can tell driver, load and combined selection apart; the selection
		// foreground layers work the same way.
		switch (layer) {
		case BACKGROUND:
			return getBackgroundColor(dataObject);
		case SELECTION_BACKGROUND:
		case SELECTION_DRIVER_BACKGROUND:
		case SELECTION_LOAD_BACKGROUND:
		case SELECTION_DRIVER_AND_LOAD_BACKGROUND:
			return getSelectionBackgroundColor(dataObject, layer);
		case FOREGROUND:
			return getForegroundColor(dataObject);
		case SELECTION_FOREGROUND:
		case SELECTION_DRIVER_FOREGROUND:
		case SELECTION_LOAD_FOREGROUND:
		case SELECTION_DRIVER_AND_LOAD_FOREGROUND:
			return getSelectionForegroundColor(dataObject, layer);
		// Label layers go to their own getters, which take no layer argument, so plain and
		// selection labels cannot vary further by selection kind.
		case LABEL_FOREGROUND:
			return getLabelForegroundColor(dataObject);
		case SELECTION_LABEL_FOREGROUND:
			return getSelectionLabelColor(dataObject);
		// Unreachable while every constant has a case above; it keeps the method returning a color
		// if the enum grows.
		default:
			return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.defaultBackground);
		}

	}
}
