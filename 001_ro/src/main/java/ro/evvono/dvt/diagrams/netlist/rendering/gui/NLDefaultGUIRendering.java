/*
 * Supplies the KIELER shapes, colors, alpha values, z-order, fonts and line styles used to draw a
 * netlist diagram of gates, ports and connections. Each getter takes a model element, and the
 * color getters also take a state and an index. The value is chosen by testing element type, gate
 * kind and parameter flags in a fixed order, so the first test that matches wins. Colors are built
 * from RGB constants through KLayStyleFactory, and gate fill colors are further shaded by
 * ColorFactory from the index and state. The only shared state is the static rendering factory.
 */
package ro.evvono.dvt.diagrams.netlist.rendering.gui;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KRectangle;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPDInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPortGate;
import ro.evvono.dvt.diagrams.netlist.model.NLRefactoringGate;
import ro.evvono.dvt.diagrams.netlist.rendering.INLRendering.RenderingLayer;
import ro.evvono.dvt.diagrams.netlist.rendering.NLDefaultRendering;
import ro.evvono.dvt.diagrams.netlist.rendering.NLDefaultRenderingConstants;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.utils.Utils;

/**
 * GUI version of NLDefaultRendering: adds dependency to GUI-only classes (display and Kiel stuff).
 */
public class NLDefaultGUIRendering extends NLDefaultRendering 
{
	/**
	 * Shared singleton from KRenderingFactory.eINSTANCE; every shape, text, bold and italic object
	 * in this class is created through it, so each call returns a fresh object.
	 */
	public static final KRenderingFactory factory = KRenderingFactory.eINSTANCE;

	/**
	 * Every gate gets a plain rectangle whatever its kind; nlGate is not consulted and no property
	 * is set here, so styling comes from the getters below.
	 */
	@Override
	public KRendering createGateRendering(final NLGate nlGate) 
	{
		KRectangle rect = factory.createKRectangle();
		return rect;
	}

	@Override
	public KRendering createDefaultRendering()
	{
		KRectangle rect = factory.createKRectangle();
		return rect;
	}
	
	/**
	 * Connections are the only elements drawn as a polyline; gates, ports and the default
	 * rendering are rectangles.
	 */
	@Override
	public KRendering createConnectionRendering(final NLConnection nlConnection) 
	{
		return factory.createKPolyline();
	}

	@Override
	public KRendering createPortRendering(NLPort port)
	{
		return factory.createKRectangle();
	}
	
	@Override
	public KText createTextRendering()
	{
		return factory.createKText();
	}

	/**
	 * Gates get the default background color; every other element, including null, gets the
	 * default foreground color. The state and index are not used.
	 */
	@Override
	public @NotNull KColor getBackgroundColor(NLAbstractBase modelElem, int state, int index)
	{
		if (modelElem instanceof NLGate)
		{
			return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BACKGROUND); 
		}

