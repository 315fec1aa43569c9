/*
 * Provides static helpers over the netlist model of gates, ports and connections. Direction tests
 * build on directionOf and normalizeDirection, and ports owned by a port gate read their direction
 * inverted. Labels go through getLabel2, which hands design and instance elements to
 * describeElement; describeElement and describeInstanceName call each other recursively.
 * Visibility helpers set and clear IS_VISIBLE, IS_DELETED, IS_FILTERED and the inner and outer
 * visibility flags. Scope lookups and path builders climb the parent gate chain. The
 * logic-skipping port walks and buildSelection's gate copy check an optional progress monitor
 * through checkCanceled.
 */
package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLELInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.diagrams.netlist.model.NLImplicitGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGateExpandState;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate.NLInternalLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicStatement;
import ro.evvono.dvt.diagrams.netlist.model.NLPDInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.model.NLPortGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPortLabelOptions;
import ro.evvono.dvt.diagrams.netlist.model.NLTCInstanceGate;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.model.LFResolvedFanIn;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;

/**
 * Utility methods for the netlist model
 */
public interface NLUtils {
	
	public static final int 	DEFAULT_LIMIT 				= 20;
	/**
	 * Joins the two parts in describeGatePair and describeGateCollections, e.g. "a - b".
	 */
	public static final String 	SEPARATOR 					= " - ";
	/**
	 * Depth constants used by getNestingDepth and getParentDepth.
	 */
	final static 		int 	ONE 						= 1;
	final static 		int 	ZERO 						= 0;

	
	/**
	 * Resolves the object through DesignUtils.resolveSignal. The result is kept if it is a valid
	 * signal candidate for the request's instance path, or a valid method argument, or, when
	 * variablesAllowed is set, a VHDL or Verilog variable. Any other result gives null.
	 */
	public static IRfNamedElement resolveSignalElement(Object signalElement, DesignUtils.DesignRequest request, ELInstance instance, boolean variablesAllowed, Map<IRfInstanceElement, Set<DummyPort>> instanceMap) {
		IRfNamedElement signal = DesignUtils.resolveSignal(signalElement, request, instance, instanceMap);
		
		// A signal is rejected only when all three tests fail. A missing request is passed on as a
		// null instance path instead of being dereferenced.
		if( DesignUtils.isValidSignalCandidate(signal, request == null ? null : request.instancePath) == false 
			&& MethodCallUtils.isValidMethodArgument(signal) == false 		
			&& (variablesAllowed == false 
				|| ( DesignUtils.isVHDLVariable(signal) == false && DesignUtils.isVLOGVariable(signal) == false) )){
			return null;
		}
		
		return signal;
	}
	
	/**
	 * Uses the same two variable tests that resolveSignalElement applies when variablesAllowed is
	 * set.
	 */
	public static boolean isHdlVariable(Object element) {
		if( DesignUtils.isVHDLVariable(element) == true || DesignUtils.isVLOGVariable(element) == true ){
			return true;
		}
		
		return false;
	}

	/**
	 * Tests run in a fixed order and the first match wins, so an element that reports both output
	 * and input maps to DIR_OUT. Interface ports map to DIR_INOUT. A null element or one matching
	 * no test gives DIR_NONE.
	 */
	public static NLPortDirection directionOf(IRfPortElement element) {
		if( element == null ) return NLPortDirection.DIR_NONE;
		if( element.isOutput() ) return NLPortDirection.DIR_OUT;
		if( element.isInput() ) return NLPortDirection.DIR_IN;
		if( element.isInout() ) return NLPortDirection.DIR_INOUT;
		if( element.isInterfacePort() ) return NLPortDirection.DIR_INOUT;
		if( element.isLinkage() ) return NLPortDirection.DIR_LINKAGE;
		if( element.isBuffer() ) return NLPortDirection.DIR_BUFFER;
		if( element.isRef() ) return NLPortDirection.DIR_REF;
		return NLPortDirection.DIR_NONE;
	}
	
	/**
	 * For a port on a port gate, the gate's direction is swapped, e.g. a port gate with DIR_IN
	 * yields DIR_OUT. Other ports return their own direction. Unlike directionOf, a null port
	 * gives null, not DIR_NONE.
	 */
	public static NLPortDirection directionOfPort(NLPort port) {
		if( port == null ) return null;
		NLGate gate = port.getGate();
		return gate instanceof NLPortGate ? normalizeDirection(((NLPortGate) gate).getDirection()) : port.getDirection();
	}
	
	/**
	 * Swaps "in" and "out"; any other direction is returned unchanged.
	 */
	public static NLPortDirection normalizeDirection(NLPort.NLPortDirection direction) {
		// Null maps to DIR_NONE, so this method never returns null. DIR_INOUT and every other
		// value pass through unchanged.
		if( direction == null ) return NLPort.NLPortDirection.DIR_NONE;
		
		switch (direction) {
			case DIR_IN : return NLPort.NLPortDirection.DIR_OUT;
			case DIR_OUT : return NLPort.NLPortDirection.DIR_IN;
			default : return direction;
		}
	}
	
	/**
	 * Returns true if port can get data from the outside (through this port)
	 */
	public static boolean isInputPort(NLPort port) {
		if( port == null )
			return false;
		
		NLGate gate = port.getGate();
		// For a port gate the answer is the negation of the gate's isInput, in line with the
		// inversion in directionOfPort. A gate reporting isInput true makes its port not count as
		// an input here.
		if( gate instanceof NLPortGate ){
			NLPortGate portGate = ((NLPortGate)gate);
			return ! portGate.isInput();
			
		} else {
			// Ports on any other gate count as inputs when their own direction is DIR_IN or
			// DIR_INOUT.
			NLPortDirection dir = port.getDirection();
			if ( dir == NLPortDirection.DIR_IN || dir == NLPortDirection.DIR_INOUT )
				return true;
			
			return false;
		}
	}
	
