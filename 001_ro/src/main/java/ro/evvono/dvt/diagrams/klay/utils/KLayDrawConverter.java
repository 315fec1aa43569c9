/*
 * Converts a laid-out KLay graph, a tree of KNode elements carrying shape and edge layout data and
 * rendering styles, into a DDesignScene of drawable modules, ports, edges and labels. toScene
 * converts the nodes depth-first. attachToParent records each new object in objectMap and queues
 * it in its parent's transient child list. setLayout turns each element's parent-relative
 * coordinates into absolute ones using the parent's float layout. Once everything is converted,
 * adjustEdgeEnds moves edge ends out of port rectangles, and arrangeChildren lays out each object
 * and moves its queued children into it. Because layouts and child lists are found through
 * objectMap, a parent must be converted before its children.
 */
package ro.evvono.dvt.diagrams.klay.utils;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.krendering.KBackground;
import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KColoring;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KFontName;
import de.cau.cs.kieler.core.krendering.KFontSize;
import de.cau.cs.kieler.core.krendering.KForeground;
import de.cau.cs.kieler.core.krendering.KLineStyle;
import de.cau.cs.kieler.core.krendering.KLineWidth;
import de.cau.cs.kieler.core.krendering.KRectangle;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRoundedRectangle;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.options.PortSide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLineWidth;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicStatement;
import ro.evvono.dvt.diagrams.netlist.model.NLPDSwitchGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.model.NLPortGate;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.design.DDesignObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.draw.obj.design.DEdge;
import ro.evvono.dvt.draw.obj.design.DLabel;
import ro.evvono.dvt.draw.obj.design.DModule;
import ro.evvono.dvt.draw.obj.design.DPort;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FRectangle;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;

public class KLayDrawConverter {
	/**
	 * Transient absolute float bounds of a converted element; children and edge points are
	 * positioned from it, and arrangeChildren removes it.
	 */
	private static final DProperties.Key<FRectangle> floatLayoutKey= new DProperties.Key<>("KLayDrawConverter.FLOAT_LAYOUT");
	/**
	 * Transient list of children queued by attachToParent; arrangeChildren sorts it, moves it into
	 * the parent object and then removes it.
	 */
	private static final DProperties.Key<List<DDesignObject>> childrenKey= new DProperties.Key<>("KLayDrawConverter.CHILDREN");

	private final KNode rootNode;
	/**
	 * Maps each converted graph element to its design object and is recreated on every toScene
	 * call; the root node is never put in it, so a lookup of the root returns null.
	 */
	private Map<KGraphElement,DDesignObject> objectMap;

	private KLayDrawConverter(KNode root) {
		this.rootNode= root;		
	}

	public static KLayDrawConverter create(KNode kRoot){
		return new KLayDrawConverter(kRoot);
	}

	/**
	 * Steps must run in this order: conversion creates the bending points and port bounds that
	 * adjustEdgeEnds reads, and arrangeChildren strips the transient properties that both earlier
	 * steps need. Scene bounds are the root size rounded, e.g. 120.4 x 80.6 gives 120 x 81.
	 */
	public DDesignScene toScene(){
		objectMap= new HashMap<>();
		List<KNode> nodes= rootNode.getChildren();
		convertNodes(nodes, true);
		// This runs after all conversion because an edge is converted before its node's ports (and
		// possibly before other nodes' ports), so port bounds are only complete here.
		adjustEdgeEnds();
	
		// a list with all top level design objects
		List<DDesignObject> roots= new ArrayList<>();
		// Top-level objects have no mapped parent and so were never queued as children; they are
		// collected here from the map instead.
		for(KNode n: nodes){
			roots.add(objectMap.get(n));
		}
		arrangeChildren(roots);	
		
		KShapeLayout layout= rootNode.getData(KShapeLayout.class);
		Rectangle bounds= new Rectangle(0, 0, Math.round(layout.getWidth()), Math.round(layout.getHeight()));
		return new DDesignScene(bounds, roots, objectMap, rootNode);
	}

