package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.LFConverter;
import ro.evvono.dvt.logic.form.LFConverterOptions;
import ro.evvono.dvt.logic.form.LFOperatorConverter;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFAtomicFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyField;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject.HidKind;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCLogic;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.OptimizedUtils;

public final class DesignUtils
{
	
	/** VLOG signal qualifier for hierarchy matching */
	public static final int VLOG_MATCH_SIGNAL = 1;
	
	/** VHDL signal qualifier for hierarchy matching */
	public static final int VHDL_MATCH_SIGNAL = 9;
	
	/** Flattening options for port connections. */
	public static final Set<HidFlatteningOption> PORT_CONNECTION_HID_FLATTENING = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));
	
	/** Flattening options for assign statements. */
	public static final Set<HidFlatteningOption> ASSIGN_HID_FLATTENING = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_CONSTANTS));

	/** Flattening options that ignore implicits. */
	private static final Set<HidFlatteningOption> IMPLICIT_HID_FLATTENING = EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS);
	
	/** Operator qualifiers for collecting VLOG  logic.  */
	public static final HidOperatorQualifier[] VLOG_ALWAYS_BLOCK_LOGIC =
			{
					HidOperatorQualifier.IS_EVENT_CONTROL,
					HidOperatorQualifier.IS_DECLARATION_ASSIGN,
					HidOperatorQualifier.IS_BLOCKING_ASSIGN,
					HidOperatorQualifier.IS_NONBLOCKING_ASSIGN,
					HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION,
					HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION
			};
	
	/** Operator qualifiers for collecting VHDL logic. */
	public static final HidOperatorQualifier[] VHDL_PROCESS_LOGIC =
			{
					HidOperatorQualifier.IS_EVENT_CONTROL,
					HidOperatorQualifier.IS_DECLARATION_EXPRESSION,
					HidOperatorQualifier.IS_BLOCKING_ASSIGN,
					HidOperatorQualifier.IS_NONBLOCKING_ASSIGN,
					HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN,
					HidOperatorQualifier.IS_SELECT_BLOCKING_ASSIGN,
					HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION,
					HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION
			};
	
	/**
	 * Matches break implications (LFUtils.isBreakImplication); passed to the converter as its
	 * program filter when collecting concurrent blocks, where a match fails the conversion.
	 */
	private static final Predicate<LFProgram> IMPLICATION_PREDICATE = program -> (program instanceof LFProgram.LFImplication && LFUtils.isBreakImplication((LFProgram.LFImplication) program));
	/**
	 * Marks atomic formulas whose operator carries a VLOG or VHDL clock event; used only for VHDL
	 * processes, so that sequential parts can be told apart inside a process.
	 */
	private static final Predicate<LFFormula> SEQUENTIAL_FORMULA_PREDICATE = formula -> isSequentialAtomicFormula(formula);
		
	/** Qualifiers for collecting sensitivity list events */
	public static final HidOperatorQualifier[] EVENT_CONTROL_QUALIFIERS = {HidOperatorQualifier.IS_EVENT_CONTROL};
	
	/** Flattening options for process drivers/loads. */
	public static final Set<HidFlatteningOption> PROCESS_HID_FLATTENING = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS, HidFlatteningOption.IGNORE_NON_VAMS_ACCESS_FUNCTION_ARGUMENTS));
	
	/** Comparator for signals: ports first, then by name, ignoring case.
	 */
	public static final Comparator<IRfNamedElement> SIGNAL_COMPARATOR = new Comparator<IRfNamedElement>()
	{
		// Null elements and elements without a name sort before everything else. Two null elements
		// give -1 both ways, so the ordering is not symmetric for them.
		public int compareElements(IRfNamedElement element1, IRfNamedElement element2)
		{
			if (element1 == null || element1.getName() == null)
			{
				return -1;
			}
			
			if (element2 == null || element2.getName() == null)
			{
				return 1;
			}
			
			final boolean isPort1 = element1 instanceof IRfPortElement;
			final boolean isPort2 = element2 instanceof IRfPortElement;
			
			// Same category (both ports or both non-ports): order by name, case-insensitive.
			if ((isPort1 && isPort2) || (!isPort1 && !isPort2))
			{
				return element1.getName().compareToIgnoreCase(element2.getName());
			}
			
			// Mixed categories: the port always comes first.
			return isPort1 ? -1 : 1;
		}

		@Override
		public int compare(IRfNamedElement object1, IRfNamedElement object2)
		{
			return compareElements(object1, object2);
		}
	};

	/**
	 * Gate names treated as purely combinational by makeOperatorForPredefinedGateInstance; any
	 * other predefined gate yields no operator. The set is mutable, so additions here change that
	 * behaviour.
	 */
	public static final Set<String> COMBINATIONAL_PREDEFINED_GATES = new HashSet<>(Arrays.asList(new String[]{
		"and", "nand",
		"or", "nor",
		"xor", "xnor",
		"buf", "not",
		"bufif0", "bufif1", "notif0", "notif1"
	}));
	
	/**
	 * Interface for providers of values which depend on design/instance.
	 */
	public static interface SupplierInDesign<T> extends Supplier<T>
	{
		/**
		 * Getter method.
		 * 
		 * @param rootDesign The root design.
		 * @param selectedInstance The instance in the design.
		 * @return The supplied value or {@code null} if it cannot be computed.
		 */
		public T get(IRfNamedElement rootDesign, ELInstance selectedInstance);

		/**
		 * Default getter method.
		 * 
		 * @return The supplied value or {@code null} if it cannot be computed.
		 */
		@Override
		public default T get()
		{
			// delegate to 2-args version of get()
			return get(null, null);
		}
	}
	
	/**
	 * Resolves the design of an instance or design element.
	 */
	private static final IRfDesignElement resolveDesign(IRfNamedElement designHelement, ElementPath instancePath, IRfNamedElement design, boolean resolveComponent, DMemoryAccessor memoryAccessor)
	{
		// An instance is first mapped to the design it instantiates; the result is then resolved
		// again as a design, with no path, hint or accessor, so the recursion ends at the design
		// branch below.
		if (designHelement instanceof IRfInstanceElement)
		{
			IRfInstanceElement instance = (IRfInstanceElement) designHelement;

			// The caller's design hint wins; the memory accessor is consulted only when there is
			// no hint, and the generic design only when both give nothing.
			if (design == null && memoryAccessor != null)
			{
				design = memoryAccessor.getElement(instancePath, false);
			}
			
			if (design == null)
			{
				design = instance.getGenericDesign(instancePath);
			}

			if (design == null)
			{
				return null;
			}
			
			// A component is replaced by its bound entity only when the binding is not itself a
			// component; otherwise the component is resolved as it is.
			if (resolveComponent && isVHDLComponent(design))
			{
				IRfDesignElement entity = instance.computeComponentBinding((IRfDesignElement) design);
				if (entity != null && !isVHDLComponent(entity))
				{
					return resolveDesign(entity, null, null, false, null);
				}
			}

			return resolveDesign(design, null, null, false, null);
		}
		
		// Lists and specialized types are reduced to their generic element before the kind check,
		// so both resolve like the plain design.
		IRfNamedElement resolvedElement = toGenericDesignElement(designHelement);
		ElementKind elementKind = getDesignKind(resolvedElement);
		// Entities and configurations resolve to their architecture when one is bound, else to
		// themselves.
		if (ElementKind.VHDL_ENTITY == elementKind || ElementKind.VHDL_CONFIGURATION == elementKind)
		{			
			// get architecture if entity was binded, the original VHDL design element otherwise
			IRfDesignElement entityOrArch = ((IRfDesignElement) resolvedElement).getArchitecture();
			return (IRfDesignElement) (entityOrArch != null ? entityOrArch : resolvedElement);
		}
		
		
		if (ElementKind.VHDL_COMPONENT == elementKind)
		{
			// Here the design hint is only null if the caller passed none, so it falls back to the
			// component itself; the later null check therefore only fires when resolvedElement is
			// null too.
			if (design == null)
			{
				design = resolvedElement;
			}
			
			if (design == null)
			{
				return (IRfDesignElement) resolvedElement;
			}
			
			// The bound design is followed only when it is not a component, which stops infinite
			// recursion between components.
			if (resolveComponent && isVHDLComponent(design))
			{
				IRfDesignElement resolvedDesign = ((IRfDesignElement) design).getResolvedElement();
				if (resolvedDesign != null && !isVHDLComponent(resolvedDesign))
				{
					return resolveDesign(resolvedDesign, null, null, false, null);
				}
			}
		}
		
		// Anything that is not a design element, such as a plain field, resolves to null.
		return (resolvedElement instanceof IRfDesignElement) ? (IRfDesignElement) resolvedElement : null;
	}
	
	/**
	 * Gets the design element of an instance or design, ignoring blocks, generates and unknown kinds.
	 * 
	 * @param element The instance or design of interest
	 * @param treePath Optional tree path used to locate the instance
	 * @return The design element or <code>null</code> if none found
	 */
	public static IRfDesignElement getDesignElement(IRfNamedElement element, Object treePath)
	{
		// Null input gives null, with no lookup.
		if (element == null)
		{
			return null;
		}
		
		IRfDesignElement design = null;
		if (element instanceof IRfInstanceElement)
		{
			// A TreePath is turned into a dot-separated element path so the generic design can be
			// looked up per elaborated instance; any other treePath type means no path.
			final ElementPath path = treePath instanceof TreePath ? ElementPath.from(((TreePath) treePath).joinSegments("."), ".") : null;
			final IRfNamedElement genericDesign = ((IRfInstanceElement) element).getGenericDesign(path);
			if (genericDesign instanceof IRfDesignElement)
			{
				design = (IRfDesignElement) genericDesign;
			}
		}
		else if (element instanceof IRfDesignElement)
		{
			design = (IRfDesignElement) element;
		}
		
		final ElementKind kind = getDesignKind(design);
		// Blocks, generates and unknown kinds are filtered out, so a null design (kind UNKNOWN)
		// also returns null.
		if (kind != ElementKind.UNKNOWN && kind != ElementKind.VHDL_BLOCK && kind != ElementKind.VLOG_GENERATE)
		{
			return design;
		}
		
		return null;
	}
	
	/**
	 * Gets/resolves the design unit which is instantiated by the passed instance.
	 * <p>
	 * VHDL entities and configurations are resolved to their architecture, if available. If the request asks for
	 * component resolution, VHDL components are resolved to the design they are bound to.
	 */
	public static final IRfDesignElement getDesign(DesignRequest request)
	{
		// Thin wrapper that unpacks the request. The request must not be null.
		return resolveDesign(request.instanceOrDesign, request.instancePath, request.designHint, request.resolveComponent, request.memoryAccessor);
	}
	
	/**
	 * Translate {@link IRfListType} or {@link IRfSpecializedTypeElement} to their generic element
	 * @param element
	 * @return {@link IRfNamedElement} that is either generic element (if specialized type) or raw element (as it was passed as argument)
	 */
	public static final IRfNamedElement toGenericDesignElement(IRfNamedElement element)
	{
		// A list type (of lists, per dimension) is first reduced to its element type, and that may be a
		// specialized type, so the two checks run in this order.
		while (element instanceof IRfListType)
		{
			element = ((IRfListType) element).getAssociatedType();
		}
		
		if (element instanceof IRfSpecializedTypeElement)
		{
			element = ((IRfSpecializedTypeElement) element).getGenericElement();
		}
		
		return element;
	}
	
	/**
	 * Determines if the object is a VHDL component.
	 * 
	 * @param design The object to be tested
	 * @return <code>true</code> if the object is a VHDL component, <code>false</code> otherwise
	 */
	public static final boolean isVHDLComponent(Object design)
	{
		// Works on any object; non-design objects report UNKNOWN and give false.
		return getDesignKind(design) == ElementKind.VHDL_COMPONENT;
	}

	/**
	 * Gets the ports of the requested design, or placeholder ports for instances of predefined gates or unknown designs.
	 * 
	 * @param request The design request
	 * @param sort <code>true</code> to get the ports without aliases, <code>false</code> otherwise
	 * @param linkedInstances Map of linked instances/ports
	 * @return The ports
	 */
	public static final @NotNull List<IRfPortElement> getPorts(DesignRequest request, boolean sort, Map<IRfInstanceElement, Set<DummyPort>> linkedInstances)
	{
		// Real declared ports are returned for resolved non-gate designs, and for any request that
		// is not an instance. Placeholder ports are built only for instances whose design is a
		// predefined gate or unresolved.
		final IRfDesignElement design = getDesign(request);
		
		if ((!(design instanceof IRfPredefinedGate) && design != null) || !(request.instanceOrDesign instanceof IRfInstanceElement))
		{
			// This is reached when the request is a non-instance whose design did not resolve; it
			// gives an empty list.
			if (design == null)
			{
				return Collections.emptyList();
			}
			
			final List<? extends IRfPortElement> ports = sort ? design.getLocalPortsNoAliases() : design.getLocalPorts();
			// A copy is returned, so callers may modify the list without touching the design's
			// port list.
			return ports == null ? Collections.<IRfPortElement>emptyList() : new ArrayList<>(ports);
		}
		
		final IRfInstanceElement instance = (IRfInstanceElement) request.instanceOrDesign;
		// linkedInstances works as a per-instance cache: a cached set is reused, and a freshly
		// built set is stored back, so later calls see the same placeholder ports.
		Set<DummyPort> ports = linkedInstances != null ? linkedInstances.get(instance) : null;
		if (ports == null)
		{
			ports = getDummyPorts(instance, false);
		}
		
		if (linkedInstances != null)
		{
			linkedInstances.put(instance, ports);
		}
		
		return new ArrayList<>(ports);
	}

	/**
	 * Gets a placeholder list of ports for an instance. This list will be used to create rows/columns of a netlist diagram.
	 * 
	 * @param instance The instance of interest
	 * @return List of dummy ports
	 */
	public static final @NotNull Set<DummyPort> getDummyPorts(IRfInstanceElement instance, boolean forceRebuild)
	{
		// With no port connections there is nothing to build. In that case an empty set is still
		// cached by getPorts.
		final List<IHidOperator> operators = PortConnectionOperatorVisitor.getPortConnections(instance, forceRebuild);
		if (operators == null || operators.isEmpty())
		{
			return Collections.emptySet();
		}

		final IRfPredefinedGate gate = instance.getPredefinedGate();
		// Predefined gates supply their own placeholder ports; other instances derive them from
		// the connection syntax.
		return (gate != null) ? gate.getDummyPorts(instance, operators) : buildDummyPorts(instance, operators);
	}

	/**
	 * Gets a placeholder list of ports for an instance. This list will be used to create rows/columns of a netlist diagram.
	 * 
	 * @param instance The instance of interest
	 * @param operators Port connections
	 * @return List of dummy ports
	 */
	private static final @NotNull Set<DummyPort> buildDummyPorts(IRfInstanceElement instance, List<IHidOperator> operators)
	{
		if (instance == null || operators == null || operators.isEmpty())
		{
			return Collections.emptySet();
		}

		// Insertion order follows the connection order, and a repeated named port collapses into
		// one entry only if DummyPort defines equality by content.
		final Set<DummyPort> ports = new LinkedHashSet<>();
		int nextPosPort = 0;
		for (IHidOperator operator : operators)
		{
			// A .* connection names no port explicitly, so it adds no placeholder.
			if (PortConnectionUtils.isDotStarConnected(operator))
			{
				continue;
			}

			if (PortConnectionUtils.isOrderedConnected(operator) || PortConnectionUtils.isOrderedUnconnected(operator))
			{
				// Positional ports are numbered in order of appearance, for example three ordered
				// connections give <port_0>, <port_1> and <port_2>. The label is empty, which
				// makes isUnknownDesignPort true for them.
				final String name = "<port_" + nextPosPort++ + ">";
				ports.add(new DummyPort(name, "", DummyPort.DummyPortDirection.INOUT, instance, DVTImages.OUTLINE_INOUT_PORT));
			}

			// Named connections keep the port name and use it as the label too. Both this check
			// and the ordered one above may match the same operator, and then two ports are added.
			if (PortConnectionUtils.isImplicitNamedConnected(operator) || PortConnectionUtils.isFullNamedConnected(operator) || PortConnectionUtils.isFullNamedUnconnected(operator))
			{
				final String name = PortConnectionUtils.getPortName(operator);
				ports.add(new DummyPort(name, name, DummyPort.DummyPortDirection.INOUT, instance, DVTImages.OUTLINE_INOUT_PORT));
			}
		}

		return ports;
	}

	/**
	 * Maps the instance's port connections to a map of ports and the statement traces used to connect the ports.
	 * <p>
	 * The order of the ports is given by the instance declaration, while the traces points to the port connections
	 * in code.
	 * 
	 * @param request The request for the instance of interest
	 * @param linkedInstances Cached map of ports for each instance
	 * @param mapTracePoints Flattening options for the connected signals
	 * @return Map of ports and their associated traces
	 */
	public static final @NotNull Map<IRfPortElement, Set<TCConnSignal>> mapInstancePortConnections(DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> linkedInstances, Set<HidFlatteningOption> mapTracePoints)
	{
		// Only connected ports are mapped, and named ports keep their full hid.
		return mapInstancePortConnections(request, linkedInstances, mapTracePoints, false, false, null);
	}
	
	/**
	 * Like mapInstancePortConnections, but every design port appears, with null for those left
	 * unconnected.
	 */
	public static final @NotNull Map<IRfPortElement, Set<TCConnSignal>> mapAllInstancePortConnections(DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> linkedInstances, Set<HidFlatteningOption> mapTracePoints)
	{
		return mapInstancePortConnections(request, linkedInstances, mapTracePoints, false, true, null);
	}
	
	/**
	 * Maps the instance's port connections to a map of ports and the statement traces used to connect the ports.
	 * <p>
	 * The order of the ports is given by the instance declaration, while the traces points to the port connections
	 * in code.
	 * 
	 * @param request The request for the instance of interest
	 * @param linkedInstances Cached map of ports for each instance
	 * @param mapTracePoints Flattening options for the connected signals
	 * @param hierarchyOnly If set to true, named ports are resolved by the hid right below the top of their hierarchy
	 * @param includeUnconnectedPorts If set to true, unconnected ports are mapped to <code>null</code>
	 * @param converter Optional converter used by the logic form suppliers
	 * @return Map of ports and their associated traces
	 */
	public static final @NotNull Map<IRfPortElement, Set<TCConnSignal>> mapInstancePortConnections(DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> linkedInstances, Set<HidFlatteningOption> mapTracePoints, boolean hierarchyOnly, boolean includeUnconnectedPorts, LFOperatorConverter converter)
	{
		// Only instances have port connections; designs and null give an empty map.
		if (!(request.instanceOrDesign instanceof IRfInstanceElement))
		{
			return Collections.emptyMap();
		}
			
		final IRfInstanceElement instance = (IRfInstanceElement) request.instanceOrDesign;
		final List<IHidOperator> portConnections = PortConnectionOperatorVisitor.getPortConnections(instance, false);
		if (portConnections == null)
		{
			return Collections.emptyMap();
		}

		// The sorted (alias-free) port list sets the positional order used for ordered connections
		// below.
		final List<IRfPortElement> ports = getPorts(request, true, linkedInstances);		
		if (ports.isEmpty())
		{
			return Collections.emptyMap();
		}
		
		// filePath stays null when the instance has no declaration or parser path; GoToInfo then
		// carries no file.
		String filePath = null;
		final IRfDefElement instanceDeclaration = instance.getDeclaration();
		if (instanceDeclaration != null)
		{
			final ParserPath parserPath = instanceDeclaration.getParserPath();
			filePath = parserPath != null ? parserPath.path : null;
		}

		// A null options set means flatten with no options.
		if (mapTracePoints == null)
		{
			mapTracePoints = EnumSet.noneOf(HidFlatteningOption.class);
		}
		
		final Map<IRfPortElement, Set<TCConnSignal>> map = new LinkedHashMap<>(8);
		boolean isDotStar = false;
		// The index starts at -1 and is incremented first thing in the loop, so it equals the
		// operator's position in portConnections. Named connections advance it as well.
		int nextPosPort = -1;
		for (IHidOperator operator : portConnections)
		{
			nextPosPort++;
			final HidOperatorOccurrence occurrence = operator.getOccurrence();
			final int lineNumber = PortConnectionUtils.getLine(operator);
			final int offset = PortConnectionUtils.getOffset(operator);
			final int virtualOffset = PortConnectionUtils.getVirtualOffset(operator);
			final LanguageKind languageKind = ((HidOperator) operator).getLanguageKind();

			if (PortConnectionUtils.isDotStarConnected(operator))
			{
				isDotStar = true;
				// .* connects every port not mapped yet, implicitly by its own name. Ports already
				// mapped by an earlier named connection are kept.
				for (IRfPortElement port : ports)
				{
					if (!map.containsKey(port))
					{
						map.put(port, new LinkedHashSet<>());
						final GoToInfo info = GoToInfo.of(filePath, offset, virtualOffset, lineNumber, "", languageKind);
						map.get(port).add(TCConnSignal.ofName(port.getName() != null ? port.getName() : "", TCStatement.create(TCStatement.TCStatementKind.PORT_CONNECTION, info, operator), null, 
								createImplicitLogicSupplier(converter, null, port, instance, occurrence)));
					}
				}
			}
			else if (PortConnectionUtils.isOrdered(operator))
			{
				// Extra positional connections beyond the design's port count are ignored.
				if (nextPosPort >= ports.size())
				{
					continue;
				}

				final IRfPortElement port = ports.get(nextPosPort);
				final Set<TCConnSignal> statements = new LinkedHashSet<>(2);
				// A repeated position overwrites the previous entry for that port.
				map.put(port, statements);

				final IHidObject signal = PortConnectionUtils.getSignal(operator);
				for (IHid hid : HidUtils.flattenToHids(signal, mapTracePoints))
				{
					final GoToInfo info = GoToInfo.of(filePath, offset, virtualOffset, lineNumber, HidUtils.toString(hid, true, true), languageKind);
					statements.add(TCConnSignal.ofHid(hid, signal, TCStatement.create(TCStatement.TCStatementKind.PORT_CONNECTION, info), getLogicGateOperatorSupplier(signal, info), 
							createAssociationLogicSupplier(converter, (HidOperator) operator, port, instance, occurrence)));
				}
			}
			else
			{
				IHid portHid = PortConnectionUtils.getPortHid(operator);
				if (portHid == null)
				{
					continue;
				}
				
				if (hierarchyOnly)
				{
					IHid temp = portHid;
					// Climbs until the parent has no parent, so portHid becomes the hid just below
					// the top. For example a.b.c becomes a.b, and a.b stays as it is.
					while (temp != null && temp.getParentHid() != null && temp.getParentHid().getParentHid() != null)
					{
						temp = temp.getParentHid();
					}
					
					if (temp != null && temp != portHid)
					{
						portHid = temp;
					}
				}
				
				final String name = portHid.getName();

				// The port is resolved by name against the instance's design, so connections to
				// names the design does not declare are skipped.
				final IRfNamedElement element = resolveSignal(name, request, null, linkedInstances);
				final IRfPortElement port = element instanceof IRfPortElement ? (IRfPortElement) element : null;
				if (port == null)
				{
					continue;
				}
				Set<TCConnSignal> statements = map.get(port);
				if (statements == null)
				{
					statements = new LinkedHashSet<>(2);
					map.put(port, statements);
				}
				
				// A named connection after a .* overrides the implicit entry that .* created for
				// that port. It also clears earlier entries added by explicit connections for the
				// same port.
				if (isDotStar)
				{
					statements.clear();
				}

				// An implicit .name connection has no signal expression, so only the name is
				// recorded.
				if (PortConnectionUtils.isImplicitNamedConnected(operator))
				{
					final GoToInfo info = GoToInfo.of(filePath, offset, virtualOffset, lineNumber, HidUtils.toString(portHid, true, true), languageKind);
					statements.add(TCConnSignal.ofName(name, TCStatement.create(TCStatement.TCStatementKind.PORT_CONNECTION, info, operator), null, 
							createImplicitLogicSupplier(converter, (HidOperator) operator, port, instance, occurrence)));
				}
				else if (!PortConnectionUtils.isFullNamedUnconnected(operator))
				{
					final IHidObject signal = PortConnectionUtils.getSignal(operator);
					for (IHid hid : HidUtils.flattenToHids(signal, mapTracePoints))
					{
						final GoToInfo info = GoToInfo.of(filePath, offset, virtualOffset, lineNumber, HidUtils.toString(hid, true, true), languageKind);
						statements.add(TCConnSignal.ofHid(hid, signal, TCStatement.create(TCStatement.TCStatementKind.PORT_CONNECTION, info), getLogicGateOperatorSupplier(signal, info), 
								createAssociationLogicSupplier(converter, (HidOperator) operator, port, instance, occurrence)));
					}
				}
			}
		}
		
		// Unconnected ports are added after all connections, so they come last in the map's
		// iteration order.
		if (includeUnconnectedPorts)
		{
			for (IRfPortElement port : ports)
			{
				if (!map.containsKey(port))
				{
					map.put(port, null);					
				}
			}
		}

		return map;
	}

	/**
	 * Returns null when there is no port, converter or instance, and in that case no logic form is
	 * attached. implicitOperator is null for .* connections, and then occurrence must be non-null.
	 */
	private static SupplierInDesign<LogicForm> createImplicitLogicSupplier(LFOperatorConverter converter, HidOperator implicitOperator, IRfPortElement port, IRfInstanceElement instance, HidOperatorOccurrence occurrence)
	{
		if (port == null || converter == null || instance == null)
		{
			return null;
		}
		
		return new SupplierInDesign<LogicForm>()
		{
			LogicForm logicForm;
			
			// The result is computed on the first call and then cached. The design and instance
			// arguments are ignored, so later calls return the first result whatever context they
			// pass. A null result is not cached and gets recomputed.
			public LogicForm resolve(IRfNamedElement design, ELInstance elInstance)
			{
				if (logicForm != null)
				{
					return logicForm;
				}
				
				String name = port.getName();
				// The implicit value is the same-named signal looked up in the scope that
				// instantiates the port's owner: the bind scope for bind instances, the enclosing
				// scope otherwise.
				IRfNamedElement signal = resolveSignal(name, DesignRequest.of(instance.isInstanceToBind() ? instance.getBindInstanceScope() : (IRfNamedElement) instance.getEnclosingScope()), null, null);
				ISContext context = new ISContext()
				{
					@Override
					public IRfNamedElement calculateCorrespondentByName(String argName, IHidObject argHidObject, IRfNamedElement handler)
					{
						return port;
					}
					
					@Override
					public IRfNamedElement getImplicitConnectionValue()
					{
						return signal;
					}
				};
				
				// Without an operator (the .* case) the occurrence qualifiers are used and marked
				// operator-complete.
				long qualifiers = implicitOperator != null ? implicitOperator.getQualifiers() : (occurrence.getQualifiers() | HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER);
				final List<HidOperator> transformedHids = new ArrayList<>();
				HidUtils.transformImplicitAssociation(implicitOperator, name, context, occurrence, qualifiers, false, transformedHids, HidUtils.DEFAULT_BUILDERS);
				logicForm = LFConverter.INSTANCE.convertOperatorsAndNormalize(converter, transformedHids, null);
				return logicForm;
			}
			
			@Override
			public LogicForm get(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				return resolve(rootDesign, selectedInstance);
			}
		};
	}

	/**
	 * Returns null when there is no port or converter. Unlike the implicit variant, a null
	 * instance is allowed here.
	 */
	private static SupplierInDesign<LogicForm> createAssociationLogicSupplier(LFOperatorConverter converter, HidOperator operator, IRfPortElement port, IRfInstanceElement instance, HidOperatorOccurrence occurrence)
	{
		if (port == null || converter == null)
		{
			return null;
		}
		
		return new SupplierInDesign<LogicForm>()
		{
			LogicForm logicForm;
			
			// Cached after the first non-null result, and the design/instance arguments are
			// ignored. Every position or name resolves to the single port being mapped.
			public LogicForm resolve(IRfNamedElement design, ELInstance elInstance)
			{
				if (logicForm != null)
				{
					return logicForm;
				}
				
				ISContext context = new ISContext()
				{
					@Override
					public IRfNamedElement calculateCorrespondentByPosition(int pos)
					{
						return port;
					}
					
					@Override
					public IRfNamedElement calculateCorrespondentByName(String argName, IHidObject argHidObject, IRfNamedElement handler)
					{
						return port;
					}
				};
				
				final List<HidOperator> transformedHids = new ArrayList<>();
				HidUtils.transformAssociation(null, operator, 0, context, instance, occurrence, operator.getQualifiers(), false, transformedHids, HidUtils.DEFAULT_BUILDERS);
				logicForm = LFConverter.INSTANCE.convertOperatorsAndNormalize(converter, transformedHids, null);
				return logicForm;
			}
			
			@Override
			public LogicForm get(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				return resolve(rootDesign, selectedInstance);
			}
		};
	}
	
	/**
	 * Tries to get a logic gate representation of the signal input.
	 * 
	 * @param signal Input signal
	 * @param goToInfo Additional info about the location of the signal in the code
	 */
	public static final SupplierInDesign<IHidOperator> getLogicGateOperatorSupplier(IHidObject signal, GoToInfo goToInfo)
	{
		if (signal == null)
		{
			return null;
		}
		
		// Only selects and operators have a gate form; other hid kinds give null.
		switch (signal.getHidKind())
		{
			case ACCESS:
				return createSelectSupplier((HidAccess) signal, goToInfo);
			case OPERATOR:
				return createOperatorSupplier((HidOperator) signal);
		}
		
		return null;
	}
	
	private static final SupplierInDesign<IHidOperator> createOperatorSupplier(HidOperator operator)
	{
		if (operator == null)
		{
			return null;
		}
		
		return new SupplierInDesign<IHidOperator>()
		{
			// Always returns the same operator, whatever context is passed.
			public IHidOperator resolve(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				return operator;
			}
			
			@Override
			public IHidOperator get(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				return resolve(rootDesign, selectedInstance);
			}
		};
	}
	
	private static final SupplierInDesign<IHidOperator> createSelectSupplier(HidAccess selectAccess, GoToInfo goToInfo)
	{
		if (selectAccess == null || !selectAccess.isSelect())
		{
			return null;
		}
		
		return new SupplierInDesign<IHidOperator>()
		{
			private IHidOperator standIn;
			
			public IHidOperator resolve(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				if (standIn != null)
				{
					return standIn;
				}
				
				standIn = makeStandInOperator(selectAccess, rootDesign, selectedInstance, goToInfo);
				return standIn;
			}
			
			@Override
			public IHidOperator get(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				return resolve(rootDesign, selectedInstance);
			}
		};
	}
	
	/**
	 * Creates a stand-in for a logic gate, which contains the selects in the input and the parent access in the output.
	 * 
	 * @param access Input access
	 * @param goToInfo Additional info about the location of the gate in the code
	 * @return Stand-in operator
	 */
	public static final IHidOperator makeStandInOperator(HidAccess access, IRfNamedElement design, ELInstance context, GoToInfo goToInfo)
	{
		if (access == null || !access.isSelect() || goToInfo == null)
		{
			return null;
		}
		
		final IRfNamedElement parent = HidUtils.getResolvedElement(access.getParentHid());
		if (!isValidSignalCandidate(parent, null))
		{
			return null;
		}
		
		if (!hasValidSignal(access.getSelects(), design, context))
		{
			return null;
		}
		
		final HidOperatorOccurrence occurrence = new HidOperatorOccurrence(goToInfo.offset, goToInfo.virtualOffset, goToInfo.line, 0, null);
		// A unary operator with no type: the access is its only operand, on the LHS.
		final HidOperator operator = HidUtils.StandInOperator.create(IHidOperatorConstants.OperatorType.NO_TYPE.id, OperatorKind.UNARY_OPERATOR, "", occurrence, access.getLanguageKind());
		operator.addLHValue(access);
		
		return operator;
	}
	
	/**
	 * Creates a stand-in for a logic gate containing the signals in the declaration followed by the expression.
	 * <p>
	 * The resulting operator is a "blackbox" logic gate:
	 * 
	 * <pre>
	 * { declarationSignal1, declarationSignal2, ..., expressionSignal1, expressionSignal2, ..}
	 * </pre>
	 * 
	 * @param declarationSignals Signals to be resolved
	 * @param branchSignals Branching condition signals
	 * @param goToInfo Additional info about the location of the gate in the code
	 * @return Stand-in operator
	 */
	public static final IHidOperator makeStandInOperator(List<IHid> declarationSignals, List<IHid> branchSignals, GoToInfo goToInfo)
	{
		// Branch signals are concatenated into one RHS expression and tagged as a continuous
		// assign. If branchSignals is empty or null, the concatenation is null and the result is
		// null.
		final IHidObject concatenation = concatenateHids(branchSignals, goToInfo);
		return makeStandInOperator(declarationSignals, concatenation, HidQualifierCache.IS_CONTINUOUS_ASSIGN_QUALIFIER, goToInfo);
	}
	
	/**
	 * Creates a stand-in for a logic gate containing the signals in the declaration followed by the expression.
	 * <p>
	 * The resulting operator is a "blackbox" logic gate:
	 * 
	 * <pre>
	 * { declarationSignal1, declarationSignal2, ..., expressionSignal1, expressionSignal2, ..}
	 * </pre>
	 * 
	 * @param declarationSignals Signals to be resolved
	 * @param expression Expression (e.g. logic gate or assign) to be resolved
	 * @param goToInfo Additional info about the location of the gate in the code
	 * @return Stand-in operator
	 */
	public static final IHidOperator makeStandInOperator(List<IHid> declarationSignals, IHidObject expression, long qualifier, GoToInfo goToInfo)
	{
		// Null whenever any input is missing or there are no declaration signals.
		if (declarationSignals == null || declarationSignals.isEmpty() || expression == null || goToInfo == null)
		{
			return null;
		}
		
		final LanguageKind lang = goToInfo.languageKind;
		final HidOperatorOccurrence occurrence = new HidOperatorOccurrence(goToInfo.offset, goToInfo.virtualOffset, goToInfo.line, qualifier, null);
		final HidOperator operator = HidUtils.StandInOperator.create(IHidOperatorConstants.OperatorType.NO_TYPE.id, OperatorKind.BINARY_OPERATOR, "", occurrence, lang);
		
		// The declaration signals form the LHS, and the expression the RHS.
		final IHidObject container = concatenateHids(declarationSignals, goToInfo);
		if (container == null)
		{
			return null;
		}
		
		operator.addLHValue(container);
		operator.addRHValue(expression);

		return operator;
	}

	/**
	 * Concatenates a list of signals to a stand-in for a concatenation operator.
	 * 
	 * @param signals Signals to be concatenated
	 * @param goToInfo Additional info about the location in code
	 * @return Concatenation operator
	 */
	private static final IHidObject concatenateHids(List<IHid> signals, GoToInfo goToInfo)
	{
		if (signals == null || signals.isEmpty() || goToInfo == null)
		{
			return null;
		}
		
		// A single signal is returned as it is, with no concatenation wrapper.
		if (signals.size() == 1)
		{
			return signals.get(0);
		}
		
		final LanguageKind lang = goToInfo.languageKind;
		final HidOperatorOccurrence occurrence = new HidOperatorOccurrence(goToInfo.offset, goToInfo.virtualOffset, goToInfo.line, HidQualifierCache.IS_CONCATENATION_QUALIFIER, null);
		final HidOperator operator = HidUtils.StandInOperator.create(IHidOperatorConstants.OperatorType.NO_TYPE.id, OperatorKind.VARIADIC_OPERATOR, "{", occurrence, lang);
		// The LHS holds a "{" variadic-limit implicit, and the signals become the RHS operands in
		// list order.
		operator.addLHValue(new HidUtils.StandInHidImplicit("{", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id));
		for (IHid signal : signals)
		{
			operator.addRHValue(signal);
		}
		
		return operator;
	}
	
	/**
	 * True as soon as any hid in the expression resolves, in the given design, to a signal, port,
	 * interface or VHDL variable. When includeImplicit is set, any named implicit also counts.
	 */
	private static final boolean hasValidBlockSignal(Collection<IHidObject> expression, IRfNamedElement design, ELInstance context, boolean includeImplicit)
	{
		if (expression == null)
		{
			return false;
		}
		
		for (IHidObject object : expression)
		{
			Set<IHid> hids = HidUtils.flattenToHids(object, includeImplicit ? HidFlatteningOption.IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED : IMPLICIT_HID_FLATTENING);
			if (hids.isEmpty())
			{
				continue;
			}
			
			// Built once per object; resolution is component-aware.
			DesignRequest iprq = DesignRequest.of(design, true);
			for (IHid hid : hids)
			{
				// named implicits count as valid signals
				if (includeImplicit && hid instanceof HidImplicit && !hid.getName().isEmpty())
				{
					return true;
				}
				
				// The context instance is passed through so hierarchical hids resolve per
				// elaborated instance.
				IRfNamedElement element = resolveSignal(hid, iprq, context, null);
				if (element == null)
				{
					continue;
				}
				
				if (isValidBlockSignalCandidate(element))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	private static final boolean hasValidSignal(Collection<IHidObject> expression, IRfNamedElement design, ELInstance context)
	{
		return hasValidBlockSignal(expression, design, context, false);
	}
	
	/**
	 * Wraps a fixed logic that does not depend on context.
	 */
	public static final SupplierInDesign<TCLogic> getLogicSupplier(TCLogic logic)
	{
		if (logic == null)
		{
			return null;
		}
		
		return new SupplierInDesign<TCLogic>()
		{
			public TCLogic resolve(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				return logic;
			}
			
			@Override
			public TCLogic get(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				return resolve(rootDesign, selectedInstance);
			}
		};
	}
	
	/**
	 * Lazily builds logic from the first connection's operator and caches the first non-null
	 * result. Returns null for empty input.
	 */
	public static final SupplierInDesign<TCLogic> getLogicSupplier(Set<TCConnSignal> driverConnections, boolean concatenate)
	{
		if (driverConnections == null || driverConnections.isEmpty())
		{
			return null;
		}
		
		return new SupplierInDesign<TCLogic>()
		{
			private TCLogic logic;
			
			public TCLogic resolve(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				if (logic != null)
				{
					return logic;
				}
				
				// concatenate is passed on as one-to-one mapping.
				logic = buildOutputLogic(driverConnections, rootDesign, selectedInstance, concatenate);
				return logic;
			}
			
			@Override
			public TCLogic get(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				return resolve(rootDesign, selectedInstance);
			}
		};
	}
	
	/**
	 * Wraps a fixed logic form that does not depend on context.
	 */
	public static final SupplierInDesign<LogicForm> getLogicSupplier2(LogicForm logicForm)
	{
		if (logicForm == null)
		{
			return null;
		}
		
		return new SupplierInDesign<LogicForm>()
		{
			public LogicForm resolve(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				return logicForm;
			}
			
			@Override
			public LogicForm get(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				return resolve(rootDesign, selectedInstance);
			}
		};
	}
	
	public static final SupplierInDesign<LogicForm> getLogicSupplier2(Set<TCConnSignal> driverConnections, boolean concatenate)
	{
		return getLogicSupplier2(driverConnections, concatenate, false);
	}
	
	/**
	 * includeImplicit lets named implicit hids count as valid signals, and keeps implicit loads
	 * when the operator has no significant drivers.
	 */
	public static final SupplierInDesign<LogicForm> getLogicSupplier2(Set<TCConnSignal> driverConnections, boolean concatenate, boolean includeImplicit)
	{
		if (driverConnections == null || driverConnections.isEmpty())
		{
			return null;
		}
		
		return new SupplierInDesign<LogicForm>()
		{
			private LogicForm logicForm;
			
			// Computed for the first context that gives a non-null result; later contexts reuse
			// it.
			public LogicForm resolve(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				if (logicForm != null)
				{
					return logicForm;
				}
				
				logicForm = buildOutputLogicForm(driverConnections, rootDesign, selectedInstance, concatenate, includeImplicit);
				return logicForm;
			}
			
			@Override
			public LogicForm get(IRfNamedElement rootDesign, ELInstance selectedInstance)
			{
				return resolve(rootDesign, selectedInstance);
			}
		};
	}

	/**
	 * Searches the instance's ports for a port with the given name.
	 * 
	 * @param lhsName A string describing the port's name
	 * @param request The request for the instance of interest
	 * @param linkedInstances Cached map of ports for each instance
	 * @return The associated model port or <code>null</code> if none found
	 */
	public static final IRfPortElement getPortByName(String lhsName, DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> linkedInstances)
	{
		if (lhsName == null || lhsName.isEmpty() || request == null)
		{
			return null;
		}

		final IRfDesignElement design = getDesign(request);
		// VHDL names are looked up with the VHDL match qualifier and compared case-insensitively;
		// VLOG names are case-sensitive.
		boolean isVhdl = isVHDLDesign(request.instanceOrDesign) || isVHDLDesign(design);

		// Because getDesign returns IRfDesignElement, this holds whenever the design is non-null.
		// The placeholder loop below therefore runs only for unresolved designs.
		if (design instanceof IRfDesignElement)
		{
			// resolving signals directly
			return (design).getPortWithPrefix(lhsName, isVhdl ? VHDL_MATCH_SIGNAL : VLOG_MATCH_SIGNAL);
		}

		// Placeholder ports come from getPorts, which may also fill linkedInstances.
		for (IRfPortElement port : getPorts(request, false, linkedInstances))
		{
			if (isVhdl ? port.getName().equalsIgnoreCase(lhsName) : port.getName().equals(lhsName))
			{
				return port;
			}
		}
		
		return null;
	}
	
	public static final IRfNamedElement getFieldOrInstanceByName(String name, DesignRequest request)
	{
		if (name == null || name.isEmpty() || request == null)
		{
			return null;
		}

		final IRfNamedElement design = getDesign(request);
		if (design == null)
		{
			return null;
		}
		
		boolean isVhdl = isVHDLDesign(request.instanceOrDesign) || isVHDLDesign(design);
		
		// first search for a signal with this name
		final IRfNamedElement field = design.getSignalWithPrefix(name, isVhdl ? VHDL_MATCH_SIGNAL : VLOG_MATCH_SIGNAL);
		if (field != null)
		{
			return field;
		}
		
		// next search for an instance with this name
		return design.getInstanceWithPrefix(name, isVhdl ? VHDL_MATCH_SIGNAL : VLOG_MATCH_SIGNAL);
	}
	
	/**
	 * Determines if the given code block is a VLOG always/always_comb block.
	 * 
	 * @return <code>true</code> if the code block is a VLOG always/always_comb block, <code>false</code> otherwise
	 */
	public static final boolean isVLOGConcurrentActionBlock(IRfActionBlockElement block)
	{
		// Both flags are ORed into one mask. Whether a match needs any or all of the bits depends
		// on hasBlockQualifier.
		return block.hasBlockQualifier(BlockQualifier.ALWAYS.value() | BlockQualifier.ALWAYS_COMB.value());
	}
	
	/**
	 * Determines if the given code block is a VLOG always/always_ff/always_latch/final/initial block.
	 * 
	 * @return <code>true</code> if the code block is a VLOG always/always_ff/always_latch/final/initial block, <code>false</code> otherwise
	 */
	public static final boolean isVLOGSequentialActionBlock(IRfActionBlockElement block)
	{
		// ALWAYS appears in both this mask and the concurrent one, so an always block may count as
		// both concurrent and sequential.
		return block.hasBlockQualifier(BlockQualifier.ALWAYS.value() | BlockQualifier.ALWAYS_FF.value() | BlockQualifier.ALWAYS_LATCH.value() | BlockQualifier.FINAL.value() | BlockQualifier.INITIAL.value());
	}
	
	/**
	 * Determines if the given code block is a VLOG always/initial/final block.
	 * 
	 * @return <code>true</code> if the code block is a VLOG always/initial/final block, <code>false</code> otherwise
	 */
	public static final boolean isVLOGActionBlock(IRfActionBlockElement block)
	{
		if (isVLOGConcurrentActionBlock(block) || isVLOGSequentialActionBlock(block))
		{
			return true;
		}
		return false;
	}
	
	
	/**
	 * Determines if the given code block is a VHDL process.
	 * 
	 * @return <code>true</code> if the code block is a VHDL process, <code>false</code> otherwise
	 */
	public static final boolean isVHDLConcurrentActionBlock(IRfActionBlockElement block)
	{
		// The three VHDL checks are identical: a process counts as concurrent, sequential and
		// action block alike.
		return block.hasBlockQualifier(BlockQualifier.PROCESS);
	}
	
	/**
	 * Determines if the given code block is a VHDL process.
	 * 
	 * @return <code>true</code> if the code block is a VHDL process, <code>false</code> otherwise
	 */
	public static final boolean isVHDLSequentialActionBlock(IRfActionBlockElement block)
	{
		return block.hasBlockQualifier(BlockQualifier.PROCESS);
	}

	/**
	 * Determines if the given code block is a VHDL process
	 * 
	 * @return <code>true</code> if the code block is a VHDL process, <code>false</code> otherwise
	 */
	public static final boolean isVHDLActionBlock(IRfActionBlockElement block)
	{
		return block.hasBlockQualifier(BlockQualifier.PROCESS);
	}

	/**
	 * Collects the operators (with paths) of the design element and, for VHDL architectures, of their entity.
	 * 
	 * @param operators The cumulative list of operators (will be updated by the method)
	 * @param designElement The design element to be parsed
	 * @param qualifiers Operator qualifier values
	 */
	public static final void collectLocalOperatorsWithPaths(List<HidOperatorWrapper> operators, IRfNamedElement designElement, HidOperatorQualifier[] qualifiers)
	{
		// A null design element is not guarded here and is passed to the visitor.
		if (operators == null || qualifiers == null)
		{
			return;
		}

		// get parent operators
		final List<HidOperatorWrapper> parentOperators = HidOperatorVisitorWithPaths.getHidOperators(designElement, qualifiers, true, false);
		if (parentOperators != null)
		{
			for (HidOperatorWrapper operator : parentOperators)
			{
				operators.add(operator);
			}
		}
		
		// include the operators of the entity of a VHDL architecture
		if (getDesignKind(designElement) == ElementKind.VHDL_ARCHITECTURE)
		{
			IRfDesignElement entity = ((IRfBlockElement) designElement).getEntity();
			if (entity != null)
			{
				final List<HidOperatorWrapper> entityOperators = HidOperatorVisitorWithPaths.getHidOperators(entity, qualifiers, true, false);
				if (entityOperators != null)
				{
					for (HidOperatorWrapper entityOperator : entityOperators)
					{
						operators.add(entityOperator);
					}
				}
			}
		}
	}

	/**
	 * Collects the operators of the design element and, for VHDL architectures, of their entity.
	 * 
	 * @param operators The cumulative list of operators (will be updated by the method)
	 * @param designElement The design element to be parsed
	 * @param qualifiers Operator qualifier values
	 */
	public static final void collectLocalOperators(List<IHidOperator> operators, IRfNamedElement designElement, HidOperatorQualifier[] qualifiers)
	{
		if (operators == null || qualifiers == null)
		{
			return;
		}

		// get parent operators
		final List<IHidOperator> parentOperators = designElement.getHidOperators(qualifiers, true, false);
		if (parentOperators != null)
		{
			operators.addAll(parentOperators);
		}
		
		// include the operators of the entity of a VHDL architecture
		if (getDesignKind(designElement) == ElementKind.VHDL_ARCHITECTURE)
		{
			IRfDesignElement entity = ((IRfBlockElement) designElement).getEntity();
			if (entity != null)
			{
				final List<IHidOperator> entityOperators = entity.getHidOperators(qualifiers, true, false);
				if (entityOperators != null)
				{
					operators.addAll(entityOperators);
				}
			}
		}
	}

	/**
	 * Collects the logic forms of the concurrent action blocks (VLOG always/always_comb blocks and VHDL processes) of the design element.
	 * 
	 * @param designElement The design element to be parsed
	 * @param logicForms Container for the action blocks and their associated logic
	 * @param lfOptions Logic form converter options
	 * @param lfFlattenOptions Flattening options
	 * @param monitor Optional progress monitor
	 */
	public static final void collectConcurrentBlocksWithOperators(IRfNamedElement designElement, Map<IRfNamedElement, LogicForm> logicForms, Set<LFConverterOptions> lfOptions, Set<HidFlatteningOption> lfFlattenOptions, IProgressMonitor monitor)
	{
		// Cancellation is checked before the start and before each block; logic forms collected so
		// far are kept.
		if (monitor != null && monitor.isCanceled())
		{
			return;
		}
		
		if (logicForms == null)
		{
			return;
		}
		
		for (IRfActionBlockElement block : getActionBlocks(designElement))
		{
			if (monitor != null && monitor.isCanceled())
			{
				return;
			}
			
			// Encrypted blocks are skipped; their operators cannot be converted.
			if (block.isInsideEncrypted())
			{
				continue;
			}

			// VLOG always and always_comb blocks fail conversion on a break implication. A block that is
			// VLOG-concurrent is never also tried as VHDL.
			if (isVLOGConcurrentActionBlock(block))
			{
				final LogicForm logicForm = LFConverter.INSTANCE.convertElementAndNormalize(block, null, lfOptions, lfFlattenOptions, IMPLICATION_PREDICATE, null, monitor);
				if (logicForm != null)
				{
					logicForms.put(block, logicForm);
				}
				continue;
			}
			
			// Processes additionally filter formulas with SEQUENTIAL_FORMULA_PREDICATE.
			if (isVHDLConcurrentActionBlock(block))
			{
				final LogicForm logicForm = LFConverter.INSTANCE.convertElementAndNormalize(block, null, lfOptions, lfFlattenOptions, IMPLICATION_PREDICATE, SEQUENTIAL_FORMULA_PREDICATE, monitor);
				if (logicForm != null)
				{
					logicForms.put(block, logicForm);
				}
				continue;
			}
		}
	}

	public static final void collectSequentialBlocksWithOperators2(IRfNamedElement designElement, Map<IRfNamedElement, LogicForm> logicForms, Set<IRfNamedElement> excluded, Set<LFConverterOptions> lfOptions, Set<HidFlatteningOption> lfFlattenOptions,
			IProgressMonitor monitor)
	{
		if (logicForms == null)
		{
			return;
		}
		
		for (IRfActionBlockElement block : getActionBlocks(designElement))
		{
			// excluded must not be null. The set lets callers skip blocks they already collected
			// as concurrent.
			if (excluded.contains(block) || (block != null && block.isInsideEncrypted()))
			{
				continue;
			}

			final LogicForm logicForm = LFConverter.INSTANCE.convertElementAndNormalize(block, null, lfOptions, lfFlattenOptions, monitor);
			if (logicForm != null)
			{
				logicForms.put(block, logicForm);
			}
		}
	}

	public static final void collectActionBlocksWithOperators2(IRfNamedElement designElement, Map<IRfNamedElement, LogicForm> logicForms, Set<LFConverterOptions> lfOptions, Set<HidFlatteningOption> lfFlattenOptions, IProgressMonitor monitor)
	{
		if (logicForms == null)
		{
			return;
		}
		
		for (IRfActionBlockElement block : getActionBlocks(designElement))
		{
			// Converts every unencrypted action block without filters; there is no cancellation
			// check here apart from what the converter does.
			if (block != null && block.isInsideEncrypted())
			{
				continue;
			}
			
			final LogicForm logicForm = LFConverter.INSTANCE.convertElementAndNormalize(block, null, lfOptions, lfFlattenOptions, monitor);
			if (logicForm != null)
			{
				logicForms.put(block, logicForm);
			}
		}
	}

	/**
	 * Gets the action blocks in the design element.
	 * 
	 * @param designElement The design element to be parsed
	 * @return Action blocks of the design element
	 */
	private static final @NotNull Collection<? extends IRfActionBlockElement> getActionBlocks(IRfNamedElement designElement)
	{
		Collection<? extends IRfActionBlockElement> blocks = null;
		if (designElement instanceof IRfDesignElement)
		{
			blocks = ((IRfDesignElement) designElement).getLocalActionBlocks();
		}
		// Non-design elements and null give an empty collection, never null.
		return blocks != null ? blocks : Collections.emptyList();
	}
	
	/**
	 * Collects the sensitivity list events in the given list of operators.
	 * 
	 * @param operators The list of VLOG operators
	 * @param onlyFirst <code>true</code> if only the first driver should be searched, <code>false</code> to search them all
	 * @return List of hids indicating the signals from the sensitivity list
	 */
	public static final @NotNull Set<IHid> getVLOGClockEventHids(List<IHidOperator> operators, boolean onlyFirst)
	{
		if (operators == null)
		{
			return Collections.emptySet();
		}
		
		Set<IHid> hids = new LinkedHashSet<IHid>(4);
		for (IHidOperator operator : operators)
		{
			collectVLOGClockEventHids(operator, hids, onlyFirst);
			// With onlyFirst, the result stops at the first operator that gives any hid.
			if (onlyFirst && !hids.isEmpty())
			{
				return hids;
			}
		}
		
		return hids;
	}
	
	/**
	 * Gets the hids associated with the event control operator.
	 * <p>
	 * The sensitivity list can be specified in 2 ways:<br>
	 * 1. with/without using the "or" keyword:
	 * <pre>
	 * always @(clk, reset) begin
	 * </pre>or
	 * <pre>
	 * always @(clk or reset) begin
	 * </pre>
	 * 2. with/without using a restriction :
	 * <pre>
	 * always @(negedge clk) begin
	 * </pre>or
	 * <pre>
	 * always @(clk) begin
	 * </pre>
	 * <p>
	 * This method collects the hids of the edge events (<code>posedge</code>, <code>negedge</code> or <code>edge</code>)
	 * in the sensitivity list; instance hids are skipped.
	 *  
	 * @param hids The container for the list of hids in the sensitivity list
	 * @param onlyFirst <code>true</code> if only the first driver should be searched, <code>false</code> otherwise
	 * @param operator The event control operator
	 */
	public static final void collectVLOGClockEventHids(IHidOperator operator, Set<IHid> hids, boolean onlyFirst)
	{
		if (operator == null || hids == null)
		{
			return;
		}
		
		// Only event-control operators are analysed; others leave the set untouched.
		if (!operator.hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL))
		{
			return;
		}

		IHidObject lhValue = operator.getLHValue();
		
		// if the parent is an event operator, analyze its child
		if (HidUtils.isOperator(lhValue) && ((IHidOperator) lhValue).isRepeat())
		{
			lhValue = ((IHidOperator) lhValue).getFirstRHValue();
		}
		
		if (!HidUtils.isOperator(lhValue))
		{
			return;
		}
		
		IHidOperator parent = (IHidOperator) lhValue;
		// A single edge event: its operand hids are collected and nothing nested is searched.
		if (parent.isAnyEdgeEvent())
		{
			Collection<IHid> temps = HidUtils.flattenToHids(parent.getLHValue(), PROCESS_HID_FLATTENING);
			for (IHid temp : temps)
			{
				// Instance hids are hierarchy prefixes, not signals, so they are left out.
				if (temp.getElement() instanceof IRfInstanceElement)
				{
					continue;
				}
				hids.add(temp);
			}
			return;
		}
		
		// Lists such as "posedge clk or negedge rst" are searched operator by operator; non-edge
		// operands add nothing here.
		for (IHidOperator nestedOperator : HidUtils.flattenToOperators(parent))
		{
			if (nestedOperator.isAnyEdgeEvent())
			{
				Collection<IHid> temps = HidUtils.flattenToHids(nestedOperator.getLHValue(), PROCESS_HID_FLATTENING);
				for (IHid temp : temps)
				{
					if (temp.getElement() instanceof IRfInstanceElement)
					{
						continue;
					}
					hids.add(temp);
				}
			}
			
			// Checked after each nested operator, so onlyFirst may still collect several hids from
			// one edge operand.
			if (onlyFirst && !hids.isEmpty())
			{
				return;
			}
		}
	}
	
	/**
	 * Collects the drivers used in the sensitivity list and the bit selects used in the event controls,
	 * skipping wait statements.
	 */
	public static final @NotNull void getVLOGSensitivityListDrivers(IRfNamedElement design, Map<String, IHid> map, Collection<HidAccess> bitSelects, boolean onlyFirst)
	{
		// map and bitSelects must be non-null when design has event controls.
		if (design == null)
		{
			return;
		}

		final List<IHidOperator> operators = design.getHidOperators(EVENT_CONTROL_QUALIFIERS, false, false);
		if (operators == null || operators.isEmpty())
		{
			return;
		}

		Set<IHid> clockEvents = new LinkedHashSet<IHid>();
		for (IHidOperator operator : operators)
		{
			// Wait statements are not sensitivity lists, so they are skipped.
			if (operator.isWaitEventControl())
			{
				continue;
			}

			Set<IHid> hids = new LinkedHashSet<IHid>();
			DesignUtils.collectVLOGClockEventHids(operator, hids, onlyFirst);
			if (!hids.isEmpty())
			{
				clockEvents.addAll(hids);
				// With onlyFirst, the first operator with edge events ends the scan, and its plain
				// operands and bit selects are not added.
				if (onlyFirst)
				{
					break;
				}
			}

			IHidObject lhValue = operator.getLHValue();
			if (HidUtils.isOperator(lhValue) && ((IHidOperator) lhValue).isRepeat())
			{
				lhValue = ((IHidOperator) lhValue).getFirstRHValue();
			}
			
			// Besides edge events, every plain hid and range-select base in the event expression
			// is added, so level-sensitive lists contribute too.
			HidUtils.flattenToObjects(t ->
			{
				IHid hid = HidUtils.getHidFrom(t);
				if (hid != null && (t instanceof IHid || (t instanceof HidAccess && ((HidAccess) t).isRangeSelect())))
				{
					hids.add(hid);
				}
				return true;
			}, lhValue, PROCESS_HID_FLATTENING);
			if (hids != null && !hids.isEmpty())
			{
				clockEvents.addAll(hids);
			}
			
			Collection<HidAccess> tbitSelects = new ArrayList<>();
			// Bit selects are reported separately so callers can see the bit used in an event.
			HidUtils.flattenToObjects(t -> {
				if (t instanceof HidAccess && ((HidAccess) t).isBitSelect())
				{
					tbitSelects.add((HidAccess) t);
				}
				return true;
			}, lhValue, PROCESS_HID_FLATTENING);
			if (tbitSelects != null && !tbitSelects.isEmpty())
			{
				bitSelects.addAll(tbitSelects);
			}
		}

		if (clockEvents.isEmpty())
		{
			return;
		}

		// Each event hid is reduced to its signal ancestor. Names are kept case-sensitive (no
		// upper-casing) for VLOG.
		for (IHid hid : clockEvents)
		{
			collectProcessDriver(design, map, hid, false);
		}
	}

	/**
	 * Collects the sensitivity list events in the given list of operators.
	 * 
	 * @param operators The list of VHDL operators
	 * @param onlyFirst <code>true</code> if only the first driver should be searched, <code>false</code> otherwise
	 * @return The list of hids indicating the signals from the sensitivity list
	 */
	public static final @NotNull Set<IHid> getVHDLClockEventHids(List<IHidOperator> operators, boolean onlyFirst)
	{
		if (operators == null)
		{
			return Collections.emptySet();
		}
		
		Set<IHid> hids = new LinkedHashSet<IHid>(4);
		for (IHidOperator operator : operators)
		{
			collectVHDLClockEventHids(operator, hids, onlyFirst);
			if (onlyFirst && !hids.isEmpty())
			{
				return hids;
			}
		}
		
		return hids;
	}

	/**
	 * Gets the hids associated with the clock events of a VHDL conditional expression or wait statement.
	 * <p>
	 * The collected hids are the prefixes of the <code>'event</code> attribute and the arguments of the
	 * <code>rising_edge</code>/<code>falling_edge</code> calls:
	 * <pre>
	 * if (a'event and a = '1') ...
	 * wait until rising_edge(clk);
	 * </pre>
	 */
	public static final void collectVHDLClockEventHids(IHidOperator operator, Set<IHid> hids, boolean onlyFirst)
	{
		if (operator == null || hids == null)
		{
			return;
		}

		// Only if-conditions and wait statements can hold VHDL clock events.
		if (!operator.hasOccurrence(HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION) && !operator.isWaitEventControl())
		{
			return;
		}

		for (IHid hid : HidUtils.flattenToHids(operator, PROCESS_HID_FLATTENING))
		{
			if (!HidUtils.isHid(hid))
			{
				continue;
			}
			final Hid temp = (Hid) hid;
			// Time expressions, such as wait for durations, are not clock events.
			if (temp.hasOccurrence(HidQualifierCache.TIME_EXPR_QUALIFIER))
			{
				continue;
			}
			// Upper-cased because VHDL identifiers are case-insensitive.
			final String attributeName = temp.getName().toUpperCase();
			final HidAccess parentAccess = temp.getParentAccess();
			// For an x'event attribute the signal is the parent hid x, not the attribute itself.
			if (parentAccess != null && parentAccess.getAccessKind() == 5 && "EVENT".equals(attributeName))
			{
				hids.add(temp.getParentHid());
				if (onlyFirst && !hids.isEmpty())
				{
					return;
				}
			}
			
			// (rising|falling)_edge keywords
			if (parentAccess == null && temp.isMethodCall(false)
				&& ("RISING_EDGE".equals(attributeName)
					|| "FALLING_EDGE".equals(attributeName))
				&& temp.hasAccesses())
			{
				for (HidAccess call : temp.getAccesses())
				{
					if (!(call instanceof IHidAccessArgs))
					{
						continue;
					}
					
					List<? extends IHidObject> args = ((IHidAccessArgs) call).getArgumentValues();
					if (args == null || args.size() != 1)
					{
						continue;
					}
					
					hids.addAll(MethodCallUtils.getValueHids(args.get(0), PROCESS_HID_FLATTENING));
					
					if (onlyFirst && !hids.isEmpty())
					{
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Collects the <b>variables and signals</b> used in any of the event control operators.
	 */
	public static final @NotNull Map<String, IHid> getVHDLSensitivityListDrivers(IRfNamedElement design, boolean onlyFirst)
	{
		if (design == null)
		{
			return Collections.emptyMap();
		}

		final List<IHidOperator> operators = design.getHidOperators(EVENT_CONTROL_QUALIFIERS, false, false);
		if (operators == null || operators.isEmpty())
		{
			return Collections.emptyMap();
		}

		Set<IHid> clockEvents = new LinkedHashSet<IHid>();
		for (IHidOperator operator : operators)
		{
			Set<IHid> hids = new LinkedHashSet<IHid>();
			DesignUtils.collectVHDLClockEventHids(operator, hids, onlyFirst);
			if (!hids.isEmpty())
			{
				clockEvents.addAll(hids);
				// With onlyFirst, the scan stops at the first operator holding clock events, and
				// its other operands are not added.
				if (onlyFirst)
				{
					break;
				}
			}

			// All remaining hids of the operator are added too, so the map covers every variable
			// or signal read in event controls.
			hids = HidUtils.flattenToHids(operator, PROCESS_HID_FLATTENING);
			if (hids != null && !hids.isEmpty())
			{
				clockEvents.addAll(hids);
			}
		}

		if (clockEvents.isEmpty())
		{
			return Collections.emptyMap();
		}

		Map<String, IHid> map = new LinkedHashMap<String, IHid>(clockEvents.size());
		for (IHid hid : clockEvents)
		{
			// Names are upper-cased, so VHDL case variants share one entry; the first hid seen
			// wins.
			collectProcessDriver(design, map, hid, true);
		}

		return map;
	}

	@Deprecated
	private static final TCLogic buildStandInLogic(IRfNamedElement portSource, List<IHid> loads, boolean oneToOneMapping, HidOperatorOccurrence occurrence)
	{
		if (portSource == null || loads == null)
		{
			return null;
		}
		
		HidOccurrence posInfo = new HidOccurrence(occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), 0, null);
		final Hid portHid = HidUtils.makeStandInHid(portSource.getName(), portSource, posInfo, 0);
		
		TCLogic logic = new TCLogic();
		if (oneToOneMapping)
		{
			// expect 1:1 mapping between drivers and loads
			if (loads.isEmpty())
			{
				return null;
			}
			
			logic.addDrivers(Collections.singletonList(portHid));
			for (IHid load : loads)
			{
				logic.putLoads(load, Collections.emptyList());
			}
		}
		else
		{
			// all loads are driven by portHid
			logic.putLoads(portHid, loads);
		}
		
		return logic;
	}
	
	private static final LogicForm buildStandInLogicForm(IRfNamedElement portSource, List<IHid> loads, boolean oneToOneMapping, HidOperatorOccurrence occurrence)
	{
		if (portSource == null || loads == null)
		{
			return null;
		}
		
		HidOccurrence posInfo = new HidOccurrence(occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), 0, null);
		final Hid portHid = HidUtils.makeStandInHid(portSource.getName(), portSource, posInfo, 0);
		
		// One-to-one mode: one program per load, each fed only by the port; loads that LFFanIn
		// cannot wrap are skipped.
		if (oneToOneMapping)
		{
			List<LFProgram> programs = new ArrayList<>(loads.size());
			for (IHid load : loads)
			{
				LFFanIn fanIn = LFFanIn.create(load);
				if (fanIn == null)
				{
					continue;
				}
				fanIn.addHids(Collections.singleton(portHid));
				programs.add(LFProgram.fromFanIn(fanIn));
			}
			
			// With all loads skipped or none given, this is a form from an empty program list.
			return LogicForm.ofPrograms(programs);
		}
		else
		{
			// Otherwise, one fan-in for the port with every load as input.
			LFFanIn fanIn = LFFanIn.create(portHid);
			if (fanIn == null)
			{
				return null;
			}
			
			fanIn.addHids(loads);
			return LogicForm.ofProgram(LFProgram.fromFanIn(fanIn));
		}
	}

	private static final LogicForm buildOutputLogicForm(Set<TCConnSignal> driverConnections, IRfNamedElement rootDesign, ELInstance selectedInstance, boolean oneToOneMapping, boolean forceIncludeImplicits)
	{
		if (rootDesign == null || driverConnections == null || driverConnections.isEmpty())
		{
			return null;
		}
		
		// Only the first connection's statement and operator are used; all connections share one
		// statement in the callers.
		final TCConnSignal connection = driverConnections.iterator().next();
		final TCStatement statement = connection.statement;
		if (statement == null)
		{
			return null;
		}
		
		IHidOperator operator = connection.resolveOperator(rootDesign, selectedInstance);
		if (operator == null)
		{
			return null;
		}
		
		// Nothing is built unless the operator touches at least one resolvable signal in this
		// design.
		if (!hasValidBlockSignal(Collections.singleton(((IHidObject) operator)), rootDesign, selectedInstance, forceIncludeImplicits))
		{
			return null;
		}
		
		// This changes the shared statement's GoTo text, so later toString calls on it reflect the
		// empty text.
		statement.goToInfo.text = "";
		HidOperatorOccurrence oo = operator.getOccurrence();
		int offset = oo != null ? oo.getOffset() : -1;
		
		// add the operator offset to the port text
		final String statementText = statement.toString() + "@" + offset;
		final DummyPort portSource = new DummyPort(statementText, HidUtils.toNiceString(operator), DummyPort.DummyPortDirection.OUTPUT, rootDesign, DVTImages.OUTLINE_OUTPUT_PORT);
		
		// ignore implicit hids when the operator has significant drivers
		boolean hasSignificantDrivers = hasSignificantDrivers(Collections.singleton(operator));
		// Implicit loads are dropped only when the operator has significant drivers.
		List<IHid> loads = driverConnections.stream()
				.filter(t -> t.getHid() != null)
				.filter(t -> !hasSignificantDrivers || !(t.getHid() instanceof HidImplicit))
				.map(TCConnSignal::getHid)
				.collect(Collectors.toList());
		
		return buildStandInLogicForm(portSource, loads, oneToOneMapping, operator.getOccurrence());
	}
	
	/**
	 * Only the first object that has any hids decides the result. With no implicits it is skipped;
	 * with only implicits the result is true only if there are two or more; any mix is true.
	 */
	private static boolean hasSignificantDrivers(Collection<IHidObject> hids) 
	{
		if (hids == null)
		{
			return false;
		}
		
		long numberImplicit;
		long numberNotImplicit;
		for (IHidObject hid : hids)
		{
			Collection<IHid> appHids = HidUtils.flattenToHids(hid, HidFlatteningOption.IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED);
			if (appHids.isEmpty())
			{
				continue;
			}
			
			numberImplicit = appHids.stream().filter(t -> t instanceof HidImplicit).count();
			numberNotImplicit = appHids.size() - numberImplicit;
			if (numberImplicit == 0)
			{
				continue;
			}
			
			if (numberNotImplicit == 0)
			{
				// only implicits: significant if there is more than one
				return numberImplicit > 1;
			}
			
			return true;
		}

		return false;
	}

	@Deprecated
	private static final TCLogic buildOutputLogic(Set<TCConnSignal> driverConnections, IRfNamedElement rootDesign, ELInstance selectedInstance, boolean oneToOneMapping)
	{
		if (rootDesign == null || driverConnections == null || driverConnections.isEmpty())
		{
			return null;
		}
		
		final TCConnSignal connection = driverConnections.iterator().next();
		final TCStatement statement = connection.statement;
		if (statement == null)
		{
			return null;
		}
		
		IHidOperator operator = connection.resolveOperator(rootDesign, selectedInstance);
		if (operator == null)
		{
			return null;
		}
		
		if (!hasValidSignal(Collections.singleton(((IHidObject) operator)), rootDesign, selectedInstance))
		{
			return null;
		}
		
		statement.goToInfo.text = "";
		// The deprecated variant has no offset suffix, so identical statements share the source
		// name.
		final String statementText = statement.toString();
		final DummyPort portSource = new DummyPort(statementText, HidUtils.toNiceString(operator), DummyPort.DummyPortDirection.OUTPUT, rootDesign, DVTImages.OUTLINE_OUTPUT_PORT);
		
		return buildStandInLogic(portSource, driverConnections.stream()
			.filter(t -> t.getHid() != null)
			.map(TCConnSignal::getHid)
			.collect(Collectors.toList()), oneToOneMapping, operator.getOccurrence());
	}

	/**
	 * Collects all driver connections for the given statement. Because a statement can be connected using a concat operator,
	 * all sub-operators are also parsed.
	 * 
	 * @param operator The statement operator to be analyzed
	 * @param mapping Mapping between declaration and nested connections
	 */
	@Deprecated
	public static final void collectConcurrentDriversAndLoads(IHidOperator operator, TCLogic mapping, Set<HidFlatteningOption> driverOptions)
	{
		if (operator == null || mapping == null)
		{
			return;
		}
		
		// Conditions only read their hids, so they are recorded as drivers without loads.
		if (operator.hasOccurrence(HidQualifierCache.IS_CONDITIONAL_EXPRESSION_QUALIFIER))
		{
			// implicit driver; no loads
			mapping.addDrivers(collectLhsHids(operator, driverOptions));
			return;
		}
		
		if (operator.hasOccurrence(HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION))
		{
			// both sides are drivers
			mapping.addDrivers(collectLhsHids(operator, driverOptions));
			mapping.addDrivers(collectRhsHids(operator, driverOptions));
			return;
		}
		
		if (operator.hasOccurrence(HidQualifierCache.ALL_DECLARATION_QUALIFIERS))
		{
			// A clocking output or inout also maps each RHS hid to every LHS hid as load. Outputs
			// stop here; inouts fall through and also get the forward mapping below.
			if (operator.hasOccurrence(HidOperatorQualifier.IS_CLOCKING_INOUT_ASSIGN) || operator.hasOccurrence(HidOperatorQualifier.IS_CLOCKING_OUTPUT_ASSIGN))
			{
				List<IHid> rhsHids = collectRhsHids(operator, driverOptions);
				
				for (IHid lhsHid : collectLhsHids(operator, driverOptions))
				{
					for (IHid rhsHid : rhsHids)
					{
						mapping.putLoads(rhsHid, Collections.singleton(lhsHid));
					}						
				}
				
				if (operator.hasOccurrence(HidOperatorQualifier.IS_CLOCKING_OUTPUT_ASSIGN))
				{
					return;
				}
			}
			
			final List<IHid> rhsHids = collectRhsHids(operator, driverOptions);
			for (IHid lhsHid : collectLhsHids(operator, driverOptions))
			{
				// Every LHS hid gets the same RHS list as loads.
				mapping.putLoads(lhsHid, rhsHids);
			}
			return;
		}
		
		if (operator.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS))
		{
			// connect LHS with all RHSs
			addDriverLoads(operator.getLHValue(), OptimizedUtils.listContainerToList(operator.getRHValues(), false), mapping, driverOptions);
			return;
		}

		if (operator.hasOccurrence(HidQualifierCache.IS_ALIAS_QUALIFIER))
		{
			// connect all pairs
			List<IHidObject> hids = OptimizedUtils.listContainerToList(operator.getRHValues(), false);
			// Each alias member is driven by all the others: for a, b, c this gives a->{b,c},
			// b->{a,c} and c->{a,b}.
			for (IHidObject hid : hids)
			{
				List<IHidObject> loads = new ArrayList<IHidObject>(hids);
				loads.remove(hid);
				addDriverLoads(hid, loads, mapping, driverOptions);
			}
			return;
		}
		
		if (operator.isIncrementOrDecrement())
		{
			// single hid; treat as both driver and load
			addDriverLoads(operator.getLHValue(), Collections.<IHidObject>singletonList(operator.getLHValue()), mapping, driverOptions);
			return;
		}

		if (operator.hasOccurrence(HidQualifierCache.ALL_SELECT_ASSIGN_QUALIFIERS))
		{
			// connect the lhs with all rhs hids
			mapping.addDrivers(collectLhsHids(operator, driverOptions));
			List<IHidObject> rhs = OptimizedUtils.listContainerToList(operator.getRHValues(), false);
			// For a select assign, only a single operator RHS is expanded into its own LHS-to-RHS
			// mapping; the target itself is recorded only as a driver.
			if (rhs.size() == 1)
			{
				IHidObject value = rhs.get(0);
				if (value.getHidKind() == HidKind.OPERATOR)
				{
					IHidOperator op = (IHidOperator) value;
					addDriverLoads(op.getLHValue(), OptimizedUtils.listContainerToList(op.getRHValues(), false), mapping, driverOptions);
				}
			}
			return;
		}
	}
	
	/**
	 * Collects all hids associated with the given operator's LHS (drivers).
	 * 
	 * @param operator The operator of interest
	 * @param options Options for flattening
	 * @return List of driver hids
	 */
	private static List<IHid> collectLhsHids(IHidOperator operator, Set<HidFlatteningOption> options)
	{
		final List<IHid> hids = new ArrayList<>();
		HidUtils.flattenToObjects(t -> 
		{
			final IHid hid = HidUtils.getHidFrom(t);
			// Instance prefixes are not signals and are dropped.
			if (hid != null && !(hid.getElement() instanceof IRfInstanceElement))
			{
				hids.add(hid);
			}
			return true;
		}, operator.getLHValue(), options);
		return hids;
	}
	
	/**
	 * Collects all hids associated with the given operator's RHS (loads).
	 * <p>
	 * Note that RHSs can contain multiple values (e.g. concatenation) which means that multiple loads will be added.
	 * 
	 * @param operator The operator of interest
	 * @param options Options for flattening
	 * @return List of load hids
	 */
	private static List<IHid> collectRhsHids(IHidOperator operator, Set<HidFlatteningOption> options)
	{
		final List<IHid> hids = new ArrayList<>();
		HidUtils.flattenToObjects(t ->
				{
					final IHid hid = HidUtils.getHidFrom(t);
					if (hid != null && !(hid.getElement() instanceof IRfInstanceElement))
					{
						hids.add(hid);
					}
					return true;
				}, OptimizedUtils.listContainerToList(operator.getRHValues(), false), options);
		return hids;
	}

	/**
	 * Adds mappings between the given driver and the load hid(s).
	 * <p>
	 * Note that every bit from the driver's concat gets all available loads.
	 * 
	 * @param value Driver value container
	 * @param loads Loads container
	 * @param driverGraph Driver-load graph
	 */
	private static final void addDriverLoads(IHidObject value, List<IHidObject> loads, TCLogic driverGraph, Set<HidFlatteningOption> options)
	{
		// When selects are already ignored, all driver hids share one load set, with no extra
		// mapping.
		if (options.contains(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS))
		{
			// driver loads can correspond to any bit of the declaration driver
			Collection<IHid> drivers = HidUtils.flattenToHids(value, options);
			Set<IHid> driverLoads = HidUtils.flattenToHids(loads, options);
			for (IHid driver : drivers)
			{
				driverGraph.putLoads(driver, driverLoads);
			}
			return;
		}
		
		// ignore concatenation inside selects: a[1] = {b == 1 ? : c, 1}
		final EnumSet<HidFlatteningOption> selectOptions = options.isEmpty() ? EnumSet.noneOf(HidFlatteningOption.class) : EnumSet.copyOf(options);
		selectOptions.add(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS);
		
		// driver loads could correspond to any bit of the declaration driver
		Collection<IHid> drivers = HidUtils.flattenToHids(value, selectOptions);
		
		final Collection<IHid> valueLoads = new ArrayList<>();
		HidUtils.flattenToObjects(t -> 
		{
			final IHid hid = HidUtils.getHidFrom(t);
			if (hid != null && !(hid.getElement() instanceof IRfInstanceElement))
			{
				valueLoads.add(hid);
			}
			return true;
		}, loads, options);
		Collection<IHid> allLoads = valueLoads;
		
		// val1 is not selected/driven; val2 is selected/driven:
		//   a[1] = b   -> the driver spans more lines than the access: val1 in case of ... = a and val2 in case of a[1] = ...
		//   {a, b} = c -> multiple drivers in same line: val1 in case of ... = a and val2 in case of {a, b} = ...
		
		// hids of the value that are not drivers become loads of all drivers
		Collection<IHid> val1 = HidUtils.flattenToHids(value, options);
		
		// When the driver hids found with and without select contents differ, the extra hids (such
		// as an index in a[i] = b) are added as loads of every driver.
		if (val1.size() != drivers.size())
		{
			val1.removeAll(drivers);
			
			// make a new mutable set for storing "converging" loads (to be added to all drivers)
			allLoads = new LinkedHashSet<>(valueLoads);
			allLoads.addAll(val1);
		}
		
		for (IHid driver : drivers)
		{
			driverGraph.putLoads(driver, allLoads);
		}
	}
	
	/**
	 * Resolve a signal by name, searching first ports then any visible declarations.
	 * 
	 * @param name Signal name
	 * @param request Resolve request
	 * @param linkedInstances Optional: cache of linked ports
	 * @return Resolved signal, or {@code null} if not resolved
	 */
	public static final IRfNamedElement resolveSignalByName(String name, DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> linkedInstances)
	{
		if (name == null || name.isEmpty())
		{
			return null;
		}

		// first search for this signal in design/instance ports
		final IRfPortElement portDeclaration = getPortByName(name, request, linkedInstances);
		if (portDeclaration != null)
		{
			return portDeclaration;
		}
		
		// next search for a declaration in visible fields/instances
		return getFieldOrInstanceByName(name, request);
	}
	
	public static final IRfNamedElement resolveSignal(Object object, DesignRequest request, ELInstance context, Map<IRfInstanceElement, Set<DummyPort>> linkedInstances)
	{
		if (object instanceof String)
		{
			return resolveSignalByName((String) object, request, linkedInstances);
		}
		
		// Identifier implicits are resolved by name, like strings.
		if (object instanceof HidImplicit && ((HidImplicit) object).isID())
		{
			return resolveSignalByName(((HidImplicit) object).getName(), request, linkedInstances);
		}
		
		if (object instanceof Hid)
		{
			Hid hid = (Hid) object;
			// A DummyField is resolved through its parent hid.
			if (hid.getElement() instanceof DummyField && hid.getParentHid() != null)
			{
				hid = hid.getParentHid();
			}
			
			return hid.getDesignSignal(request, context, linkedInstances);
		}
		
		// Other object types resolve to null.
		return null;
	}
	
	/** 
	 * Checks if the input element belongs to a VHDL design
	 * @param element An element that homes to a design
	 */
	public static final boolean isVHDLDesign(IRfNamedElement element)
	{
		if (element != null && LanguageKind.VHDL == element.getLanguageKind())
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Checks if the argument is a VHDL signal or VLOG wire/reg.
	 * 
	 * @param element An element that may be a signal
	 */
	public static final boolean isFieldSignal(Object element)
	{
		if (!(element instanceof IRfFieldElement))
		{
			return false;
		}
		
		switch (((IRfFieldElement) element).getFieldKind())
		{
			// Field kinds 1 and 32768 count as signals; every other kind does not.
			case 1:
			case 32768:
				return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the object is a VHDL variable.
	 * <p>
	 * The test returns <code>true</code> for VHDL fields. Passing a port argument will always result in <code>false</code>.
	 * 
	 * @param object An element that may be a VHDL field
	 */
	public static final boolean isVHDLVariable(Object object)
	{
		// Ports are excluded first, and non-fields get kind 0, so both give false.
		final int fieldKind = object instanceof IRfFieldElement && !(object instanceof IRfPortElement) ? ((IRfFieldElement) object).getFieldKind() : 0;
		if (fieldKind == 8192)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the object is a VLOG variable.
	 * <p>
	 * The test returns <code>true</code> for VLOG fields.
	 * 
	 * @param object An element that may be a VLOG field
	 */
	public static final boolean isVLOGVariable(Object object)
	{
		int fieldKind = object instanceof IRfFieldElement ? ((IRfFieldElement) object).getFieldKind() : 0;
		if (fieldKind == 4)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the object is a VLOG interface instance.
	 * 
	 * @param object The object to be checked
	 * @return <code>true</code> if the object is a VLOG interface instance, <code>false</code> otherwise
	 */
	public static final boolean isInterfaceInstance(Object object)
	{
		IRfInstanceElement instance;
		// A diagram wrapper is checked directly on its element, without design resolution.
		if (object instanceof DiagramInstanceWrapper)
		{
			final IRfNamedElement instanceElement = ((DiagramInstanceWrapper) object).getNamedElement(false);
			if (instanceElement instanceof IRfDesignElement && ((IRfDesignElement) instanceElement).getKind() == ElementKind.VLOG_INTERFACE)
			{
				return true;
			}
			return false;
		}
		else if (object instanceof IRfInstanceElement && object instanceof IRfAssociatedTypeElement)
		{
			instance = (IRfInstanceElement) object;
		}
		else
		{
			return false;
		}
		
		final IRfNamedElement instanceElement = DesignUtils.getDesign(DesignRequest.of(instance));
		if (instanceElement instanceof IRfDesignElement && ((IRfDesignElement) instanceElement).getKind() == ElementKind.VLOG_INTERFACE)
		{
			return true;
		}
		
		return false;
	}
	
	public static final boolean isMemberOfComposite(Object object)
	{
		Object parent = null;
		if (object instanceof IRfFieldElement)
		{
			parent = ((IRfFieldElement) object).getEnclosingScope();
		}
		
		return isStructComposite(parent);
	}
	
	public static final boolean isCompositeSignal(Object object)
	{
		return isStructComposite(getResolvedType(object));
	}

	public static IRfNamedElement getResolvedType(Object object)
	{
		IRfNamedElement type = null;
		if (object instanceof IRfFieldElement)
		{
			type = ((IRfFieldElement) object).getResolvedType(true);
		}
		
		int count = 0;
		// The loop unwraps list and alias types, capped at 50 rounds so cyclic aliases cannot loop
		// forever. After the cap, the partly resolved type is returned.
		while ((type instanceof IRfListType || type instanceof IRfTypeAliasElement) && count++ < 50)
		{
			if (type instanceof IRfListType)
			{
				type = ((IRfListType) type).getResolvedType(true);
			}
			
			if (type instanceof IRfTypeAliasElement)
			{
				type = ((IRfTypeAliasElement) type).getTranslatedType();
			}
		}
		
		return type;
	}
	
	private static final boolean isStructComposite(Object element)
	{
		if (element instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement) element).isStruct())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the element is part of an interface.
	 * 
	 * @param element An element that may be an interface port
	 * @return <code>true</code> if the argument is an interface port, <code>false</code> otherwise
	 */
	public static final boolean isInterfacePort(Object element)
	{
		if (!(element instanceof IRfPortElement) || !((IRfPortElement) element).isInterfacePort())
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Checks if the object is an undeclared port.
	 * 
	 * @param object An object that may be a port in an undeclared design
	 * @return <code>true</code> if the argument is a DummyPort without a label, <code>false</code> otherwise
	 */
	public static final boolean isUnknownDesignPort(Object object)
	{
		if (!(object instanceof DummyPort))
		{
			return false;
		}
		
		final String label = ((DummyPort) object).getLabel();
		if (label != null && !label.isEmpty())
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Checks if the hid can be resolved in an action block(process).
	 * 
	 * @param element An element that can be resolved to a signal
	 * @return <code>true</code> if Hid is a valid block signal, <code>false</code> otherwise
	 */
	public static final boolean isValidBlockSignalCandidate(IRfNamedElement element)
	{
		if (isValidSignalCandidate(element, null) || isVHDLVariable(element))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the hid is a signal candidate based on its resolved element.
	 * 
	 * @param element An element that can be resolved
	 * @return <code>true</code> if the hid is a VLOG net or VHDL signal, <code>false</code> otherwise
	 */
	public static final boolean isValidSignalCandidate(IRfNamedElement element, ElementPath path)
	{
		if (element == null)
		{
			return false;
		}
		
		// for compound paths only check the first and the last segment
		if (element instanceof HierarchicalElement)
		{
			HierarchicalElement e = (HierarchicalElement) element;
			if (!isValidSignalCandidate(e.getFirstSegment(), path))
			{
				return false;
			}
			IRfNamedElement last = e.getLastSegment();
			if (!isValidSignalCandidate(last, null) && !(last instanceof IRfModportElement))
			{
				return false;
			}
			return true;
		}

		// check if signal is by-pass type alias		
		if (element instanceof IRfTypeAliasElement)
		{
			// Only one level of alias is removed.
			element = ((IRfTypeAliasElement) element).getTranslatedType();
		}
		
		// check interface instance
		if (element instanceof IRfInstanceElement)
		{
			// check interface instances that are bound
			ElementPath fullname = path != null ? ElementPath.join(path, element.getName()) : null;
			IRfNamedElement design = ((IRfInstanceElement) element).getGenericDesign(fullname); 
			if (design instanceof IRfDesignElement && ((IRfDesignElement) design).getKind() == ElementKind.VLOG_INTERFACE)
			{
				return true;
			}

			// An instance array also counts, but only when elaboration memory holds its elements.
			if (isArrayWithInstances(fullname, (IRfInstanceElement) element))
			{
				return true;
			}
			
			return false;
		}
		
		// verify if it is a port/VHDL signal/VLOG wire
		if (element instanceof IRfPortElement || isFieldSignal(element) || isMemberOfComposite(element))
		{
			return true;
		}
		
		return false;
	}

	/*
	 * Test if this element is an array of instances in unelaborated instance.
	 */
	private static final boolean isArrayWithInstances(ElementPath fullname, IRfInstanceElement instance)
	{
		// Needs a path and an array instance. Without a project or ELManager the answer is false.
		if (fullname == null || !instance.isArray())
		{
			return false;
		}
		
		IRfSingleLangProject project = instance.getRfProject();
		if (project == null)
		{
			return false;
		}
		
		ELManager elManager = project.getELManager();		
		if (elManager == null)
		{
			return false;
		}
		
		// Elements are looked up by the last segment followed by "{", the path form that indexed
		// elements take in elaboration memory.
		ElementPath elementOfArrayPath = ElementPath.join(fullname.removeLastSegment(), fullname.lastSegment() + "{");
		Map<?, ?> matchingElementsInst = elManager.getMemory().getInstancesBetween(fullname, true, elementOfArrayPath, false, false);
		if (matchingElementsInst == null || matchingElementsInst.isEmpty())
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Gets the design element's kind.
	 * 
	 * @param object The object of interest
	 * @return The object kind or {@link ElementKind#UNKNOWN} if the type is not recognized
	 */
	public static final ElementKind getDesignKind(Object object)
	{
		if (object instanceof IRfDesignElement)
		{
			return ((IRfDesignElement) object).getKind();
		}
		
		if (object instanceof IRfInstanceElement)
		{
			return ((IRfInstanceElement) object).getKind();
		}
		
		return ElementKind.UNKNOWN;
	}

	public static boolean isVHDLEntity(IRfNamedElement design)
	{
		if (DesignUtils.getDesignKind(design) == ElementKind.VHDL_ENTITY)
		{
			return true;
		}

		return false;
	}

	/**
	 * Checks if a {@link ElementKind} is valid design
	 * @param kind Element kind to test
	 * @return True if the element is valid
	 */
	public static final boolean isValidDesignKind(ElementKind kind)
	{
		// VHDL configurations and VLOG programs, checkers and primitives are not valid here.
		if (kind == ElementKind.VLOG_MODULE || kind == ElementKind.VLOG_INTERFACE || kind == ElementKind.VLOG_GENERATE
				 || kind == ElementKind.VHDL_ARCHITECTURE || kind == ElementKind.VHDL_ENTITY
				 || kind == ElementKind.VHDL_BLOCK || kind == ElementKind.VHDL_COMPONENT)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Gets the instance's design element kind.
	 * 
	 * @param scopeElement The instance of interest
	 * @return The element kind text or <code>"type"</code> if the kind is not recognized
	 */
	public static final String getDesignKindInstanceText(IRfScopeElement scopeElement)
	{
		// Non-designs and unlisted kinds give the text "type".
		if (!(scopeElement instanceof IRfDesignElement))
		{
			return "type";
		}
		
		switch (((IRfDesignElement) scopeElement).getKind())
		{
			case VHDL_ENTITY:
			case VHDL_ARCHITECTURE:
				return "entity";
			case VHDL_COMPONENT:
				return "component";
			case VHDL_CONFIGURATION:
				return "configuration";
			case VLOG_MODULE:
				return "module";
			case VLOG_PROGRAM:
				return "program";
			case VLOG_INTERFACE:
				return "interface";
			case VLOG_CHECKER:
				return "checker";
			case VLOG_PRIMITIVE:
				return "primitive";
		}
		
		return "type";
	}
	
	/**
	 * Collects the drivers from the given mapping of declaration-load hids.
	 * <p>
	 * The following elements are protected from accesses, stripping out the extra selects:
	 * <li>attribute accesses
	 * <li>{@link HidQualifierCache#TIME_EXPR_QUALIFIER}
	 * <li>{@link HidQualifierCache#PATTERN_KEY_QUALIFIER}
	 *  
	 * @param mapping The mapping from drivers to loads
	 * @return List of drivers and nested loads
	 * @see #collectProcessDriver(IRfNamedElement, Collection, IHid)
	 */
	public static final List<IHid> mapProcessDriversVLOG(IRfNamedElement design, TCLogic mapping, boolean ignoreLoads)
	{
		if (mapping == null)
		{
			return Collections.emptyList();
		}

		final List<IHid> result = new ArrayList<>();
		Collection<IHid> drivers = mapping.getDrivers();
		// Drivers come first, then loads in map order; duplicates are possible because the result
		// is a list.
		if (!drivers.isEmpty())
		{
			for (IHid hid : drivers)
			{
				collectProcessDriver(design, result, hid);
			}
		}
		
		final Map<IHid, Collection<IHid>> loadsByDriver = mapping.getDriversToLoads();
		if (!loadsByDriver.isEmpty())
		{
			for (Entry<IHid, Collection<IHid>> entry : loadsByDriver.entrySet())
			{
				Collection<IHid> loads = entry.getValue();
				for (IHid hid : loads)
				{
					collectProcessDriver(design, result, hid);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Collects the drivers from the given mapping of declaration-load hids.
	 * <p>
	 * The following elements are protected from accesses, stripping out the extra selects:
	 * <li>attribute accesses
	 * <li>{@link HidQualifierCache#TIME_EXPR_QUALIFIER}
	 * <li>{@link HidQualifierCache#PATTERN_KEY_QUALIFIER}
	 *  
	 * @param mapping The mapping from drivers to loads
	 * @param ignoreAttribuiteAccesses <code>true</code> if the names of the loads should be upper-cased, <code>false</code> otherwise
	 * @return List of names associated with the drivers and loads
	 * @see #collectProcessDriver(IRfNamedElement, Collection, IHid)
	 */
	public static final Map<String, IHid> mapProcessDriversVHDL(IRfNamedElement design, TCLogic mapping, boolean ignoreAttribuiteAccesses)
	{
		if (mapping == null)
		{
			return Collections.emptyMap();
		}

		final Map<String, IHid> result = new LinkedHashMap<>();
		Collection<IHid> drivers = mapping.getDrivers();
		if (!drivers.isEmpty())
		{
			for (IHid hid : drivers)
			{
				// Driver names are always upper-cased; load names only when the flag asks for it.
				collectProcessDriver(design, result, hid, true);
			}
		}
		
		final Map<IHid, Collection<IHid>> loadsByDriver = mapping.getDriversToLoads();
		if (!loadsByDriver.isEmpty())
		{		
			for (Entry<IHid, Collection<IHid>> entry : loadsByDriver.entrySet())
			{
				Collection<IHid> loads = entry.getValue();
				for (IHid hid : loads)
				{
					collectProcessDriver(design, result, hid, ignoreAttribuiteAccesses);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Tries to resolve the hid to a process driver and adds it to the container.
	 * <p>
	 * The following elements are protected from accesses, stripping out the extra selects:
	 * <li>attribute accesses
	 * <li>{@link HidQualifierCache#TIME_EXPR_QUALIFIER}
	 * <li>{@link HidQualifierCache#PATTERN_KEY_QUALIFIER}
	 *  
	 * @param design Process design
	 * @param result Container for process drivers
	 * @param hid Driver/load hid
	 */
	public static final void collectProcessDriver(IRfNamedElement design, Collection<IHid> result, IHid hid)
	{
		if (!(hid instanceof Hid))
		{
			return;
		}
		
		final Hid hid2 = (Hid) hid;
		final HidAccess access = hid2.getParentAccess();
		// Access kind 5 is the attribute access also checked in collectVHDLClockEventHids; hids
		// below it are not drivers.
		if (access != null && access.getAccessKind() == 5)
		{
			return;
		}

		if (hid2.hasOccurrence(HidQualifierCache.TIME_EXPR_QUALIFIER))
		{
			return;
		}

		if (hid2.hasOccurrence(HidQualifierCache.PATTERN_KEY_QUALIFIER))
		{
			return;
		}

		final Hid ancestor = hid2.getAncestorHid();
		// The ancestor is the topmost hid, so a.b[3] resolves to a's element.
		final IRfNamedElement parent = ancestor.getElement();
		if (!isValidSignalCandidate(parent, null))
		{
			return;
		}

		// verify if process variable is declared in a sub-scope of the process
		final IRfNamedElement scope = (IRfNamedElement) parent.getEnclosingScope(design.getClass());
		if (scope == design)
		{
			return;
		}
		
		result.add(ancestor);
	}
	
	public static final void collectProcessDriver(IRfNamedElement design, Map<String, IHid> result, IHid hid, boolean ignoreAttribuiteAccesses)
	{
		if (!(hid instanceof Hid))
		{
			return;
		}
		
		final Hid hid2 = (Hid) hid;
		final HidAccess access = hid2.getParentAccess();
		if (access != null && access.getAccessKind() == 5)
		{
			return;
		}
		
		if (hid2.hasOccurrence(HidQualifierCache.TIME_EXPR_QUALIFIER))
		{
			return;
		}
		
		if(hid2.hasOccurrence(HidQualifierCache.PATTERN_KEY_QUALIFIER))
		{
			return;
		}
		
		final Hid ancestor = hid2.getAncestorHid();
		final IRfNamedElement parent = ancestor.getElement();
		if (!isValidSignalCandidate(parent, null))
		{
			return;
		}
		
		// verify if process variable is declared in a sub-scope of the process
		final IRfNamedElement scope = (IRfNamedElement) parent.getEnclosingScope(design.getClass());
		if (scope == design)
		{
			return;
		}
		
		String name = ancestor.getName();
		if (name == null)
		{
			return;
		}
		
		if (ignoreAttribuiteAccesses)
		{
			name = name.toUpperCase();
		}
		
		// The first hid for a name wins.
		if (!result.containsKey(name))
		{
			result.put(name, ancestor);
		}
	}
	
	/**
	 * Gets the image associated with a design element. 
	 * 
	 * @param design The design of interest.
	 * @return Instance image
	 * @see DVTImages
	 */
	public static final Image getDesignImage(IRfNamedElement design)
	{
		if (design == null)
		{
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ANY_DESIGN_INSTANCE_WARNING);
		}

		// Sentinel elements are compared by identity before the kind switch.
		if (design == ELConstants.unresolvedTypeElement)
		{
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ANY_DESIGN_INSTANCE_WARNING);
		}

		if (design == ELConstants.recurrenceTypeElement)
		{
			return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);			
		}

		if (design == ELConstants.blackBoxTypeElement)
		{
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_BBOX_INSTANCE);
		}

		if (design instanceof RootDesignElement)
		{
			return DVTImages.imageCache.getImage(DVTImages.DESIGN_HIERARCHY_TOP);
		}


		switch (getDesignKind(design))
		{
			case VHDL_ENTITY:
			case VHDL_ARCHITECTURE:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENTITY_INSTANCE);
			case VHDL_BLOCK:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITION);
			case VHDL_COMPONENT:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COMPONENT_INSTANCE);
			case VHDL_CONFIGURATION:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONFIGURATION_INSTANCE);
			case VHDL_VUNIT:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CHECKER_INSTANCE);
			case VLOG_MODULE:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE_INSTANCE);
			case VLOG_PROGRAM:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROGRAM_INSTANCE);
			case VLOG_INTERFACE:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_INSTANCE);
			case VLOG_CHECKER:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CHECKER_INSTANCE);
			case VLOG_GENERATE:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITION);
			case VLOG_PRIMITIVE:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PRIMITIVE_INSTANCE);
			default:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ANY_DESIGN_INSTANCE);
		}
	}
	
	/**
	 * Creates a stand-in operator for a combinational predefined gate instance. The output ports of the gate are
	 * concatenated in the operator's LHS, while the input ports are concatenated in the RHS; inout ports are in both.
	 * 
	 * @param gate The predefined gate of interest
	 * @param instance The instance associated with the predefined gate
	 * @param info Additional info about the position of the instance in code
	 * @param linkedInstances Cached map of ports for every instance
	 * @param tracePoints Port connections
	 * @param mapTracePoints Map flattening options for the port traces
	 * @return Logic operator for the predefined gate
	 */
	public static final IHidOperator makeOperatorForPredefinedGateInstance(IRfPredefinedGate gate, IRfInstanceElement instance, GoToInfo info, Map<IRfInstanceElement, Set<DummyPort>> linkedInstances, Map<IRfPortElement, Set<TCConnSignal>> tracePoints,
			Set<HidFlatteningOption> mapTracePoints)
	{
		if (gate == null || instance == null || info == null)
		{
			return null;
		}
		
		// ignore non-combinational gates
		if (!COMBINATIONAL_PREDEFINED_GATES.contains(gate.getName()))
		{
			return null;
		}
		
		final List<IHid> sources = new ArrayList<IHid>();
		final List<IHid> sinks = new ArrayList<IHid>();
		if (tracePoints == null)
		{
			// With no precomputed traces, connections are mapped now with no hierarchy trimming
			// and without unconnected ports.
			tracePoints = mapInstancePortConnections(DesignRequest.of(instance), linkedInstances, mapTracePoints, false, false, null);
		}
		
		if (tracePoints.isEmpty())
		{
			return null;
		}
		
		for (Entry<IRfPortElement, Set<TCConnSignal>> outport : tracePoints.entrySet())
		{
			final IRfPortElement tracePort = outport.getKey();
			final HidOccurrence op = new HidOccurrence(info.offset, info.virtualOffset, info.line, 0, null);
			final Hid insideHid = HidUtils.makeStandInHid(tracePort.getName(), tracePort, op, 0);
			if (tracePort.isInput())
			{
				sinks.add(insideHid);
			}
			else if (tracePort.isOutput())
			{
				sources.add(insideHid);
			}
			else if (tracePort.isInout())
			{
				sources.add(insideHid);
				sinks.add(insideHid);
			}			
		}
		
		// Outputs are declarations (LHS) and inputs the branch expression (RHS). If there are no
		// inputs or no outputs, the result is null.
		return makeStandInOperator(sources, sinks, info);
	}
	
	public static final String getFilePath(IRfNamedElement element)
	{
		final IRfDefElement def = element != null ? element.getDeclaration() : null;
		final ParserPath path = def != null ? def.getParserPath() : null;
		return path != null ? path.path : null;
	}

	/**
	 * Test if a formula is a sequential assignment (its operator contains a VLOG or VHDL clock event)
	 * @param formula The formula to test
	 * @return True if the formula is a sequential assignment
	 */
	public static boolean isSequentialAtomicFormula(LFFormula formula)
	{
		if (!(formula instanceof LFAtomicFormula))
		{
			return false;
		}
		
		IHidObject object = ((LFAtomicFormula) formula).getHidObject();
		IHidOperator op = HidUtils.isOperator(object) ? (IHidOperator) object : null;
		if (op == null)
		{
			return false;
		}
		
		Set<IHid> events = new LinkedHashSet<>();
		// VLOG events are tried first; the same set is reused, so VHDL runs only when VLOG found
		// none.
		DesignUtils.collectVLOGClockEventHids(op, events, true);
		if (!events.isEmpty())
		{
			return true;
		}
		
		DesignUtils.collectVHDLClockEventHids(op, events, true);
		if (!events.isEmpty())
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean isSequentialFormula(LFFormula formula)
	{
		// True when any sub-formula is a sequential atomic formula.
		return !LFUtils.filterConjuncts(formula, t -> isSequentialAtomicFormula(t)).isEmpty();
	}
	
	public static void getInstancesIncludingGenerate(Collection<IRfInstanceElement> instances, IRfDesignElement elaborationRoot, boolean includeArchitectures)
	{
		if (isVHDLEntity(elaborationRoot))
		{
			// Entities contribute either all architectures or just the bound one; a null bound
			// architecture yields a list holding null, which collectInstances ignores.
			List<? extends IRfBlockElement> architectures = includeArchitectures ? elaborationRoot.getArchitectures() : Collections.singletonList((IRfBlockElement) elaborationRoot.getArchitecture());
			if (architectures == null || architectures.isEmpty())
			{
				return;
			}
			
			for (IRfBlockElement architecture : architectures)
			{
				collectInstances(instances, architecture);
			}
		}
		else
		{
			collectInstances(instances, elaborationRoot);
		}
	}
	
	private static void collectInstances(Collection<IRfInstanceElement> instances, IRfDesignElement scope)
	{
		if (scope == null)
		{
			return;
		}
		Collection<? extends IRfInstanceElement> localInstances = scope.getLocalInstances();
		if (localInstances != null && !localInstances.isEmpty())
		{
			for (IRfInstanceElement instance : localInstances)
			{
				instances.add(instance);
			}
		}
		
		// Generate blocks are walked recursively, so nested generated instances are included.
		Collection<? extends IRfBlockElement> generates = scope.getLocalGenerateBlocks();
		if (generates == null || generates.isEmpty())
		{
			return;
		}
		
		for (IRfBlockElement generate : generates)
		{
			collectInstances(instances, generate);
		}
	}

	public static ElementPath computeInstanceFullName(IRfNamedElement instance)
	{
		if (!(instance instanceof IRfBlockElement) && !(instance instanceof IRfInstanceElement))
		{
			// Non-hierarchy elements and architectures yield an empty path, so architectures add
			// no segment to their children's names.
			return ElementPath.EMPTY_PATH;
		}
		
		if (DesignUtils.getDesignKind(instance) == ElementKind.VHDL_ARCHITECTURE)
		{
			return ElementPath.EMPTY_PATH;
		}
			
		String name = instance.getName();
		IRfScopeElement scope = instance.getEnclosingScope();
		// Recursion climbs enclosing scopes; each named scope adds its segment in front.
		return ElementPath.join((scope instanceof IRfNamedElement ? computeInstanceFullName((IRfNamedElement) scope) : null), name);
	}
	
	public static boolean isBlock(Object o)
	{
		if (o instanceof IRfBlockElement && (((IRfBlockElement) o).getKind() == ElementKind.VLOG_GENERATE || ((IRfBlockElement) o).getKind() == ElementKind.VHDL_BLOCK))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isNullOrEmpty(Collection<?> elements)
	{
		if (elements == null || elements.isEmpty())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the instance was declared in an unelaborated bind/module scope 
	 * 
	 * @param instance Instance to check
	 * @return True if the instance was declared in an unelaborated design
	 */
	public static boolean isUnelaboratedBindInstance(IRfInstanceElement instance)
	{
		if (instance == null)
		{
			// A null instance is treated as unelaborated.
			return true;
		}
		
		// get owner declaration/module of the bind instance
		IRfScopeElement parent = instance.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN);
		// A raw semantic enable of 0 on the owning design marks it as not elaborated.
		if (parent instanceof IRfDesignElement && ((IRfDesignElement) parent).getSemanticEnableRaw() == 0)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Request for resolving a design
	 */
	public static final class DesignRequest
	{
		public final IRfNamedElement instanceOrDesign;
		public final ElementPath instancePath;
		public final IRfNamedElement designHint;		
		public final boolean resolveComponent;
		public final DMemoryAccessor memoryAccessor;
		
		/**
		 * The hint parameter is stored as designHint; resolveDesign prefers it over the memory
		 * accessor and the generic design.
		 */
		private DesignRequest(IRfNamedElement instanceOrDesign, ElementPath instancePath, IRfNamedElement instanceElementDesign, boolean resolveComponent, DMemoryAccessor memoryAccessor)
		{
			this.instanceOrDesign = instanceOrDesign;
			this.instancePath = instancePath;
			this.designHint = instanceElementDesign;
			this.resolveComponent = resolveComponent;
			this.memoryAccessor = memoryAccessor;
		}
		
		public static DesignRequest of(IRfNamedElement instanceOrDesign)
		{
			return of(instanceOrDesign, null, null, false, null);
		}
		
		public static DesignRequest of(IRfNamedElement instanceOrDesign, IRfNamedElement instanceElementDesign)
		{
			return of(instanceOrDesign, null, instanceElementDesign, false, null);
		}
		
		/**
		 * Requests made with this factory resolve components to their bound designs.
		 */
		public static DesignRequest of(IRfNamedElement instanceOrDesign, boolean resolveComponent)
		{
			return of(instanceOrDesign, null, null, resolveComponent, null);
		}
		
		public static DesignRequest of(IRfNamedElement instanceOrDesign, ElementPath instancePath, IRfNamedElement instanceElementDesign, boolean resolveComponent, DMemoryAccessor memoryAccessor)
		{
			return new DesignRequest(instanceOrDesign, instancePath, instanceElementDesign, resolveComponent, memoryAccessor);
		}
	}
}