	/**
	 * Returns true if port can give data to the outside (through this port)
	 */
	public static boolean isOutputPort(NLPort port) {
		if( port == null ) 
			return false;
		
		// Reads only the port's own direction and has no port-gate special case, unlike
		// isInputPort.
		NLPortDirection dir = port.getDirection();
		if ( dir == NLPortDirection.DIR_OUT || dir == NLPortDirection.DIR_INOUT )
			return true;
		
		return false;
	}
	
	/**
	 * Returns true only if port is only an input port (can get data from the outside through this port)
	 * <p> i.e. port direction is only "in", not "inout"
	 */
	public static boolean isPureInput(NLPort port) {
		if( port == null ) 
			return false;
		
		// Combines both tests, so for a port on a port gate the result depends on the gate's
		// isInput as well as on the port's own direction.
		if ( ! isOutputPort(port) && NLUtils.isInputPort(port) )
			return true;
		
		return false;
	}
	
	/**
	 * Returns true only if port is only an output port (can give data to the outside through this port)
	 * <p> i.e. port direction is only "out", not "inout"
	 */
	public static boolean isPureOutput(NLPort port) {
		if( port == null ) 
			return false;
		
		if ( NLUtils.isOutputPort(port) && ! isInputPort(port) )
			return true;
		
		return false;
	}

	/**
	 * Returns true only if port is a bidirectional port (can get and give data from the outside through this port)
	 * <p> i.e. port direction is "inout", not "in" or "out"
	 */
	public static boolean isBidirectional(NLPort port) {
		if( port == null ) 
			return false;
		
		// E.g. a port on an ordinary gate with DIR_INOUT passes both tests.
		if ( NLUtils.isOutputPort(port) && NLUtils.isInputPort(port) )
			return true;
		
		return false;
	}	
	

	/**
	 * Get a string representation of the object.
	 */
	static String toDisplayString(Object object) {

		// Checks run in order and the first matching type wins. This matters for objects of
		// several types: a HierarchicalElement uses its full name even if it is also an
		// NLAbstractBase, and a TCNode is handled before the IRfNamedElement case.
		if( object == null) return null;
		if(object instanceof String) return (String) object;
		if( object instanceof HierarchicalElement ) return ((HierarchicalElement)object).getFullName();
		if( object instanceof NLAbstractBase ) return ((NLAbstractBase)object).getName();
		if( object instanceof NLLogicStatement ) return ((NLLogicStatement)object).toString();
		if( object instanceof LFResolvedFanIn ) return ((LFResolvedFanIn)object).toString();
		// When TCUtils.memoryOf finds nothing, the node's element supplies its diagram name.
		// Otherwise the node's label, or "" when it is null, is put before the node's display
		// name.
		if(object instanceof TCNode) 
			return TCUtils.memoryOf((TCNode) object) == null
					? ((TCNode)object).element.getNameForDiagram() : ( ((TCNode)object).label == null ? "" : ((TCNode)object).label) + ((TCNode)object).getDisplayName(); 
				
		if(object instanceof IRfNamedElement) 
			return ((IRfNamedElement)object).getNameForDiagram();
		if( object instanceof DiagramInstanceWrapper )
			return ((DiagramInstanceWrapper)object).getDiagramName();
		
		if( object instanceof TCConnSignal 
				&& ((TCConnSignal)object).subject instanceof HidImplicit ){
			
			return ((HidImplicit)((TCConnSignal)object).subject).getName();
		}
		
		// Reached by unmatched types and by a TCConnSignal whose subject is not HidImplicit.
		return null;
	}
	
	public static String getFlowLogicGateName(NLGate gate) {
		// Result is the display text of the prefix, a space, then the gate name. The gate must be
		// non-null, and a null display text would be concatenated as "null".
		return toDisplayString(NLLogicStatement.GATE_LABEL_PREFIX) + " " + gate.getName();
		
	}
	
	public static String getLabel2(Object object, ElementPath path, NLPortLabelOptions options) {
		
		// A TCNode is replaced by its element, so the element-based branches below produce its
		// label.
		if( object instanceof TCNode )
			object = ((TCNode)object).element;
		
		String labelToUse = "";
		
		if(object instanceof String) {
			labelToUse = (String)object;
		
		}else if( object instanceof NLLogicStatement ) { 
			// Logic statements and resolved fan-ins are deliberately labelled with an empty
			// string.
			labelToUse = "";
		} else if( object instanceof LFResolvedFanIn ) {
			labelToUse = "";
		} else if(object instanceof HierarchicalElement) {
			labelToUse = ((HierarchicalElement)object).getFullName(); 
		} else if( object instanceof DummyPort ) {
			labelToUse = ((DummyPort)object).getLabel();
		
		} else if( object instanceof IRfInstanceElement || DesignUtils.getDesignKind(object) != IRfNamedElement.ElementKind.UNKNOWN ) {
			IRfDesignElement design = DesignUtils.getDesign(DesignUtils.DesignRequest.of((IRfNamedElement) object, path, null, true, null));
			labelToUse = describeElement((IRfNamedElement) object, design, null);

		} else if( object instanceof IRfFieldElement ) {
			// Field elements first try their path- and option-aware diagram label and fall back to
			// the plain name when that is null.
			labelToUse = ((IRfFieldElement)object).getLabelForDiagram(path, options);
			if( labelToUse == null )
				labelToUse = ((IRfFieldElement)object).getName();
			
		} else if( object instanceof IRfNamedElement ) {
			labelToUse = ((IRfNamedElement)object).getName();
			
		} 
			
		// Guarantees a non-null result; unmatched types also end up as "".
		if( labelToUse == null )
			labelToUse = "";
		
		return labelToUse;
	}
	
	public static String getLabelWithOptions(Object object, NLPortLabelOptions options) {
		// Same as getLabel2 with no element path.
		return getLabel2(object, null, options);
	}
	
	public static String getPlainLabel(Object object) {
		return getLabel2(object, null, null);
	}
	