	/**
	 * Recurses through the tree, calling layout on each object before its children are added; an
	 * object with no queued children ends the recursion on that branch.
	 */
	private void arrangeChildren(List<DDesignObject> objects) {
		for(DDesignObject object: objects){
			// get drawing bounds 
			object.layout();
			
			// remove transient properties
			List<DDesignObject> children= object.getProperty(childrenKey);
			object.removeProperty(childrenKey);
			object.removeProperty(floatLayoutKey);
			
			// add the children to the parent object
			if(children!=null){
				children.sort(DDesignObject.RENDER_ORDER);
				object.addChildren(children);
			}else{
				continue;
			}
			
			arrangeChildren(children);	
		}
	}

	private void convertNodes(List<KNode> nodes, boolean isTopLevel) {
		for(KNode kNode: nodes){
			NLAbstractBase model= KLayDrawUtils.getModelOf(kNode);

			// convert node
			DModule module= DModule.create(!NLUtils.isPowerDomain(model)
					&& !NLUtils.isPowerSwitch(model)
					&& !NLUtils.isPortGate(model), isTopLevel);
			// The module is mapped and given its float layout before the recursive call, so child
			// nodes, labels and ports can find their parent's bounds.
			module= attachToParent(module, kNode, kNode.getParent());
			setLayout(kNode, kNode.getParent(), module);
			// set module properties
			setStyles(kNode, module);

			// convert children
			convertNodes(kNode.getChildren(), false);
			convertLabels(kNode.getLabels(), null);
			convertEdges(kNode.getOutgoingEdges());
			convertPorts(kNode.getPorts());
			
			// The children here include the node's labels as well as its sub-modules, edges and
			// ports.
			List<DDesignObject> children= module.getProperty(childrenKey);
			
			// update power domain position
			if(children!=null){
				// Looks for a label whose trimmed text starts with "Ground: "; if several match,
				// findAny may return any of them.
				Optional<DDesignObject> groundPort= children.stream().filter(child -> {
					if(!(child instanceof DLabel)) return false;
					String text= child.getProperty(DLabel.TEXT);
					return text!=null && text.trim().startsWith("Ground: ");
				}).findAny();
				
				// if there is a ground label with a fill color - update shape
				if(groundPort.isPresent() && groundPort.get().getProperty(DDesignObject.FILL_COLOR)!=null){
					Rectangle portBounds= groundPort.get().getProperty(DDesignObject.LAYOUT);
					// The section position is the bottom edge of the ground label, e.g. y 40 and
					// height 12 give 52.
					module.setProperty(DModule.sectionYPositions, portBounds.y+portBounds.height);
					module.setProperty(DModule.pdFillColor, groundPort.get().getProperty(DDesignObject.FILL_COLOR));
				}
			}
		}
	}

	/**
	 * A port is marked as input only when its model is an NLPort that NLUtils reports as an input
	 * port; labels are converted after the port so they can attach to it.
	 */
	private void convertPorts(List<KPort> ports) {
		for(KPort p: ports){
			NLAbstractBase nlPortGate= KLayDrawUtils.getModelOf(p);
			DPort port= new DPort(nlPortGate instanceof NLPort && NLUtils.isInputPort((NLPort) nlPortGate));
			port= attachToParent(port, p, p.getNode());
			setLayout(p, p.getNode(), port);
			setStyles(p, port);
			setPortType(p, port);
			
			// and add label to port
			convertLabels(p.getLabels(), port);
		}
	
	}

