package ro.evvono.dvt.diagrams.fsm.rendering;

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

import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.rendering.IFSMRendering.RenderingLayer;
import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * Utility for defining styling elements on a Kieler graph.
 */
public interface FSMRenderingUtils {
	/** Style factory. */
	final KLayStyleFactory styleFactory = KLayStyleFactory.INSTANCE;
	
	/**
	 * Defines the graphic styling elements of a node based on the input state data.
	 * Also defines the elements which will respond to highlighting.
	 */
	static void applyStateRendering(KNode node, IFSMState state, FSMDiagramConfiguration config) {
		// Each call returns a rendering that receives a fresh list of styles, then attaches it to
		// the node; calling this twice on one node adds two renderings.
		KRendering rendering = getStateRendering(state, config);
		// The wrapper is marked non-null, but the default factory may still return null; the node
		// is then left unstyled.
		if(rendering == null) {
            return;
        }

		// Every layer is resolved through FSMRendering first and falls back to
		// FSMDefaultRendering, so a custom rendering can override single layers only.
		EList<KStyle> styles = rendering.getStyles();
		
		// Set rendering background color and alpha.
		KColor backgroundColor = getLayerColor(state, RenderingLayer.BACKGROUND);
		int alpha = getLayerAlpha(state, RenderingLayer.BACKGROUND);
		styles.add(styleFactory.createBackground(backgroundColor, alpha));

		// Set rendering foreground color and alpha.
		KColor foregroundColor = getLayerColor(state, RenderingLayer.FOREGROUND);
		alpha = getLayerAlpha(state, RenderingLayer.FOREGROUND);
		styles.add(styleFactory.createForeground(foregroundColor, alpha));

		// Set rendering line width.
		float lineWidth = getLayerLineWidth(state, RenderingLayer.FOREGROUND);
		styles.add(styleFactory.createLineWidth(lineWidth));
		
		// The line style is taken per state, not per layer, so selection highlighting uses the
		// same dash pattern.
		LineStyle lineStyle = getLineStyle(state);
		styles.add(styleFactory.createLineStyle(lineStyle));

		// Set selection rendering background color and alpha.
		KColor selectionBackground = getLayerColor(state, RenderingLayer.SELECTION_BACKGROUND);
		alpha = getLayerAlpha(state, RenderingLayer.SELECTION_BACKGROUND);
		styles.add(styleFactory.createSelectionBackground(selectionBackground, alpha));

		// Set selection foreground color and alpha.
		KColor selectionForeground = getLayerColor(state, RenderingLayer.SELECTION_FOREGROUND);
		alpha = getLayerAlpha(state, RenderingLayer.SELECTION_FOREGROUND);
		styles.add(styleFactory.createSelectionForeground(selectionForeground, alpha));

		// Set selection line width.
		float selectionLineWidth = getLayerLineWidth(state, RenderingLayer.SELECTION_FOREGROUND);
		styles.add(styleFactory.createSelectionLineWidth(selectionLineWidth));

		// Set selection rendering background color and alpha for reg driver data.
		KColor selectionDriverBackground = getLayerColor(state, RenderingLayer.SELECTION_DRIVER_BACKGROUND);
		alpha = getLayerAlpha(state, RenderingLayer.SELECTION_DRIVER_BACKGROUND);
		styles.add(styleFactory.createSelectionDriverBackground(selectionDriverBackground, alpha));

		// Set selection foreground color and alpha.
		KColor selectionDriverForeground = getLayerColor(state, RenderingLayer.SELECTION_DRIVER_FOREGROUND);
		alpha = getLayerAlpha(state, RenderingLayer.SELECTION_DRIVER_FOREGROUND);
		styles.add(styleFactory.createSelectionDriverForeground(selectionDriverForeground, alpha));

		// Set selection line width.
		float selectionDriverLineWidth = getLayerLineWidth(state, RenderingLayer.SELECTION_DRIVER_FOREGROUND);
		styles.add(styleFactory.createSelectionDriverLineWidth(selectionDriverLineWidth));

		// Set selection rendering background color and alpha.
		KColor selectionLoadBackground = getLayerColor(state, RenderingLayer.SELECTION_LOAD_BACKGROUND);
		alpha = getLayerAlpha(state, RenderingLayer.SELECTION_LOAD_BACKGROUND);
		styles.add(styleFactory.createSelectionLoadBackground(selectionLoadBackground, alpha));

		// Set selection foreground color and alpha.
		KColor selectionLoadForeground = getLayerColor(state, RenderingLayer.SELECTION_LOAD_FOREGROUND);
		alpha = getLayerAlpha(state, RenderingLayer.SELECTION_LOAD_FOREGROUND);
		styles.add(styleFactory.createSelectionLoadForeground(selectionLoadForeground, alpha));

		// Set selection line width.
		float selectionLoadLineWidth = getLayerLineWidth(state, RenderingLayer.SELECTION_LOAD_FOREGROUND);
		styles.add(styleFactory.createSelectionLoadLineWidth(selectionLoadLineWidth));

		// Set selection rendering background color and alpha.
		KColor selectionDriverAndLoadBackground = getLayerColor(state, RenderingLayer.SELECTION_DRIVER_AND_LOAD_BACKGROUND);
		alpha = getLayerAlpha(state, RenderingLayer.SELECTION_DRIVER_AND_LOAD_BACKGROUND);
		styles.add(styleFactory.createSelectionDriverAndLoadBackground(selectionDriverAndLoadBackground, alpha));

		// Set selection foreground color and alpha.
		KColor driverAndLoadForeground = getLayerColor(state, RenderingLayer.SELECTION_DRIVER_AND_LOAD_FOREGROUND);
		alpha = getLayerAlpha(state, RenderingLayer.SELECTION_DRIVER_AND_LOAD_FOREGROUND);
		styles.add(styleFactory.createSelectionDriverAndLoadForeground(driverAndLoadForeground, alpha));

		// Set selection line width.
		float selectionDriverAndLoadLineWidth = getLayerLineWidth(state, RenderingLayer.SELECTION_DRIVER_AND_LOAD_FOREGROUND);
		styles.add(styleFactory.createSelectionDriverAndLoadLineWidth(selectionDriverAndLoadLineWidth));

		// The rendering is attached only after all styles are added, so the node never holds a
		// half-styled rendering.
		node.getData().add(rendering);
	}
	
