package ro.evvono.dvt.diagrams.netlist.model;

import static ro.evvono.dvt.diagrams.netlist.model.NLPortLabelOptions.NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.LFConverterOptions;
import ro.evvono.dvt.logic.form.LFOperatorConverter;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfWrapper;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils.DesignRequest;
import ro.evvono.dvt.model.reflection.util.DesignUtils.SupplierInDesign;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement.TCStatementKind;

/**
 * General NetList gate. A logical (signal assignment, process) or abstract (module, package, etc.) model element.
 *
 */
public class NLInstanceGate extends NLGate implements INLViewSelectable2 {

    /**
     * The set of connections of this gate.
     */
    protected Map<String, NLConnection> connections;

    /**
     * The sub-gates of this gate (instances, generate blocks and logic gates), created on first addition.
     */
    protected Map<String, NLGate> gates;

    /**
     * Cache for this instance declaration. It is resolved when needed.
     */
    protected IRfDesignElement design;

    /**
     * Path in the project
     */
    protected RfElementPathInProject path;

    private static final HidOperatorQualifier[] operatorQualifiers = {HidOperatorQualifier.IS_DECLARATION_ASSIGN,
        HidOperatorQualifier.IS_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN,
        HidOperatorQualifier.IS_ALIAS};

    /**
     * Flattening options used when collecting and converting operators.
     */
    public static final Set<HidFlatteningOption> flatteningOptions = EnumSet.of(HidFlatteningOption.IGNORE_CONSTANTS);

    public static final IProgressMonitor progressMonitor = new NullProgressMonitor();

    /**
     * Constructs a gate (protected use by subclasses). Also used for cloning.
     *
     * @param name The name of the gate.
     * @param base The parent gate.
     */
    protected NLInstanceGate(String name, NLInstanceGate base) {
        super(name, base);
    }

    /**
     * Resolves the kind and user data of this gate from the specified object.
     *
     * @param obj
     * @return the instance that was resolved.
     */
    protected NLInstanceGate resolveGate(Object obj) {
        // if the object is already resolved return -> do this now in order to prevent accidentally change of the aggregation kind
        if (hasKind()) {
            return this;
        }

        // A null kind means the object is neither an instance nor a recognised design, so the gate
        // is left unresolved (no kind, no user data).
        final NLGateKind aggKind = gateKindOf(obj);
        if (aggKind == null) {
            return null;
        }
        setKind(aggKind);
        setUserData(obj);

        // Only INSTANCE, DESIGN and BLOCK can be expanded; any other kind keeps the kind and user
        // data just set but yields null.
        switch (aggKind) {
        case INSTANCE:
            return expandInstance(obj);
        case DESIGN:
        case BLOCK:
            return expandDesign(obj);
        default:
            return null;
        }
    }

    /**
     * @param obj
     * @return the kind of component of the specified element
     */
    protected NLGateKind gateKindOf(Object obj) {
        if (obj instanceof IRfInstanceElement) {
            return NLGateKind.INSTANCE;
        } else {
            final IRfNamedElement.ElementKind designKind = DesignUtils.getDesignKind(obj);
            // VHDL blocks and Verilog generate blocks map to BLOCK; every other known design kind
            // maps to DESIGN, and UNKNOWN falls through to null.
            if (designKind == IRfNamedElement.ElementKind.VHDL_BLOCK
                    || designKind == IRfNamedElement.ElementKind.VLOG_GENERATE) {
                return NLGateKind.BLOCK;
            } else if (designKind != IRfNamedElement.ElementKind.UNKNOWN) {
                return NLGateKind.DESIGN;
            }
        }
        return null;
    }

    /**
     * Overrides setUserData to also resolve the path of the specified object.
     *
     * @param userData the userData to be set
     */
    @Override
    protected void setUserData(Object userData) {
        super.setUserData(userData);
        if (userData instanceof IRfNamedElement) {
            // The project path is kept so getUserData can look the element up again after its
            // definitions disappear.
            path = RfElementPath.pathInProject((IRfNamedElement) userData);
        }
    }

    /**
     * @return the associated object, refreshed from its project path if it has no definitions anymore.
     */
    @Override
    public Object getUserData() {
        final Object userData = super.getUserData();
        if (userData instanceof IRfNamedElement && ((IRfNamedElement) userData).hasNoDefs(false) && path != null) {
            // try and refresh it now
            final IRfNamedElement refreshedElement = path.toNamedElement();
            if (refreshedElement != null) {
                super.setUserData(refreshedElement);
            }
            // Once the stored element has lost its definitions, the refreshed lookup is returned
            // even when it is null, so callers never get the stale element back; the stored value
            // is only replaced when the refresh succeeds.
            return refreshedElement; // always return the resolved, could be null
        }
        return userData;
    }

    public IRfSingleLangProject getRfProject() {
        final IRfNamedElement namedElement = getUserDataAs(IRfNamedElement.class);
        return namedElement != null ? namedElement.getRfProject() : null;
    }