	/**
	 * Picks the port marker: NONE without layout data or for ports on port gates, CROSS for
	 * unknown design ports, DIAMOND for inout common ports, a side arrow for in and out common
	 * ports, BAR for bundle signals, and NONE for anything else.
	 */
	private void setPortType(KPort p, DPort port) {
		DPort.Type type= DPort.Type.NONE;
		KShapeLayout layout=p.getData(KShapeLayout.class);
		if(layout!=null){
			PortSide side= null;
			NLAbstractBase nlPort=KLayDrawUtils.getModelOf(p);
			if(nlPort instanceof NLPort && !(nlPort.getGate() instanceof NLPortGate)){
				NLConnectionKind connectionKind= ((NLPort)nlPort).getConnectionKind();
				if(((NLPort)nlPort).isUnknownDesignPort()){
					type= DPort.Type.CROSS;
				}else if(connectionKind==NLConnectionKind.COMMON_SIGNAL || connectionKind==NLConnectionKind.COMMON_EDGE){
					// if it is real design port - set style according to the port side
					NLPortDirection direction= ((NLPort)nlPort).getDirection();
					if(direction==NLPortDirection.DIR_INOUT){
						type= DPort.Type.DIAMOND;
					}else if(direction==NLPortDirection.DIR_IN || direction==NLPortDirection.DIR_OUT){
						side= layout.getProperty(LayoutOptions.PORT_SIDE);
						// reverse the side in case of input ports
						if(direction==NLPortDirection.DIR_IN){
							// An input port points against its layout side, e.g. an input on the
							// EAST side gets the WEST marker.
							side= side.opposed();
						}
	
						// reverse the side again, in case the port has also bidirectional counterpart port
						if(((NLPort)nlPort).hasBidirectionalConnection() && direction==NLPortDirection.DIR_OUT){
							// An output with a bidirectional counterpart is flipped too, so an
							// EAST output of that kind also gets WEST.
							side= side.opposed();
						}
	
						switch (side) {
						case NORTH:
							type= DPort.Type.NORTH;
							break;
						case EAST:
							type= DPort.Type.EAST;
							break;
						case SOUTH:
							type= DPort.Type.SOUTH;
							break;
						case WEST:
							type= DPort.Type.WEST;
							break;
						// Any side other than the four compass sides leaves the marker as NONE.
						default:
							type= DPort.Type.NONE;
							break;
						}
					}						
				}else if(connectionKind==NLConnectionKind.BUNDLE_SIGNAL){
					type= DPort.Type.BAR;
				}
			}
		}
		port.setProperty(DPort.type, type);
	}

	/**
	 * Each edge's object is queued under the nearest common ancestor of its end nodes, while its
	 * points are taken relative to the container chosen by findEdgeContainer.
	 */
	private void convertEdges(List<KEdge> outgoingEdges) {
		for(KEdge edge: outgoingEdges){
			NLAbstractBase nlEdgeGate= KLayDrawUtils.getModelOf(edge);
			KNode edgeContainer= commonAncestor(edge.getSource(), edge.getTarget());

			DEdge dEdge;
			// Edges are selectable unless NLUtils marks their model as non-selectable.
			if(!NLUtils.isNonSelectableEdge(nlEdgeGate)){
				dEdge= new DEdge.DSelectableEdge();
			}else{
				dEdge= new DEdge();
			}
			dEdge= attachToParent(dEdge, edge, edgeContainer);
			setStyles(edge, dEdge);

			// use the local transform to calculate bendpoints and junction points
			// (edge containers may very well be on different levels of the hierarchy).
			
			// find edge container using the mapping between klay nodes and the design objects
			KNode container= findEdgeContainer(edge.getSource(), edge.getTarget());
			// A converted container supplies its float layout. The root is never put in the map,
			// so edges it contains use the origin, as setLayout does for unmapped parents.
			DDesignObject containerObject= objectMap.get(container);
			FRectangle edgeContainerRect= containerObject!=null
					? containerObject.getProperty(floatLayoutKey)
					: new FRectangle(0f, 0f, 0f, 0f);
			// The edge type set here is read back by adjustEdgeEnds to decide whether an end needs
			// room for an arrow.
			setEdgeType(edge, dEdge);
			KEdgeLayout edgeLayout= edge.getData(KEdgeLayout.class);
			
			// bend points
			List<Point> bendPoints= new ArrayList<>();
			// The vector chain runs from the source point through the bend points to the target
			// point, so the first and last entries are the edge ends that adjustEdgeEnds later
			// moves.
			for(KVector v: edgeLayout.createVectorChain()){
				bendPoints.add(edgeContainerRect.toAbsolutePoint((float)v.x, (float)v.y));
			}
			dEdge.setProperty(DEdge.BENDING_POINTS, bendPoints);

			// junction points
			List<Point> junctionPoints= new ArrayList<>();
			for(KVector v: edgeLayout.getProperty(LayoutOptions.JUNCTION_POINTS)){
				junctionPoints.add(edgeContainerRect.toAbsolutePoint((float)v.x, (float)v.y));
			}
			dEdge.setProperty(DEdge.JUNCTION_POINTS, junctionPoints);
			
			// convert edge labels
			convertEdgeLabels(edge, dEdge, container);
		}
		
	}