	/**
	 * Default rendering characteristic. 
	 * May be used by default rendering implementations.
	 */
	static void applyDefaultNodeRendering(KNode node) {
		// Used for nodes that are not states; it takes no layer lookup and always paints white.
		KRendering rendering = getNodeRendering();
		if(rendering == null) {
            return;
        }
        EList<KStyle> styles = rendering.getStyles();
		KColor backgroundColor = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(0xFF, 0xFF, 0xFF));
		// An alpha of 0 leaves the white fill fully transparent, so the node draws nothing
		// visible.
		styles.add(styleFactory.createBackground(backgroundColor, 0 /* transparency */));
		KColor foregroundColor = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(0xFF, 0xFF, 0xFF));
		styles.add(styleFactory.createForeground(foregroundColor, 0 /* transparency */));
        node.getData().add(rendering);
	}

	/**
	 * Default rendering characteristic. 
	 * May be used by default rendering implementations.
	 */
	static void applyPortRendering(KPort port, FSMDiagramConfiguration config) {
		// Ports are drawn invisibly the same way; config is accepted but not read.
		KRendering rendering = getPortRendering();
		if(rendering == null) {
            return;
        }
        EList<KStyle> styles = rendering.getStyles();
		KColor backgroundColor = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(0xFF, 0xFF, 0xFF));
		// Alpha 0 makes the port box transparent.
		styles.add(styleFactory.createBackground(backgroundColor, 0 /* transparency */));
		KColor foregroundColor = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(0xFF, 0xFF, 0xFF));
		styles.add(styleFactory.createForeground(foregroundColor, 0 /* transparency */));
        port.getData().add(rendering);
	}

	/**
	 * Defines the graphic styling elements of an edge based on the input transition data.
	 * Also defines the elements which will respond to highlighting.
	 */
	static void applyTransitionRendering(KEdge edge, IFSMTransition transition, FSMDiagramConfiguration config) {
		// Transitions get no background layers; an edge has no area to fill, so only foreground
		// and line styles are set.
		KRendering rendering = getTransitionRendering(transition, config);
		if(rendering == null) {
            return;
        }

		EList<KStyle> styles = rendering.getStyles();
		// Set rendering foreground color and alpha.
		KColor foreground = getLayerColor(transition, RenderingLayer.FOREGROUND);
		int alpha = getLayerAlpha(transition, RenderingLayer.FOREGROUND);
		styles.add(styleFactory.createForeground(foreground, alpha));
		// Set rendering line width.
		float lineWidth = getLayerLineWidth(transition, RenderingLayer.FOREGROUND);
		styles.add(styleFactory.createLineWidth(lineWidth));
		// The transition line style also applies while selected, as for states.
		LineStyle lineStyle = getLineStyle(transition);
		styles.add(styleFactory.createLineStyle(lineStyle));

		// Set selection foreground color and alpha.
		KColor selectionForeground = getLayerColor(transition, RenderingLayer.SELECTION_FOREGROUND);
		alpha = getLayerAlpha(transition, RenderingLayer.SELECTION_FOREGROUND);
		styles.add(styleFactory.createSelectionForeground(selectionForeground, alpha));
		// Set selection line width.
		float selectionLineWidth = getLayerLineWidth(transition, RenderingLayer.SELECTION_FOREGROUND);
		styles.add(styleFactory.createSelectionLineWidth(selectionLineWidth));

		// Set selection foreground color and alpha.
		KColor selectionDriverForeground = getLayerColor(transition, RenderingLayer.SELECTION_DRIVER_FOREGROUND);
		alpha = getLayerAlpha(transition, RenderingLayer.SELECTION_DRIVER_FOREGROUND);
		styles.add(styleFactory.createSelectionDriverForeground(selectionDriverForeground, alpha));
		// Set selection line width.
		float selectionDriverLineWidth = getLayerLineWidth(transition, RenderingLayer.SELECTION_DRIVER_FOREGROUND);
		styles.add(styleFactory.createSelectionDriverLineWidth(selectionDriverLineWidth));

		// Set selection foreground color and alpha.
		KColor selectionLoadForeground = getLayerColor(transition, RenderingLayer.SELECTION_LOAD_FOREGROUND);
		alpha = getLayerAlpha(transition, RenderingLayer.SELECTION_LOAD_FOREGROUND);
		styles.add(styleFactory.createSelectionLoadForeground(selectionLoadForeground, alpha));
		// Set selection line width.
		float selectionLoadLineWidth = getLayerLineWidth(transition, RenderingLayer.SELECTION_LOAD_FOREGROUND);
		styles.add(styleFactory.createSelectionLoadLineWidth(selectionLoadLineWidth));

		// Set selection foreground color and alpha.
		KColor selectionDriverAndLoadForeground = getLayerColor(transition, RenderingLayer.SELECTION_DRIVER_AND_LOAD_FOREGROUND);
		alpha = getLayerAlpha(transition, RenderingLayer.SELECTION_DRIVER_AND_LOAD_FOREGROUND);
		styles.add(styleFactory.createSelectionDriverAndLoadForeground(selectionDriverAndLoadForeground, alpha));
 
		// Set selection line width.
		float selectionDriverAndLoadLineWidth = getLayerLineWidth(transition, RenderingLayer.SELECTION_DRIVER_AND_LOAD_FOREGROUND);
		styles.add(styleFactory.createSelectionDriverAndLoadLineWidth(selectionDriverAndLoadLineWidth));
		
		// Added last, after every style, as with states.
		edge.getData().add(rendering);
	}
	
	/**
	 * Applies fonts and colors on the input label.
	 */
	static void applyLabelRendering(KLabel label, IFSMBase object) {
		// A new text rendering is made per label; the font styles added below are the ones that
		// getFontData reads back.
		KText rendering = getLabelText();
		if(rendering == null) {
            return;
        }
		EList<KStyle> styles = rendering.getStyles();
		
		int fontSize = getFontSize(object);
		styles.add(styleFactory.createFontSize(fontSize));
		
		String fontName = getFontName(object);
		styles.add(styleFactory.createFontName(fontName));
		
		// Bold and italic are added as style objects returned by the renderer, not flags, so the
		// returned instance is added to this label's style list.
		KFontBold bold = getBoldStyle(object);
		styles.add(bold);
		
		KFontItalic italic = getItalicStyle(object);
		styles.add(italic);
		
		KColor labelForeground = getLayerColor(object, RenderingLayer.LABEL_FOREGROUND);
		int alpha = getLayerAlpha(object, RenderingLayer.LABEL_FOREGROUND);
		styles.add(styleFactory.createForeground(labelForeground, alpha));
		
		KColor labelSelectionForeground = getLayerColor(object, RenderingLayer.SELECTION_LABEL_FOREGROUND);
		alpha = getLayerAlpha(object, RenderingLayer.SELECTION_LABEL_FOREGROUND);
		styles.add(styleFactory.createSelectionForeground(labelSelectionForeground, alpha));
		
		label.getData().add(rendering);
	}
	
	/**
	 * Gets the SWT font data specified within a label rendering element.
	 * 
	 * @param label The label containing rendering information.
	 * @return A font data containing the label font name, it's size, bold and italic settings.
	 */
	static FontData getFontData(KLabel label) {
	    // Returns null for a missing label or one whose rendering is not text, and callers must
	    // handle that.
	    if(label == null) {
            return null;
        }
		// Only the first KRendering of the label is read; applyLabelRendering adds one per call.
		KRendering rendering = label.getData(KRendering.class);
		if(!(rendering instanceof KText)) {
            return null;
        }

		// If a style is missing, the name stays null and the size stays 0, and these go to
		// FontFactory unchanged.
		String fontName = null;
		int fontSize = 0;
		int bits = 0;
		// Parse label styles.
		for (KStyle renderingStyle : rendering.getStyles()) {
			// Check font size style.
			if (renderingStyle instanceof KFontSize) {
				fontSize = ((KFontSize) renderingStyle).getSize();
			}
			// Check font name style.
			else if (renderingStyle instanceof KFontName) {
				fontName = ((KFontName) renderingStyle).getName();
			}
			// Check bold style.
			else if (renderingStyle instanceof KFontBold && ((KFontBold) renderingStyle).isBold()) {
				bits |= SWT.BOLD;
			}
			// Check italic style.
			else if (renderingStyle instanceof KFontItalic && ((KFontItalic) renderingStyle).isItalic()) {
				bits |= SWT.ITALIC;
			}
		}
		return FontFactory.getInstance().getFontData(fontName, fontSize, bits);
	}
	
	////////////////////////////////WRAPPERS: QUERY FSMRendering FIRST, FALL BACK TO FSMDefaultRendering////////////////////////////////
	/**
	 * Gets the KRendering element to be used for displaying a node representing the 
	 * input state.
	 */
	static @NotNull KRendering getStateRendering(IFSMState state, FSMDiagramConfiguration configuration) {
		// A null from the custom renderer means "not defined" and sends the call to the default
		// renderer.
		KRendering result = FSMRendering.getInstance().createStateRendering(state, configuration);
		if(result != null) {
            return result;
        }
		return FSMDefaultRendering.getInstance().createStateRendering(state, configuration);
	} 
	
	/**
	 * Gets the KRendering element to be used for displaying a default node.
	 */
	static @NotNull KRendering getNodeRendering() {
		KRendering result = FSMRendering.getInstance().createRectangleRendering();
		if(result != null) {
            return result;
        }
		return FSMDefaultRendering.getInstance().createRectangleRendering();
	} 
	
	/**
	 * Gets the KRendering element to be used for displaying an edge representing the 
	 * input transition.
	 */
	static @NotNull KRendering getTransitionRendering(IFSMTransition transition, FSMDiagramConfiguration configuration) {
		KRendering result = FSMRendering.getInstance().createTransitionRendering(transition, configuration);
		if(result != null) {
            return result;
        }
		return FSMDefaultRendering.getInstance().createTransitionRendering(transition, configuration);
	} 

	/**
	 * Gets the KRendering element to be used for displaying a port.
	 */
	static @NotNull KRendering getPortRendering() {
		KRendering result = FSMRendering.getInstance().createBoxRendering();
		if(result != null) {
            return result;
        }
		return FSMDefaultRendering.getInstance().createBoxRendering();
	} 
	
	/**
	 * Gets the KText element to be used for displaying a label of a state/transition.
	 */
	static @NotNull KText getLabelText() {
		KText result = FSMRendering.getInstance().createTextRendering();
		if(result != null) {
            return result;
        }
		return FSMDefaultRendering.getInstance().createTextRendering();
	} 
	
	/**
	 * Gets the KColor element corresponding to the color specified for the input rendering layer of
	 * the input state/transition.
	 * 
	 * @param object
	 * @param layer
	 */
	static @NotNull KColor getLayerColor(IFSMBase object, RenderingLayer layer) {
		KColor result = FSMRendering.getInstance().getColor(object, layer);
		if(result != null) {
            return result;
        }
		return FSMDefaultRendering.getInstance().getColor(object, layer);
	}
	
	/**
	 * Gets the alpha value of the KColor element corresponding to the color specified for the input 
	 * rendering layer of the input state/transition.
	 * 
	 * @param object
	 * @param layer
	 */
	static @NotNull int getLayerAlpha(IFSMBase object, RenderingLayer layer) {
		// For int and float values a negative result means "not defined", so any value of 0 or
		// more, including alpha 0, counts as an override.
		int result = FSMRendering.getInstance().getLayerAlpha(object, layer);
		if(result > -1) {
            return result;
        }
		return FSMDefaultRendering.getInstance().getLayerAlpha(object, layer);
	}
	
	/**
	 * Gets the font size for the input state/transition.
	 * 
	 * @param object
	 */
	static @NotNull int getFontSize(IFSMBase object) {
		// A font size of 0 counts as an override and is not passed to the default; only negative
		// values fall back.
		int result = FSMRendering.getInstance().getFontSize(object);
		if(result > -1) {
            return result;
        }
		return FSMDefaultRendering.getInstance().getFontSize(object);
	}

	/**
	 * Gets the font name for the input state/transition.
	 * 
	 * @param object
	 */
	static @NotNull String getFontName(IFSMBase object) {
		String result = FSMRendering.getInstance().getFontName(object);
		if(result != null) {
            return result;
        }
		return FSMDefaultRendering.getInstance().getFontName(object);
	}
	
	/**
	 * Gets the bold font style for the input state/transition.
	 * 
	 * @param object
	 */
	static @NotNull KFontBold getBoldStyle(IFSMBase object) {
		KFontBold result = FSMRendering.getInstance().getBoldFont(object);
		if(result != null) {
            return result;
        }
		return FSMDefaultRendering.getInstance().getBoldFont(object);
	}
	
	/**
	 * Gets the italic font style for the input state/transition.
	 * 
	 * @param object
	 */
	static @NotNull KFontItalic getItalicStyle(IFSMBase object) {
		KFontItalic result = FSMRendering.getInstance().getItalicFont(object);
		if(result != null) {
            return result;
        }
		return FSMDefaultRendering.getInstance().getItalicFont(object);
	}
	
	/**
	 * Gets the size value of the line width corresponding to the specified object on
	 * the specified rendering layer.
	 * 
	 * @param object
	 * @param layer
	 */
	static @NotNull float getLayerLineWidth(IFSMBase object, RenderingLayer layer) {
		// Any width above -1, including 0 and fractions such as -0.5, counts as an override; only
		// -1 or less falls back.
		float result = FSMRendering.getInstance().getLineWidth(object, layer);
		if(result > -1F) {
            return result;
        }
		return FSMDefaultRendering.getInstance().getLineWidth(object, layer);
	}
	
	/**
	 * Gets the line style for the specified object.
	 * 
	 * @param object
	 */
	static @NotNull LineStyle getLineStyle(IFSMBase object) {
		LineStyle result = FSMRendering.getInstance().getLineStyle(object);
		if(result != null) {
            return result;
        }
		return FSMDefaultRendering.getInstance().getLineStyle(object);
	}
}
