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
import ro.evvono.dvt.diagrams.fsm.rendering.IFSMRendering;
import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMUtils;

/**
 * Eclipse GUI look of the FSM diagram. Every color getter builds a fresh KColor on each call, so a
 * returned color is never shared between two renderings.
 * <p>
 * Default implementation of {@code IFSMRendering} which can be used for rendering FSM.
 */
public class FSMDefaultGUIRendering extends FSMDefaultRendering {


    /**
     * Shared singleton factory of the rendering model used for all created shapes, texts and
     * fonts.
     */
    public static final KRenderingFactory renderingFactory = KRenderingFactory.eINSTANCE;








	/**
	 * Get the color for the selection label.
	 * 
	 * @param dataObject
	 *            the {@code IFSMBase}
	 * @return the {@code KColor}
	 */
	@Override
	public KColor getSelectionLabelColor(IFSMBase dataObject) {

		return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.driverAndLoadLabelForeground);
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
    public LineStyle getLineStyle(IFSMBase baseInstance) {
        return FSMDefaultRenderingConstants.lineStyle;
    }

	/**
	 * Creates a rectangle rendered object
	 *
	 * @return a rectangle KRenderingObject
	 */
	@Override
	public KRendering createRectangleRendering() {
		return renderingFactory.createKRectangle();
	}

	/**
	 * Creates a rendering object for a certain state
	 *
	 * @param rs
	 *            - the {@code IFSMState}
	 * @param config
	 *            - used to see if we should render the node as a circle
	 * @return a KRendering object
	 */
	@Override
	public KRendering createStateRendering(IFSMState rs, FSMDiagramConfiguration config) {

		// The circle preference switches the node shape between an ellipse and a rounded
		// rectangle.
		if (config.isSet(FSMDiagramConfiguration.FSMDiagramConfigurationKey.showStateAsCircle))
			return renderingFactory.createKEllipse();
		else
			return renderingFactory.createKRoundedRectangle();

	}

	/**
	 * Creates a rendering object for a certain transition
	 * 
	 * @param e
	 *            - the {@code IFSMTransition}
	 * @param config
	 *            - used to see if we should use splines or polyline for edges
	 * @return a KRendering object
	 */
	@Override
	public KRendering createTransitionRendering(IFSMTransition e, FSMDiagramConfiguration config) {
		// The cast assumes the edgeRouting entry holds an EdgeRouting; any other stored type
		// throws ClassCastException.
		EdgeRouting edgeRouting = config
				.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.edgeRouting);