	/**
	 * Arrow sizes come from the rounded width of the port at the arrow end: directed edges get a
	 * target arrow only, undirected edges get both ends; these two types read the port layouts, so
	 * the edge needs ports.
	 */
	private void setEdgeType(KEdge edge, DDesignObject dEdge) {
		KEdgeLayout layout= edge.getData(KEdgeLayout.class);
		DEdge.Type type= DEdge.Type.NONE;
		switch (layout.getProperty(LayoutOptions.EDGE_TYPE)) {
		case DIRECTED:
			type= DEdge.Type.DIRECTED;
			dEdge.setProperty(DEdge.TARGET_ARROW_SIZE, Math.round(edge.getTargetPort().getData(KShapeLayout.class).getWidth()));
			break;
		case UNDIRECTED:
			type= DEdge.Type.UNDIRECTED;
			dEdge.setProperty(DEdge.SOURCE_ARROW_SIZE, Math.round(edge.getSourcePort().getData(KShapeLayout.class).getWidth()));
			dEdge.setProperty(DEdge.TARGET_ARROW_SIZE, Math.round(edge.getTargetPort().getData(KShapeLayout.class).getWidth()));
			break;
		default:
			break;
		}
		
		dEdge.setProperty(DEdge.TYPE, type);
	}

	/**
	 * Collects the source and every ancestor of it, then walks up from the target and returns the
	 * first node in that set; a node counts as its own ancestor, so if the source contains the
	 * target, the source is returned. Returns null when either end is null or no ancestor is
	 * shared.
	 */
	private KNode commonAncestor(KNode source, KNode target) {
		if(source==null || target==null){
			return null;
		}
		if(source.equals(target)){
			return source;
		}
		
		Set<KNode> ancestors= new HashSet<>();
		KNode sourceParent= source;
		do{
			ancestors.add(sourceParent);
		}while((sourceParent= sourceParent.getParent())!=null);
		
		KNode targetParent= target;
		do{
			if(ancestors.contains(targetParent)){
				return targetParent;
			}
		}while((targetParent= targetParent.getParent())!=null);
		
		
		return null;
	}

	/**
	 * A self-loop is contained by its node's parent, an edge from a node to one of its descendants
	 * by the source itself, and every other edge by the source's parent.
	 */
	private KNode findEdgeContainer(KNode source, KNode target) {
		if(source==null || target==null){
			return null;
		}
		if(source.equals(target)){
			return source.getParent();
		}
		
		KNode targetParent= target;
		while((targetParent= targetParent.getParent())!=null){
			if(source.equals(targetParent)){
				// edge between parent-child, in this case, parent is edge container 
				return source;
			}
		}
		// otherwise the parent of the source is the edge container
		return source.getParent();
	}