	/**
	 * Dummy instances are shown by their diagram name only. Other instances get the wrapper's
	 * prefix followed by describeElement's text, computed with the wrapper's element path.
	 */
	static String describeInstance(DiagramInstanceWrapper diwObject, IRfNamedElement design) {
		
		IRfInstanceElement instanceElement = diwObject.getInstanceElement();
		if( instanceElement instanceof DummyInstance ){
			return diwObject.getDiagramName();
		} 
		
		return diwObject.getPrefix() + describeElement(instanceElement, design, diwObject.getElementPath());
	}
	
	/**
	 * Reduces the element to its generic design (a DummyInstance uses its own design field), then
	 * formats it by kind. Instances go to describeInstanceName. VHDL architectures, entities and
	 * components have special forms. Other design kinds and non-design elements give their name. A
	 * null element or design gives "".
	 */
	static String describeElement(IRfNamedElement namedElement, IRfNamedElement desLikeObjectToUse, ElementPath path) {
		
		if( namedElement == null)
			return "";
		
		IRfNamedElement design = null;
		if( namedElement instanceof DummyInstance ){
			design = ((DummyInstance)namedElement).design;
			
		} else {
			design = DesignUtils.toGenericDesignElement(namedElement);
		}
		
		StringBuilder txt = new StringBuilder();		
		if( design instanceof IRfInstanceElement ){
			
			// For an array instance with a path, the last path segment names the specific element
			// instead of the shared array name.
			String name = path != null && ((IRfInstanceElement)design).isArray() ? path.lastSegment() : ((IRfInstanceElement)design).getName();
			return describeInstanceName(name, (IRfInstanceElement)design, desLikeObjectToUse, path);
			
		} else if( design instanceof IRfDesignElement ){
			
			switch (((IRfDesignElement)design).getKind()) {
				case VHDL_ARCHITECTURE : {
					IRfDesignElement entity = ((IRfBlockElement)design).getEntity();
					if( entity != null ){
						Collection<?> architectures = entity.getArchitectures();
						// The architecture is named only when the entity has several. For entity
						// "e" with architectures "rtl" and "sim", "rtl" is described as "rtl of
						// e"; with only "rtl", as "e".
						if(architectures != null && architectures.size() > 1 ){
							txt.append(design.getName()).append(" of ");
						}
						
						txt.append(entity.getName());
					} else {
						txt.append(design.getName());
					}
					
					break;
				}
				case VHDL_ENTITY : {
					IRfDesignElement architecture = ((IRfDesignElement)design).getArchitecture();
					if( architecture != null ){
						// Recursing with the entity's architecture gives an entity the same text
						// as its architecture, including the "of" form when applicable.
						txt.append(describeElement(architecture, null, path));
					} else {
						txt.append(design.getName());
					}
					
					break;
				}
				case VHDL_COMPONENT : {
					String genericName = design.getName();
					if( desLikeObjectToUse == null ){
						txt.append(genericName);
						
					} else {
						// The component is described through the design-like object. When that
						// text ends with the component name it is used alone; otherwise both are
						// kept, e.g. component "c" with full text "lib.d" gives "c [lib.d]".
						String fullName = describeElement(desLikeObjectToUse, null, path);
						if( fullName.endsWith(genericName)){
							txt.append(fullName);
						} else{
							txt.append(genericName).append(" ").append("[").append(fullName).append("]");
						}
					}
					break;
				}
				default: {
					txt.append(((IRfDesignElement)design).getName());
					
				}
			}
			
		} else if( design != null ) {
			return design.getName();
			
		}
		
		return txt.toString();
	}

	/**
	 * Builds the instance name, then a new line and the design description in parentheses. For
	 * instance "u1" of a design that falls to describeElement's default case, e.g. a module named
	 * "adder", the result is "u1\n(adder)". getGateDisplayPath keeps only the first line of such
	 * labels.
	 */
	static String describeInstanceName(String instancePathElementName, IRfInstanceElement object,
			IRfNamedElement desLikeObjectToUse, ElementPath path) {
		
		StringBuilder b = new StringBuilder();
		IRfNamedElement design = object.getGenericDesign(path);
		if( DesignUtils.getDesignKind(design) == IRfNamedElement.ElementKind.VLOG_PRIMITIVE ){
			// A Verilog primitive with no instance name, or one starting with "__n_", is labelled
			// by the primitive's name alone.
			if( instancePathElementName == null || instancePathElementName.startsWith("__n_") ){
				return design.getName();
			}
		}

		b.append(instancePathElementName);
		if( design instanceof IRfDesignElement ){
			b.append("\n").append("(").append(describeElement(design, desLikeObjectToUse, path)).append(")");
		}  else {
			// Without a design element, the instance's associated type name, if any, is shown in
			// the parentheses instead.
			String name = object.getAssociatedTypeName();
			if( name != null ){
				b.append("\n").append("(").append(name).append(")");
			}
		}
		
		return b.toString();
	}

	public static boolean isExpanded(NLGate gate) {
		// Any state other than COLLAPSED counts as expanded, INVISIBLE included.
		if( gate instanceof NLInstanceGate && ((NLInstanceGate) gate).getExpandState() != NLInstanceGateExpandState.COLLAPSED )
			return true;
		
		return false;
	}
	public static boolean isLogicGate(NLAbstractBase base) {
		// These kind tests use getKind2, not the Java class; the internal logic and implicit gate
		// tests below use the class instead.
		if( base instanceof NLGate && ((NLGate)base).getKind2() == NLGateKind.LOGIC )
			return true;
		
		return false;
	}
	
	public static boolean isPowerDomain(NLAbstractBase base) {
		if( base instanceof NLGate && ((NLGate)base).getKind2() == NLGateKind.POWER_DOMAIN )
			return true;
		
		return false;
	}
	
	public static boolean isPowerSwitch(NLAbstractBase base) {
		if( base instanceof NLGate && ((NLGate)base).getKind2() == NLGateKind.POWER_SWITCH )
			return true;
		
		return false;
	}
	
