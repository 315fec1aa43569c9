package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.model.LFResolvedFanIn;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;

/**
 * Generic class, representing a logic gate. The gate can be resolved into one or more detailed logic gates.<br>
 * <br>
 * The nested class {@link NLInternalLogicGate} is used as detailed gate.
 * A {@link NLImplicitGate} can be found as child of this logic gate.
 */
public class NLLogicGate extends NLInstanceGate {

	/**
	 * Builds a gate keyed by the given key under its parent. Ports and connections are only added
	 * later, by initialization with a logic statement.
	 */
	protected NLLogicGate(String key, NLInstanceGate parent) {
		super(key, parent);
	}
	
	/**
	 * Idempotent: a gate that is already initialized returns itself and ignores the value. Any
	 * value that is not an NLLogicStatement yields null. The EMPTY statement marks the gate as a
	 * logic gate but adds no ports.
	 */
	protected NLLogicGate initializeLogic(Object value) {		
		if (isInitialized()) {
			return this;
		}
		
		if (!(value instanceof NLLogicStatement)) {
			return null;
		}
		
		setGateKind(NLGateKind.LOGIC);
		setInitializer(value);
		
		// EMPTY goes through the normal initialization but skips port construction. A real
		// statement can still make this return null if finishGate disposes the gate.
		return NLLogicStatement.EMPTY.equals(value) ? self() : addStatementGate((NLLogicStatement)value);
	}
	
	private NLLogicGate self() {
		return this;
	}

	/**
	 * Builds the trace request from the parent. An elaboration instance parent supplies both
	 * element and path; otherwise only the named element is used and path stays null. Statement
	 * kinds not listed here yield null.
	 */
	protected NLLogicGate addStatementGate(NLLogicStatement statement) {
		IRfNamedElement elemToTrace = null;
		ElementPath path = null;
		
		final NLInstanceGate parent = getParentInstanceGate();
		final Object value = parent instanceof NLELInstanceGate ? parent.a(DiagramInstanceWrapper.class) : 
			parent.a(IRfNamedElement.class);
		
		if (value instanceof DiagramInstanceWrapper) {
			elemToTrace = ((DiagramInstanceWrapper) value).getElement();
			path = ((DiagramInstanceWrapper) value).getPath();
		}
		else if (value instanceof IRfNamedElement) {
			elemToTrace = (IRfNamedElement) value;
		}	

		
		final DesignUtils.DesignRequest req = DesignUtils.DesignRequest.of(elemToTrace, path, null, true, getMemoryAccessor());
		
		switch (statement.statement.kind) {
			case PORT_CONNECTION:
			case ASSIGN:
			case PORT_EXPRESSION:
				return buildAssignGate(statement, parent, req);
			case ALIAS:
				return buildAliasGate(statement, parent, req);
			case CONCURRENT_ALWAYS_BLOCK:
			case SEQUENTIAL_ALWAYS_BLOCK:
				return buildBlockGate(statement, parent, req);
			default:
				return null;
		}
	}