	/**
	 * Edge labels are queued under the edge container node and positioned relative to it; each
	 * becomes a selectable label bound to the edge and is registered with the edge when that edge
	 * is selectable.
	 */
	private void convertEdgeLabels(KEdge edge, DEdge edge2, KNode container) {
		if(edge==null || edge2==null || container==null){
			return;
		}
		EList<KLabel> labels= edge.getLabels();
		
		if(labels==null){
			return;
		}
		
		for(KLabel label: labels){
			// convert label
			DLabel.DSelectableLabel _label= new DLabel.DSelectableLabel(edge2);
			_label= attachToParent(_label, label, container);
			setLayout(label, container, _label);

			_label.setProperty(DLabel.TYPE, DLabel.Type.TEXT);
			setLabelFont(label, _label);
			
			_label.setProperty(DLabel.TEXT, label.getText());
			_label.setProperty(DLabel.SELECTED_LINE_COLOR, edge2.getProperty(DPort.SELECTED_LINE_COLOR));
			DDesignObject owner= _label.getOwner();
			if(owner instanceof DEdge.DSelectableEdge)	((DEdge.DSelectableEdge)owner).addLabel(_label);
		}	
	}

	/**
	 * A port label is bound to its port as a selectable label only for a non-input port whose
	 * trimmed text neither starts with "(" nor ends with ")"; every other label, including all
	 * node labels, is a plain DLabel.
	 */
	private void convertLabels(List<KLabel> labels, DPort port) {
		for(KLabel l: labels){
			KLabeledGraphElement la_parent= l.getParent();
			boolean detachedPortLabels= port==null
					|| port.getInput()
					|| l.getText().trim().startsWith("(") 
					|| l.getText().trim().endsWith(")");
			DLabel dLabel;
			if(!detachedPortLabels){
				dLabel= new DLabel.DSelectableLabel(port);
				dLabel= attachToParent(dLabel, l, la_parent);
			}else{
				dLabel= new DLabel();
				dLabel= attachToParent(dLabel, l, la_parent);
			}
			
			setLayout(l, l.getParent(), dLabel);
			NLAbstractBase nlLabelGate= KLayDrawUtils.getModelOf(la_parent);
			if(nlLabelGate instanceof NLGate && ((NLGate)nlLabelGate).getKind2()==NLGateKind.LOGIC){
				// convert into one of logic label styles 
				NLLogicStatement s= ((NLGate)nlLabelGate).getUserDataAs(NLLogicStatement.class);
				if(s==null){
					// Skipping here leaves a logic gate label without a type or selection color,
					// although it stays attached with its layout.
					continue;
				}
				DLabel.Type type= DLabel.Type.COMBINATIONAL;
				if(s.getKind()==TCStatement.TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK){
					type= DLabel.Type.SEQUENTIAL;
				}
				dLabel.setProperty(DLabel.TYPE, type);
			}else if(nlLabelGate instanceof NLPDSwitchGate
					&& ((NLPDSwitchGate)nlLabelGate).getKind2()==NLGateKind.POWER_SWITCH
						&& l.getText().trim().equals("PS :")){
				dLabel.setProperty(DLabel.TYPE, DLabel.Type.POWER_SWITCH);
			}else{
				dLabel.setProperty(DLabel.TYPE, DLabel.Type.TEXT);
				// set custom font information
				setLabelFont(l, dLabel);
				
				dLabel.setProperty(DLabel.TEXT, l.getText());
			}
			if(port!=null){
				// port name labels - display similar color to port
				dLabel.setProperty(DLabel.SELECTED_LINE_COLOR, port.getProperty(DPort.SELECTED_LINE_COLOR));
			}
		}
	}