		return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_FOREGROUND);
	}

	/**
	 * The unsatisfied-ports check runs before the kind check, so a gate with unmet ports shows the
	 * error color even when it is invisible or implicit. Invisible and implicit gates, and ports
	 * on implicit signals, are outlined in the background color instead.
	 */
	@Override
	public @NotNull KColor getForegroundColor(NLAbstractBase modelElem, int state, int index)
	{
		if (modelElem instanceof NLGate) 
		{
			if (!((NLGate)modelElem).allPortsSatisfied())
				return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.ERROR_COLOR); 

			if (((NLGate)modelElem).getKind2() == NLGateKind.REFACTORING_INVISIBLE_GATE ||
				((NLGate)modelElem).getKind2() == NLGateKind.IMPLICIT )
			return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BACKGROUND);
			
			return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.GATE_COLOR);		
		} 
		else if (modelElem instanceof NLPort && ((NLPort)modelElem).getConnectionKind() == NLConnection.NLConnectionKind.IMPLICIT_SIGNAL)
			return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BACKGROUND);
		else if (modelElem instanceof NLConnection)
			return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.CONNECTION_COLOR);
		
		return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_FOREGROUND);
	}
	
	/**
	 * Tests run in priority order: implicit-signal port, focus, invisible refactoring gate,
	 * conflict flag, initial-gate flag, then connections with state below index. Example: a
	 * focused gate that also has the conflict flag gets GATE_SELECTION_FOREGROUND, because focus
	 * is tested first. Anything unmatched gets GATE_SELECTION_BACKGROUND.
	 */
	@Override
	public @NotNull KColor getSelectionColor(NLAbstractBase modelElem, int state, int index)
	{
		
		if (modelElem instanceof NLPort && ((NLPort)modelElem).getConnectionKind() == NLConnection.NLConnectionKind.IMPLICIT_SIGNAL)
			return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BACKGROUND);
		
		// The null guards here and below matter because the first test uses instanceof and lets a
		// null element through.
		if (modelElem != null && modelElem.hasFlag(NLParametersFlag.IS_FOCUSED)) 
		{
			if (modelElem instanceof NLGate)
			{
				return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.GATE_SELECTION_FOREGROUND);
			}
			else if (modelElem instanceof NLConnection)
			{
				return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.CONNECTION_SELECTION_BACKGROUND);
			}
			else if (modelElem instanceof NLPort)
				return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.PORT_SELECTION_FOREGROUND);
		}
		
		if (modelElem instanceof NLGate && ((NLGate)modelElem).getKind2() == NLGateKind.REFACTORING_INVISIBLE_GATE)
			return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BACKGROUND);
		
		if (modelElem != null && modelElem.hasFlag(NLParametersFlag.IS_REFACTORING_CONFLICT))
			return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.ERROR_COLOR);
		
		if (modelElem != null && modelElem.hasFlag(NLParametersFlag.IS_REFACTORING_INITIAL_GATE))
			return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DARK_GREEN);
		
		// This branch only affects connections. Bundles, edges and signals each return
		// CONNECTION_SELECTION_BACKGROUND; any other connection falls through to the gate
		// selection background.
		if (modelElem != null && state < index) 
		{	
			if (modelElem instanceof NLConnection)
			{
				NLConnection connection = (NLConnection) modelElem;
				if (connection.isBundle()) {
					return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.CONNECTION_SELECTION_BACKGROUND);
				}
				if (connection.isEdge()) {
					return connection.isSignalOrBidirectional() ? KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.CONNECTION_SELECTION_BACKGROUND) : 
						KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.CONNECTION_SELECTION_BACKGROUND);
				}
				if (connection.isSignal()) {
					return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.CONNECTION_SELECTION_BACKGROUND);
				}
			} 
		}

		return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.GATE_SELECTION_BACKGROUND);
	}

	@Override
	public @NotNull KColor getPortColor(NLAbstractBase modelElem, int state, int index)
	{
		if (modelElem instanceof NLPort) 
		{
			return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.PORT_COLOR);
		}
		return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_FOREGROUND);
	}

	/**
	 * Nothing gets a state-specific fill unless the element is non-null and state is below index;
	 * otherwise the result is the default background. For ports, the trace-source flag is tested
	 * before trace-destination, so a port with both flags is GREEN. A gate that is not a
	 * refactoring gate gets WHITE_ALT when state is 0 and a shaded kind color when state is above
	 * 0.
	 */
	@Override
	public @NotNull KColor getFillColor(NLConfig nlConfig, final NLAbstractBase modelElem, int state, int index) 
	{
		if ((modelElem != null) && (state < index)) 
		{
			if (modelElem instanceof NLPort)
			{
				boolean isSource = modelElem.hasFlag(NLParametersFlag.IS_TRACE_SOURCE);
				boolean isDestination = modelElem.hasFlag(NLParametersFlag.IS_TRACE_DESTINATION);
				if (isSource)
				{
					return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.GREEN);
				}
				else if (isDestination)
				{
					return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.BRIGHT_RED);
				}
				else if (((NLPort)modelElem).getConnectionKind() == NLConnection.NLConnectionKind.IMPLICIT_SIGNAL)
					return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BACKGROUND);
				else
					return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.PORT_COLOR);
			}
			else if (modelElem instanceof NLConnection) 
			{
				if (((NLConnection)modelElem).isImplicitSignal())
					return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BACKGROUND);
				
				return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.CONNECTION_COLOR);
			}
			else if ((state > 0) || (modelElem instanceof NLRefactoringGate)) 
			{
				if (modelElem instanceof NLGate)
				{
					// The default background stays as the base for kinds not listed, and for logic
					// gates that are neither assign, alias nor always blocks.
					RGB baseColor = NLDefaultRenderingConstants.DEFAULT_BACKGROUND;
					switch (((NLGate)modelElem).getKind2()) {
					case INSTANCE:
						if (modelElem.hasFlag(NLParametersFlag.IS_PRIMITIVE_INSTANCE))
							baseColor = NLDefaultRenderingConstants.LIGHT_GREEN_ALT;
						else
							baseColor = nlConfig.getConfigurations().contains(NLConfiguration.FOR_SPECADOR) ? NLDefaultRenderingConstants.WHITE_ALT : NLDefaultRenderingConstants.LIGHT_BLUE_ALT;
						break;
					case DESIGN:
						baseColor = NLDefaultRenderingConstants.CREAM_HIGHLIGHT;
						break;
					case BLOCK:
						baseColor = NLDefaultRenderingConstants.PALE_YELLOW_SELECTION;
						break;
					case PORT:
						// The cast requires every gate of kind PORT to be an NLPortGate; another
						// class with that kind would throw ClassCastException. Ports that are
						// neither input nor output are shown in purple.
						NLPortGate portGate = (NLPortGate)modelElem;
						if (portGate.isInput())
							baseColor = NLDefaultRenderingConstants.LIGHT_GREEN_ALT;
						else if (portGate.isOutput())
							baseColor = NLDefaultRenderingConstants.ORANGE_ALT;
						else
							baseColor = NLDefaultRenderingConstants.PURPLE_ALT;
						break;
					case LOGIC:
						// The same rule holds for LOGIC: the gate must be an NLLogicGate. Virtual
						// always blocks use the cream color and the other always blocks use pale
						// yellow.
						NLLogicGate logicGate = (NLLogicGate)modelElem;
						if (logicGate.isAssign() || logicGate.isAlias())
						{
							baseColor = NLDefaultRenderingConstants.LIGHT_GREEN_ALT;
						}
						else if (logicGate.isAlwaysBlock())
						{
							baseColor = logicGate.isVirtual() ? NLDefaultRenderingConstants.CREAM_HIGHLIGHT : NLDefaultRenderingConstants.PALE_YELLOW_SELECTION;
						}
						break;
					case BUNDLE:
						baseColor = NLDefaultRenderingConstants.LIGHT_BLUE_BORDER;
						break;
					case POWER_DOMAIN:
						// Power-domain gates use their own color only when they are
						// NLPDInstanceGate and that color is non-null; in every other case they
						// fall back to light blue.
						if (modelElem instanceof NLPDInstanceGate)
							baseColor = ((NLPDInstanceGate)modelElem).getColor();
						else
							baseColor = null;
						if (baseColor == null)
							baseColor = NLDefaultRenderingConstants.LIGHT_BLUE_ALT;
						break;
					case POWER_SWITCH:
						baseColor = NLDefaultRenderingConstants.LIGHT_BLUE_BORDER;
						break;
					case REFACTORING_OK:
						baseColor = NLDefaultRenderingConstants.LIGHT_GREEN_ALT;
						break;
					case REFACTORING_SIDE_EFFECT:
					case REFACTORING_SIDE_UNCONNECTED:
						baseColor = NLDefaultRenderingConstants.ORANGE_ALT;
						break;
					case REFACTORING_INVISIBLE_GATE:
						baseColor = NLDefaultRenderingConstants.DEFAULT_BACKGROUND;
					case IMPLICIT:
						baseColor = NLDefaultRenderingConstants.DEFAULT_BACKGROUND;
						break;
					default:
						break;
					}
					
					// The chosen base color, the index and the state go to the shared ColorFactory
					// to get the final shade, so gates of the same kind can render differently per
					// state.
					return KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getShade(baseColor, index, state));
				}
				else 
					return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BACKGROUND);
			}
			else
				return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.WHITE_ALT);
		}

		return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BACKGROUND);
	}

	/**
	 * Only focused ports get a distinct focus color; every other element, including a focused
	 * gate, gets GATE_SELECTION_BACKGROUND.
	 */
	@Override
	public @NotNull KColor getFocusColor(NLAbstractBase modelElem, int state, int index) 
	{
		if (modelElem instanceof NLPort && modelElem.hasFlag(NLParametersFlag.IS_FOCUSED))
			return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.PORT_SELECTION_FOREGROUND);
		else
			return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.GATE_SELECTION_BACKGROUND);
	}
	
	/**
	 * A color is produced only for an NLInstanceGate while Utils.isHeadless() is true. The
	 * power-format model, the instance path and the color for that path are looked up in turn, and
	 * a null at any step returns null. Every other case also returns null.
	 */
	@Override
	public @NotNull KColor getInstanceColor(NLAbstractBase modelElem, int state, int index)
	{
		if (modelElem instanceof NLInstanceGate && Utils.isHeadless())
		{
			DVTPFModel model = NLUtils.getPowerFormatModel((Object) modelElem);
			if (model == null)
				return null; 
			
			ElementPath path = NLUtils.getInstancePath((NLInstanceGate)modelElem);
			if (path == null)
				return null;
			
			RGB color = model.getColorForPath(path);
			if (color == null)
				return null;
			
			return KLayStyleFactory.createColorFromRGB(color);
		}
		
		return null;
	}
	
	/**
	 * An alpha of 0 hides the layer and 255 makes it opaque. Mirror dummy ports, invisible gates
	 * and implicit gates are hidden on every layer. Logic gates, bundle gates and primitive
	 * instances hide only their background layer, with their kind read through NLUtils.getGateKind
	 * rather than getKind2.
	 */
	@Override
	public int getLayerAlpha(NLAbstractBase element, final RenderingLayer layer, int state, int index)
	{
		if (element instanceof NLPort && ((NLPort)element).isMirrorDummyPort())
			return 0;
		
		if (element instanceof NLGate && ((((NLGate)element).getKind2() == NLGateKind.REFACTORING_INVISIBLE_GATE || 
				((NLGate) element).getKind2() == NLGateKind.IMPLICIT)))
			return 0;
		
		if (element instanceof NLGate && layer == RenderingLayer.BACKGROUND) 
		{
			NLGateKind kind = NLUtils.getGateKind((NLGate)element);
			if (kind == NLGateKind.LOGIC || kind == NLGateKind.BUNDLE)
				return 0;
			
			if (element.hasFlag(NLParametersFlag.IS_PRIMITIVE_INSTANCE))
				return 0;
		}
		
		return 255;
	}
	
	/**
	 * Gates get 10 when they are logic gates or primitive instances and 12 otherwise. Me-ports get
	 * 9, other ports 8, connections 8 and anything else 0. Example: a regular instance gate gets
	 * 10 + 2 = 12.
	 */
	@Override
	public int getZOrder(NLAbstractBase element)
	{
		if (element instanceof NLGate)
		{
			return 10 + ((NLUtils.isLogicGate(element) || ((NLGate)element).hasFlag(NLParameters.NLParametersFlag.IS_PRIMITIVE_INSTANCE)) ? 0 : 2);
		}
		else if (element instanceof NLPort)
		{
			NLGate gate = ((NLPort)element).getGate();
			if (((NLPort)element).isMePort())
				return 9;
			return 8 + (NLUtils.isLogicGate((NLAbstractBase) gate) || gate.hasFlag(NLParameters.NLParametersFlag.IS_PRIMITIVE_INSTANCE) ? 0 : 0);
		}
		else if (element instanceof NLConnection)
			return 8;
		else
			return 0;
	}

	/**
	 * The same font name is returned for every element.
	 */
	@Override
	public String getFontName(NLAbstractBase element)
	{
		return "Ubuntu Mono";
	}

	/**
	 * A new KFontBold is made on each call. Because && binds tighter than ||, bold is set to false
	 * for connections and for ports that are not me-ports; other elements keep whatever bold value
	 * the factory gives, since it is not set here.
	 */
	@Override
	public @NotNull KFontBold getFontBold(NLAbstractBase element)
	{
		KFontBold fontBold = factory.createKFontBold();
		if (element instanceof NLPort && !((NLPort)element).isMePort() || element instanceof NLConnection)
			fontBold.setBold(false);
		return fontBold;
	}
	
	/**
	 * Italic is switched off for every element.
	 */
	@Override
	public @NotNull KFontItalic getFontItalic(NLAbstractBase element)
	{
		KFontItalic fontItalic = factory.createKFontItalic();
		fontItalic.setItalic(false);
		return fontItalic;
	}

	@Override
	public @NotNull float getLineWidth(final RenderingLayer layer, NLAbstractBase element)
	{
		// the selection layer has higher priority than other layers (at least in these implementation)
		if (layer == RenderingLayer.FOREGROUND_SELECTION)
			return 3.0f;
		
		// Outside the selection layer, gates that are focused, in refactoring conflict or the
		// refactoring's initial gate are drawn 3 wide. Bundle connections are 2 wide, and
		// everything else is 1.
		if (element instanceof NLGate && (((NLGate)element).hasFlag(NLParametersFlag.IS_FOCUSED) ||
			((NLGate)element).hasFlag(NLParametersFlag.IS_REFACTORING_CONFLICT) ||
			((NLGate)element).hasFlag(NLParametersFlag.IS_REFACTORING_INITIAL_GATE)))
		{
			return 3.0f;
		}
		if (element instanceof NLConnection && ((NLConnection)element).isBundle())
			return 2.0f;

		return 1.0f;
	}

	/**
	 * Only gates of kind BLOCK get a dashed outline; every other element, including null, gets a
	 * solid line.
	 */
	@Override
	public @NotNull LineStyle getLineStyle(NLAbstractBase element)
	{
		if (element instanceof NLGate && ((NLGate)element).getKind2() == NLGateKind.BLOCK)
			return NLDefaultRenderingConstants.DASHED_LINE_STYLE;
		return NLDefaultRenderingConstants.SOLID_LINE_STYLE;
	}
}