		// Only SPLINES yields a spline; any other routing value, or an unset one, yields a
		// polyline.
		if (edgeRouting == EdgeRouting.SPLINES)
			return renderingFactory.createKSpline();
		else
			return renderingFactory.createKPolyline();
	}

	/**
	 * Creates an rendering object representing the way a label should be rendered
	 */
	@Override
	public KRendering createBoxRendering() {
		return renderingFactory.createKRectangle();
	}

	/**
	 * Creates a text rendering object
	 */
	@Override
	public KText createTextRendering() {
		return renderingFactory.createKText();
	}

	/**
	 * Returns the color to use for foreground parts.
	 * 
	 * @param dataObject
	 *            the {@code IFSMBase}
	 * @return the {@code KColor}
	 */
	@Override
	public KColor getForegroundColor(IFSMBase dataObject) {

		// States, transitions and everything else each get their own constant; the constant names
		// are reused across roles and do not match the role they fill here.
		if (dataObject instanceof IFSMState) {
			return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.selectionForeground);
		} else if (dataObject instanceof IFSMTransition) {
			return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.loadForeground);
		} else {
			return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.defaultForeground);
		}

	}

	/**
	 * Get the color for the selection foreground.
	 * 
	 * @param dataObject
	 *            the {@code IFSMBase}
	 * @param layer
	 *            the rendering layer
	 * @return the {@code KColor}
	 */
	@Override
	public KColor getSelectionForegroundColor(IFSMBase dataObject, IFSMRendering.RenderingLayer layer) {
		// The layer picks the color only for states and transitions; any other object gets the
		// error color whatever the layer.
		if (dataObject instanceof IFSMState) {
			switch (layer) {
			case SELECTION_DRIVER_FOREGROUND:
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.labelForeground);
			case SELECTION_LOAD_FOREGROUND:
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.selectionLabelForeground);
			case SELECTION_DRIVER_AND_LOAD_FOREGROUND:
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.driverLabelForeground);
			// Reached for SELECTION_FOREGROUND and also for any non-selection layer passed in
			// directly.
			default:
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.loadBackground);
			}

		} else if (dataObject instanceof IFSMTransition) {
			switch (layer) {
			case SELECTION_DRIVER_FOREGROUND:
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.loadLabelBackground);
			case SELECTION_LOAD_FOREGROUND:
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.loadLabelForeground);
			case SELECTION_DRIVER_AND_LOAD_FOREGROUND:
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.driverAndLoadLabelBackground);
			default:
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.driverLabelBackground);
			}
		} else {
			return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.errorForeground);
		}

	}

	/**
	 * Get the color for the label foreground.
	 * 
	 * @param dataObject
	 *            the {@code IFSMBase}
	 * @return the {@code KColor}
	 */
	@Override
	public KColor getLabelForegroundColor(IFSMBase dataObject) {

		// Every object gets the same label color; the argument is ignored.
		return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.driverForeground);

	}

	/**
	 * Returns the background color, for filling parts. Flagged states get a distinct color.
	 * 
	 * @param dataObject
	 *            the {@code IFSMBase}
	 * @return {@code KColor}
	 */
	@Override
	public KColor getBackgroundColor(IFSMBase dataObject) {

		if (dataObject instanceof IFSMState) {
			// A flagged state is filled with the disabled color, which takes precedence over the
			// normal state fill.
			if (FSMUtils.isFlaggedState(dataObject))
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.disabledColor);
			return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.selectionBackground); 
		} else {
			return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.defaultBackground);
		}

	}

	/**
	 * Get the specified color for the selection of the {@code IFSMState}
	 * 
	 * @param dataObject
	 * @param layer
	 * @return the {@code KColor}
	 */
	@Override
	public KColor getSelectionBackgroundColor(IFSMBase dataObject, IFSMRendering.RenderingLayer layer) {
		// Only states have selection fills; transitions and other objects get the error color for
		// every selection layer.
		if (dataObject instanceof IFSMState) {
			switch (layer) {
			case SELECTION_DRIVER_BACKGROUND:
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.driverAndLoadBackground);
			case SELECTION_LOAD_BACKGROUND:
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.labelBackground);
			case SELECTION_DRIVER_AND_LOAD_BACKGROUND:
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.selectionLabelBackground);
			// Covers SELECTION_BACKGROUND and any other layer passed in.
			default:
				return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.driverBackground);
			}
		}
		return KLayStyleFactory.createColorFromRGB( FSMDefaultRenderingConstants.errorForeground);
	}

	/**
	 * Returns the alpha for the current layer. (In the case of this default implementation no alpha is applied)
	 * 
	 * @param layer
	 *            whose alpha should be retrieved
	 * @return an integer between 0 (transparent) and 255 (opaque)
	 */

	@Override
	public int getLayerAlpha(IFSMBase dataObject, IFSMRendering.RenderingLayer layer) {
		// Every layer is fully opaque; callers get no transparency from this implementation.
		return 255;
	} 

	/**
	 * Returns the font size for rendering text.
	 * 
	 * @param dataObject
	 *            the data object that is to be rendered
	 */
	@Override
	public int getFontSize(IFSMBase dataObject) {
		// Condition is tested before transition, so an object implementing both gets 10, not 25;
		// state wins over both.
		if (dataObject instanceof IFSMState)
			return 20;
		if (dataObject instanceof IFSMCondition)
			return 10;
		if (dataObject instanceof IFSMTransition)
			return 25;
		// Any other object gets size 0, which callers must treat as no usable size.
		return 0;
	}

	/**
	 * Returns the width of a line.
	 * 
	 * @param dataObject
	 *            the data object.
	 * @param layer
	 *            the layer for which the width should be retrieved.
	 * @return the width
	 */
	@Override
	public float getLineWidth(IFSMBase dataObject, IFSMRendering.RenderingLayer layer) {
		// Every selection foreground layer, including the selected label, is drawn 3 wide; all
		// background layers and the unselected foreground and label layers stay at 1.
		switch (layer) { 
		case SELECTION_FOREGROUND:
			return 3f;
		case SELECTION_DRIVER_FOREGROUND:
			return 3f;
		case SELECTION_LOAD_FOREGROUND:
			return 3f;
		case SELECTION_DRIVER_AND_LOAD_FOREGROUND:
			return 3f;
		case SELECTION_LABEL_FOREGROUND:
			return 3f;
		default:
			return 1f;
		}
	}
}