	/**
	 * Collects font name, size and style bits from the text styles; a later style of the same kind
	 * overrides an earlier one, and bold plus italic gives SWT.BOLD | SWT.ITALIC. When no name or
	 * size style is present, null and 0 are passed to the font factory.
	 */
	private void setLabelFont(KLabel l, DLabel dLabel) {	
		KText kText= l.getData(KText.class);
		String fontName= null;
		int fontSize= 0;
		int fontStyle= 0;
		for(KStyle style: kText.getStyles()){
			if(style instanceof KFontName)
				fontName= ((KFontName)style).getName();
			else if(style instanceof KFontSize)
				fontSize= ((KFontSize)style).getSize();
			else if(style instanceof KFontBold && ((KFontBold)style).isBold())
				fontStyle|= SWT.BOLD;
			else if(style instanceof KFontItalic && ((KFontItalic)style).isItalic())
				fontStyle|= SWT.ITALIC;
			else if(style instanceof KForeground)
				dLabel.setProperty(DDesignObject.LINE_COLOR, toRGB((KForeground)style));
			else if(style instanceof KBackground)
				dLabel.setProperty(DDesignObject.FILL_COLOR, toRGB((KBackground)style));
		}
		dLabel.setProperty(DLabel.FONT, FontFactory.getInstance().getFontData(fontName, fontSize, fontStyle));
	}

	/**
	 * Maps the element to its object and appends the object to the parent's child list, creating
	 * the list on first use; if the parent is unmapped (the root), the item is only reachable
	 * through the map.
	 */
	private <T extends DDesignObject> T attachToParent(T item, KGraphElement klayPart, KGraphElement klayParent) {
		item.setProperty(DDesignObject.GRAPH_ELEMENT, klayPart);
		// also update map
		this.objectMap.put(klayPart, item);
		
		DDesignObject parentItem= objectMap.get(klayParent);
		if(parentItem!=null){
			List<DDesignObject> children= parentItem.getProperty(childrenKey);
			if(children==null){
				children= new ArrayList<>();
				parentItem.setProperty(childrenKey, children);
			}
			children.add(item);
		}
		
		return item;
	}

	/**
	 * With no mapped parent the origin rectangle is used as the base; the float rectangle is kept
	 * for children so that rounding does not add up across levels, and the rounded one is exposed
	 * as LAYOUT.
	 */
	private void setLayout(KGraphElement klayPart, KGraphElement klayParent, DDesignObject object){
		FRectangle pLayout;
		DDesignObject parentItem= objectMap.get(klayParent);
		if(parentItem==null){
			pLayout= new FRectangle(0f, 0f, 0f, 0f);
		}else{
			pLayout= parentItem.getProperty(floatLayoutKey);
		}
		
		KShapeLayout layout= klayPart.getData(KShapeLayout.class);
		FRectangle nLayout= pLayout.toAbsoluteRectangle(layout.getXpos(), layout.getYpos(), layout.getWidth(), layout.getHeight());
		
		// set the float layout - for internal use
		object.setProperty(floatLayoutKey, nLayout);
		// set the bounds - for usage outside
		object.setProperty(DDesignObject.LAYOUT, nLayout.toRectangle());
	}

	/**
	 * Each selection style is tested before the plain style listed after it, so an object matching
	 * both only sets the selection property.
	 */
	private void setStyles(KGraphElement klayPart, DDesignObject object){
		KRendering itemKRec= klayPart.getData(KRendering.class);

		if(itemKRec instanceof KRectangle){
			object.setProperty(DModule.rounded, false);
		}else if(itemKRec instanceof KRoundedRectangle){
			object.setProperty(DModule.rounded, true);
		}

		for(KStyle style: itemKRec.getStyles()){
			if(style instanceof KSelectionBackground){
				object.setProperty(DDesignObject.SELECTED_FILL_COLOR, toRGB((KSelectionBackground)style));
			}else if(style instanceof KBackground){
				object.setProperty(DDesignObject.FILL_COLOR, toRGB((KBackground)style));
			}else if(style instanceof KSelectionForeground){
				object.setProperty(DDesignObject.SELECTED_LINE_COLOR, toRGB((KSelectionForeground)style));
			}else if(style instanceof KForeground){
				object.setProperty(DDesignObject.LINE_COLOR, toRGB((KForeground)style));
			}else if(style instanceof KSelectionLineWidth){
				object.setProperty(DDesignObject.SELECTED_LINE_WIDTH, Math.round(((KSelectionLineWidth)style).getLineWidth()));
			}else if(style instanceof KLineWidth){
				object.setProperty(DDesignObject.LINE_WIDTH, Math.round(((KLineWidth)style).getLineWidth()));
			}else if(style instanceof KLineStyle){
				object.setProperty(DDesignObject.LINE_STYLE, toLineStyleCode(((KLineStyle)style).getLineStyle()));
			}
		}
	}

