package ro.evvono.dvt.diagrams.netlist.rendering;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KText;

import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.rendering.gui.NLDefaultGUIRendering;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;

/**
 * Default implementation for the netlist rendering interface, used when the NLRendering
 * implementation provides no value. The renderings, colors and fonts come from the implementation's
 * create and color methods; state and index are the position of the element among its siblings and
 * their count (the index and totalItems of {@link INLRendering}).
 */
public abstract class NLDefaultRendering implements INLRendering {
	/** The singleton instance of the default rendering implementation. */
	private static NLDefaultRendering instance;

	/**
	 * The check and the creation run under the class lock, so at most one instance is made. The
	 * default rendering is always the GUI one.
	 */
	public static NLDefaultRendering getInstance() {
		synchronized (NLDefaultRendering.class) {
			if (instance == null) {
				instance = new NLDefaultGUIRendering();
			}
		}
		return instance;
	}

	/**
	 * Subclasses build each rendering; the INLRendering getters below only delegate to these
	 * methods.
	 */
	public abstract KRendering createGateRendering(NLGate nlGate);

	public abstract KRendering createDefaultRendering();

	public abstract KRendering createConnectionRendering(NLConnection nlConnection);

	public abstract KRendering createPortRendering(NLPort port);

	public abstract KText createTextRendering();

	/** Background of labels. */
	public abstract KColor getBackgroundColor(NLAbstractBase modelElem, int state, int index);

	/** Lines and labels of selected elements. */
	public abstract KColor getSelectionColor(NLAbstractBase modelElem, int state, int index);

	/** Foreground of labels. */
	public abstract KColor getPortColor(NLAbstractBase modelElem, int state, int index);

	/** Background of elements. */
	public abstract KColor getFillColor(NLConfig nlConfig, NLAbstractBase modelElem, int state, int index);

	/** Background of selected elements. */
	public abstract KColor getFocusColor(NLAbstractBase modelElem, int state, int index);

	/** Background given to an instance by the power format, or null when it has none. */
	public abstract KColor getInstanceColor(NLAbstractBase modelElem, int state, int index);

	/** Drawing order of an element: higher ones are drawn over lower ones. */
	public abstract int getZOrder(NLAbstractBase element);

	public abstract KFontBold getFontBold(NLAbstractBase element);

	public abstract KFontItalic getFontItalic(NLAbstractBase element);

	@Override
	public KRendering getGateRendering(NLGate gate) {
		return createGateRendering(gate);
	}

	@Override
	public KRendering getNodeRendering() {
		return createDefaultRendering();
	}

	@Override
	public KRendering getConnectionRendering(NLConnection connection) {
		return createConnectionRendering(connection);
	}

	@Override
	public KRendering getPortRendering(NLPort port) {
		return createPortRendering(port);
	}

	@Override
	public KText getLabelText() {
		return createTextRendering();
	}

	@Override
	public KColor getLabelSelectionColor(NLAbstractBase model, int index, int totalItems) {
		// The INLRendering index is passed as state and totalItems as index, here and in the other
		// colour getters. Label selection and foreground selection share getSelectionColor.
		return getSelectionColor(model, index, totalItems);
	}

	/**
	 * The power format color of an instance wins over its fill color.
	 */
	@Override
	public KColor getBackgroundColor(NLConfig config, NLAbstractBase model, int index, int totalItems) {
		// A null instance colour falls through to the fill colour.
		KColor instanceColor = getInstanceColor(model, index, totalItems);
		return instanceColor != null ? instanceColor : getFillColor(config, model, index, totalItems);
	}

	@Override
	public KColor getBackgroundLabelColor(NLAbstractBase model, int index, int totalItems) {
		// Label backgrounds never use the instance colour; only element backgrounds do.
		return getBackgroundColor(model, index, totalItems);
	}

	@Override
	public KColor getBackgroundSelectionColor(NLAbstractBase model, int index, int totalItems) {
		return getFocusColor(model, index, totalItems);
	}

	@Override
	public KColor getForegroundLabelColor(NLAbstractBase model, int index, int totalItems) {
		return getPortColor(model, index, totalItems);
	}

	@Override
	public KColor getForegroundSelectionColor(NLAbstractBase model, int index, int totalItems) {
		return getSelectionColor(model, index, totalItems);
	}

	@Override
	public int getFontSize(NLAbstractBase model) {
		// The same size for every element; the model is not consulted.
		return NLDefaultRenderingConstants.LABEL_FONT_SIZE;
	}

	@Override
	public KFontBold getBoldFont(NLAbstractBase model) {
		return getFontBold(model);
	}

	@Override
	public KFontItalic getItalicFont(NLAbstractBase model) {
		return getFontItalic(model);
	}
}