    /**
     * Resolve the instance user data reference in order to create the diagram representation.
     *
     * @param obj
     * @return {@code this}.
     */
    protected NLInstanceGate expandInstance(Object obj) {
        if (!(obj instanceof IRfInstanceElement)) {
            return this;
        }

        // add all ports
        addPorts((IRfInstanceElement) obj, NLParametersFlag.OUTER_VISIBLE, null);
        updatePrimitiveFlag();

        return this;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onRefresh() {
    }

    /**
     * Adds ports for the specified element with the specified logic flag.
     *
     * @param element  the source element (instance of block/model)
     * @param flag     the appended flag
     * @param namePath the path used to resolve the ports
     */
    protected void addPorts(IRfNamedElement element, NLParametersFlag flag, ElementPath namePath) {
        if (element == null) {
            return;
        }
        boolean expandUnknownDesignNodes = true;
        //@formatter:off
        Collection<IRfPortElement> ports = DesignUtils.getPorts(
                DesignUtils.DesignRequest.of(element,
                 namePath,
                 null,
                 expandUnknownDesignNodes,
                 getMemoryAccessor()),
                true,
                NLCache.INSTANCE.getDummyPortMap());
        //@formatter:on

        for (IRfPortElement port : ports) {
            // Ports inside encrypted regions are skipped entirely, so they never appear on the
            // gate.
            if (port.isInsideEncrypted()) { // do not parse ports which are localEncrypted !
                continue;
            }

            NLPort nlPort = getPortByElement(port);
            // A port already present only gains the new visibility flag; this lets the same port
            // be marked both OUTER_VISIBLE (from the instance) and INNER_VISIBLE (from the design)
            // without being duplicated.
            if (nlPort != null) {
                nlPort.setFlag(flag);
                KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Gate already has port",
                        port);
                // this port was already added
                continue;
            }

            boolean isInterface = DesignUtils.isInterfacePort(port);
            boolean isUnknown = DesignUtils.isUnknownDesignPort(port);
            // create a new port
            NLPortLabelOptions parameters = NLPortLabelOptions.fromParameters(getParameters());
            nlPort = addPort(
                NLFactory.createPort(NLUtils.toDisplayString(port),
                        NLUtils.getLabel2(port, namePath, parameters),
                        this,
                        NLUtils.directionOf(port),
                        isInterface ? NLConnectionKind.BUNDLE_SIGNAL : null,
                        isUnknown,
                        // define a single GoToInfo to point to the declaration of the port
                        NLFactory.goToInfoOf((Object) port, (IRfBreadcrumbElement) null),
                        flag));
            if (parameters.hasFlag(DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE)) {
                nlPort.setQualifiedName(port.getQualifiedNameForDiagram(namePath));
            }
            KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Added port", port);
        }
    }

    protected DMemoryAccessor getMemoryAccessor() {
        return null;
    }

    protected IRfNamedElement findNamedElement(NLInstanceGate instance) {
        return instance.getUserDataAs(IRfNamedElement.class);
    }

    /**
     * Create port connections for the given port.
     *
     * @param portElement      the port element
     * @param tcSignals        the signals connected to the port
     * @param portGate         the container of the port
     * @param gateInstance     the named element (could be unit instance) associated with the gate
     * @param gateInstancePath the path of the gate element
     * @param contextInstance  the ELInstance corresponding to the context in which this port is used
     */
    protected void connectPort(IRfPortElement portElement, Set<TCConnSignal> tcSignals, NLInstanceGate portGate,
            IRfNamedElement gateInstance, ElementPath gateInstancePath, ELInstance contextInstance) {
        // With no signals or no containing gate there is nothing to bind, so the port stays
        // unconnected and only an error is logged.
        if (tcSignals == null || tcSignals.isEmpty() || portGate == null) {
            KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
                    "Port not connected to any signal", portElement);
            return;
        }