	/**
	 * Alpha only acts as a flag: any alpha above zero is passed as true.
	 */
	private RGBV toRGB(KColoring<?> coloring){
		KColor color= coloring.getColor();
		RGBV colors= ColorFactory.getInstance().getColor(color.getRed(), color.getGreen(), color.getBlue(), coloring.getAlpha()>0);
		return colors;
	}

	/**
	 * Line styles not listed here fall back to solid.
	 */
	private int toLineStyleCode(LineStyle lineStyle){
		if(lineStyle==LineStyle.SOLID)
			return SWT.LINE_SOLID;
		if(lineStyle==LineStyle.DASH)
			return SWT.LINE_DASH;
		if(lineStyle==LineStyle.DASHDOT) 
			return SWT.LINE_DASHDOT;
		if(lineStyle==LineStyle.DASHDOTDOT)
			return SWT.LINE_DASHDOTDOT;
		if(lineStyle==LineStyle.DOT)
			return SWT.LINE_DOT;
		return SWT.LINE_SOLID;
	}

	/**
	 * Moves each edge's source and target ends out of their port rectangles, changing the points
	 * in the list stored on the edge. This uses the first two and last two bending points, so each
	 * edge with a mapped port needs at least two. The source end gets arrow room only for
	 * undirected edges, and the target end for directed or undirected ones.
	 */
	private void adjustEdgeEnds() {
		for(Map.Entry<KGraphElement,DDesignObject> kv: objectMap.entrySet()){
			if(!(kv.getKey() instanceof KEdge)){
				continue;
			}
			KEdge key= (KEdge)kv.getKey();
			List<Point> bendingPoints= kv.getValue().getProperty(DEdge.BENDING_POINTS);
			DEdge.Type edgeType= kv.getValue().getProperty(DEdge.TYPE);
			
			DDesignObject sPortObj= objectMap.get(key.getSourcePort());
			if(sPortObj!=null){
				Rectangle layout= sPortObj.getProperty(DDesignObject.LAYOUT);
				shiftOutside(bendingPoints.get(0), bendingPoints.get(1), layout, edgeType==DEdge.Type.UNDIRECTED);
			}
			DDesignObject tPortObj= objectMap.get(key.getTargetPort());
			if(tPortObj!=null){
				Rectangle layout= tPortObj.getProperty(DDesignObject.LAYOUT);
				shiftOutside(bendingPoints.get(bendingPoints.size()-1), bendingPoints.get(bendingPoints.size()-2), layout, edgeType==DEdge.Type.DIRECTED || edgeType==DEdge.Type.UNDIRECTED);
			}
		}
		
	}

	/**
	 * Only the x coordinate is checked. An end inside the port's horizontal span moves to the side
	 * facing the next point plus 1, and 3 more for an arrow. E.g. port x 10 and width 6, end x 12
	 * and next point x 40 give 20 with an arrow and 17 without; a next point at x 0 gives 6.
	 */
	private void shiftOutside(Point endPoint, Point internalPoint, Rectangle layout, boolean asArrow) {
		if(endPoint.x>=layout.x 
				&& endPoint.x<=layout.x+layout.width){
			// it means the end point is inside, so, shift it outside
			if(internalPoint.x>endPoint.x){
				endPoint.x= layout.x+layout.width+1+ (asArrow? 3: 0);
			}else{
				endPoint.x= layout.x-1-(asArrow? 3: 0);
			}
		}
		
	}
}