	public static boolean isPortGate(NLAbstractBase base) {
		if( base instanceof NLGate && ((NLGate)base).getKind2() == NLGateKind.PORT )
			return true;
		
		return false;
	}
	
	public static boolean isNonSelectableEdge(NLAbstractBase base) {
		// Null and any object that is not INLViewSelectable count as non-selectable.
		if( base instanceof INLViewSelectable && ((INLViewSelectable)base).isSelectable() )
			return false;
		
		return true;
	}
	
	public static boolean isInternalLogicGate(NLAbstractBase base) {
		if( base instanceof NLInternalLogicGate )
			return true;
		
		return false;
	}
	
	public static boolean isUnparentedPdInstance(NLAbstractBase base) {
		// A power-domain instance gate counts as unparented when it has no owning gate.
		if( base instanceof NLPDInstanceGate && base.getGate() == null )
			return true;
		
		return false;
	}
	
	public static boolean isImplicitGate(NLAbstractBase base) {
		if( base instanceof NLImplicitGate )
			return true;
		
		return false;
	}
	
	public static boolean isPortOfInternalGate(NLAbstractBase base) {
		if( base instanceof NLPort && base.getGate() instanceof NLInternalLogicGate )
			return true;
		
		return false;
	}
	
	public static boolean isConnectionOfLogicGate(NLAbstractBase base) {
		if( base instanceof NLConnection && base.getGate() instanceof NLLogicGate )
			return true;
		
		return false;
	}
	
	public static boolean isShowingConstants(NLAbstractBase base) {
		if( base == null )
			return false;
		
		// Only instance gates can report this flag as true; other bases always give false.
		if( base instanceof NLInstanceGate && base.hasFlag(NLParametersFlag.SCHEMATIC_SHOW_CONSTANTS) )
			return true;
		
		return false;
	}
	

	public static boolean isShowingFullyQualifiedPort(NLAbstractBase base) {
		if( base == null )
			return false;
	
		if( base.hasFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME) )
			return true;
	