        NLPort nlPort = getPortByElement(portElement);
        if (nlPort == null) {
            KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
                    "Could not find port for port connection", portGate, nlPort);
            return;
        }
        // The flag is set before deciding between expression and plain signal binding, so it holds
        // for either path.
        nlPort.setFlag(NLParametersFlag.IS_PORT_IN_PORT_CONNECTION);
        // see if this port is connected in an expression (if so create a single expression logic gate)
        Optional<TCConnSignal> foundSignalOperator =  tcSignals.stream().filter(s -> s.resolveOperator(gateInstance, contextInstance) != null).findFirst();
        if (foundSignalOperator.isPresent() && !nlPort.isBundle()) {
            final TCConnSignal tcSignalOperator = foundSignalOperator.get();
            final IHidOperator logicOp = tcSignalOperator.resolveOperator(gateInstance, contextInstance);
            connectPortToExpression(nlPort, tcSignals, portGate, gateInstance, contextInstance, logicOp, gateInstancePath);
        } else {
            connectPortToSignals(nlPort, tcSignals, portGate, gateInstance, contextInstance, gateInstancePath);
        }
    }

    protected ELInstance getELInstance() {
        final NLGate context = getInstanceAncestor();
        if (context instanceof NLELInstanceGate) {
            final DiagramInstanceWrapper wrapper = context.getUserDataAs(DiagramInstanceWrapper.class);
            return wrapper != null ? wrapper.getInstance() : null;
        } else if (context instanceof NLTCInstanceGate) {
            final TCNode node = context.getUserDataAs(TCNode.class);
            return node != null ? node.getElInstance() : null;
        }
        return null;
    }

    /**
     * Connect the specified port to the signals it is connected to.
     *
     * @param nlPort           The currently associated port.
     * @param signals          The path to the signal and optional the designated context.
     * @param portGate         The container of the port (may be child, children's parent or this gate).
     * @param gateInstance     the actual instance (could be unit instance) associated with the parent gate
     * @param contextInstance  the ELInstance corresponding to the context in which this port is used
     * @param gateInstancePath the path of the gate element
     */
    private void connectPortToSignals(final NLPort nlPort, final Set<TCConnSignal> signals, NLInstanceGate portGate,
            IRfNamedElement gateInstance, ELInstance contextInstance, ElementPath gateInstancePath) {
        final DesignRequest request = DesignRequest.of(gateInstance, gateInstancePath, null, true, getMemoryAccessor());

        for (TCConnSignal signal : signals) {
            IRfNamedElement nle = NLUtils.resolveSignalElement(signal.subject, request, contextInstance, false,
                    null);
            if (nle != null) {
                // The signal is bound on the gate that owns the signal's enclosing scope, which
                // may be the port gate, its parent or a child.
                NLInstanceGate signalOwner = NLUtils.findGateForScope(portGate, nle.getEnclosingScope());
                if (!bindPort(nlPort, signalOwner, nle)) {
                    KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
                            "Could not connect port to signal", nlPort, signalOwner, nle);
                }
            } else if (signal.subject instanceof HidImplicit) { // could be an implicit signal
                // add an explicit implicit signal
                NLFactory.connectImplicitSignal(nlPort, portGate, signal);
            }
        }
    }

    /**
     * Create logic expression for the specified signals and connect.
     *
     * @param nlPort
     * @param signals
     * @param portGate
     * @param gateInstance     the named element (could be unit instance) associated with this gate
     * @param contextInstance  the ELInstance corresponding to the context in which this port is used
     * @param logicOp
     * @param gateInstancePath
     */
    private void connectPortToExpression(final NLPort nlPort, final Set<TCConnSignal> signals, NLInstanceGate portGate,
            IRfNamedElement gateInstance, ELInstance contextInstance, final IHidOperator logicOp, ElementPath gateInstancePath) {
        // Only the statement of the first signal in the set is used as the expression's statement;
        // the set's iteration order decides which one.
        TCStatement top = signals.iterator().next().statement;
        if (top == null) {
            KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
                    "Could not find signal expression statement", logicOp);
            connectPortToSignals(nlPort, signals, portGate, gateInstance, contextInstance, gateInstancePath);
            return;
        }

        // create a logic intermediary; its form is set once the expression is connected
        final NLLogicStatement logicStatement = NLLogicStatement.create(null, top);

        // Output ports drive the expression; every other direction is treated as being driven by
        // it.
        final boolean isDriver = nlPort.getDirection() == NLPortDirection.DIR_OUT;
        SupplierInDesign supplier = DesignUtils.getLogicSupplier2(
                signals,
                isDriver,
                NLUtils.isShowingConstants(this));
        if (supplier == null) {
            KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
                    "Could not create signal expression supplier", logicOp);
            connectPortToSignals(nlPort, signals, portGate, gateInstance, contextInstance, gateInstancePath);
            return;
        }
        final LogicForm form = (LogicForm) supplier.get(gateInstance, contextInstance);
        if (form == null) {
            KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
                    "Could not create signal expression", logicOp);
            connectPortToSignals(nlPort, signals, portGate, gateInstance, contextInstance, gateInstancePath);
            return;
        }

        if (!NLFactory.connectPortToConnection(nlPort, NLFactory.connectLogicForm(form, top, portGate, isDriver))) {
            KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
                    "Could not connect signal expression", logicOp);
            connectPortToSignals(nlPort, signals, portGate, gateInstance, contextInstance, gateInstancePath);
            return;
        }
        // The form is stored only after the port was connected, so a failed connection never
        // leaves a logic statement carrying a form.
        logicStatement.form = form;
        // Blanking the statement text is what the display name (and so the gate key) is built from
        // here; the duplicate check below and addGate both key gates by that name, so this must
        // happen before findGateFor, otherwise the same expression could be added twice under
        // different names.
        top.goToInfo.text = ""; // make unique
        NLGate logicGate = portGate.findGateFor(logicStatement);
        if (logicGate != null) {
            return; // this logic was already added
        }
        logicGate = NLFactory.createGateFor(logicStatement, portGate);
        portGate.addGate(logicGate);
    }

    protected void updatePrimitiveFlag() {
        IRfDesignElement design = getDesign();
        NLParameters parameters = getParameters();
        // The flag is recomputed on each call, so it is cleared again if the design is no longer a
        // Verilog primitive.
        parameters.setFlag(NLParametersFlag.IS_PRIMITIVE_INSTANCE,
                DesignUtils.getDesignKind(design) == IRfNamedElement.ElementKind.VLOG_PRIMITIVE);
    }

    /**
     * Resolve the {@link IRfDesignElement design} element associated with the specified element.
     *
     * @param obj
     * @return {@code this}.
     */
    protected NLInstanceGate expandDesign(Object obj) {
        if (!(obj instanceof IRfDesignElement)) {
            return this;
        }

        // add all ports
        IRfDesignElement design = (IRfDesignElement) obj;
        addPorts(design, NLParametersFlag.INNER_VISIBLE, null);
        // Gates shown as blocks get only their ports; signals, instances and logic are not added.
        if (hasFlag(NLParametersFlag.IS_GATE_AS_BLOCK)) {
            return this;
        }

        // Signals must exist before port connections so a port with a matching signal name reuses
        // it; only ports without one get a new connection.
        addSignals(design, null);
        // add explicit port connections (could be disconnected ports)
        addPortConnections(this.getPorts());

        addInstances(design);

        // add additional statements
        addLogicOperators(design);
        addGenerateBlocks(design);
        return this;
    }

    /**
     * Find and add signals in the design.
     *
     * @param source          the target netlist gate source.
     * @param namePredecessor the element's evaluation predecessor.
     */
    protected void addSignals(IRfDesignElement source, ElementPath namePredecessor) {
        if (source == null) {
            return;
        }

        Collection<? extends IRfNamedElement> localSignals = source.getLocalSignals();
        if (localSignals == null || localSignals.isEmpty()) {
            return;
        }

        for (IRfNamedElement signal : localSignals) {
            // Encrypted signals and ones rejected as candidates for this name path are skipped.
            if (signal.isInsideEncrypted() // do not parse signals which are localEncrypted !
                    || !DesignUtils.isValidSignalCandidate(signal, namePredecessor)) {
                continue;
            }

            NLConnection nlSignal = findConnectionFor(signal);
            // Connections are keyed by display name, so a second signal with the same display name
            // is reported and ignored rather than replacing the first.
            if (nlSignal != null) {
                KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Gate already has signal",
                        signal);
                continue;
            }

            boolean isInterface = DesignUtils.isInterfacePort(signal) || DesignUtils.isCompositeSignal(signal);
            // add new signal
            nlSignal = addConnection(//
                    NLFactory.createConnection(
                            NLUtils.toDisplayString(signal),
                            NLUtils.getPlainLabel(signal),
                            this,
                            isInterface ? NLConnectionKind.BUNDLE_SIGNAL : null,
                            NLFactory.goToInfoOf((Object) signal, (IRfBreadcrumbElement) null)));
            KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Added signal", signal);
        }
    }

    /**
     * Create a signal for each specified port whose name is not registered in this gate.
     *
     * @param ports
     */
    protected void addPortConnections(Collection<NLPort> ports) {
        for (NLPort port : ports) {
            String name = port.getName();

            NLConnection nlConnection = findConnection(name);
            // A port whose name has no signal in this gate gets a connection built from the port's
            // label, kind and go-to targets, so every port ends up bound.
            if (nlConnection == null) {
                nlConnection = addConnection(//
                        NLFactory.createConnection(name, port.getViewLabel(), this, port.getConnectionKind(),
                                port.getGoToInfos()));
                KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Signal had to be created",
                        nlConnection);
            }
            NLFactory.connectPortToConnection(port, nlConnection);
        }
    }

    /**
     * Find and add the component instances in the specified source design.
     *
     * @param source the target netlist gate source.
     */
    protected void addInstances(IRfNamedElement source) {
        Collection<? extends IRfInstanceElement> instances = null;
        if (source instanceof IRfDesignElement) {
            instances = ((IRfDesignElement) source).getLocalInstances();
        }

        if (instances == null || instances.isEmpty()) {
            return;
        }

        for (IRfInstanceElement instance : instances) {
            addGate(NLFactory.createGateFor(instance, this));
        }
    }

    /**
     * Find and add the logic expressions from statements in the specified source design.
     *
     * @param source the target netlist gate source.
     */
    protected void addLogicOperators(IRfNamedElement source) {
        if (!(source instanceof IRfDesignElement)) {
            return;
        }

        // May be null; addOperatorStatements then falls back to the instance's file for predefined
        // gates.
        String sourcePath = DesignUtils.getFilePath(source);

        // find all operators and add predefined operator
        List<HidOperatorWrapper> operators = new ArrayList<HidOperatorWrapper>();
        DesignUtils.collectLocalOperatorsWithPaths(operators, source, operatorQualifiers);
        collectStandInOperators(operators, source);
        addPredefinedGateOperator(operators, source);
        // add statements for the operators
        addOperatorStatements(operators, source, sourcePath);

        // find all concurrent blocks and add the assignments therein
        Map<IRfNamedElement, LogicForm> operatorMap = new LinkedHashMap<IRfNamedElement, LogicForm>(4);
        DesignUtils.collectConcurrentBlocksWithOperators(
                source,
                operatorMap,
                LFConverterOptions.NO_NULL_DRIVERS_ASSOCIATIONS,
                flatteningOptions,
                progressMonitor);
        // Concurrent blocks are collected first; their keys are then passed to the sequential
        // collection, which is expected to leave them out so a block does not get both kinds of
        // gate.
        addAlwaysBlockGates(operatorMap, null, false);

        // find all sequential and add the assignments therein
        Map<IRfNamedElement, LogicForm> sequentialMap = new LinkedHashMap<IRfNamedElement, LogicForm>(4);
        DesignUtils.collectSequentialBlocksWithOperators2(
                source,
                sequentialMap,
                operatorMap.keySet(),
                LFConverterOptions.NL_INSTANCE_SET,
                flatteningOptions,
                progressMonitor);

        addAlwaysBlockGates(sequentialMap, null, true);
    }

    private void addPredefinedGateOperator(List<HidOperatorWrapper> operators, IRfNamedElement source) {
        if (!(source instanceof IRfPredefinedGate)) {
            return;
        }

        // For a predefined gate the operator is built from the instance this gate wraps; without a
        // source location for that instance no operator is added.
        IRfInstanceElement instance = getUserDataAs(IRfInstanceElement.class);
        GoToInfo info = GoToInfo.sourceOf(instance);
        if (info == null) {
            return;
        }
        Object result = DesignUtils.makeOperatorForPredefinedGateInstance((IRfPredefinedGate) source, instance,
                info, NLCache.INSTANCE.getDummyPortMap(), null, DesignUtils.PORT_CONNECTION_HID_FLATTENING);
        if (result instanceof HidOperator) {
            operators.add(HidOperatorWrapper.of((HidOperator) result, null));
        }
    }

    /**
     * Adds the statements for the specified HID operators to the netlist diagram.
     *
     * @param hidObjects    list containing tuples of statement/path.
     * @param source        the source for the process.
     * @param localFilePath the container path of (all) the statements.
     */
    protected void addOperatorStatements(List<HidOperatorWrapper> hidObjects, IRfNamedElement source,
            String localFilePath) {
        if (hidObjects == null) {
            return;
        }

        final LanguageKind langKind = source != null ? source.getLanguageKind() : null;
        // Predefined gates have no file of their own, so statements point at the file of the
        // instance that uses them.
        if (localFilePath == null && source instanceof IRfPredefinedGate) {
            final IRfNamedElement target = getUserDataAs(IRfNamedElement.class);
            if (target instanceof IRfInstanceElement) {
                localFilePath = DesignUtils.getFilePath(target);
            }
        }
        LFOperatorConverter converter = new LFOperatorConverter(LFConverterOptions.EMPTY_SET,
                NLUtils.isShowingConstants(this)
                        ? HidFlatteningOption.IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED : flatteningOptions,
                GoToInfo.sourceSupplierFor(localFilePath, langKind),
                progressMonitor);

        // convert the list of operators to TCStatements
        for (HidOperatorWrapper element : hidObjects) {
            HidOperator hidOperator = element.hidObject;
            // could be null
            if (hidOperator == null) {
                continue;
            }

            // create the goInfo using the element path (already resolved) and clear text attribute (does not have to be resolved)
            GoToInfo goToInfo = GoToInfo.sourceOf(hidOperator,
                    element.path != null ? element.path.path : localFilePath, "", langKind);

            // Aliases become ALIAS statements; every other operator is treated as an assignment.
            TCStatementKind kind = hidOperator.hasOccurrence(HidOperatorQualifier.IS_ALIAS) ? //
                    TCStatementKind.ALIAS : TCStatementKind.ASSIGN;
            TCStatement statement = TCStatement.create(kind, goToInfo);
            if (statement == null) {
                continue;
            }

            //@formatter:off
            LogicForm logicForm = LogicForm.ofPrograms(converter.convert(
                    hidOperator,
                    source));
            //@formatter:on
            if (logicForm == null) {
                continue;
            }

            final NLLogicStatement logicStatement = NLLogicStatement.create(logicForm, statement);
            // Logic gates are keyed by the display name of the logic statement, so an equal
            // statement found again is not added twice.
            NLGate logicGate = findGateFor(logicStatement);
            if (logicGate != null) {
                continue; // this logic was already added
            }

            logicGate = addGate(NLFactory.createGateFor(logicStatement, this));
            // Inside primitive instances the created logic gates have their bases hidden.
            if (hasFlag(NLParametersFlag.IS_PRIMITIVE_INSTANCE)) {
                NLUtils.hideBases(logicGate);
            }
        }
    }

    /**
     * Adds gates for the specified always blocks.
     *
     * @param blocks       map containing the block elements as keys and associated logic expressions as values.
     * @param gateConsumer optional consumer of each created gate.
     * @param sequential   whether the blocks are sequential (otherwise concurrent).
     */
    public void addAlwaysBlockGates(Map<IRfNamedElement, LogicForm> blocks, Consumer<NLGate> gateConsumer,
            boolean sequential) {
        if (blocks == null || blocks.isEmpty()) {
            return;
        }

        // convert the map of operators to TCStatements
        NLGate logicGate;
        for (Entry<IRfNamedElement, LogicForm> entry : blocks.entrySet()) {
            final IRfNamedElement source = entry.getKey();

            if (source.isInsideEncrypted()) { // do not parse localEncrypted elements
                continue;
            }

            final LogicForm logicForm = entry.getValue();

            // Empty or missing forms are only logged; no gate and no statement is created for
            // them.
            if (logicForm == null || logicForm.isEmpty()) {
                KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
                        "Could not add logic gate for ", source);
            } else {
                TCStatement statement = null;
                IRfDefElement definitionElement = source.getDeclaration();
                if (definitionElement != null) {
                    // find a way to get to the process source code
                    final ParserPath definitionPath = definitionElement.getParserPath();
                    final String sourcePath = definitionPath != null ? definitionPath.path : null;
                    // Assumes a non-empty form holds at least one program; the first program's
                    // virtual offset is reused for the block's location, or -1 when it has none.
                    final GoToInfo logicGoToInfo = logicForm.programs.get(0).getGoToInfo();
                    int virtualOffset = logicGoToInfo != null ? logicGoToInfo.virtualOffset : -1;
                    final GoToInfo definitionGoToInfo = GoToInfo.of(sourcePath, definitionElement.getStartOffset(),
                            virtualOffset,
                            definitionElement.getStartLine(), definitionElement.getEndLine(), "",
                            definitionElement.getLanguageKind());
                    statement = TCStatement.create(
                            sequential ? TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK
                                    : TCStatementKind.CONCURRENT_ALWAYS_BLOCK,
                            definitionGoToInfo);
                }

                if (statement == null) {
                    KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
                            "Could not create statement for ", source);
                    continue;
                }

                final NLLogicStatement logicStatement = NLLogicStatement.create(logicForm, statement);
                logicGate = findGateFor(logicStatement);
                if (logicGate != null) {
                    continue; // this logic was already added
                }
                // Cleared only after the duplicate lookup above and before the gate is created, so
                // the created gate's name is built from the blanked text; moving this line changes
                // which statements count as already added.
                statement.goToInfo.text = ""; // make unique
                logicGate = addGate(NLFactory.createGateFor(logicStatement, this));
                if (logicGate == null) {
                    KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
                            "Could not create logic gate for ", logicStatement);
                } else if (gateConsumer != null) {
                    gateConsumer.accept(logicGate);
                }
            }
        }
    }

    private void collectStandInOperators(final List<HidOperatorWrapper> operators, final IRfNamedElement source) {
        if (source == null) {
            return;
        }

        final IHidHolder hidHolder = source.getHidHolder();
        if (!HidUtils.isHidHolder(hidHolder)
                || LanguageKind.VHDL != ((HidHolder) hidHolder).getLanguageKind()) {
            return;
        }

        hidHolder.visitHidObject(null, new IHidVisitor() {

            ParserPath parserPath;

            @Override
            public void setHolder(IHidHolder h) {
            }

            @Override
            public void setParserPath(ParserPath parserPath) {
                this.parserPath = parserPath;
            }

            @Override
            public boolean visit(IHidObject hidObject) {
                // The cast relies on getType restricting the visitor to HidAccess objects.
                return visitAccess((HidAccess) hidObject);
            }

            public boolean visitAccess(HidAccess access) {
                if (!access.isMethodCall(false)) {
                    return true;// return true to continue
                }

                final List<IHid> argSubjects = new ArrayList<IHid>();
                final List<IHid> outputs = new ArrayList<IHid>();
                IRfNamedElement resolved = HidUtils.getResolvedElement(access.getParentHid());
                if (resolved instanceof IRfWrapper) {
                    resolved = ((IRfWrapper) resolved).getNamedElement(IRfMethodElement.class);
                }

                if (!(resolved instanceof IRfMethodElement) || !((IRfMethodElement) resolved).isTask()) {
                    return true;// return true to continue
                }

                MethodCall methodCall = ((IHidAccessArgs) access).getMethodCall();
                if (methodCall == null || methodCall.argumentValuesMap == null) {
                    return true;// return true to continue
                }

                for (Entry<IRfFieldElement, Set<IHid>> argToValue: methodCall.argumentValuesMap.entrySet()) {
                    if (argToValue.getKey().isOutput()) {
                        outputs.addAll(argToValue.getValue());
                    } else {
                        argSubjects.addAll(argToValue.getValue());
                    }
                }

                final HidOccurrence occurrence = access.getOccurrence();
                //@formatter:off
                final Object result = DesignUtils.makeStandInOperator(
                        outputs,
                        argSubjects, 
                        GoToInfo.of(parserPath.path,
                                        occurrence.getOffset(),
                                        occurrence.getVirtualOffset(),
                                        occurrence.getLine(),
                                        HidUtils.toString(access.getParentHid(), false, false),
                                        access.getLanguageKind()));
                //@formatter:on

                if (result instanceof HidOperator) {
                    operators.add(HidOperatorWrapper.of((HidOperator) result, parserPath));
                }
                return true;
            }

            @Override
            public Class<HidAccess> getType() {
                return HidAccess.class;
            }
        });
    }

    /**
     * Find and add the generate blocks in the specified source design.
     *
     * @param source the target netlist gate source.
     */
    private void addGenerateBlocks(IRfNamedElement source) {
        Collection<? extends IRfBlockElement> generateBlocks = null;
        if (source instanceof IRfDesignElement) {
            generateBlocks = ((IRfDesignElement) source).getLocalGenerateBlocks();
        }

        if (generateBlocks == null || generateBlocks.isEmpty()) {
            return;
        }

        for (IRfBlockElement generateBlock : generateBlocks) {
            addGate(NLFactory.createGateFor(generateBlock, this));
        }
    }

    @Override
    public NLPort getPortByElement(IRfNamedElement element) {
        return super
                .getPortByElement(element instanceof HierarchicalElement ? ((HierarchicalElement) element).getFirstSegment() : element);
    }

    @Override
    public Collection<GoToInfo> getGoToInfos() {
        return NLFactory.goToInfoOf(getUserData(), (IRfBreadcrumbElement) null);
    }

    /**
     * @return the top-most ancestor gate of this gate, or this gate if it has no parent.
     */
    public NLInstanceGate getTopGate() {
        NLInstanceGate gate = this;
        while (gate.getParentGate() != null) {
            gate = gate.getParentGate();
        }
        return gate;
    }

    /**
     * Add the specified gate to this composite gate.
     *
     * @param gate The netlist gate to add to the hierarchical gate gate.
     */
    public NLGate addGate(NLGate gate) {
        if (gate == null) {
            return null;
        }

        if (gates == null) {
            gates = new LinkedHashMap<String, NLGate>();
        }

        // Gates are keyed by name: adding a gate whose name already exists replaces the earlier
        // one and keeps its place in the insertion order.
        gates.put(gate.getName(), gate);
        return gate;
    }

    /**
     * Removes the specified gate from the hierarchical gate.
     *
     * @param gate The gate to be removed.
     * @return The removed gate.
     */
    public NLGate removeGate(NLGate gate) {
        if (gate == null || gates == null) {
            return null;
        }
        return gates.remove(gate.getName());
    }

    public NLGate findGate(String name) {
        if (name == null) {
            return null;
        }
        return gates != null ? gates.get(name) : null;
    }

    public @NotNull Collection<? extends NLGate> getGates() {
        if (gates == null) {
            return Collections.emptySet();
        }
        return gates.values();
    }

    public void setGates(Map<String, NLGate> gates) {
        this.gates = gates;
    }

    /**
     * Find and return a gate by the display name of the specified object.
     *
     * @param virtual The object whose display name identifies the gate.
     * @return The found gate or null if no gate with the specified name can be found.
     */
    public NLGate findGateFor(Object virtual) {
        return findGate(NLUtils.toDisplayString(virtual));
    }

    /**
     * Has one or more gates.
     *
     * @return whether this gate has sub-gates
     */
    public boolean hasGates() {
        return gates != null && !gates.isEmpty();
    }

    public NLConnection addConnection(NLConnection connection) {
        if (connection == null) {
            return null;
        }

        if (connections == null) {
            connections = new LinkedHashMap<String, NLConnection>();
        }

        // Same name-keyed rule as gates: a connection with an existing name replaces the old one.
        connections.put(connection.getName(), connection);
        return connection;
    }

    public NLConnection findConnection(String connName) {
        return connections != null ? connections.get(connName) : null;
    }

    public NLConnection findConnectionFor(IRfNamedElement namedElement) {
        return findConnection(NLUtils.toDisplayString(namedElement));
    }

    public @NotNull Collection<NLConnection> getConnections() {
        if (connections == null) {
            return Collections.emptySet();
        }
        return connections.values();
    }

    public void setConnections(Map<String, NLConnection> conns) {
        this.connections = conns;
    }

    public boolean hasConnections() {
        return connections != null && !connections.isEmpty();
    }

    /**
     * Removes a connection from this component.
     *
     * @param connection The connection to be removed.
     * @return The removed connection.
     */
    public NLConnection removeConnection(NLConnection connection) {
        if (connection == null || connections == null) {
            return null;
        }
        return connections.remove(connection.getName());
    }

    /**
     * Removes a port from this component.
     *
     * @param port The port to be removed.
     * @return The removed port.
     */
    public NLPort removePort(NLPort port) {
        if (port == null || ports == null) {
            return null;
        }
        return ports.remove(port.getName());
    }

    public IRfDesignElement getDesign() {
        // The cached design is reused only while it still has definitions; otherwise it is
        // resolved again from the current user data, which may itself refresh.
        if (design != null && !design.hasNoDefs(false)) {
            return design;
        }

        design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(getUserDataAs(IRfNamedElement.class), true));
        return design;
    }

    public LanguageKind getLanguageKind2() {
        final IRfNamedElement element = getUserDataAs(IRfNamedElement.class);
        // Gates without a named element default to Verilog.
        return element != null ? element.getLanguageKind() : LanguageKind.VLOG;
    }

    /**
     * Expands the design of this gate, unless it is already expanded, is not of a design-like kind or its design is
     * contained in the specified set.
     *
     * @param sourcePath designs that must not be expanded
     * @return {@code this}.
     */
    public NLInstanceGate collapse(Set<Object> sourcePath) {
        // Despite its name this method expands the design; it does nothing when already fully
        // expanded.
        if (getExpandState() == NLInstanceGateExpandState.EXPANDED) {
            return this;
        }

        if (getKind2() != NLGateKind.INSTANCE && getKind2() != NLGateKind.BUNDLE
                && getKind2() != NLGateKind.BLOCK && getKind2() != NLGateKind.DESIGN) {
            return this;
        }

        IRfDesignElement sourceDesign = getDesign();
        if (sourceDesign == null) {
            return this;
        }

        // Designs already in the given set are not expanded again, which stops recursive expansion
        // of a design inside itself.
        if (sourcePath != null && sourcePath.contains(sourceDesign)) {
            return this;
        }

        expandDesign(sourceDesign);

        return this;
    }

    /**
     * Re-resolves the instance of this gate, unless the gate is collapsed or not an instance or bundle.
     *
     * @return {@code this}.
     */
    public NLInstanceGate expand() {
        // Only a gate that already has content is re-resolved; ports already present only gain a
        // flag, so calling this again does not duplicate ports.
        if (getExpandState() == NLInstanceGateExpandState.COLLAPSED) {
            return this;
        }

        if (getKind2() != NLGateKind.INSTANCE && getKind2() != NLGateKind.BUNDLE) {
            return this;
        }

        expandInstance(getUserDataAs(IRfInstanceElement.class));
        return this;
    }

    /**
     * Computes the expansion state of this gate.
     *
     * @return The expansion state of this gate.
     */
    public NLInstanceGateExpandState getExpandState() {
        // A gate that never had connections or sub-gates counts as collapsed, even if it has
        // ports.
        if (connections == null && gates == null) {
            return NLInstanceGateExpandState.COLLAPSED;
        }
        boolean partiallyExpanded = false;
        boolean invisible = true;
        if (connections != null) {
            for (NLConnection conn: connections.values()) {
                if (!conn.hasFlag(NLParametersFlag.IS_VISIBLE)) {
                    partiallyExpanded = true;
                }
            }
        }
        if (gates != null) {
            for (NLGate gt: gates.values()) {
                // Bundle sub-gates are ignored both for partial expansion and for visibility.
                if (gt.getKind2() == NLGateKind.BUNDLE) {
                    continue;
                }
                if (!gt.hasFlag(NLParametersFlag.IS_VISIBLE)) {
                    partiallyExpanded = true;
                } else {
                    invisible = false;
                }
            }
        }
        if (ports != null) {
            for (NLPort prt: ports.values()) {
                if (!prt.hasFlag(NLParametersFlag.IS_VISIBLE)) {
                    partiallyExpanded = true;
                }
            }
        }
        // Any hidden connection, sub-gate or port makes the gate partial; it counts as INVISIBLE
        // only when it also has no visible non-bundle sub-gate, so a gate with only hidden
        // connections or ports is INVISIBLE too.
        if (!partiallyExpanded) {
            return NLInstanceGateExpandState.EXPANDED;
        } else if (invisible) {
            return NLInstanceGateExpandState.INVISIBLE;
        }
        return NLInstanceGateExpandState.PARTIALLY_EXPANDED;
    }

    @Override
    public boolean isExpandable() {
        // Only designs and instances can be expanded; blocks and other kinds cannot.
        if (kind != NLGateKind.DESIGN && kind != NLGateKind.INSTANCE) {
            return false;
        }
        IRfNamedElement design = getDesign();
        if (!(design instanceof IRfDesignElement) || design.isInsideEncrypted() || design.isPredefined()) {
            return false;
        }
        return true;
    }

    @Override
    public void openDeclaration(final IProject currentProject, final boolean forcePreview) {
        final Collection<GoToInfo> goToInfos = NLFactory.goToInfoOf(getDesign(),
                getUserDataAs(IRfNamedElement.class));
        if (goToInfos == null || goToInfos.isEmpty()) {
            //@formatter:off
            KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION,
                    "Go to declaration null for",
                    this);
            //@formatter:on
            return;
        }

        for (GoToInfo goToInfo : goToInfos) {
            goToInfo.open(currentProject, forcePreview);
        }
    }

    @Override
    public boolean hasInstances() {
        if (!isExpandable()) {
            return false;
        }

        // For gates with flow connections, sub-instances count only when the design really has
        // instances, including those in generate blocks.
        if (hasFlag(NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION)) {
            IRfDesignElement design = getDesign();
            if (!(design instanceof IRfDesignElement)) {
                return false;
            }
            Collection<IRfInstanceElement> generateBlocks = new ArrayList<IRfInstanceElement>();
            DesignUtils.getInstancesIncludingGenerate(generateBlocks, design, false);
            return !generateBlocks.isEmpty();
        }
        return true;
    }

    @Override
    public StepIntoWrapper getStepIntoWrapper() {
        final IRfNamedElement design = getDesign();
        if (!(design instanceof IRfDesignElement) || design.isPredefined()) {
            return null;
        }

        final IRfNamedElement element = getUserDataAs(IRfNamedElement.class);
        final DiagramInstanceWrapper instanceWrapper = getUserDataAs(DiagramInstanceWrapper.class);
        if (element == null && instanceWrapper == null) {
            return null;
        }

        return StepIntoWrapper.create(
                this,
                hasFlag(NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION),
                NLUtils.getInstancePath(this));
    }

    public List<BreadcrumbSegment> getBreadcrumbSegments() {
        return NLUtils.getBreadcrumbSegments(this);
    }

    @Override
    protected void reset() {
        super.reset();
        if (connections != null) {
            for (NLConnection connection: getConnections()) {
                connection.reset();
            }
            // Children are reset before the maps are dropped, so getExpandState reports COLLAPSED
            // again afterwards.
            this.connections = null;

        }
        if (gates != null) {
            for (NLGate gate: getGates()) {
                gate.reset();
            }
            this.gates = null;
        }
        this.design = null;
    }

    @Override
    public NLGate copyWithParent(NLInstanceGate parent) {
        // The copy carries name, parameters, label, kind and user data, but no ports, connections
        // or sub-gates, and its design is resolved again on demand.
        NLGate copy = new NLInstanceGate(getName(), parent);
        copy.setParameters(getParameters().copy());
        copy.setViewLabel(getViewLabel());
        copy.setKind(getKind2());
        // Calling getUserData here may refresh a stale element before it is copied.
        copy.setUserData(getUserData());
        return copy;
    }

    /**
     * @return {@code null}; subclasses may provide an accessor.
     */
    public DMemoryAccessor getOuterMemoryAccessor() {
        return null;
    }

    /**
     * @return The implicit gate of the parent gate that targets this gate, or {@code null} if there is none.
     */
    public NLImplicitGate getImplicitGate() {
        // Assumes a parent exists; on a top gate getParentGate() is null and the loop below would
        // throw. Only the direct parent's gates are searched, and the match is by identity with
        // this gate, not by name.
        NLInstanceGate supraGate = getParentGate();
        for (NLGate gate: supraGate.getGates()) {
            if (!NLUtils.isImplicitGate(gate)) {
                continue;
            }
            NLImplicitGate implicitGate = (NLImplicitGate) gate;
            if (implicitGate.getTarget() != this) {
                continue;
            }
            return implicitGate;
        }
        return null;
    }

    /**
     * Resolves this gate from the specified user data.
     *
     * @param userData
     * @return the resolved gate
     */
    @Override
    protected NLGate copyFor(Object userData) {
        // Since resolveGate returns early once a kind is set, this only resolves a gate that has
        // no kind yet.
        return resolveGate(userData);
    }

    @Override
    public NLGate getVisibleGate() {
        // The visible gate is always the top-most ancestor, never this gate itself unless it is
        // the top.
        return getTopGate();
    }
}