	/**
	 * Builds a gate for an always block from the output-to-inputs dependency map. With more than
	 * one output, the gate is split into one detailed internal gate per output. Those gates are
	 * wired through connections local to this gate.
	 */
	private NLLogicGate buildBlockGate(NLLogicStatement statement, NLInstanceGate parent, DesignUtils.DesignRequest req) {
		boolean hasDrivers = false;
		boolean hasLoads = false;
		
		NLPort port;
		NLConnection connection;
		
		final LogicForm form = statement.form;
		final ELInstance inst = parent.getElInstance();
		
		final Map<IRfNamedElement, Set<IRfNamedElement>> dependencyMap = LFUtils.buildDependencyMap(form, 
				NLLogicGate.DEFAULT_FLATTENING_OPTION, 
			(IHid) -> {
				final IRfNamedElement ele = NLUtils.resolveElement(IHid, req, inst, true, null);			
				// A warning is logged only when the hid has no element of its own. Hids that carry
				// an element but fail to resolve map to null silently and are skipped below.
				if (ele == null && IHid.getElement() == null) {
					KLayDiagramDebug.warn(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not resolve signal", IHid, statement);
				}				
				
				return ele;
			});
		
		// A single output needs no internal gates, because the outer ports already describe the
		// whole block.
		final boolean createInternal = dependencyMap.size() > 1;
		
		factoryBlock: for (Map.Entry<IRfNamedElement, Set<IRfNamedElement>> entry : dependencyMap.entrySet()) {
			final IRfNamedElement key = entry.getKey();
			final Set<IRfNamedElement> value = entry.getValue();
			
			boolean internalSelected = false;
									
			// A null key means the output could not be resolved, so its inputs are skipped along
			// with it.
			if (key == null) {
				continue;
			}
			else if (NLUtils.isLocalElement((Object) key) && createInternal){
				internalSelected = true;
				if (findConnection(key) == null) {
					addConnection(NLFactory.createConnection(NLUtils.getName(key),
								NLUtils.getKey(key),
								this, null, 
								NLFactory.createGoToInfos((Object) key, (IRfBreadcrumbElement) null)
								));
				}				
			}
			else {
				port = createInternalPort(key, NLPort.NLPortDirection.DIR_OUT, this, parent);
				// Accumulates across entries, so once any output gets a port, later entries
				// without drivers still pass the check below.
				hasDrivers |= port != null;
				
				if (createInternal && port != null) {
					port.addFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
					
					final String name = getSignalName(key);
					connection = getConnection(name);
					if (connection == null) {
						connection = addConnection(NLFactory.createConnection(
								name, 
								getSignalKey(key), 
								this, null, 
								port.getGoToInfos()));
					}
					
					if (!NLFactory.connect(port, connection)) {						
						KLayDiagramDebug.warn(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, 
								"Could not connect port to internal signal", 
								port, connection);
					}
				}
			}
			 
			// Same rule as for the output: local inputs become internal connections, and the rest
			// get an input port. When split, each input port is also wired to its internal
			// connection.
			for (IRfNamedElement ele : value) {
				if (ele == null){
					continue;
				}
				
				if (NLUtils.isLocalElement((Object) ele) && createInternal){
					if (findConnection(ele) == null) {
						
						addConnection(NLFactory.createConnection(NLUtils.getName(ele),
									NLUtils.getKey(ele),
									this, null, 
									NLFactory.createGoToInfos((Object) ele, (IRfBreadcrumbElement) null)
									));						
					}				
				}
				else {
					port = createInternalPort(ele, NLPort.NLPortDirection.DIR_IN, this, parent);
					hasLoads |= port != null;
					
					if (createInternal && port != null) {
						port.addFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
						connection = findConnection(ele);
						if (connection == null) {
							connection = addConnection(NLFactory.createConnection(
									NLUtils.getName(ele), 
									NLUtils.getKey(ele), 
									this, null, 
									port.getGoToInfos()));
						}
						
						if (!NLFactory.connect(port, connection)) {
								KLayDiagramDebug.warn(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, 
										"Could not connect port to internal signal", 
										port, connection);
						}
					}
				}
			}
			
			// hasDrivers is cumulative, so this skip only applies to entries seen before the first
			// resolved output port.
			if (!hasDrivers && !internalSelected) {
				continue factoryBlock;
			}
			
			if (createInternal) {
				this.addFlag(NLParameters.NLParametersFlag.IS_DETAILED_LOGIC_GATE);
				// The third argument is null, so internal gates built here carry no navigation
				// info of their own.
				LFResolvedFanIn resolvedFanIn = LFResolvedFanIn.create(key, value, null);
				// A null result from addGate is only reported; the outer gate is kept either way.
				if (addGate(NLFactory.createInternalLogicGate(resolvedFanIn, this, null)) == null) {					
					KLayDiagramDebug.warn(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,						
						"Could not resolve internal logic gate for", resolvedFanIn);						
				}	
			}
		}
		
		// The block gate is dropped when no output port was created at all.
		return finishGate(statement.statement.info, form, hasDrivers, hasLoads);
	}
	
	/**
	 * Checks to see if we have a working logic gate
	 * @param hasOutputs - whether the gate drives at least one signal; if not, the gate is removed
	 * @param hasInputs - whether the gate is driven by at least one signal
	 */
	protected NLLogicGate finishGate(GoToInfo info, LogicForm form, boolean hasOutputs, boolean hasInputs) {
		// Missing inputs only log a warning and the gate is kept. Missing outputs dispose it and
		// make the caller get null.
		if (!hasInputs) {
			KLayDiagramDebug.warn(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Logic gate is without drivers", info);
		}
		if (!hasOutputs) {
			//no loads, no gate, remove driven connections
			KLayDiagramDebug.warn(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Logic gate is without loads", info);
			removeImplicitConnections();
			for (NLPort port : getPorts()) {
				// Iterates a copy, because disconnecting changes the port's connection list.
				for (NLConnection connection : new ArrayList<NLConnection>(port.getConnections())) {
					NLFactory.disconnect(port, connection);
					KLayDiagramDebug.info(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
							"Removed logic connection", port, connection);
				}
			}
			dispose();
			return null;
		}
		
		return this;
	}

	/**
	 * Every fan-in output of an alias becomes an inout port. Inputs are passed as true so an alias
	 * is never reported as lacking drivers.
	 */
	private NLLogicGate buildAliasGate(NLLogicStatement statement, NLInstanceGate parent, DesignUtils.DesignRequest req) {
		final LogicForm form = statement.form;

		// One-element array so the lambda can accumulate the result; captured locals must be
		// effectively final.
		final boolean[] connected = new boolean[1];
		
		for (LFProgram iter : form.programs) {
			LFUtils.testFanIn(iter, (LFFanIn fanIn) -> {
				connected[0] |= connectHid(fanIn.getOutput(), statement.statement, 
						NLPort.NLPortDirection.DIR_INOUT, 
						req, parent);
				// Returning true presumably continues the traversal so every fan-in is visited.
				return true;
			});
		}

		return finishGate(statement.statement.info, form, connected[0], true);
	}

	private NLLogicGate buildAssignGate(NLLogicStatement statement, NLInstanceGate parent, DesignUtils.DesignRequest req) {
		boolean hasDrivers = false;
		boolean hasLoads = false;
		
		final LogicForm form = statement.form;
		for (LFProgram progIter : form.programs) {
			// Parents that exclude implicits in selects and arguments use the stricter flattening.
			// Otherwise, implicit signals inside selects would become extra inputs.
			final LFFanIn fanIn = LFUtils.getFanIn(progIter, 
					NLUtils.excludesImplicitsInSelects((NLAbstractBase) parent) ? HidFlatteningOption.IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED : DEFAULT_FLATTENING_OPTION);
			hasDrivers |= connectHid(fanIn.getOutput(), statement.statement, 
					NLPort.NLPortDirection.DIR_OUT, 
					req, parent);
			for (IHid iter : fanIn.getInputs()) {
				hasLoads |= connectHid(iter, statement.statement, NLPort.NLPortDirection.DIR_IN, 
						req, parent);
			}
		}
		
		
		return finishGate(statement.statement.info, form, hasDrivers, hasLoads);
	}

	/**
	 * Connects the element resolved from the hid to a logic port of this gate.
	 * If the hid cannot be resolved to an element, it is attempted to resolve
	 * it to an implicit signal. If the implicit resolving fails, then nothing will be connected.
	 */
	private boolean connectHid(IHid hid, 
			TCStatement statement, NLPort.NLPortDirection direction, 
			DesignUtils.DesignRequest req, NLInstanceGate parent) {
		
		// Resolved elements connect in the gate owning their declaring scope. Unresolved hids fall
		// back to implicit signals.
		final IRfNamedElement ele = NLUtils.resolveElement(hid, req, parent.getElInstance(), true, null);
		if (ele != null) {
			return connectLogicPort(NLUtils.findGateForScope(parent, 
					ele.getEnclosingScope()), ele, direction);
		}
		
		return connectImplicit(hid, statement, direction, req, parent);
	}

	/**
	 * Attempt to resolve the hid to an implicit signal and add the appropriate
	 * connections.
	 */
	private boolean connectImplicit(IHid hid, TCStatement statement, NLPort.NLPortDirection direction, DesignUtils.DesignRequest req,
			NLInstanceGate parent) {
		// An implicit signal is never treated as driven by this gate, so an output hid that fails
		// to resolve connects nothing.
		if (direction == NLPort.NLPortDirection.DIR_OUT) {
			return false;
		}
		
		if (hid instanceof HidImplicit) {
			HidImplicit implicit = (HidImplicit)hid;
			if (!implicit.isID()) {
				// Implicits that are identifiers, that have empty names, or that have ignored
				// names get no port.
				if (hid.getName().isEmpty() || NLImplicitGate.isIgnoredName(hid.getName())) {
					return false;
				}
				NLPort port = createImplicitPort((HidImplicit)hid, 
						req.instanceOrDesign, direction);
				// Called before the null check, so it also receives a null port.
				NLFactory.connectImplicitPort(port, parent, (HidImplicit)hid, statement);				
				
				if (port != null) {
					return true;
				}
			}
		}
		
		return false;
	}

	protected NLPort getOrCreatePort(IRfNamedElement elem, NLPort.NLPortDirection direction) {
		if (elem == null) {
			return null;
		}
		
		NLPort port;
		
		final String name = getSignalName(elem);
		final String key = getSignalKey(elem);
		final NLConnection.NLConnectionKind kind = NLConnection.NLConnectionKind.COMMON_SIGNAL;
		
		// Ports are looked up by signal name. When the same signal appears with the opposite
		// direction, a second port is created under NLUtils.getKey(name). This way an element read
		// and written by the gate gets both an input and an output port.
		port = getPort(name);
		if (port == null) {
			port = addPort(NLFactory.createPort(
					name, 
					key, 
					this, 
					direction, 
					kind, 
					false, 
					NLFactory.createGoToInfos((Object) elem, (IRfBreadcrumbElement) null),
					new NLParameters.NLParametersFlag[]{NLParameters.NLParametersFlag.OUTER_VISIBLE}));
		}
		else if (direction != port.getDirection()) {
			final String altName = NLUtils.getKey(name);
			port = getPort(altName);
			if (port == null) {
				port = addPort(NLFactory.createPort(
						altName, 
						key, 
						this, 
						direction, 
						kind, 
						false, 
						NLFactory.createGoToInfos((Object) elem, (IRfBreadcrumbElement) null),
						new NLParameters.NLParametersFlag[]{NLParameters.NLParametersFlag.OUTER_VISIBLE}));
			}	
		}
		
		
		return port;
	}

	private NLPort createImplicitPort(HidImplicit implicit, IRfNamedElement container, NLPort.NLPortDirection direction) {
		if (implicit == null || container == null) {
			return null;
		}
		
		// The dummy port only gives the implicit expression a named element. It reuses the normal
		// port lookup, so repeated use of the same implicit shares one port.
		final String name = HidUtils.toString(implicit, true, true);
		return getOrCreatePort(new DummyPort(name, null, toDummyDirection(direction), container, DVTImages.OUTLINE_NODIR_PORT), direction);	
	}

	/**
	 * Removes the connections of the implicit signal ports of this gate.
	 */
	public void clearConnections() {
		// The enclosing gate of each implicit port is cleaned up before the port's connections are
		// removed.
		for (NLPort port : getAllPorts()) {
			if (!port.isImplicitSignal()) {
				continue;
			}
			
			NLUtils.cleanUp(port.getParent());
			for (NLConnection con : port.getConnections()) {
				NLUtils.removeElements(new NLAbstractBase[]{con});
			}
		}
	}

	private void removeImplicitConnections() {
		final NLImplicitGate implicit = getImplicitGate();
		if (implicit == null) {
			return;
		}
		
		final NLInstanceGate parent = getParentInstanceGate();
		if (parent == null) {
			return;
		}
		
		// Copies are iterated because removeConnection may change these lists.
		for (NLPort port : new ArrayList<NLPort>(implicit.getPorts())) {
			for (NLConnection con : new ArrayList<NLConnection>(port.getConnections())) {
				parent.removeConnection(con);
			}
		}
		
		parent.removeGate(implicit);
	}
	
	private DummyPort.DummyPortDirection toDummyDirection(NLPort.NLPortDirection direction) {
		switch (direction) {
			case DIR_IN:
				return DummyPort.DummyPortDirection.INPUT;
			case DIR_OUT:
				return DummyPort.DummyPortDirection.OUTPUT;
			default:
				return DummyPort.DummyPortDirection.INOUT;
			
		}
	}

	/**
	 * Hierarchical elements are named by their full name without hidden segments, so references
	 * reaching the same signal by different paths share one port.
	 */
	protected String getSignalName(IRfNamedElement elem) {
		return NLUtils.getName((elem instanceof HierarchicalElement)
				? ((HierarchicalElement) elem).getFullNameExcludingHiddenSegments() : elem);
	}

	protected String getSignalKey(IRfNamedElement elem) {
		return NLUtils.getKey((elem instanceof HierarchicalElement)
				? ((HierarchicalElement) elem).getFullNameExcludingHiddenSegments() : elem);
	}
	
	@Override
	public NLPort getPort(IRfNamedElement el) {
		return super.getPort(getSignalName(el));
	}
	
	/**
	 * Creates or reuses the logic port for the element and connects it to the signal in the given gate.
	 * @param elem - destination element
	 */
	private boolean connectLogicPort(NLInstanceGate gate, IRfNamedElement elem, NLPort.NLPortDirection direction) {
		
		final NLPort port = getOrCreatePort(elem, direction);
		if (port == null) {
			KLayDiagramDebug.warn(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, 
					"Could not create logic port for signal", 
					elem);
			
			return false;
		}
		
		boolean ok = connectToSignal(port, gate, elem);
		// Failures toward NLTCInstanceGate containers are not logged. The method still returns
		// true, because the port exists even when it is not connected.
		if (!ok && !(gate instanceof NLTCInstanceGate)) {
			KLayDiagramDebug.warn(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, 
					"Could not connect logic port to signal",
					 port, elem);
		}
		
		return true;
	}
	
	public boolean isAlias(){
		NLLogicStatement statement = a(NLLogicStatement.class);
		
		// Only gates initialized with an NLLogicStatement answer true; internal gates hold an
		// LFResolvedFanIn and return false.
		return statement != null ? TCStatement.TCStatementKind.ALIAS == statement.statement.kind : false;
	}
	
	public boolean isAssign(){
		NLLogicStatement statement = a(NLLogicStatement.class);
		
		return statement != null ? TCStatement.TCStatementKind.ASSIGN == statement.statement.kind : false;
	}
	
	public boolean isConcurrentAlwaysBlock() {
		NLLogicStatement statement = a(NLLogicStatement.class);
		
		return statement != null ? TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK == statement.statement.kind : false;
	}
	
	@Override
	public boolean isSequentialAlwaysBlock() {
		NLLogicStatement statement = a(NLLogicStatement.class);
		
		return statement != null ? TCStatement.TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK== statement.statement.kind : false;
	}
	
	public boolean isAlwaysBlock() {
		return isConcurrentAlwaysBlock() || isSequentialAlwaysBlock();
	}
	
	/**
	 * Creates or reuses the port for the element and connects it to the signal in the gate of the element's scope.
	 * If the element is declared inside an {@link IRfActionBlockElement}, it is connected within the 'gate' parameter.
	 * @param elem - the signal/port/variable to be connected.
	 * @param direction - direction of the port
	 * @return the port created or found
	 */
	protected NLPort createInternalPort(IRfNamedElement elem, NLPort.NLPortDirection direction, NLLogicGate gate, NLInstanceGate parent) {
		// A local of an action block that has no gate of its own gets a connection inside the
		// given logic gate and is wired there. It is created only the first time; later calls
		// leave the existing connection and reconnect nothing.
		if (elem == null) {
			return null;
		}
		
		NLPort port = null; 
		
		port = getOrCreatePort(elem, direction);
		final IRfScopeElement scope = elem.getEnclosingScope();
		NLInstanceGate container = NLUtils.findGateForScope(parent, scope);
		if (container == null && 
				scope instanceof IRfActionBlockElement && 
				!(elem instanceof HierarchicalElement)) {
			
			NLConnection connection;
			if (gate.findConnection(elem) == null) {	
				connection = gate.addConnection(NLFactory.createConnection(
						NLUtils.getName(elem),
						NLUtils.getKey(elem),
						this, null, 
						NLFactory.createGoToInfos((Object) elem, (IRfBreadcrumbElement) null)
						));
				
				NLFactory.connect(port, connection);					
			}						

			container = gate;
		}		
		
		final boolean ok = connectToSignal(port, container, elem);
		
		if (!ok) {
			KLayDiagramDebug.warn(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, 
					"Could not connect port to signal", 
					port, container, elem);
		}
		
		return port;
	}
	
	@Override
	protected DMemoryAccessor getMemoryAccessor() {
		// Delegates to the parent, so a gate without a parent instance gate throws here.
		return getParentInstanceGate().getMemoryAccessor();
	}
	
	@Override
	public NLGate copy(NLInstanceGate parent) {
		// Only the state is copied, not ports or connections. The copy starts with the same
		// initializer, so it is rebuilt when it is initialized.
		NLGate copy = new NLLogicGate(getKey(), parent);
		copy.setParameters(getParameters().copy());
		copy.setLabel(getLabel());
		copy.setGateKind(getGateKind());
		copy.setInitializer(getInitializer());
		return copy;
	}
	
	@Override
	protected NLInstanceGate initializeInstance(Object value) {
		return initializeLogic(value);
	}
	
	@Override
	protected NLGate initialize(Object value) {
		return initializeLogic(value);
	}
	
	
	/**
	 * Detailed per-output gate inside a split always block. Its parent is always the outer
	 * NLLogicGate; self() and the parent getters return that gate.
	 */
	public static class NLInternalLogicGate extends NLLogicGate {

		protected NLInternalLogicGate(String key, NLLogicGate parent) {
			super(key, parent);
		}
		
		public NLLogicGate self() {
			return (NLLogicGate) super.getParentInstanceGate();
		}
		
		/**
		 * For this type of gate the parent gate is a logical gate
		 */
		private NLInternalLogicGate buildInternalGate(LFResolvedFanIn fanIn) {
			boolean hasDrivers = false;
			boolean hasLoads = false;
			
			final NLLogicGate logicGate = self();
			final NLInstanceGate parent = logicGate.getParentInstanceGate();
			
			hasDrivers |= createInternalPort(
					fanIn.getOutput(), NLPort.NLPortDirection.DIR_OUT, logicGate, parent) != null;

			for (IRfNamedElement iter : fanIn.getInputs()) {
				hasLoads |= createInternalPort(
						iter, NLPort.NLPortDirection.DIR_IN, logicGate, parent) != null;
			}
			
			return (NLInternalLogicGate)finishGate(fanIn.getGoToInfo(), null, hasDrivers, hasLoads);
		}
		
		/**
		 * Connects directly to connections of the outer logic gate, unlike createInternalPort,
		 * which searches by scope.
		 */
		private NLInternalLogicGate buildInternalGateFromSignals(LFResolvedFanIn fanIn) {
			boolean hasDrivers = false;
			boolean hasLoads = false;
			
			final NLLogicGate logicGate = self();
			final IRfNamedElement driver = fanIn.getOutput();			
			
			hasDrivers |= connectToSignal(getOrCreatePort(driver, NLPort.NLPortDirection.DIR_OUT), 
						logicGate, driver);

			for (IRfNamedElement iter : fanIn.getInputs()) {
				hasLoads |= connectToSignal(getOrCreatePort(iter, NLPort.NLPortDirection.DIR_IN), 
						logicGate, iter);
			}
			
			return (NLInternalLogicGate)finishGate(fanIn.getGoToInfo(), null, hasDrivers, hasLoads);
		}
		
		
		@Override
		protected String getSignalName(IRfNamedElement elem) {
			// The full name is used, including hidden segments, so the keys match the connections
			// the outer gate created.
			return NLUtils.getName((elem instanceof HierarchicalElement) ? 
					((HierarchicalElement)elem).getFullName() : 
						elem);
		}

		@Override
		protected String getSignalKey(IRfNamedElement elem) {
			return NLUtils.getKey((elem instanceof HierarchicalElement) ? 
					((HierarchicalElement)elem).getFullName() : 
						elem);
		}
		
		@Override
		public NLGate copy(NLInstanceGate parent) {
			// The cast fails unless the new parent is an NLLogicGate.
			NLGate copy = new NLInternalLogicGate(getKey(), (NLLogicGate)parent);
			copy.setParameters(getParameters().copy());
			copy.setLabel(getLabel());
			copy.setGateKind(getGateKind());
			copy.setInitializer(getInitializer());
			return copy;
		}
		
		@Override
		protected NLLogicGate initializeLogic(Object value) {
			return internalGate(value);
		}
		
		@Override
		protected NLGate initialize(Object value) {
			return internalGate(value);
		}
		
		@Override
		protected NLInstanceGate initializeInstance(Object value) {
			return internalGate(value);
		}
		
		@Override
		public NLInstanceGate getParentInstanceGate() {
			return self();
		}
		
		@Override
		public NLGate getParent() {
			return self();
		}
		
		/**
		 * Idempotent like the outer gate; only an LFResolvedFanIn initializes it. A gate without
		 * an output is disposed by finishGate and yields null.
		 */
		protected NLInternalLogicGate internalGate(Object value) {		
			if (isInitialized()) {
				return this;
			}
			
			if (!(value instanceof LFResolvedFanIn)) {
				return null;
			}
			
			setGateKind(NLGateKind.LOGIC);
			setInitializer(value);
			
			return buildInternalGateFromSignals((LFResolvedFanIn)value);
		
		}
	}

}