		return false;
	}

	/**
	 * The base must be non-null. The result is true only when its owning gate is top-level.
	 */
	public static boolean hasActiveGate(NLAbstractBase base) {
		
		NLGate gate = base.getGate();
		if( gate == null ) return false;
		
		return gate.isTopLevel();
	}
	
	/**
	 * Gates the "show connections" walk crosses as if the signal ran through them, going on from
	 * their other ports: designs and internal logic gates.
	 */
	public static boolean isEmbeddable(NLGate gate) {
		// DESIGN gates are recognised by getKind2, internal logic gates by their class.
		return gate != null && (gate.getKind2() == NLGateKind.DESIGN || gate instanceof NLInternalLogicGate);
	}

	/**
	 * A gate where paths from different sources can meet: one with more than one input port.
	 */
	public static boolean isMeetingPoint(NLGate gate) {
		if( gate == null )
			return false;
		// Counting stops as soon as a second input is seen. E.g. ports in, in, out return true at
		// the second port. isInputPort is used, so the port-gate inversion applies.
		int inputs = 0;
		for( NLPort port : gate.getPorts() ){
			if( isInputPort(port) && ++inputs > 1 )
				return true;
		}
		return false;
	}

	public static NLGateKind getGateKind(NLGate gate) {
		
		if( gate == null ) return null;
		
		return gate.getKind2();
	}
	
	public static boolean anyVisible(NLAbstractBase... list){
		
		// A null array, or one holding only null entries, gives false. Visibility is read through
		// each base's parameters.
		if( list == null ){
			return false;
		}
		
		for( NLAbstractBase base : list ){
			if( base != null && base.getParameters().hasFlag(NLParametersFlag.IS_VISIBLE) ){
				return true;
			}
		}
		
		return false;
	}
	
	public static void showBases(NLAbstractBase... list) {
		
		if( list == null ){
			return;
		}
		
		for( NLAbstractBase base : list ){
			if( base == null ){
				continue;
			}
			
			// Showing also clears IS_DELETED, so a base deleted earlier becomes visible again.
			base.setFlag(NLParametersFlag.IS_VISIBLE);
			base.clearFlag(NLParametersFlag.IS_DELETED);
		}
	}
	
	/**
	 * Marks the gate and its ports as visible and not deleted.
	 */
	public static void hideGate(NLGate gate) {
		
		if( gate == null )
			return;
		
		// The gate and each of its ports go through showBases.
		NLUtils.showBases(gate);
		for( NLPort port : gate.getPorts() ){
			NLUtils.showBases(port);
		}
		
		// Logic gates also have their ports disconnected after being shown.
		if( gate instanceof NLLogicGate ){
			((NLLogicGate)(gate)).disconnectPorts();
		}
	}
	
	/**
	 * Marks the gate, its ports and its enclosing block gates as visible.
	 */
	public static void hideGateAndBlocks(NLGate gate) {
		
		if( gate == null )
			return;
		
		hideGate(gate);
		
		// Climbs only through consecutive BLOCK parents. The first non-block parent stops the loop
		// and is left unchanged.
		NLInstanceGate parent = gate.getParentGate();
		while( parent != null && parent.getKind2() == NLGateKind.BLOCK ){
			NLUtils.showBases(parent);
			parent = parent.getParentGate();
		}
	}
	
	public static void hideBases(NLAbstractBase... list) {
		// Passes false, so visible bases lose their inner and outer visibility flags instead of
		// being marked IS_FILTERED.
		setVisibility(false, list);
	}
	
	public static void setVisibility(boolean filtered, NLAbstractBase... list) {
		
		if( list == null ){
			return;
		}
		
		for( NLAbstractBase base : list ){
			if( base == null ){
				continue;
			}
			
			// Only bases that are currently visible change, so a second call on the same bases
			// does nothing. With filtered set, IS_FILTERED is added and inner and outer visibility
			// are kept; otherwise both are cleared.
			if( base.hasFlag(NLParametersFlag.IS_VISIBLE) ){
				base.clearFlag(NLParametersFlag.IS_VISIBLE);
				
				if( filtered ){
					base.setFlag(NLParametersFlag.IS_FILTERED);
				} else {
					base.clearFlag(NLParametersFlag.INNER_VISIBLE);
					base.clearFlag(NLParametersFlag.OUTER_VISIBLE);
				}
			}
			
			
		}
	}
	
	/**
	 * Gates built from elaborated instances are delegated. Otherwise the scope is resolved to a
	 * design, and the search climbs from the current gate while gates are blocks. Each gate is
	 * matched by user data, by its own design, or after both sides are mapped from architecture to
	 * entity. Identity (==) is used throughout.
	 */
	public static NLInstanceGate findGateForScope(NLInstanceGate currentGate, IRfScopeElement scope) {
		
		if( currentGate instanceof NLELInstanceGate ){
			
			return findElGateForScope((NLELInstanceGate) currentGate, scope);
			
		} 
		
		if( currentGate == null || ! ( scope instanceof IRfNamedElement) ){
			return null;
		}
		
		IRfDesignElement design = DesignUtils.getDesign(DesignUtils.DesignRequest.of((IRfNamedElement)scope, true));
		
		NLInstanceGate intermediaryGate = currentGate;
		while( intermediaryGate != null){
			IRfNamedElement userData = intermediaryGate.getUserDataAs(IRfNamedElement.class);
			// A gate without named-element user data ends the search with null.
			if( userData == null ){
				break;
			} 
			if( design == userData ){
				return intermediaryGate;
			}
			
			IRfDesignElement currentDesign = intermediaryGate.getDesign();
			IRfNamedElement designNamedElement = (IRfNamedElement)design;
			if ( currentDesign == designNamedElement ){
				return intermediaryGate;
				
			} else if ( DesignUtils.getDesignKind(currentDesign) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE ){
				currentDesign = ((IRfEntityComplement) currentDesign).getEntity();
			}
			
			if( DesignUtils.getDesignKind(designNamedElement) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE ){
				designNamedElement = ((IRfEntityComplement) designNamedElement).getEntity();
			}
			
			if( currentDesign == designNamedElement ){
				return intermediaryGate;
			}
			
			// A non-block gate is still tested once before the climb stops at it.
			if( intermediaryGate.getKind2() != NLGateKind.BLOCK ){
				break;
			}
			
			intermediaryGate = intermediaryGate.getParentGate();
		} 
	
		return null;
	}
	
	/**
	 * Same climb as findGateForScope, but user data must be a DiagramInstanceWrapper. The scope is
	 * compared with the wrapped instance element and with the gate's design directly, without
	 * first being resolved to a design.
	 */
	public static NLInstanceGate findElGateForScope(NLELInstanceGate currentGate, IRfScopeElement scope) {

		if( currentGate == null || ! ( scope instanceof IRfNamedElement) ){
			return null;
		}
				
		NLInstanceGate intermediaryGate = currentGate;
		
		while( intermediaryGate != null ){
			
			DiagramInstanceWrapper 	diwUserData = intermediaryGate.getUserDataAs(DiagramInstanceWrapper.class);
			if( diwUserData == null ) 
				break;
			
			IRfInstanceElement instanceElement = diwUserData.getInstanceElement();
			
			if( scope == instanceElement ){
				return intermediaryGate;
			}
			
			IRfDesignElement currentDesign = intermediaryGate.getDesign();
			if ( currentDesign == scope ){
				return intermediaryGate;
				
			} else if ( DesignUtils.getDesignKind(currentDesign) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE ){
				currentDesign = ((IRfEntityComplement) currentDesign).getEntity();
			}
			
			IRfNamedElement scopeNamedElement = (IRfNamedElement)scope;
			if( DesignUtils.getDesignKind(scopeNamedElement) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE ){
				scopeNamedElement = ((IRfEntityComplement) scopeNamedElement).getEntity();
			}
			
			if( currentDesign == scopeNamedElement ){
				return intermediaryGate;
			}
			
			if( intermediaryGate.getKind2() != NLGateKind.BLOCK ){
				break;
			}
			
			intermediaryGate = intermediaryGate.getParentGate();
		} 
	
		return null;
	}
		
	@NotNull
	public static List<NLPort> getSourcePortsSkippingLogic(NLConnection connection, boolean limited, DProgressMonitor monitor) throws DCanceledException {
		
		checkCanceled(monitor);
		
		if( connection == null ){
			return Collections.emptyList();
		}		
		
		KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Source ports skipping logic for ", connection);
		
		// This list is modified in place through the iterator and returned. A port is replaced
		// when it sits on a logic gate that is non-virtual, or, when limited, on a virtual logic
		// gate not directly under the connection's gate.
		List<NLPort> ports = connection.getInputPorts2();
		// Replaced ports are remembered so they are never added back, which ends the walk when
		// logic gates feed each other in a loop.
		Set<NLPort> removed = new HashSet<>(); 
		ListIterator<NLPort> it = ports.listIterator();
		NLGate originGate = connection.getGate();
		while( it.hasNext() ){
			
			checkCanceled(monitor);
			
			NLPort port = it.next();
			
			NLGate parentGate = port.getGate();
			if( parentGate instanceof NLLogicGate 
				&& (! parentGate.isVirtual() 
						|| ( limited && originGate != parentGate.getParentGate() ))){
				// Remove logic ports
				it.remove();	
				removed.add(port);
				
				KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Removed port", port);
				
				// Add its sources
				for (NLPort sourcePort : parentGate.collectSourcePorts()) {
					if ( removed.contains(sourcePort) || ports.contains(sourcePort)) 
						continue;
					
					// ListIterator.add inserts just before the cursor, so the new ports are
					// skipped by this iterator. E.g. inputs [p1 on an AND gate, p2], with AND
					// sources [a, b], become [a, b, p2].
					it.add(sourcePort);
					KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Added port", sourcePort);
				}
				// Restarting from the start makes the walk examine the ports just inserted, which
				// may themselves sit on logic gates.
				it = ports.listIterator();
			}
		}

		return ports;
	}
	
	@NotNull
	public static List<NLPort> getDestinationPortsSkippingLogic(NLConnection connection, boolean limited, DProgressMonitor monitor) throws DCanceledException {
		
		checkCanceled(monitor);
		
		if( connection == null ){
			return Collections.emptyList();
		}		
		
		KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Destination ports skipping logic for ", connection);
		
		// Mirror of getSourcePortsSkippingLogic over output ports, replacing logic-gate ports with
		// the gate's target ports. Here cancellation is checked after each port is fetched.
		List<NLPort> ports = connection.getOutputPorts2();
		Set<NLPort> removed = new HashSet<>(); 
		ListIterator<NLPort> it = ports.listIterator();
		NLGate originGate = connection.getGate();
		while( it.hasNext() ){
			NLPort port = it.next();
			
			checkCanceled(monitor);
			
			NLGate parentGate = port.getGate();
			if( parentGate instanceof NLLogicGate 
				&& (! parentGate.isVirtual() 
						|| ( limited && originGate != parentGate.getParentGate() ))
			){
				// Remove logic ports
				it.remove();
				removed.add(port);
				
				KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Removed port", port);
				
				// Add its targets
				for (NLPort targetPort : parentGate.collectTargetPorts()) {
					// Skipping removed or already listed ports stops cycles through looping logic
					// and avoids duplicates.
					if ( removed.contains(targetPort) || ports.contains(targetPort)) 
						continue;
					
					it.add(targetPort);
					KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Added port", targetPort);
				}
				// Restarts so ports added behind the cursor are examined too.
				it = ports.listIterator();
			}
		}

		return ports;
	}

	public static String describeGatePair(NLGate g1, NLGate g2) {
		StringBuilder b = new StringBuilder();
		// Either gate or either name missing gives "", e.g. gates named "a" and "b" give "a - b".
		if( g1 == null || g2 == null ){
			return b.toString();
		}
		
		String g1Name = g1.getName();
		String g2Name = g2.getName();
		if( g1Name == null || g2Name == null ){
			return b.toString();
		}
		
		b.append(g1Name).append(SEPARATOR).append(g2Name);
		return toDisplayString(b.toString());
	}
	
	public static String describeGateCollections(Collection<NLGate> g1List, Collection<NLGate> g2List, NLPortDirection direction) {
		StringBuilder b = new StringBuilder();
		if( g1List == null || g2List == null || g1List.isEmpty() || g2List.isEmpty() ){
			return b.toString();
		}
		
		// Each collection is appended through its own string form. The direction is appended as a
		// third part unless it is DIR_NONE.
		b.append(g1List).append(SEPARATOR).append(g2List);
		if( direction != NLPort.NLPortDirection.DIR_NONE ){
			b.append(SEPARATOR).append(direction);
		}
		
		return toDisplayString(b.toString());
	}
	
	public static String addMePortSuffix(String portName) {
		// Appends a fixed marker that hasMePortSuffix looks for.
		return portName + "__dvt__internal__me__port";
	}
	
	public static boolean hasMePortSuffix(String tempName) {
		// Finds the marker anywhere in the name, unlike hasSelfLoopSuffix, which requires it at
		// the end.
		return tempName != null ? tempName.indexOf("__dvt__internal__me__port") > -1 : false;
	}
	
	public static String addSelfLoopSuffix(String portName) {
		// Appends a fixed marker, including its space, which the self-loop helpers below search
		// for.
		return portName + "__dvt__internal__self__loop_ port";
	}
	
	public static boolean hasSelfLoopSuffix(String tempName) {
		return tempName != null && tempName.endsWith("__dvt__internal__self__loop_ port") == true;
	}
	
	public static String stripSelfLoopSuffix(String tempName) {
		if( tempName == null ){
			return null;
		}
		
		// Cuts at the first occurrence, so "clk" with the suffix added returns "clk". A name
		// without the marker gives null, not the name itself.
		int index = tempName.indexOf("__dvt__internal__self__loop_ port");
		if( index == -1 ){
			return null;
		}
		
		return tempName.substring(0, index);
	}

	
	/**
	 * Returns how many levels of expanded instance gates the gate contains,
	 * counting the gate itself (1 for a collapsed, invisible or non-instance gate).
	 */
	public static int getNestingDepth(NLGate instanceGate){
		if( !(instanceGate instanceof NLInstanceGate) 
				|| ((NLInstanceGate)instanceGate).getExpandState() == NLInstanceGateExpandState.COLLAPSED
				|| ((NLInstanceGate)instanceGate).getExpandState() == NLInstanceGateExpandState.INVISIBLE ){
			return ONE;
		}
		
		int depth = ONE;
		for( NLGate gate : ((NLInstanceGate)instanceGate).getGates() ){
			// Example: an expanded gate containing an expanded child, which holds one collapsed
			// gate, gives max(1, 1 + max(1, 1 + 1)) = 3. An expanded gate with no children gives
			// 1.
			int childDepth = ONE + getNestingDepth(gate);
			depth = Math.max(depth, childDepth);
		}
		
		return depth;
	}
	
	/**
	 * Returns the number of ancestor gates, where
	 * 0 = gate without a parent
	 * 1 = gate whose parent has no parent
	 */
	public static int getParentDepth(NLGate instanceGate){
		if( instanceGate == null || instanceGate.getParentGate() == null ){
			return ZERO;
		}
		
		// Example: in a chain root, parent, gate, root gives 0, parent gives 1 and gate gives 2.
		int childDepth = ONE + getParentDepth(instanceGate.getParentGate());
		return Math.max(0, childDepth); 
		
	}

	/**
	 * Recursion reaches the root first, so the root's name begins the path, e.g. root "top" and
	 * child "u1" give top then u1. A gate without a name gives the empty path.
	 */
	static ElementPath getGatePath(NLGate gate){
		
		if( gate == null ) return ElementPath.EMPTY_PATH;
		
		String name = gate.getName();
		if( name == null ) return ElementPath.EMPTY_PATH;
		
		NLInstanceGate parent = gate.getParentGate();
		return ElementPath.join(parent != null ? getGatePath(parent) : null, name);
	}
	
	static ElementPath getGateDisplayPath(NLGate gate){
		
		if( gate == null ) return ElementPath.EMPTY_PATH;
		
		// Only the first line of the view label is used, so "u1\n(adder)" contributes "u1". An
		// empty or missing label falls back to the gate name.
		String label = gate.getViewLabel() != null ? gate.getViewLabel() : "";
		if( label.contains("\n") ){
			label = label.substring(0, label.indexOf("\n"));
		}
		if( label.isEmpty() ){
			label = gate.getName();
		}
		
		NLInstanceGate parent = gate.getParentGate();
		return ElementPath.join(parent != null ? getGateDisplayPath(parent) : null, label);
	}
	
	static ElementPath getConnectionPath(NLConnection connection){
		
		// A connection with no owning gate gives the empty path. Otherwise its view label follows
		// its gate's display path.
		if( connection == null || connection.getGate() == null ) return ElementPath.EMPTY_PATH;
		
		return ElementPath.join(getGateDisplayPath(connection.getGate()), connection.getViewLabel());
	}

	
	static ElementPath getPortPath(NLPort port){
		
		if( port == null ) return ElementPath.EMPTY_PATH;
		
		// The port's view label follows its gate's display path.
		return ElementPath.join(getGateDisplayPath(port.getGate()), port.getViewLabel());
	}
	
	/**
	 * Like getGatePath but names each gate with the given function, which must be non-null. A null
	 * name ends the path at that gate.
	 */
	static ElementPath getPathWithFunction(NLGate gate, Function<NLGate, String> function) {
		
		if( gate == null ) return ElementPath.EMPTY_PATH;
		
		String name = function.apply(gate);
		if( name == null ) return ElementPath.EMPTY_PATH;
		
		NLInstanceGate parent = gate.getParentGate();
		return ElementPath.join(parent != null ? getPathWithFunction(parent, function) : null, name);
	}

	static ElementPath getTcNodePath(TCNode node){
		
		if( node == null ) return ElementPath.EMPTY_PATH;
		
		String name = toDisplayString(node);
		if( name == null ) return ElementPath.EMPTY_PATH;
		
		TCNode parent = node.parent;
		// Parents contribute only while they are hot-recursive; the first parent that is not ends
		// the path there.
		ElementPath path = ElementPath.join(parent != null && parent.isHotRecursive() ? getTcNodePath(parent) : null, name);
		
		return path;
	}

	public static List<BreadcrumbSegment> getBreadcrumbSegments(NLInstanceGate earliestAncestor){
		
		if( earliestAncestor == null ){
			return Collections.emptyList();
		}

		if( earliestAncestor.isTopLevel() )
			return Collections.emptyList();

		// Besides null and top-level gates, a gate with no parent gets no segments. Other gates
		// must carry DiagramInstanceWrapper user data, whose element path supplies the segments.
		if( earliestAncestor.getParentGate() == null )	// never show for top level gate
			return Collections.emptyList();

		DiagramInstanceWrapper diwObject = earliestAncestor.getUserDataAs(DiagramInstanceWrapper.class);
				
		return DHBreadcrumbUtils.buildSegments(diwObject.getElementPath(), false);
	}
	
	static IRfNamedElement resolveDesignElement(Object object) {
		if( object instanceof DiagramInstanceWrapper ){
			// Wrappers return their named element directly, without the design-kind check at the
			// end.
			return ((DiagramInstanceWrapper)object).getNamedElement(true);
		}
		
		IRfNamedElement designElement = null;
		
		if( object instanceof TCNode ){
			DesignUtils.DesignRequest designRequest = ((TCNode)object).getDesignRequest();
			IRfNamedElement namedElementNotInstance = DesignUtils.getDesign(designRequest);
			designElement = namedElementNotInstance;
		}
		
		// The type checks are not exclusive, so a later match replaces an earlier result. An
		// object that is both a TCNode and an IRfNamedElement uses the named-element resolution.
		if( object instanceof IRfNamedElement ){
			IRfNamedElement namedElement = (IRfNamedElement)object;
			IRfNamedElement namedElementNotInstance = DesignUtils.getDesign(DesignUtils.DesignRequest.of(namedElement, true));
			designElement = namedElementNotInstance;
		}
		
		if( object instanceof ELInstance ){
			ELInstance instance = (ELInstance)object;
			IRfNamedElement namedElementNotInstance = instance.getNamedElement(false);
			designElement = namedElementNotInstance;
		}
		
		// Only results with a known design kind are returned; anything else, including an
		// unresolved null, gives null.
		if( DesignUtils.getDesignKind(designElement) != IRfNamedElement.ElementKind.UNKNOWN ){
			return designElement;
		}
		
		return null;
	}
		
	/**
	 * TC gates use their node's path. A root gate reparses its stored element path with "." as
	 * separator, or gives null. Non-block gates built from elaborated instances use their
	 * wrapper's path. Other gates append their name to the parent's path, and a null parent path
	 * stays null.
	 */
	public static ElementPath getInstancePath(NLInstanceGate gate) {
		
		if( gate instanceof NLTCInstanceGate ){
			TCNode userData = gate.getUserDataAs(TCNode.class);
			if( userData != null ) return userData.getElementPath();
		}
		
		NLInstanceGate parent = gate.getParentGate();
		if( parent == null ){
			return gate.getParameters().hasElementPath() 
					? ElementPath.from(gate.getParameters().getElementPath().toString(), ".") : null;
		}
		
		ElementPath path = null;
		
		if( gate instanceof NLELInstanceGate
			&& gate.getKind2() != NLGateKind.BLOCK ){
			DiagramInstanceWrapper diw = gate.getUserDataAs(DiagramInstanceWrapper.class);
			path = diw.getElementPath();
			return path;
		}
		
		path = getInstancePath(parent);
		if( path == null ) return null;
		
		path = ElementPath.join(path, gate.getName());
		return path;
	}

	/**
	 * Follows instance gate, reflection project, workspace project, mixed-language project and
	 * finally power-format model. A missing link at any step, or an invalid model, gives null.
	 */
	public static DVTPFModel getPowerFormatModel(Object nlObject) {
		
		if( ! (nlObject instanceof NLInstanceGate) )
			return null;

		IRfSingleLangProject rfLangProject = ((NLInstanceGate)nlObject).getRfProject();
		if( rfLangProject == null )
			return null;

		IProject project = rfLangProject.getProject();
		if( project == null )
			return null;

		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if( mixedLangProject == null )
			return null;

		DVTPFModel powerFormatModel = mixedLangProject.getPFModel();
		if( powerFormatModel == null || !powerFormatModel.isValid() )
			return null;
		
		return powerFormatModel;
	}

	public static boolean hasFocusedDescendant(NLAbstractBase base) {
		
		// Depth-first search over child gates: each child's flag, then, for instance gates, their
		// connections' flags, then their own descendants. The given gate's own flag and
		// connections are not checked.
		if( ! (base instanceof NLInstanceGate) )
			return false;
		
		NLInstanceGate gate = (NLInstanceGate) base;

		// check gates
		for( NLGate g : gate.getGates() ){
			if( g.hasFlag(NLParametersFlag.IS_FOCUSED) )
				return true;

			if( g instanceof NLInstanceGate ){	// check connections
				for( NLConnection c : ((NLInstanceGate)g).getConnections() ){
					if( c.hasFlag(NLParametersFlag.IS_FOCUSED) )
						return true;
				}
			}

			if( g instanceof NLInstanceGate && hasFocusedDescendant(g)!= false )
				return true;
		}

		return false;
	}
	
	/**
	 * Holds the copied root gate and the copies of the selected bases. The gate field is assigned
	 * after the copy, because the copy callback already needs the model.
	 */
	class SelectionNewModel {
		
		NLInstanceGate gate;
		
		Set<NLAbstractBase> selectedBases;
		
		SelectionNewModel(NLInstanceGate gate, Set<NLAbstractBase> selectedBases){
			this.gate = gate;
			this.selectedBases = selectedBases;
		}
		
		public NLInstanceGate getGate(){
			return gate;
		}
		
		public Set<NLAbstractBase> getSelectedBases(){
			return selectedBases;
		}
	}
	
	/**
	 * Copies the tree under the config's instance gate, or, when that is null, under the first
	 * base's visible gate, cast to an instance gate. Each copy whose original is in bases is
	 * recorded and given the flags. Null or empty bases give null, and config must be non-null.
	 */
	public static SelectionNewModel buildSelection(Set<NLAbstractBase> bases, NLConfig config, NLParametersFlag... flags) {

		if( bases == null || bases.isEmpty() )
			return null;

		NLInstanceGate sourceRootGate = config.getInstanceGate();
		NLAbstractBase first = bases.iterator().next();
		if( sourceRootGate == null ){
			sourceRootGate = (NLInstanceGate) first.getVisibleGate();
		}

		// copy the gate tree, collecting the copies of the given bases
		Set<NLAbstractBase> selectedBlockCopies = new LinkedHashSet<>();
		SelectionNewModel model = new SelectionNewModel(null, selectedBlockCopies);	// gate will be set after

		model.gate = NLProcessors.copyGate(sourceRootGate, new BiConsumer<NLAbstractBase, NLAbstractBase>(){
			@Override
			public void accept(NLAbstractBase base, NLAbstractBase copy){
				// Copies of bases outside the set are kept in the tree but not recorded or
				// flagged.
				if( ! bases.contains(base) ) return;

				model.selectedBases.add(copy);

				for( int i = 0; i < flags.length; i++ ){
					if( flags[i] == NLParametersFlag.IS_DELETED ){
						// resetFlags runs inside the flag loop, so it also acts on flags set on
						// this copy by earlier iterations.
						copy.resetFlags();
						if( copy.getGate() != null ){
							copy.getGate().setFlag(NLParametersFlag.IS_ACTION_SELECTED);
						}
						// drop the children and connections of copied instance gates
						if( copy instanceof NLInstanceGate ){
							((NLInstanceGate)copy).setGates((Map)null);
							((NLInstanceGate)copy).setConnections((Map)null);

							for( NLPort p : ((NLInstanceGate)copy).getPorts() ){	// ports of selected gates
								p.resetFlags();
							}
						}
						// On a copied connection, ports of the connection's own gate lose
						// INNER_VISIBLE and all other ports lose OUTER_VISIBLE.
						if( copy instanceof NLConnection ){
							for( NLPort p : ((NLConnection)copy).getPorts() ){
								if( p.getGate().equals(copy.getGate()) ){
									p.clearFlag(NLParametersFlag.INNER_VISIBLE);
								} else {
									p.clearFlag(NLParametersFlag.OUTER_VISIBLE);
								}
							}
						}
					}
					// Every listed flag is set, IS_DELETED included, after any reset done for it.
					copy.setFlag(flags[i]);

				}
			}

		});

		return model;
	}

	public static IRfNamedElement toDesignElement(IRfNamedElement element) {
        // VHDL entities and components are replaced by their resolved design; every other kind,
        // including unknown, is returned as given.
        IRfNamedElement.ElementKind kind = DesignUtils.getDesignKind(element);
        if( kind == IRfNamedElement.ElementKind.VHDL_ENTITY || kind == IRfNamedElement.ElementKind.VHDL_COMPONENT ){
            return DesignUtils.getDesign(DesignUtils.DesignRequest.of(element, true));
        }

        return element;
    }

	public static void checkCanceled(DProgressMonitor monitor) throws DCanceledException {
		// A null monitor makes the walk uncancellable. Otherwise the monitor's own check throws
		// DCanceledException to stop the caller.
		if( monitor != null ){
			monitor.checkCanceled();
		}
	}

}
