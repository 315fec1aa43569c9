/*
 * Traces a signal through a tree of TCNode scopes, toward its drivers (DRIVE) or its readers
 * (LOAD). traceOperation builds a TCBundle that holds the shared state of one run and seeds a
 * single TCPathPoint. processPending then drains the FIFO queue, testing each point against its
 * parent node (ports going outward, interface instances) and against its own scope (blocks, ports
 * going inward, concurrent blocks, assigns, port expressions). Each onward step goes through
 * chainSignal, which links the step in the TCPathChain and queues it; a point with no onward step
 * is stored in the TCEndSet. Logic forms, port maps and operator lists are memoised in TCCache.
 */
package ro.evvono.dvt.ui.trace.connections.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.logic.form.LFConverter;
import ro.evvono.dvt.logic.form.LFConverterOptions;
import ro.evvono.dvt.logic.form.LFOperatorConverter;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.actions.CanceledTraceException;
import ro.evvono.dvt.ui.trace.connections.TCViewMessages;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.model.TCPathRedundance;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.TCWrapperAdapter;
import ro.evvono.dvt.ui.views.designhierarchy.IDHNodeFactory;

/**
 * Trace Connections helper methods
 */
public final class TCUtils {
    /**
     * Only static members are used; the private constructor blocks instantiation.
     */
    private TCUtils() {
    }

    // =========================================================================
    // Iteration Core
    //    The trace engine: processes pending path points,
    //    checks node and scope, propagates to drivers/readers.
    // =========================================================================

    /**
     * Propagates a single path point through its node and scope and records it
     * as an end point if the path completes there.
     *
     * @param pathPoint the point to propagate
     */
    private static void propagatePoint(TCPathPoint pathPoint, TCBundle bundle) throws CanceledTraceException {
        // Both checks always run, because the compound &= evaluates its right side even after the
        // flag is false. The point ends a path only when neither the node check nor the scope
        // check found an onward step.
        boolean pathCompleted = true;

        pathCompleted &= checkPointNode(pathPoint, bundle);
        pathCompleted &= checkPointScope(pathPoint, bundle);

        // if endpoint, record it
        if (pathCompleted) {
            // End points are grouped by the node the point sits on, so one node can hold several
            // end points reached by different paths.
            bundle.endSet.add(pathPoint.node, pathPoint);
        }
    }

    /**
     * Processes all items in the pending queue until empty.
     */
    private static void processPending(TCBundle bundle) throws CanceledTraceException {
        // The queue grows while it is drained, because the checks call chainSignal, which appends
        // new points. The loop stops only once no step adds a point, which relies on
        // TCNode.addOperation refusing an element already marked for this operation.
        while (!bundle.pendingPoints.isEmpty()) {
            // poll takes from the head. With the ArrayDeque the bundle creates by default, points
            // are handled in the order they were chained, breadth first from the seed.
            TCPathPoint pp = bundle.pendingPoints.poll();

            boolean pathCompleted = true;

            // Same test as propagatePoint, inlined: a point becomes an end point only when both
            // checks report completion.
            pathCompleted &= checkPointNode(pp, bundle);
            pathCompleted &= checkPointScope(pp, bundle);

            // if endpoint, record it
            if (pathCompleted) {
                bundle.endSet.add(pp.node, pp);
            }
        }
    }

    // =========================================================================
    // Propagation Methods — Node / Scope / Ports / Dispatcher
    // =========================================================================

    /**
     * Checks the parent node of the point: ports going outward and interface instances.
     */
    private static boolean checkPointNode(TCPathPoint pathPoint, TCBundle bundle) throws CanceledTraceException {
        boolean pathCompleted = true;
        // Outward steps start from the node above the point, since the ports of the point's own
        // node connect to signals in that parent. The root has no parent, so its points count as
        // complete here.
        TCNode node = pathPoint.node.parent;
        if (node == null) {
            return pathCompleted;
        }

        // modport as pass through port?
        pathCompleted &= traversePortsOutward(pathPoint, bundle, node, node.getEnclosingInstance());
        // interface as an instance?
        pathCompleted &= checkInterfaceInstance(pathPoint, bundle, node);
        return pathCompleted;
    }

    /**
     * Interface instance: step up to parent node.
     */
    private static boolean checkInterfaceInstance(TCPathPoint pathPoint, TCBundle bundle, TCNode parentNode)
            throws CanceledTraceException {
        boolean pathCompleted = true;

        checkCanceled(bundle);

        // First filter: the point's node itself must be an interface instance. For a module
        // instance or a block nothing is done and the point stays complete.
        TCInterfaceInterest interestType = interfaceInterestOf(pathPoint.node.element);
        if (interestType != TCInterfaceInterest.INTERFACE_AS_INSTANCE) {
            return pathCompleted;
        }

        // Second filter: the point must be a port or a field declared inside that interface, for
        // example field data inside interface instance bus.
        interestType = interfaceInterestOf(pathPoint.element);
        if (interestType != TCInterfaceInterest.PORT_OF_INTERFACE &&
                interestType != TCInterfaceInterest.FIELD_OF_INTERFACE) {
            return pathCompleted;
        }
        // Builds the path as seen from the parent scope: instance bus plus field data gives
        // bus.data. A null result stops the step.
        IRfNamedElement path = HierarchicalElement.of(pathPoint.node.element, pathPoint.element);
        if (path == null) {
            return pathCompleted;
        }

        // Set before chaining, so the point counts as continued even when chainSignal rejects the
        // new point as already visited.
        pathCompleted = false;

        // No statement is attached to this step, so the link carries no source location.
        TCPathPoint pathDown = TCPathPoint.create(parentNode, path, null);
        chainSignal(pathDown, pathPoint, bundle);

        return pathCompleted;
    }

    /**
     * Checks the scope of the point: ports going inward, concurrent blocks, port expressions and assigns.
     */
    private static boolean checkPointScope(TCPathPoint pathPoint, TCBundle bundle) throws CanceledTraceException {
        boolean pathCompleted = true;

        // Scope checks start at the point's own node and descend into its block children, all
        // resolved against the node's enclosing instance.
        pathCompleted &= traverseNode(pathPoint, bundle, pathPoint.node, pathPoint.node.getEnclosingInstance());

        return pathCompleted;
    }

    /**
     * Scans one scope and, recursively, each nested block with the same enclosing instance: block
     * children first, then the ports of instances in this scope, then the concurrent blocks,
     * assign operators and port expressions of the node's design. Returns true only when none of
     * these produced an onward step.
     */
    private static boolean traverseNode(TCPathPoint pathPoint, TCBundle bundle, TCNode node, TCNode addrInstance) throws CanceledTraceException {
        boolean pathCompleted = true;

        // check children
        checkCanceled(bundle);

        // The recursion finishes the whole block subtree before this node's own operators run, so
        // the steps of an inner block are chained first.
        for (TCNode childNode : node.getBlockChildren()) {
            pathCompleted &= traverseNode(pathPoint, bundle, childNode, addrInstance);
        }

        // Check for ports connections
        pathCompleted &= traversePortsInward(pathPoint, bundle, node, addrInstance);

        // get design associated with node
        IRfNamedElement pathNode = DesignUtils.getDesign(node.getDesignRequest());
        // Without a design for the node there are no blocks or operators to scan, and only the
        // port results already gathered count.
        if (pathNode == null) {
            return pathCompleted;
        }
        // design may have concurrent blocks to be analyzed, too
        pathCompleted &= traceConcurrentBlocks(pathPoint, bundle, node, addrInstance, pathNode);

        // use this design to get all operators to be analyzed
        List operatorHidDesigns = new ArrayList(getLocalOperators(pathNode, bundle));

        // Check for predefined gate associated with node and it is also searched for signals
        addPredefinedGateOperators(operatorHidDesigns, pathNode, pathPoint.node, bundle);
        // An empty operator list ends the scan here, before any converter is created.
        if (operatorHidDesigns.isEmpty()) {
            return pathCompleted;
        }

        // For a gate primitive the instance element replaces the scope. File path, language and
        // signal resolution below then use the instance rather than the gate.
        if (pathNode instanceof IRfPredefinedGate) {
            // In this case instance signals are checked for path instead of module
            pathNode = node.element;
        }

        // A null file path (no declaration) makes both trace methods below return early, with the
        // point still complete.
        String filePath = declarationPath(pathNode);
        LanguageKind kind = pathNode.getLanguageKind();
        // One converter serves every operator of this scope. It reads source text for the file and
        // language found above.
        LFOperatorConverter converter = createOperatorConverter(filePath, kind, bundle);

        // trace each operator as assign and as port expression
        for (Object object : operatorHidDesigns) {
            checkCanceled(bundle);

            // Each operator is tried both as an assign and as a port expression. Each method
            // filters on its own qualifiers, so an operator may match one, both or neither.
            IHidOperator designOperator = (IHidOperator) object;
            pathCompleted &= traceAssignOperator(pathPoint, bundle, designOperator, node, addrInstance, pathNode, filePath, kind, converter);
            pathCompleted &= tracePortExpression(pathPoint, bundle, designOperator, node, addrInstance, pathNode, filePath, kind);
        }

        return pathCompleted;
    }

    /**
     * Combines the bundle's converter options, assign flattening and monitor with a source
     * supplier for the given file and language.
     */
    private static LFOperatorConverter createOperatorConverter(String path, LanguageKind kind, TCBundle bundle) {
        return new LFOperatorConverter(bundle.converterOptions, bundle.assignFlattening,
                GoToInfo.sourceSupplierFor(path, kind), bundle.monitor);
    }

    /**
     * Add operators for predefined gates
     */
    private static void addPredefinedGateOperators(List scopeHidList, IRfNamedElement scope, TCNode node, TCBundle bundle) {
        // Applies only when the scope is a gate primitive and the node is its instance; any other
        // combination leaves the list unchanged.
        if (!(scope instanceof IRfPredefinedGate) || node == null || !(node.element instanceof IRfInstanceElement) || scopeHidList == null) {
            return;
        }

        // Gate operators are cached per instance element in TCCache, so while the cache holds them
        // each instance's port map is turned into an operator only once.
        IHidOperator gateOper = TCCache.INSTANCE.getPredefinedGateOperator((IRfInstanceElement) node.element);

        if (gateOper == null) {
            // May be null when the instance has no port connections. The null checks in the trace
            // methods then skip it.
            gateOper = makePredefinedGateOperator((IRfPredefinedGate) scope, node, bundle);
            TCCache.INSTANCE.addPredefinedGateOperator((IRfInstanceElement) node.element, gateOper);
        }

        scopeHidList.add(gateOper);
    }

    /**
     * Port connections outward from the scope of the point, through the ports of its node.
     */
    private static boolean traversePortsOutward(TCPathPoint pathPoint, TCBundle bundle, TCNode node, TCNode instance) throws CanceledTraceException {
        boolean pathCompleted = true;

        if (node == null) {
            return pathCompleted;
        }

        // check for cancel request
        checkCanceled(bundle);

        // Only a point whose element is a port, or a hierarchical path that starts at a port, can
        // leave the scope. A plain internal signal stays complete.
        IRfPortElement port = firstPortSegment(pathPoint.element);
        if (port == null) {
            return pathCompleted;
        }

        // is point on the right side?
        boolean validSide = selectByOperation(bundle.operation, isReadPort(port), isDrivenPort(port));

        // interface as pass through port?
        TCInterfaceInterest interestType = interfaceInterestOf(port);

        // get converter for the design of the point's node
        String filePath = declarationPath(pathPoint.node.element);
        LanguageKind kind = pathPoint.node.element.getLanguageKind();
        // The converter is built from the design of the point's own node, because the port
        // connections are read off that node's instance.
        LFOperatorConverter converter = createOperatorConverter(filePath, kind, bundle);

        // Port connections outward from scope
        logTrace("Outside of", pathPoint.node, pathPoint.element, false);

        // check right direction or pass through port
        if (!validSide &&
                interestType != TCInterfaceInterest.INTERFACE_AS_PORT &&
                interestType != TCInterfaceInterest.MODPORT_AS_PORT) {
            // Going outward, DRIVE follows input-like ports (input, inout, buffer), whose drivers
            // sit outside, and LOAD follows output-like ports. Interface and modport ports pass in
            // both directions. Any other port ends the path here.
            return pathCompleted;
        }

        // for ports of parent node
        Map portAssociationMap = portConnectionsOf(pathPoint.node, converter, bundle.portFlattening);
        // The map is keyed by the child-side port, and its set holds every TCConnSignal recorded
        // for that port. A port missing from the map yields null, and nothing is traced outward.
        Set portConnections = (Set) portAssociationMap.get(port);
        if (portConnections == null) {
            return pathCompleted; // nothing to trace outward
        }

        // Compose connections into a single logic form
        LogicForm formOut = null;
        // All connections of the port are merged into one form, so they are searched together.
        // statement keeps only the last connection's statement, and that statement is then
        // attached to every outward point.
        List programs = new ArrayList(portConnections.size());
        TCStatement statement = null;

        for (Object connection : portConnections) {
            checkCanceled(bundle);

            TCConnSignal portConn = (TCConnSignal) connection;
            // The form is resolved in the parent node's context and, when there is one, its
            // elaborated instance.
            LogicForm form = portConn.resolveLogicForm(
                    node.contextElement, instance != null ? instance.getElInstance() : null);
            if (form != null) {
                programs.addAll(form.programs);
            }
            statement = portConn.statement;
        }

        formOut = LogicForm.ofPrograms(programs);

        // find signals in fan-in form
        Set signalSet = fanInSignals(pathPoint, formOut, node, instance, bundle);

        // fanInSignals returns null when no program's target overlaps the point, which leaves the
        // point complete. It returns an empty set only for an empty form, which marks the point as
        // continued even though nothing is chained.
        if (signalSet == null) { // fan in does not even match name of path
            return pathCompleted;
        }

        if (signalSet.isEmpty()) { // empty signalSet means original path should not be completed
            pathCompleted = false; // return FALSE, in spite of stopped path
        }

        // found a set of signals in fan-in form; follow them
        for (Object o : signalSet) {
            checkCanceled(bundle);

            IRfNamedElement signal = (IRfNamedElement) o;
            // findScopeNode walks up from node through block nodes to the node whose design is the
            // signal's scope. The new point is attached there.
            TCNode parent = findScopeNode(signal.getEnclosingScope(), node);
            if (parent == null) {
                continue; // can't do an upward step
            }

            TCPathPoint pathOut = TCPathPoint.create(parent, signal,
                    DesignUtils.getLogicSupplier2(portConnections, port.isOutput()), statement);
            // check if current address has the path completed
            TCPathPoint foundPath = bundle.pathChain.getPrevious(pathPoint);
            if (!pathOut.equals(foundPath)) {
                pathCompleted = false;
            }
            chainSignal(pathOut, pathPoint, bundle);
        }
        return pathCompleted;
    }

    /**
     * Port connections inward for design, in the given scope.
     */
    private static boolean traversePortsInward(TCPathPoint pathPoint, TCBundle bundle, TCNode node, TCNode instance) throws CanceledTraceException {
        boolean pathCompleted = true;

        // check for cancel request
        checkCanceled(bundle);
        logTrace("Inside of", pathPoint.node, pathPoint.element, false);
        // With IGNORE_DIRECTION every port is followed. traceAcrossInstances forces this option so
        // that both sides of a port are collected.
        boolean ignoreDirection = bundle.configurations.contains(TCConfiguration.IGNORE_DIRECTION);

        // Only instance children are checked here. Instances nested in blocks are reached when
        // traverseNode visits those blocks.
        for (TCNode childNode : node.getInstanceChildren()) {
            checkCanceled(bundle);

            // if we come from this instance up, don't follow ports
            if (pathPoint.element instanceof HierarchicalElement && ((HierarchicalElement) pathPoint.element).getFirstSegment() == childNode.element) {
                // A hierarchical point whose first segment is this child instance came out of that
                // instance, so going back in through its ports is skipped.
                continue;
            }

            // get connection map of form ip port -> parent signal
            Map portAssociations = portConnectionsOf(childNode, createOperatorConverter(declarationPath(childNode.element), childNode.element.getLanguageKind(), bundle), bundle.portFlattening);
            for (Object o : portAssociations.entrySet()) {
                checkCanceled(bundle);

                Entry en = (Entry) o;
                IRfPortElement port = (IRfPortElement) en.getKey();

                // is port on the right side?
                boolean validSide = selectByOperation(bundle.operation, isDrivenPort(port), isReadPort(port));

                // interface as pass through port?
                TCInterfaceInterest interestType = interfaceInterestOf(port);

                // check right direction or pass through port
                if (!ignoreDirection && !validSide &&
                        interestType != TCInterfaceInterest.INTERFACE_AS_PORT &&
                        interestType != TCInterfaceInterest.MODPORT_AS_PORT) {
                    // Going inward, DRIVE follows the child's output-like ports (output, inout,
                    // buffer), whose drivers are inside the child, and LOAD follows its input-like
                    // ports. Interface and modport ports, or the IGNORE_DIRECTION option, let any
                    // port through.
                    continue;
                }

                // for all connections to path, add them to point data and screen
                Set portConnections = (Set) en.getValue();

                for (Object connection : portConnections) {
                    checkCanceled(bundle);

                    TCConnSignal portConn = (TCConnSignal) connection;
                    // resolve logic form to a new form up one level of hierarchy
                    TCStatement statement = portConn.statement;
                    // Resolved without an elaborated instance, unlike the outward case.
                    LogicForm formIn = portConn.resolveLogicForm(node.contextElement, null);

                    // find exactly one signal
                    Set signal = findSingleSignal(pathPoint, formIn, node, instance, bundle);

                    // findSingleSignal yields a one-element set or null; null means no hid of this
                    // connection matches the point.
                    if (signal == null) { // no match at all
                        continue;
                    }

                    // found one input signal corresponding to input port
                    for (Object o1 : signal) {
                        IRfNamedElement signalElement = (IRfNamedElement) o1;

                        // The new point is placed on the child node with the resolved target
                        // signal and a logic supplier built from all connections of the port.
                        TCPathPoint pathIn = TCPathPoint.create(childNode, signalElement,
                                DesignUtils.getLogicSupplier2(portConnections, port.isOutput()), statement);
                        TCPathPoint foundPoint = bundle.pathChain.getPrevious(pathPoint);

                        // As in the outward case, returning to the previous point does not count
                        // as an onward step.
                        if (!pathIn.equals(foundPoint)) {
                            pathCompleted = false;
                        }
                        // Stops at the first point chainSignal accepts. The set holds at most one
                        // element, so this only ends the loop early.
                        if (chainSignal(pathIn, pathPoint, bundle)) {
                            break;
                        }
                    }
                }
            }
        }
        return pathCompleted;
    }

    // =========================================================================
    // Dispatcher Methods — OperatorQualifiers
    // =========================================================================

    /**
     * Dispatcher: trace an assign operator.
     * Converts the operator to a normalized logic form and propagates forward.
     */
    private static boolean traceAssignOperator(TCPathPoint pathPoint, TCBundle bundle, IHidOperator operator, TCNode node,
                                               TCNode instance, IRfNamedElement element, String filePath,
                                               LanguageKind kind, LFOperatorConverter converter) throws CanceledTraceException {
        // Stays true on every early exit. Once an operator qualifies, propagateForm's result is
        // returned instead.
        final boolean pathCompleted = true;

        // helpful null-test
        if (pathPoint == null || bundle == null || operator == null || element == null || filePath == null) {
            return pathCompleted;
        }

        // check for cancel request
        checkCanceled(bundle);

        // Checks the qualifiers in a fixed order and keeps the first one present. The value is
        // only tested for null, so an operator with none of these five, such as a pure port
        // expression, is left to tracePortExpression.
        HidOperatorQualifier qualifier = operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN) ? HidOperatorQualifier.IS_DECLARATION_ASSIGN : (operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_EXPRESSION) ? HidOperatorQualifier.IS_DECLARATION_EXPRESSION : (operator.hasOccurrence(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN) ? HidOperatorQualifier.IS_CONTINUOUS_ASSIGN : (operator.hasOccurrence(HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN) ? HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN : (operator.hasOccurrence(HidOperatorQualifier.IS_ALIAS) ? HidOperatorQualifier.IS_ALIAS : null))));

        if (qualifier == null) {
            return pathCompleted;
        }


        // Normalized forms are memoised per operator in TCCache, so the converter runs once per
        // operator while the cache holds the form. A cached form is reused even when a later call
        // passes a different element or converter.
        LogicForm formOut = TCCache.INSTANCE.getElemLogicForm(operator);

        if (formOut == null) {
            formOut = LFConverter.INSTANCE.convertOperatorAndNormalize(converter, operator, element);
            TCCache.INSTANCE.addElemLogicForm(operator, formOut);
        }

        logTrace("Assign", pathPoint.node, pathPoint.element, false, " in \"", operator, "\"");

        // propagate
        return propagateForm(pathPoint, formOut, node, instance, new Supplier() {
            public TCStatement get() {
                // The statement location is the operator's occurrence in filePath: offset, virtual
                // offset and line, with an empty text.
                HidOperatorOccurrence occurrence = operator.getOccurrence();
                GoToInfo assignStatement = GoToInfo.of(filePath, occurrence.getOffset(), occurrence.getVirtualOffset(),
                        occurrence.getLine(), "", kind);
                return TCStatement.create(TCStatement.TCStatementKind.ASSIGN, assignStatement);
            }
        }, TCStatement.TCStatementKind.ASSIGN, bundle, false);
    }

    /**
     * Maps the signals of a logic form to new path points and chains them.
     */
    private static boolean propagateForm(TCPathPoint pathPoint, LogicForm formOut, TCNode pathNode, TCNode pathInstance,
                                             Supplier<TCStatement> statementFactory, TCStatement.TCStatementKind statementKind,
                                             TCBundle bundle, boolean cdfgMode) throws CanceledTraceException {
        boolean pathCompleted = true;

        // map to genuine elements
        Map<IRfNamedElement, GoToInfo> signalMap = mapFormElements(pathPoint, bundle, formOut, pathNode, pathInstance, cdfgMode);

        // mapFormElements returns null when no program of the form matches the point, and the
        // point then stays complete. A non-null empty map means a program matched but gave no
        // valid target.
        if (signalMap == null) { // fan out doesn't match name at all
            return pathCompleted;
        }

        // only collect the statement when collecting writers and readers
        if (collectSupplierPoint(pathNode, statementFactory, bundle)) {
            // In collect mode only the statement is recorded and no signal is chained, so the
            // point counts as complete.
            return pathCompleted;
        }

        for (Entry<IRfNamedElement, GoToInfo> entry : signalMap.entrySet()) {
            checkCanceled(bundle);

            IRfNamedElement signal = entry.getKey();
            GoToInfo statementLoc2 = entry.getValue();

            // A target may live in an outer block of pathNode; findScopeNode moves up to the node
            // whose design declares the signal.
            TCNode parent = findScopeNode(signal.getEnclosingScope(), pathNode);
            if (parent == null) {
                continue; // can't do a block down step
            }

            TCStatement statement;

            // In CDFG mode (concurrent blocks) the statement carries both the block declaration
            // from the factory and the location of the matching program; otherwise it carries only
            // the program location.
            if (cdfgMode) {
                statement = TCStatement.create(statementKind, statementFactory.get().goToInfo, statementLoc2);
            } else {
                statement = TCStatement.create(statementKind, statementLoc2);
            }

            TCPathPoint pathToPoint = TCPathPoint.create(parent, signal, DesignUtils.getLogicSupplier2(formOut), statement);
            // Skips a target equal to the point itself, for example from a program that reads its
            // own target, which would otherwise chain a point to itself.
            if (pathPoint.equals(pathToPoint)) // dont go same way back
            {
                continue;
            }

            chainSignal(pathToPoint, pathPoint, bundle);
            // Cleared even when chainSignal refused the point as already visited.
            pathCompleted = false;
        }

        if (signalMap.isEmpty()) { // empty signalMap means original path should not be completed
            pathCompleted = false; // return FALSE, in spite of stopped path
        }

        return pathCompleted;
    }

    /**
     * Traces an operator that is a port expression.
     */
    private static boolean tracePortExpression(TCPathPoint pathPoint, TCBundle bundle, IHidOperator operator, TCNode pathNode,
                                               TCNode pathInstance, IRfNamedElement pathScope, String filePath, LanguageKind kind) throws CanceledTraceException {
        boolean pathCompleted = true;

        // helpful null-test
        if (pathPoint == null || bundle == null || operator == null || pathScope == null || filePath == null) {
            return pathCompleted;
        }

        // check for cancel request
        checkCanceled(bundle);

        // check IS_PORT_EXPRESSION
        if (!operator.hasOccurrence(HidOperatorQualifier.IS_PORT_EXPRESSION)) {
            return pathCompleted;
        }

        logTrace("PortExpression", pathPoint.node, pathPoint.element, false);

        // Port expressions are traced in one direction only: the right side must match the point,
        // and the left side supplies the targets.
        final boolean traceBackward = true;

        // skip operators whose left and right side are the same hid
        IHidObject lhHid = operator.getLHValue();

        // Compares only the first right-side value. When both sides are hids with the same name,
        // for example a left hid x and a first right hid x, nothing is traced and the point stays
        // complete.
        IHidObject rhHid = operator.getFirstRHValue();
        if (!(lhHid instanceof IHid) || !(rhHid instanceof IHid) ||
                !(((IHid) lhHid).getName().equals(((IHid) rhHid).getName()))) {
            pathCompleted = traceOperatorHids(traceBackward, pathPoint, bundle, operator, pathNode,
                    pathInstance, filePath, kind);
        }

        return pathCompleted;
    }

    /**
     * If one of the hids on one side of the operator matches the point, chains the signals
     * of the hids on the other side.
     */
    private static boolean traceOperatorHids(boolean traceBackward, TCPathPoint pathPoint, TCBundle bundle, IHidOperator operator,
                                             TCNode pathNode, TCNode pathInstance, String filePath, LanguageKind kind) throws CanceledTraceException {
        boolean pathCompleted = true;

        // check for cancel request
        checkCanceled(bundle);

        // The hids of the matching side, flattened with the bundle's assign options. The operator
        // propagates only if the point is among them.
        Iterator hids = (traceBackward ? operator.getRHHids(bundle.assignFlattening) :
                operator.getLHHids(bundle.assignFlattening)).iterator();

        // do not propagate if the point is not among the hids of this side
        boolean matched = false;
        while (hids.hasNext()) {
            IHid hid = (IHid) hids.next();

            checkCanceled(bundle);

            IRfNamedElement signal = resolveSignalFrom(hid, pathNode, pathInstance, true);

            // Matches by path overlap rather than identity, so a hierarchical point can match a
            // hid resolved through a modport.
            if (pathsOverlap(pathPoint.element, signal)) {
                matched = true;
                break;
            }
        }
        if (!matched) {
            return pathCompleted;
        }

        // get info for this operator and logic supplier for instance
        if (collectOperatorPoint(operator, pathNode, filePath, TCStatement.TCStatementKind.PORT_EXPRESSION, kind, bundle)) {
            return pathCompleted;
        }

        // cycle through the hids of the opposite side
        Iterator hidsOUT = (traceBackward ? operator.getLHHids(bundle.assignFlattening) :
                operator.getRHHids(bundle.assignFlattening)).iterator();

        while (hidsOUT.hasNext()) {
            checkCanceled(bundle);

            IHid hid = (IHid) hidsOUT.next();
            IRfNamedElement signal = resolveSignalFrom(hid, pathNode, pathInstance, true);

            // check for a valid design signal
            if (signal == null || !DesignUtils.isValidSignalCandidate(signal, null)) {
                continue;
            }

            // make new point to propagate with info about the statement
            HidOperatorOccurrence occurrence = operator.getOccurrence();
            // The statement text is the target signal's name, whereas assign statements pass an
            // empty string.
            GoToInfo baseStatement = GoToInfo.of(filePath, occurrence.getOffset(), occurrence.getVirtualOffset(),
                    occurrence.getLine(), signal.toString(), kind);
            TCStatement statement = TCStatement.create(TCStatement.TCStatementKind.PORT_EXPRESSION, baseStatement);

            // Targets stay on the point's own node and get no logic supplier.
            TCPathPoint pathToPoint = TCPathPoint.create(pathPoint.node, signal, null, statement);

            if (pathPoint.equals(pathToPoint)) { // dont go same way back
                continue;
            }

            chainSignal(pathToPoint, pathPoint, bundle);
            pathCompleted = false;
        }

        return pathCompleted;
    }

    /**
     * Traces through the concurrent blocks (always blocks, processes) of the given scope.
     */
    private static boolean traceConcurrentBlocks(TCPathPoint pathPoint, TCBundle bundle, TCNode node, TCNode addrInstance,
                                                 IRfNamedElement scope) throws CanceledTraceException {
        boolean pathCompleted = true;

        // helpful null-test
        if (pathPoint == null || node == null || bundle == null || scope == null) {
            return pathCompleted;
        }

        // check for cancel request
        checkCanceled(bundle);

        // The language decides which ignore option applies: VLOG always blocks or VHDL processes.
        LanguageKind kind = scope.getLanguageKind();

        // check if concurrent blocks are ignored for this language
        if (kind == LanguageKind.VLOG && bundle.configurations.contains(TCConfiguration.IGNORE_COMBINATIONAL_ALWAYS_BLOCKS) ||
                kind == LanguageKind.VHDL && bundle.configurations.contains(TCConfiguration.IGNORE_PROCESSES)) {
            return pathCompleted;
        }

        // check cache for block
        Map<IRfNamedElement, LogicForm> blockMap = TCCache.INSTANCE.getConcurrentBlocksLogicForm(scope);

        // Block forms are cached per scope. The first visit collects each concurrent block
        // together with its normalized form, kept in insertion order by the LinkedHashMap.
        if (blockMap == null) {
            // normalized forms previously not saved in this point's scope
            blockMap = new LinkedHashMap(4);

            // Uses the converter options and assign flattening of this first call. Later calls
            // reuse the cached map whatever their own options are.
            DesignUtils.collectConcurrentBlocksWithOperators(scope, blockMap, bundle.converterOptions,
                    bundle.assignFlattening, bundle.monitor);
            TCCache.INSTANCE.addConcurrentBlocksLogicForm(scope, blockMap);
        }

        // if we have combinational blocks to analyze, go ahead
        if (blockMap.isEmpty()) {
            return pathCompleted;
        }

        logTrace("Concurrent blocks", node, pathPoint.element, false);

        for (Entry<IRfNamedElement, LogicForm> entry : blockMap.entrySet()) {
            checkCanceled(bundle);
            final IRfNamedElement block = entry.getKey();

            LogicForm form = entry.getValue();

            // Each block's result is ANDed in, so the point stays complete only when no block
            // yields an onward step. cdfgMode true lets block-level signals be targets and adds
            // the block location to each statement.
            pathCompleted &= propagateForm(pathPoint, form, node, addrInstance, new Supplier() {

                public TCStatement get() { // statement pointing to the declaration of the block
                    IRfDefElement declaration = block.getDeclaration();
                    // A missing declaration gives -1 for line and offset and a null file path.
                    int line = (declaration != null ? declaration.getStartLine() : -1);
                    int offset = (declaration != null ? declaration.getStartOffset() : -1);
                    int virtualOffset = -1;
                    ParserPath parserPath = (declaration != null ? declaration.getParserPath() : (ParserPath) null);
                    String filePath = parserPath != null ? parserPath.path : null;

                    // Only VLOG statements get a virtual offset, taken from the first program of
                    // the block's form; otherwise it stays -1.
                    if (kind == LanguageKind.VLOG) {
                        // virtual offset taken from the first program of the form
                        GoToInfo baseStatement = !form.programs.isEmpty() ? form.programs.get(0).getGoToInfo() : null;

                        virtualOffset = baseStatement != null ? baseStatement.virtualOffset : -1;
                    }

                    GoToInfo statement = GoToInfo.of(filePath, offset, virtualOffset, line, "", kind);
                    return TCStatement.create(TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK, statement);
                }
            }, TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK, bundle, true);
        }

        return pathCompleted;
    }

    // =========================================================================
    //  Helpers — Shared
    // =========================================================================

    @NotNull
    private static Map<IRfPortElement, Set<TCConnSignal>> portConnectionsOf(TCNode node, LFOperatorConverter converter,
                                                                                Set<HidFlatteningOption> portFlattening) {
        // Only instance nodes have port connections. Blocks and other node types get an empty
        // immutable map.
        if (node.type != TCNode.TCNodeType.INSTANCE) {
            return Collections.emptyMap();
        }

        Map cache = TCCache.INSTANCE.getPortConnections(node);

        // A cached map is returned as it is, regardless of the converter and flattening passed
        // now.
        if (cache != null) {
            return cache;
        }

        // Built once per node from the node's design request and dummy ports, then cached.
        cache = DesignUtils.mapInstancePortConnections(node.getDesignRequest(),
                node.dummyPortMap, portFlattening, true, false, converter);

        TCCache.INSTANCE.addPortConnections(node, cache);

        return cache;
    }

    /**
     * Turns a gate instance's port connections into one operator, so that gates are traced like
     * assigns. The port map is fetched without a converter. Returns null when the instance has no
     * connections.
     */
    private static IHidOperator makePredefinedGateOperator(IRfPredefinedGate gate, TCNode node, TCBundle bundle) {
        Map connectionsMap = portConnectionsOf(node, null, bundle.portFlattening);

        if (connectionsMap.isEmpty()) {
            return null;
        }

        return DesignUtils.makeOperatorForPredefinedGateInstance(gate, (IRfInstanceElement) node.element,
                GoToInfo.sourceOf(node.element), node.dummyPortMap, connectionsMap,
                bundle.portFlattening);
    }

    /**
     * Returns the assign and port-expression operators of a scope, collected once per scope and
     * cached. The returned list is the cached one, so callers copy it before adding to it.
     */
    @NotNull
    private static List getLocalOperators(IRfNamedElement scope, TCBundle bundle) {
        List scopeHidList = TCCache.INSTANCE.getAssignAndPortExpressionLogic(scope);
        if (scopeHidList == null) {
            scopeHidList = new ArrayList();
            DesignUtils.collectLocalOperators(scopeHidList, scope, getPortAndAssignQualifiers(bundle));
            TCCache.INSTANCE.addAssignAndPortExpressionLogic(scope, scopeHidList);
        }
        return scopeHidList;
    }

    // =========================================================================
    //  Helpers — Path Point Factory
    // =========================================================================

    @NotNull
    private static Map<IRfNamedElement, GoToInfo> mapFormElements(TCPathPoint pathPoint, TCBundle bundle, LogicForm formOut, TCNode pathNode,
                                                                  TCNode pathInstance, boolean cdfgMode) {
        // For a null or empty form, null rather than an empty map is returned, and propagateForm
        // reads null as complete.
        if (formOut == null || formOut.isEmpty()) {
            return null;
        }

        // use each program in form to get destination signal;
        // build maps of signals with statements
        Map<IRfNamedElement, GoToInfo> signalMap = null;

        for (LFProgram program : formOut.programs) {
            // resolve a signal out of program
            Map<IRfNamedElement, GoToInfo> programSignalMap;

            // LOAD looks for programs that read the point and takes their target. DRIVE looks for
            // programs whose target is the point and takes their inputs.
            if (bundle.operation == TCOperation.LOAD) {
                programSignalMap = mapLoadProgramTargets(program, pathPoint, pathNode, pathInstance, cdfgMode, bundle.assignFlattening);
            } else {
                programSignalMap = mapProgramTargets(program, pathPoint, pathNode, pathInstance, cdfgMode, bundle.assignFlattening);
            }
            if (programSignalMap == null) { // fan out does not match anything
                continue;
            }

            // add if not present
            if (signalMap == null) {
                signalMap = new LinkedHashMap(4);
            }

            for (Entry<IRfNamedElement, GoToInfo> entry : programSignalMap.entrySet()) {
                // putIfAbsent keeps the first program's location for a signal reached from several
                // programs, and the LinkedHashMap keeps first-seen order.
                signalMap.putIfAbsent(entry.getKey(), entry.getValue());
            }
        }

        return signalMap;
    }

    /**
     * Collects the signals in the fan-in of the programs whose target matches the point.
     */
    @NotNull
    private static Set<IRfNamedElement> fanInSignals(TCPathPoint pathPoint, LogicForm formIn, TCNode pathNode, TCNode pathInstance,
                                                         TCBundle bundle) {
        // An empty set here makes traversePortsOutward mark the point as continued. Null, returned
        // when no program matches, leaves the point complete.
        if (formIn == null || formIn.isEmpty()) {
            return Collections.emptySet();
        }

        // use each program in form to get destination signal
        Set<IRfNamedElement> signalSet = null;

        for (LFProgram program : formIn.programs) {
            // resolve a signal out of program

            LFFanIn fanIn = LFUtils.getFanIn(program, bundle.portFlattening);

            if (fanIn == null) {
                continue;
            }

            // The program's target, resolved in the node's design and instance, must overlap the
            // point. The program's hids are then the connected signals to continue from.
            IRfNamedElement signalPath = fanIn.resolveDesignSignal(pathNode.getDesignRequest(),
                    pathInstance != null ? pathInstance.getElInstance() : null, null);

            if (!pathsOverlap(pathPoint.element, signalPath)) {
                continue;
            }

            for (IHid hid : fanIn.getHids()) {
                IRfNamedElement element = resolveSignalFrom(hid, pathNode, pathInstance, true);

                // Reshapes the resolved hid to the form of the point, stripping modport segments
                // when the point is hierarchical.
                element = resolveSignalPath(element, pathPoint.element);

                if (!DesignUtils.isValidSignalCandidate(element, null)) {
                    // record the statement so trace seems to stop
                    collectInfoPoint(program.getGoToInfo(), pathNode, TCStatement.TCStatementKind.PORT_CONNECTION, bundle);
                    continue;
                }

                // add if not present
                if (signalSet == null) {
                    signalSet = new LinkedHashSet(2);
                }

                // The LinkedHashSet keeps first-seen order and drops a signal reached from two
                // hids.
                signalSet.add(element);
            }
        }

        return signalSet;
    }

    /**
     * Match path end signal with the signal that drives it in the fan in portion of form.
     * Returns the first valid match.
     */
    private static Set<IRfNamedElement> findSingleSignal(TCPathPoint pathPoint, LogicForm formIn, TCNode pathNode,
                                 TCNode pathInstance, TCBundle bundle) {
        if (formIn == null || formIn.isEmpty()) {
            return null;
        }

        // ANY possible driver fine, they are all tied on the same point
        for (LFProgram program : formIn.programs) {
            LFFanIn fanIn = LFUtils.getFanIn(program, bundle.portFlattening);
            if (fanIn == null) {
                continue;
            }
            // The match goes the other way here: a hid of the connection must overlap the point,
            // and the program's resolved target becomes the signal to continue from.
            if (anyHidMatches(fanIn.getHids(), pathPoint.element, pathNode, pathInstance)) {
                IRfNamedElement signalPath = fanIn.resolveDesignSignal(pathNode.getDesignRequest(),
                        pathInstance != null ? pathInstance.getElInstance() : null, null);
                signalPath = resolveSignalPath(signalPath, pathPoint.element);
                if (DesignUtils.isValidSignalCandidate(signalPath, null)) {
                    // Returns at the first program that yields a valid signal; later programs are
                    // not examined.
                    return Collections.singleton(signalPath);
                }
            }
        }
        return null;
    }

    /**
     * Maps the fan-in signals of a program whose target matches the point.
     */
    private static Map<IRfNamedElement, GoToInfo> mapProgramTargets(LFProgram program, TCPathPoint pathPoint, TCNode pathNode,
                                                                    TCNode pathInstance, boolean cdfgMode, Set<HidFlatteningOption> assignFlattening) {
        // Implications are handled separately because the hids of their condition also count as
        // drivers of the target.
        if (program instanceof LFProgram.LFImplication) {
            LFProgram.LFImplication implication = (LFProgram.LFImplication) program;

            return mapImplicationTargets(implication, pathPoint, pathNode, pathInstance, cdfgMode, assignFlattening);
        }

        // resolve a signal out of program
        LFFanIn fanIn = LFUtils.getFanIn(program, assignFlattening);
        if (fanIn == null) {
            return null;
        }

        IRfNamedElement signalPath = resolveFanInElement(fanIn, pathNode, pathInstance);

        if (!pathsOverlap(pathPoint.element, signalPath)) { // could not resolve source or fan in does not match name of path
            return null;
        }

        Map signalMap = new LinkedHashMap(fanIn.countHids());
        // (upper limit - some hid objects resolve to the same signal)

        putSignalTargets(fanIn.getHids(), pathPoint, pathNode, pathInstance, program.getGoToInfo(), cdfgMode, signalMap);
        return signalMap;
    }

    private static Map<IRfNamedElement, GoToInfo> mapImplicationTargets(LFProgram.LFImplication implication,
                                                                        TCPathPoint pathPoint,
                                                                        TCNode pathNode, TCNode pathInstance, boolean cdfgMode, Set<HidFlatteningOption> assignFlattening) {

        // Only implications with an atomic consequent are handled; others give null.
        LFFanIn fanIn = fanInOf(implication);
        if (fanIn == null) {
            return null;
        }

        IRfNamedElement signalPath = resolveFanInElement(fanIn, pathNode, pathInstance);

        if (!pathsOverlap(pathPoint.element, signalPath)) { // could not resolve source or fan in does not match name of path
            return null;
        }

        Map signalMap = new LinkedHashMap(fanIn.countHids());

        // fan-in of the program, then hids of the condition
        putSignalTargets(fanIn.getHids(), pathPoint, pathNode, pathInstance,
                implication.consequent.getGoToInfo(), cdfgMode, signalMap);
        // Condition hids use the antecedent's location. putIfAbsent keeps the consequent's
        // location for a signal found on both sides.
        putSignalTargets(hidsOfImplication(implication, assignFlattening), pathPoint, pathNode, pathInstance,
                implication.antecedent.getGoToInfo(), cdfgMode, signalMap);
        return signalMap;
    }

    /**
     * Resolves the target of a program whose fan-in reads the point.
     */
    private static Map<IRfNamedElement, GoToInfo> mapLoadProgramTargets(LFProgram program, TCPathPoint pathPoint,
                                                                        TCNode node, TCNode addrInst, boolean allowBlocks, Set<HidFlatteningOption> portFlattening) {
        if (program instanceof LFProgram.LFImplication) {
            LFProgram.LFImplication implication = (LFProgram.LFImplication) program;

            return mapLoadImplicationTargets(implication, pathPoint, node, addrInst, allowBlocks, portFlattening);
        }

        // resolve a signal out of program
        LFFanIn fanIn = LFUtils.getFanIn(program, portFlattening);

        if (fanIn == null) {
            return null;
        }

        // A program reads the point if any of its hids overlaps it. The single result is the
        // program's target, reshaped to the point's form. Block signals qualify only when
        // allowBlocks (cdfgMode) is set.
        if (anyHidMatches(fanIn.getHids(), pathPoint.element, node, addrInst)) {
            IRfNamedElement signal = resolveHierarchicalElement(fanIn, node, addrInst, pathPoint.element);

            if (allowBlocks && DesignUtils.isValidBlockSignalCandidate(signal) ||
                    DesignUtils.isValidSignalCandidate(signal, null)) {
                return Collections.singletonMap(signal, program.getGoToInfo());
            }
        }

        return null;
    }

    private static Map<IRfNamedElement, GoToInfo> mapLoadImplicationTargets(LFProgram.LFImplication implication,
                                                                            TCPathPoint pathPoint,
                                                                            TCNode node, TCNode addrInst, boolean allowBlocks, Set<HidFlatteningOption> portFlattening) {
        LFFanIn fanIn = fanInOf(implication);

        if (fanIn == null) {
            return null;
        }

        List hids = hidsOfImplication(implication, portFlattening);

        // fan in of the program first, then condition hid objects
        if (anyHidMatches(fanIn.getHids(), pathPoint.element, node, addrInst)) {
            IRfNamedElement signal = resolveHierarchicalElement(fanIn, node, addrInst, pathPoint.element);

            if (allowBlocks && DesignUtils.isValidBlockSignalCandidate(signal) ||
                    DesignUtils.isValidSignalCandidate(signal, null)) {
                return Collections.singletonMap(signal, implication.consequent.getGoToInfo());
            }
        }

        // The condition is checked only when the consequent gave no result. Both branches resolve
        // the same target and differ only in the location they attach.
        if (anyHidMatches(hids, pathPoint.element, node, addrInst)) {
            IRfNamedElement signal = resolveHierarchicalElement(fanIn, node, addrInst, pathPoint.element);

            if (allowBlocks && DesignUtils.isValidBlockSignalCandidate(signal) ||
                    DesignUtils.isValidSignalCandidate(signal, null)) {
                return Collections.singletonMap(signal, implication.antecedent.getGoToInfo());
            }
        }

        return null;
    }

    /**
     * Returns a copy of the consequent's fan-in, or null when the consequent is not atomic.
     */
    private static LFFanIn fanInOf(LFProgram.LFImplication implication) {
        if (!(implication.consequent instanceof LFProgram.LFAtomicProgram)) {
            return null;
        }
        return ((LFProgram.LFAtomicProgram) implication.consequent).fanIn.copy();
    }

    /**
     * Resolves the fan-in's target in the node's design and, when given, in the instance's
     * elaboration.
     */
    private static IRfNamedElement resolveFanInElement(LFFanIn fanIn, TCNode node, TCNode instance) {
        return fanIn.resolveDesignSignal(node.getDesignRequest(),
                instance != null ? instance.getElInstance() : null, null);
    }

    /**
     * Resolves each hid, reshapes it to the point's form and keeps the valid candidates; block
     * signals count only in cdfgMode. A signal already in the map keeps its first location.
     */
    private static void putSignalTargets(Collection hids, TCPathPoint pathPoint, TCNode node, TCNode instance,
                                         GoToInfo statementLoc, boolean cdfgMode, Map<IRfNamedElement, GoToInfo> targetMap) {
        for (Object o : hids) {
            IHid hid = (IHid) o;

            IRfNamedElement signal = resolveSignalPath(resolveSignalFrom(hid, node, instance, true), pathPoint.element);
            if (cdfgMode && DesignUtils.isValidBlockSignalCandidate(signal) ||
                    DesignUtils.isValidSignalCandidate(signal, null)) {
                targetMap.putIfAbsent(signal, statementLoc);
            }
        }
    }

    /**
     * Collects the hids of the implication's condition (antecedent) only.
     */
    private static List<IHid> hidsOfImplication(LFProgram.LFImplication implication, Set<HidFlatteningOption> hidFlattening) {
        List<IHid> hidList = new ArrayList<>();
        implication.antecedent.collectHids(hidList, hidFlattening);
        return hidList;
    }

    private static IRfNamedElement resolveHierarchicalElement(LFFanIn fanIn, TCNode node, TCNode instance,
                                                              IRfNamedElement pathElement) {
        return resolveSignalPath(resolveFanInElement(fanIn, node, instance), pathElement);
    }

    private static TCNode findScopeNode(IRfScopeElement scope, TCNode node) {
        if (scope == null || node == null) {
            return node; // no scope adjustment, expect fail if wrong
        }

        // walk up through block nodes, starting from given node, to find the scope
        TCNode upNode = node;

        while (true) {
            if (scope == DesignUtils.getDesign(upNode.getDesignRequest())) {
                return upNode;
            }
            if (upNode.type != TCNode.TCNodeType.BLOCK || (upNode = upNode.parent) == null) {
                break;
            }
        }

        // naively return the child if we fail
        return upNode == null ? node : upNode;
    }

    // =========================================================================
    // Helpers — Misc
    // =========================================================================

    /**
     * Trace logging hook; does nothing.
     */
    private static void logTrace(String lineName, TCNode node, IRfNamedElement element, boolean isNewTreeNode, Object... args) {
    }

    /**
     * File path of the element's declaration, or null when it has no declaration or no parser
     * path.
     */
    private static String declarationPath(IRfNamedElement design) {
        IRfDefElement decl = design.getDeclaration();
        ParserPath path = decl != null ? decl.getParserPath() : null;
        return path != null ? path.path : null;
    }

    /**
     * Output, inout or buffer port.
     */
    private static boolean isDrivenPort(IRfPortElement port) {
        if (port.isOutput() || port.isInout() || port.isBuffer()) {
            return true;
        }

        return false;
    }

    /**
     * Input, inout or buffer port; inout and buffer ports count as both driven and read.
     */
    private static boolean isReadPort(IRfPortElement port) {
        if (port.isInput() || port.isInout() || port.isBuffer()) {
            return true;
        }

        return false;
    }

    /**
     * Picks the flag for the bundle's operation. Any operation other than DRIVE or LOAD gives
     * false.
     */
    private static boolean selectByOperation(TCOperation operation, boolean forDrive, boolean forLoad) {
        return operation == TCOperation.DRIVE ? forDrive :
                operation == TCOperation.LOAD ? forLoad : false;
    }

    /**
     * The port a point refers to: the element itself, or the first segment of a hierarchical path.
     * Null when that is not a port.
     */
    private static IRfPortElement firstPortSegment(IRfNamedElement point) {
        IRfNamedElement element = point;

        if (element instanceof HierarchicalElement) {
            element = ((HierarchicalElement) element).getFirstSegment();
        }

        if (!(element instanceof IRfPortElement)) {
            return null;
        }

        return (IRfPortElement) element;
    }

    /**
     * Resolves a hid to a design signal in the node's design request, using the instance's
     * elaboration and the node's dummy ports; a null node uses an empty design request. When
     * allowBlocks is false, an unresolved hid in a block node is retried in the enclosing nodes.
     * Every caller in this class passes true.
     */
    private static IRfNamedElement resolveSignalFrom(Object hid, TCNode node, TCNode instance, boolean allowBlocks) {
        ELInstance link = instance != null ? instance.getElInstance() : null;

        if (node == null) {
            DesignUtils.DesignRequest desReq = DesignUtils.DesignRequest.of(null, null);
            return DesignUtils.resolveSignal(hid, desReq, link, null);
        }

        IRfNamedElement signal = DesignUtils.resolveSignal(hid, node.getDesignRequest(), link, node.dummyPortMap);
        if (signal != null) {
            return signal;
        }

        if (!allowBlocks && node.type == TCNode.TCNodeType.BLOCK) {
            return resolveSignalFrom(hid, node.parent, instance, allowBlocks);
        }

        return null;
    }

    /**
     * Leaves the signal unchanged unless the starting point is hierarchical. In that case modport
     * and clocking-block segments are stripped so the result has the same form as the starting
     * point.
     */
    private static IRfNamedElement resolveSignalPath(IRfNamedElement point, IRfNamedElement initialPoint) {
        if (point == null) {
            return null;
        }

        if (!(initialPoint instanceof HierarchicalElement)) {
            return point;
        }

        return stripModportSegments(point, (HierarchicalElement) initialPoint);

    }

    /**
     * Strip modport part of end hierarchical element to resolve signal in same form as starting segment
     */
    private static IRfNamedElement stripModportSegments(IRfNamedElement point, HierarchicalElement initialPoint) {
        // extract genuine hierarchical segments
        List<IRfNamedElement> hList = point instanceof HierarchicalElement ?
                ((HierarchicalElement) point).getSegments() : Collections.singletonList(point);
        List<IRfNamedElement> hListPort = initialPoint.getSegments();

        int sizePoint = hList.size();
        int sizePort = hListPort.size();

        int currentPoint = 0;
        int currentPort = 0;
        // check if paths have same segments
        IRfNamedElement segmentPoint = hList.get(currentPoint);
        IRfNamedElement segmentPort = hListPort.get(currentPort);

        boolean anyModportStripped = false;
        // Walks both lists, skipping modport and clocking-block segments. After the first equal
        // pair both sides advance together, and a later mismatch stops the walk. Before any match,
        // the point side advances first, then the port side.
        while (currentPort < sizePort || currentPoint < sizePoint) {
            // check for modport or clocking block
            if ((segmentPoint instanceof IRfModportElement) || (segmentPoint instanceof IRfClockingBlockElement)) {
                if (++currentPoint < sizePoint) {
                    segmentPoint = hList.get(currentPoint);
                    continue;
                }
                break;
            } else if ((segmentPort instanceof IRfModportElement) || (segmentPort instanceof IRfClockingBlockElement)) {
                if (++currentPort < sizePort) {
                    segmentPort = hListPort.get(currentPort);
                    continue;
                }
                break;
            }
            // Non-strict comparison: interface-like pairs, or segments with the same resolved
            // type, count as equal.
            boolean same = sameSignal(segmentPoint, segmentPort, false);
            // A mismatch after a run of matches stops the walk and cancels the stripping.
            if (anyModportStripped && !same) {
                anyModportStripped = false;
                break;
            }

            anyModportStripped |= same;

            if (anyModportStripped) {
                currentPoint++;
                currentPort++;

                if (currentPoint < sizePoint) {
                    segmentPoint = hList.get(currentPoint);

                    if (currentPort < sizePort) {
                        segmentPort = hListPort.get(currentPort);
                    }
                } else {
                    break;
                }
            } else if (currentPoint + 1 < sizePoint) {
                // try to continue
                segmentPoint = hList.get(++currentPoint);
            } else if (currentPort + 1 < sizePort) {
                // try to continue
                segmentPort = hListPort.get(++currentPort);
            } else {
                break;
            }
        }

        // No pair ever matched, so the signal is returned unchanged.
        if (!anyModportStripped) {
            return point;
        }

        // skip modport and clocking block segments
        List<IRfNamedElement> newSegmentsList = new ArrayList<>(hList.size());
        for (IRfNamedElement element : hList) {
            if (element instanceof IRfModportElement || element instanceof IRfClockingBlockElement) {
                continue;
            }
            newSegmentsList.add(element);
        }
        // Appends the starting point's segments that come after the matched part, skipping
        // modports, so the result reaches the same depth as the start.
        while (currentPort < sizePort) {
            IRfNamedElement element = hListPort.get(currentPort++);
            if (element instanceof IRfModportElement || element instanceof IRfClockingBlockElement) {
                continue;
            }
            newSegmentsList.add(element);
        }
        return HierarchicalElement.of(newSegmentsList.toArray(new IRfNamedElement[newSegmentsList.size()]));
    }

    /**
     * Check if paths are same (compares segments individually)
     */
    private static boolean segmentsMatch(HierarchicalElement path, IRfNamedElement element) {
        if (path == null || element == null) {
            return false;
        }

        // extract genuine hierarchical segments
        List<IRfNamedElement> hListElement = element instanceof HierarchicalElement ?
                ((HierarchicalElement) element).getSegments() : Collections.singletonList(element);

        // The walk stops when either list runs out. The result then only requires the element side
        // to be used up, so an element that is a prefix of the path matches: element [I] against
        // path [I, f] gives true.
        Iterator<IRfNamedElement> it1 = path.getSegments().iterator();
        Iterator<IRfNamedElement> it2 = hListElement.iterator();
        // Starts true and turns false once any modport or clocking-block segment is skipped on
        // either side. It is passed to sameSignal as modportSafeMatch, so segments compare
        // strictly by identity until a skip and by interface kind or resolved type afterwards.
        boolean anyModportSkipped = true;

        // check if paths have same segments
        while (it1.hasNext() && it2.hasNext()) {
            IRfNamedElement segment1 = it1.next();
            // check for modport or clocking block
            if (segment1 instanceof IRfModportElement) {
                anyModportSkipped = false;
                if (it1.hasNext()) {
                    segment1 = it1.next();
                }
            }
            if (segment1 instanceof IRfClockingBlockElement) {
                anyModportSkipped = false;
                if (it1.hasNext()) {
                    segment1 = it1.next();
                }
            }

            IRfNamedElement segment2 = it2.next();
            if (segment2 instanceof IRfModportElement) {
                anyModportSkipped = false;
                if (!it2.hasNext()) {
                    break;
                }
                segment2 = it2.next();
            }
            if (segment2 instanceof IRfClockingBlockElement) {
                anyModportSkipped = false;
                if (!it2.hasNext()) {
                    break;
                }
                segment2 = it2.next();
            }

            if (!sameSignal(segment1, segment2, anyModportSkipped)) {
                return false;
            }
        }

        // fail if there are any segments left
        return !it2.hasNext();
    }

    /**
     * Compares two path segments. Ports of a modport or clocking block are first replaced by their
     * design unit port. In strict mode only identity counts. Otherwise any two interface-like
     * elements match, and other pairs match when both resolve to the same non-null type object, so
     * two distinct signals of one type compare equal.
     */
    private static boolean sameSignal(IRfNamedElement element1, IRfNamedElement element2, boolean modportSafeMatch) {
        if (element1 == element2) {
            return true;
        }

        if (element1 == null || element2 == null) {
            return false;
        }

        TCInterfaceInterest interestType1 = interfaceInterestOf(element1);
        TCInterfaceInterest interestType2 = interfaceInterestOf(element2);

        if (interestType1 == TCInterfaceInterest.PORT_OF_MODPORT_OR_CLOCKING_BLOCK &&
                element1 instanceof IRfPortElement) {
            // same design element as modport indirect
            element1 = ((IRfPortElement) element1).getDesignUnitPort();
        }

        if (interestType2 == TCInterfaceInterest.PORT_OF_MODPORT_OR_CLOCKING_BLOCK &&
                element2 instanceof IRfPortElement) {
            // same design element as modport indirect
            element2 = ((IRfPortElement) element2).getDesignUnitPort();
        }

        if (modportSafeMatch) {
            if (element1 == element2) {
                return true;
            } else {
                return false;
            }
        }

        // Interface-like kinds are interface or modport ports, interface instances, and virtual
        // interface or virtual modport fields.
        boolean interfaceOrModport1 = interestType1 == TCInterfaceInterest.INTERFACE_AS_PORT
                || interestType1 == TCInterfaceInterest.MODPORT_AS_PORT
                || interestType1 == TCInterfaceInterest.INTERFACE_AS_INSTANCE
                || interestType1 == TCInterfaceInterest.VIRTUAL_INTERFACE
                || interestType1 == TCInterfaceInterest.VIRTUAL_MODPORT;

        boolean interfaceOrModport2 = interestType2 == TCInterfaceInterest.INTERFACE_AS_PORT
                || interestType2 == TCInterfaceInterest.MODPORT_AS_PORT
                || interestType2 == TCInterfaceInterest.INTERFACE_AS_INSTANCE
                || interestType2 == TCInterfaceInterest.VIRTUAL_INTERFACE
                || interestType2 == TCInterfaceInterest.VIRTUAL_MODPORT;

        // skip modport signals for interface signals
        if (interfaceOrModport1 && interfaceOrModport2) {
            return true;
        }

        // compare resolved types
        IRfNamedElement type1 = null;
        if (element1 instanceof IRfAssociatedTypeElement) {
            type1 = ((IRfAssociatedTypeElement) element1).getResolvedType(true);
        }

        IRfNamedElement type2 = null;
        if (element2 instanceof IRfAssociatedTypeElement) {
            type2 = ((IRfAssociatedTypeElement) element2).getResolvedType(true);
        }

        // Elements that are not of an associated-type kind have a null type; two such distinct
        // elements are different signals.
        if (type1 == null || type1 != type2) {
            return false;
        }

        return true;

    }

    /**
     * Tests whether a point and a resolved fan-in signal refer to the same thing. It checks
     * identity first; for a hierarchical point it then compares segments in both directions;
     * otherwise it compares the plain point with the first segment of a hierarchical fan-in. Two
     * distinct non-hierarchical elements never overlap, and a null fan-in overlaps only a null
     * point.
     */
    private static boolean pathsOverlap(IRfNamedElement point, IRfNamedElement fanInPoint) {
        // exact match of paths - nothing to do
        if (point == fanInPoint) {
            return true;
        }

        if (point instanceof HierarchicalElement) {
            // full match must be done - check each segment - maybe it's in a modport/interface
            if (segmentsMatch((HierarchicalElement) point, fanInPoint)) {
                return true;
            }

            // maybe it's the modport vs interface field issue?
            if (fanInPoint instanceof HierarchicalElement &&
                    segmentsMatch((HierarchicalElement) fanInPoint, point)) {
                return true;
            }

            return false;
        }

        if (fanInPoint instanceof HierarchicalElement &&
                sameSignal(point, ((HierarchicalElement) fanInPoint).getFirstSegment(), false)) {
            return true;
        }

        return false;
    }

    /**
     * True as soon as one hid resolves to a signal overlapping the point; a null or empty
     * collection gives false.
     */
    private static boolean anyHidMatches(Collection<IHid> hidCollection, IRfNamedElement point, TCNode pathNode, TCNode pathInstance) {
        if (hidCollection == null || hidCollection.isEmpty()) {
            return false;
        }

        for (Object hid : hidCollection) {
            IRfNamedElement signal = resolveSignalFrom(hid, pathNode, pathInstance, true);

            if (pathsOverlap(point, signal)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Seeds a trace. It marks the signal on its node for the bundle's operation, queues the point
     * and drains the queue synchronously. A signal already marked is not traced again, and false
     * is returned. No chain link is added, so the seed has no previous point.
     */
    private static boolean addSignalPoint(TCPathPoint point, TCBundle bundle) throws CanceledTraceException {
        TCNode node = point.node;
        IRfNamedElement signal = point.element;

        // don't pick the same signal a second time
        if (node.addOperation(signal, bundle.operation)) {
            logTrace("\n--- Added signal", node, signal, true);

            // check for canceled job
            checkCanceled(bundle);
            bundle.pendingPoints.add(point);

            // trace chain to completion
            drainPending(bundle);
            return true;
        }
        return false;
    }

    /**
     * Adds one step from atPoint to point. In collect mode the point is only stored in
     * collectedPoints, and the method returns true. Otherwise a signal not yet marked on its node
     * is linked in the chain (point to atPoint) and queued, returning true. A repeat is recorded
     * in the redundancy set with both points and returns false.
     */
    private static boolean chainSignal(TCPathPoint point, TCPathPoint atPoint, TCBundle bundle) throws CanceledTraceException {
        checkCanceled(bundle);
        if (collectWriterReader(point, bundle)) {
            return true;
        }

        TCNode node = point.node;
        IRfNamedElement signal = point.element;

        if (node.addOperation(signal, bundle.operation)) { // add point
            logTrace("\n--- Chained signal", node, signal, true);

            // add chain
            bundle.pathChain.addLink(point, atPoint);

            // add pending point
            bundle.pendingPoints.add(point);
        } else { // record redundancy
            bundle.redundance.add(point, atPoint);
            return false;
        }
        return true;
    }

    /**
     *
     * @return {@code true} if collected
     */
    private static boolean collectWriterReader(TCPathPoint point, TCBundle bundle) {
        // Collecting needs both a collectedPoints queue and the COLLECT_WRITERS_AND_READERS
        // option. Without either, points are chained normally.
        if (bundle.collectedPoints == null) {
            return false;
        }

        if (point == null) {
            return false;
        }

        if (!bundle.configurations.contains(TCConfiguration.COLLECT_WRITERS_AND_READERS)) {
            return false;
        }

        logTrace("\n--- Collected writer/reader", point.node, point.element, true);
        bundle.collectedPoints.add(point);
        return true;
    }

    /**
     * Records a statement with no element on the node, for statements that do not yield a traced
     * signal; findPathPoints later fills in the element. Returns false when not collecting or when
     * there is no location.
     */
    private static boolean collectInfoPoint(GoToInfo stat, TCNode node, TCStatement.TCStatementKind type, TCBundle bundle) {
        if (bundle.collectedPoints == null) {
            return false;
        }

        if (stat == null) {
            return false;
        }

        if (!bundle.configurations.contains(TCConfiguration.COLLECT_WRITERS_AND_READERS)) {
            return false;
        }
        bundle.collectedPoints.add(TCPathPoint.create(node, null, TCStatement.create(type, stat)));
        return true;
    }

    /**
     * Records an operator's occurrence in the scope file as a statement of the given kind, with an
     * empty text.
     */
    private static boolean collectOperatorPoint(IHidOperator operator, TCNode node, String scopeFilePath, TCStatement.TCStatementKind type,
                                                LanguageKind kind, TCBundle bundle) {
        if (bundle.collectedPoints == null) {
            return false;
        }

        if (operator == null || scopeFilePath == null) {
            return false;
        }
        if (!bundle.configurations.contains(TCConfiguration.COLLECT_WRITERS_AND_READERS)) {
            return false;
        }
        logTrace("\n--- Collected writer/reader", node, null, true);
        HidOperatorOccurrence occurrence = operator.getOccurrence();
        GoToInfo stat = GoToInfo.of(scopeFilePath, occurrence.getOffset(), occurrence.getVirtualOffset(),
                occurrence.getLine(), "", kind);
        bundle.collectedPoints.add(TCPathPoint.create(node, null, TCStatement.create(type, stat)));
        return true;
    }

    /**
     * Calls the supplier only when collecting, so statements are not built during normal traces.
     */
    private static boolean collectSupplierPoint(TCNode node, Supplier<TCStatement> stat, TCBundle bundle) {
        if (bundle.collectedPoints == null) {
            return false;
        }

        if (!bundle.configurations.contains(TCConfiguration.COLLECT_WRITERS_AND_READERS)) {
            return false;
        }
        logTrace("\n--- Collected writer/reader", node, null, true);
        TCStatement statement = stat.get();
        bundle.collectedPoints.add(TCPathPoint.create(node, null, statement));
        return true;
    }

    /**
     * Thin wrapper over processPending.
     */
    private static void drainPending(TCBundle bundle) throws CanceledTraceException {
        processPending(bundle);
    }

    /**
     * Thin wrapper over propagatePoint.
     */
    private static void propagateFromPoint(TCPathPoint sp, TCBundle bundle) throws CanceledTraceException {
        propagatePoint(sp, bundle);
    }

    /**
     * Shared state of one trace run, passed to every step. Null constructor arguments get
     * defaults: DRIVE, a fresh end set, chain, FIFO queue and redundancy set, no configurations,
     * converter options derived from the configurations, and the DesignUtils flattening sets.
     * collectedPoints stays null unless given, which turns collection off.
     */
    public static class TCBundle {
        /**
         * Every constructor call in this class passes null.
         */
        public final ExecutorService executor;
        public final TCOperation operation;
        public final TCEndSet endSet;
        public final TCPathChain pathChain;
        public final Set<TCConfiguration> configurations;
        public final Set<LFConverterOptions> converterOptions;
        public final Set<HidFlatteningOption> portFlattening;
        public final Set<HidFlatteningOption> assignFlattening;
        public final IProgressMonitor monitor;
        public final IDVTJob job;
        /**
         * Work queue of points still to be checked; chainSignal appends to it and processPending
         * drains it.
         */
        public final Queue<TCPathPoint> pendingPoints;
        /**
         * Non-null only for writer/reader collection; see collectWriterReader.
         */
        public final Queue<TCPathPoint> collectedPoints;
        public final TCPathRedundance redundance;

        public TCBundle(ExecutorService executor,
                        TCOperation operation,
                        TCEndSet endSet,
                        TCPathChain pathChain,
                        Queue<TCPathPoint> queue,
                        Queue<TCPathPoint> collectedPoints,
                        TCPathRedundance redundance,
                        Set<TCConfiguration> configurations,
                        Set<LFConverterOptions> controls,
                        Set<HidFlatteningOption> portFlattening,
                        Set<HidFlatteningOption> assignFlattening,
                        IProgressMonitor monitor,
                        IDVTJob job) {
            this.executor = executor;

            this.operation = operation != null ? operation : TCOperation.DRIVE;
            this.endSet = endSet != null ? endSet : new TCEndSet();
            this.pathChain = pathChain != null ? pathChain : new TCPathChain();
            this.pendingPoints = queue != null ? queue : new ArrayDeque<>();
            this.collectedPoints = collectedPoints; // optional if collect has been set
            this.configurations = configurations != null ? configurations : EnumSet.noneOf(TCConfiguration.class);
            // Derived from the configurations argument itself, so a null argument gives TRACE_SET.
            this.converterOptions = controls != null ? controls : converterOptionsFor(configurations);
            this.portFlattening = portFlattening != null ? portFlattening :
                    DesignUtils.PORT_CONNECTION_HID_FLATTENING;
            this.assignFlattening = assignFlattening != null ? assignFlattening :
                    DesignUtils.ASSIGN_HID_FLATTENING;
            this.redundance = redundance != null ? redundance : new TCPathRedundance();
            this.monitor = monitor;
            this.job = job; // checked for cancellation
        }

    }

    /**
     * Cancels by throwing CanceledTraceException when the job is done or the monitor is cancelled.
     * The exception unwinds the whole synchronous trace.
     */
    private static void checkCanceled(TCBundle bundle) throws CanceledTraceException {
        if (bundle.job != null && bundle.job.isDone()) {
            throw new CanceledTraceException();
        }

        if (bundle.monitor != null && bundle.monitor.isCanceled()) {
            throw new CanceledTraceException();
        }
    }

    /**
     * Monitor-only variant, for tree walks that have no bundle.
     */
    private static void checkMonitor(IProgressMonitor monitor) throws CanceledTraceException {
        if (monitor != null && monitor.isCanceled()) {
            throw new CanceledTraceException();
        }
    }

    /**
     * Builds the operator qualifiers from the IGNORE_CONTINUOUS_ASSIGNS and
     * IGNORE_PORT_EXPRESSIONS options; with both options set the array is empty. The array is
     * stored in TCCache, so while it is cached, later bundles get the first bundle's choice
     * regardless of their own options.
     */
    private static HidOperatorQualifier[] getPortAndAssignQualifiers(TCBundle bundle) {
        HidOperatorQualifier[] qualifiers = TCCache.INSTANCE.getAssignAndPortExpressionQualifiers();
        if (qualifiers != null) {
            return qualifiers;
        }
        List list = new ArrayList(4);

        if (!bundle.configurations.contains(TCConfiguration.IGNORE_CONTINUOUS_ASSIGNS)) {
            list.add(HidOperatorQualifier.IS_DECLARATION_ASSIGN);
            list.add(HidOperatorQualifier.IS_DECLARATION_EXPRESSION);
            list.add(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN);
            list.add(HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN);
            list.add(HidOperatorQualifier.IS_ALIAS);
        }
        if (!bundle.configurations.contains(TCConfiguration.IGNORE_PORT_EXPRESSIONS)) {
            list.add(HidOperatorQualifier.IS_PORT_EXPRESSION);
        }
        qualifiers = (HidOperatorQualifier[]) list.toArray(new HidOperatorQualifier[list.size()]);
        TCCache.INSTANCE.setAssignAndPortExpressionQualifiers(qualifiers);
        return qualifiers;
    }

    /**
     * IGNORE_NONBLOCKING_ASSIGNMENTS selects TRACE_NON_BLOCKING_SET; anything else, including
     * null, selects TRACE_SET.
     */
    @NotNull
    private static Set<LFConverterOptions> converterOptionsFor(Set<TCConfiguration> configurations) {
        if (configurations != null && configurations.contains(TCConfiguration.IGNORE_NONBLOCKING_ASSIGNMENTS)) {
            return LFConverterOptions.TRACE_NON_BLOCKING_SET;
        }
        return LFConverterOptions.TRACE_SET;
    }

    public static void traceOperation(TCOperation operation,
                                      TCNode rootNode,
                                      IRfNamedElement startSignal,
                                      TCEndSet endSet,
                                      TCPathChain pathChain,
                                      TCPathRedundance redundance,
                                      Set<TCConfiguration> configurations,
                                      IProgressMonitor monitor) throws CanceledTraceException {
        // Only DRIVE and LOAD can be traced. Other operations return at once with nothing
        // recorded.
        if (operation != TCOperation.DRIVE && operation != TCOperation.LOAD) {
            return;
        }

        // An inactive end set also skips the trace. The end set must be non-null, since isActive
        // is called on it.
        if (rootNode == null || startSignal == null || pathChain == null || !endSet.isActive()) {
            return;
        }

        Set<HidFlatteningOption> portFlattening = null;
        Set<HidFlatteningOption> assignFlattening = null;

        // With IGNORE_CONCAT_AND_ASSIGN_PATTERNS both default flattening sets are copied and
        // extended. Otherwise they stay null, and the bundle uses the defaults unchanged.
        if (configurations != null && configurations.contains(TCConfiguration.IGNORE_CONCAT_AND_ASSIGN_PATTERNS)) {
            portFlattening = EnumSet.copyOf(DesignUtils.PORT_CONNECTION_HID_FLATTENING);
            portFlattening.add(HidFlatteningOption.IGNORE_CONCAT_AND_ASSIGN_PATTERNS);

            assignFlattening = EnumSet.copyOf(DesignUtils.ASSIGN_HID_FLATTENING);
            assignFlattening.add(HidFlatteningOption.IGNORE_CONCAT_AND_ASSIGN_PATTERNS);
        }

        // A fresh queue, no collection and no job, so only the monitor can cancel this run.
        TCBundle bundle = new TCBundle(null, operation,
                endSet, pathChain, new ArrayDeque<>(), null, redundance, configurations, converterOptionsFor(configurations),
                portFlattening,
                assignFlattening,
                monitor,
                null);

        // The seed point sits on rootNode with the start signal and no statement.
        TCPathPoint pathPoint = TCPathPoint.create(rootNode, startSignal, null);

        // Runs synchronously until the queue is empty.
        addSignalPoint(pathPoint, bundle);
    }

    public static void traceDriveAndLoad(TCNode rootNode,
                                         IRfNamedElement startSignal,
                                         TCEndSet driveEnds,
                                         TCEndSet loadEnds,
                                         TCPathChain driveCircuit,
                                         TCPathChain loadCircuit,
                                         TCPathRedundance driveRedundance,
                                         TCPathRedundance loadRedundance,
                                         Set<TCConfiguration> configurations,
                                         IProgressMonitor monitor) throws CanceledTraceException {
        if (rootNode == null || startSignal == null) {
            return;
        }
        try {
            // Checks that the node can be reached from its root through child lists before
            // tracing.
            if (!isDescendant(rootOf(rootNode), rootNode, monitor)) {
                throw new CanceledTraceException("Internal Error: selected node not found");
            }
            // Drive and load run one after the other on the same node tree, each with its own end
            // set, chain and redundancy set. monitor must be non-null here.
            monitor.subTask(TCViewMessages.TC_DRIVE_TASK);
            traceOperation(TCOperation.DRIVE, rootNode, startSignal, driveEnds, driveCircuit, driveRedundance, configurations, monitor);
            monitor.subTask(TCViewMessages.TC_LOAD_TASK);
            traceOperation(TCOperation.LOAD, rootNode, startSignal, loadEnds, loadCircuit, loadRedundance, configurations, monitor);
        } catch (CanceledTraceException e) {
            // Rethrown as a new CanceledTraceException without the original message.
            throw new CanceledTraceException();
        }
    }

    /**
     * Traces both sides of a port on two copies of the node's tree, so the traces leave the
     * original nodes' operation marks alone. It then merges every element reached into the
     * original normal nodes as DRIVE marks. The drive and load traces share one path chain and run
     * with IGNORE_DIRECTION forced on.
     */
    public static void traceAcrossInstances(TCNode node, IRfPortElement port, TCPathChain pathChain, Set<TCConfiguration> configurations,
                                            IProgressMonitor monitor) throws CanceledTraceException {
        if (node == null || port == null || pathChain == null) {
            return;
        }

        // get root for selected node
        TCNode rootNode = rootOf(node);

        // Breadth-first index of the selected node in the original tree. The copies are walked the
        // same way, so the same index picks the matching copy, provided children are copied in the
        // order getChildren lists them.
        TCNode[] boundary = bfsNodes(rootNode, monitor);
        int i = -1;
        for (int i2 = 0; i2 < boundary.length; i2++) {
            if (boundary[i2] == node) {
                i = i2;
                break;
            }
        }
        if (i == -1) {
            throw new CanceledTraceException("Internal Error: selected node not found");
        }

        TCNode driver = copyTree(rootNode, monitor);
        TCNode load = copyTree(rootNode, monitor);

        TCNode[] drivers = bfsNodes(driver, monitor);
        TCNode[] loads = bfsNodes(load, monitor);

        if (configurations == null) {
            // A null set is replaced by a mutable EnumSet. A set that is passed in is changed in
            // place to add IGNORE_DIRECTION.
            configurations = EnumSet.of(TCConfiguration.IGNORE_DIRECTION);
        }
        if (!configurations.contains(TCConfiguration.IGNORE_DIRECTION)) {
            configurations.add(TCConfiguration.IGNORE_DIRECTION);
        }

        TCEndSet driveEnd = new TCEndSet();
        // No redundancy set is passed, so each run creates its own.
        traceOperation(TCOperation.DRIVE, drivers[i], port, driveEnd, pathChain, null, configurations, monitor);
        TCEndSet loadEnd = new TCEndSet();
        traceOperation(TCOperation.LOAD, loads[i], port, loadEnd, pathChain, null, configurations, monitor);

        for (int i2 = 0; i2 < boundary.length; i2++) {
            TCNode boundaryNode = boundary[i2];

            // Only normal nodes receive the merged marks. Each element found in either copy is
            // added as DRIVE, whichever operation reached it.
            if (boundaryNode.isNormalNode()) {
                for (TCNode ioNode : new TCNode[]{drivers[i2], loads[i2]}) {
                    for (IRfNamedElement element : ioNode.getOperationElements()) {
                        boundaryNode.addOperation(element, TCOperation.DRIVE);
                    }
                }
            }
        }
    }

    /**
     * Lists the statements that directly write (DRIVE) or read (LOAD) the start point. Collect
     * mode makes chainSignal store points instead of queueing them, so only direct neighbours are
     * found and nothing recurses. Step 1 runs the node and scope checks, and step 2 rescans the
     * node's whole design; the results are de-duplicated by statement. A cancellation returns an
     * empty list.
     */
    public static List<TCPathPoint> findPathPoints(TCOperation sourceOperation,
                                                   TCPathPoint start,
                                                   TCNode parentNode,
                                                   IDVTJob job,
                                                   boolean collectExpressions) {
        try {
            // COLLECT_WRITERS_AND_READERS switches chainSignal and the collect helpers to
            // recording, while the IGNORE options keep concurrent blocks out of the step 1 scan.
            Set<TCConfiguration> collectConfig = EnumSet.of(TCConfiguration.IGNORE_CONTINUOUS_ASSIGNS,
                    TCConfiguration.IGNORE_COMBINATIONAL_ALWAYS_BLOCKS,
                    TCConfiguration.IGNORE_PROCESSES,
                    TCConfiguration.COLLECT_WRITERS_AND_READERS);

            TCBundle bundle1 = new TCBundle(null, sourceOperation, null, new TCPathChain(),
                    new ArrayDeque<>(),
                    new ArrayDeque<>(),
                    null,
                    collectConfig,
                    LFConverterOptions.TRACE_WRITERS_AND_READERS,
                    HidFlatteningOption.NONE_EXCLUDED,
                    HidFlatteningOption.NONE_EXCLUDED,
                    new NullProgressMonitor(),
                    job);

            // 1 collect writers and readers reached through the node and scope of the point
            checkPointNode(start, bundle1);
            checkPointScope(start, bundle1);

            // Shares the chain, queue and collected points with bundle1, so both steps fill one
            // result, but uses converter options without associations.
            TCBundle bundle2 = new TCBundle(null, sourceOperation, null, bundle1.pathChain,
                    bundle1.pendingPoints,
                    bundle1.collectedPoints,
                    null,
                    collectConfig,
                    LFConverterOptions.TRACE_WRITERS_AND_READERS_NO_ASSOCIATIONS,
                    HidFlatteningOption.NONE_EXCLUDED,
                    HidFlatteningOption.NONE_EXCLUDED,
                    new NullProgressMonitor(),
                    job);

            // 2 reexamine the design of the node for other writers and readers of the point
            traceAllWritersReaders(start, parentNode, bundle2, collectExpressions);

            // 3 process results, drop duplicates
            List<TCPathPoint> list = new ArrayList();
            // Iterates the shared collected queue and also removes the dropped points from it, so
            // bundle2.collectedPoints ends up holding the same points as the list.
            Iterator<TCPathPoint> iterator = bundle2.collectedPoints.iterator();
            Set<TCStatement> statements = new LinkedHashSet<>(bundle2.collectedPoints.size());

            while (iterator.hasNext()) {
                TCPathPoint point1 = iterator.next();
                // Points without a statement are kept only when collectExpressions is set. The
                // LinkedHashSet then lets only the first null statement through.
                if (collectExpressions || point1.statement != null) {
                    TCStatement statement = point1.statement;
                    if (statements.contains(statement)) {
                        iterator.remove();
                        continue;
                    }

                    statements.add(statement);

                    if (point1.element == null) {
                        // update to search signal
                        point1.element = start.element;
                    }

                    list.add(point1);
                    continue;
                }

                iterator.remove();
            }
            return list;
        } catch (CanceledTraceException ignored) {
            return Collections.emptyList();
        }
    }

    /**
     * Converts the node's whole design to one normalized logic form and records each program that
     * writes the point (DRIVE) or reads it (LOAD). For a VHDL architecture the entity's programs
     * are appended, so statements there are included too.
     */
    private static void traceAllWritersReaders(TCPathPoint point, TCNode node, TCBundle bundle, boolean collectExpressions)
            throws CanceledTraceException {
        if (point == null || node == null || bundle == null) {
            return;
        }
        checkCanceled(bundle);

        IRfDesignElement scope = DesignUtils.getDesign(node.getDesignRequest());
        if (scope == null) {
            return;
        }
        LogicForm normalized = LFConverter.INSTANCE.convertElementAndNormalize(scope, null, bundle.converterOptions,
                bundle.assignFlattening, bundle.monitor);
        if (DesignUtils.getDesignKind(scope) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
            IRfDesignElement entity = ((IRfBlockElement) scope).getEntity();
            LogicForm entityDesign = LFConverter.INSTANCE.convertElementAndNormalize(entity, null, bundle.converterOptions,
                    bundle.assignFlattening, bundle.monitor);
            if (entityDesign != null) {
                if (normalized != null) {
                    // Appends to the program list of the architecture's own form.
                    normalized.programs.addAll(entityDesign.programs);
                } else {
                    normalized = entityDesign;
                }
            }
        }
        if (normalized == null) {
            return;
        }
        logTrace("All Writers and Readers", node, point.element, false);
        checkCanceled(bundle);

        // Signals are resolved against the node's enclosing instance.
        TCNode instance = node.getEnclosingInstance();

        for (LFProgram program : normalized.programs) {
            checkCanceled(bundle);
            if (program instanceof LFProgram.LFImplication) {
                LFProgram.LFImplication implication = (LFProgram.LFImplication) program;
                traceImplicationWriters(implication, point, node, instance, bundle);
            } else {
                traceProgramWriters(program, point, node, instance, bundle);
            }
        }
    }

    /**
     * DRIVE keeps programs whose target overlaps the point, and LOAD keeps those with a hid
     * overlapping it. For any other operation both tests are skipped, and every program with hids
     * is recorded. Recorded statements use the CONCURRENT_ALWAYS_BLOCK kind.
     */
    private static void traceProgramWriters(LFProgram program, TCPathPoint point, TCNode node,
                                            TCNode instance, TCBundle bundle) {
        LFFanIn fanIn = LFUtils.getFanIn(program, bundle.assignFlattening);
        if (fanIn == null || !fanIn.hasHids()) {
            return;
        }
        if (bundle.operation == TCOperation.LOAD) {
            if (!anyHidMatches(fanIn.getHids(), point.element, node, instance)) {
                return;
            }
        }
        if (bundle.operation == TCOperation.DRIVE) {
            IRfNamedElement drivetPath = fanIn.resolveDesignSignal(node.getDesignRequest(),
                    instance != null ? instance.getElInstance() : null, null);

            if (!pathsOverlap(point.element, drivetPath)) {
                return;
            }
        }
        collectInfoPoint(program.getGoToInfo(), node, TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK, bundle);
    }

    /**
     * Implication variant: a consequent that is not atomic, or that has no hids, is skipped.
     */
    private static void traceImplicationWriters(LFProgram.LFImplication implication, TCPathPoint point, TCNode node, TCNode instance, TCBundle bundle) {
        if (!(implication.consequent instanceof LFProgram.LFAtomicProgram)) {
            return;
        }
        LFFanIn fanIn = ((LFProgram.LFAtomicProgram) implication.consequent).fanIn.copy();
        if (!fanIn.hasHids()) {
            return;
        }

        GoToInfo goToInfo = implication.consequent.getGoToInfo();

        // For LOAD, a consequent that reads the point is recorded whole. Otherwise each conjunct
        // of the condition that reads the point is recorded at its own location.
        if (bundle.operation == TCOperation.LOAD) {
            if (anyHidMatches(fanIn.getHids(), point.element, node, instance)) {
                collectInfoPoint(goToInfo, node, TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK, bundle);
                return;
            } else {
                // collect the conjuncts of the condition that read the signal
                LFFormula condition = LFUtils.getImplicationFormula(implication);

                // The callback records matching conjuncts as it visits them and returns true for
                // each one.
                LFUtils.filterConjuncts(condition, formula -> {
                    Set conjunctHids = new LinkedHashSet();
                    formula.collectHids(conjunctHids, HidFlatteningOption.NONE_EXCLUDED);

                    if (conjunctHids.stream().anyMatch(hid -> {
                        IRfNamedElement element = resolveSignalFrom(hid, node, instance, true);
                        return pathsOverlap(point.element, element);
                    })) {
                        collectInfoPoint(formula.getGoToInfo(), node, TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK, bundle);
                    }
                    return true;
                });
            }
        }

        // For DRIVE, the consequent's target must overlap the point.
        if (bundle.operation == TCOperation.DRIVE) {
            IRfNamedElement drivePath = fanIn.resolveDesignSignal(node.getDesignRequest(),
                    instance != null ? instance.getElInstance() : null, null);
            if (!pathsOverlap(point.element, drivePath)) {
                return;
            }
            collectInfoPoint(goToInfo, node, TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK, bundle);
        }
    }

    /**
     * Follows parent links to the top; a null node gives null.
     */
    public static TCNode rootOf(TCNode node) throws IllegalArgumentException {
        if (node == null) {
            return null;
        }
        while (node.parent != null) {
            node = node.parent;
        }

        return node;
    }

    /**
     * Return all nodes from given node tree
     *
     * @param rootNode to get nodes from
     * @return all nodes of the tree, breadth first
     */
    private static TCNode[] bfsNodes(TCNode rootNode, IProgressMonitor monitor) throws CanceledTraceException {
        // Returns every node of the tree in breadth-first order, root first. This order lets
        // traceAcrossInstances pair the nodes of a tree and its copies by index.
        List<TCNode> boundary = new ArrayList<>();
        Queue<TCNode> queue = new ArrayDeque<>();
        queue.add(rootNode);

        while (!queue.isEmpty()) {
            checkMonitor(monitor);
            TCNode node = queue.remove();

            boundary.add(node);

            // add children
            List<TCNode> childNodes = node.getChildren();
            for (TCNode child : childNodes) {
                checkMonitor(monitor);
                queue.add(child);
            }
        }
        return boundary.toArray(new TCNode[0]);
    }

    /**
     * Check if given parent node contains the child one as descendant.
     *
     * @param parent  to check in
     * @param checked the node to be checked if is child
     */
    private static boolean isDescendant(TCNode parent, TCNode checked, IProgressMonitor monitor) throws CanceledTraceException {
        // Depth-first search through child lists; a node counts as its own descendant.
        if (parent == checked) {
            return true;
        }
        checkMonitor(monitor);

        for (TCNode child : parent.getChildren()) {
            checkMonitor(monitor);
            if (isDescendant(child, checked, monitor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copy given node tree
     *
     * @param node from which the copy will start
     * @return root node of copied tree
     */
    private static TCNode copyTree(TCNode node, IProgressMonitor monitor) throws CanceledTraceException {
        // Copying starts from the root of the given node's tree, not from the node itself.
        TCNode rootNode = rootOf(node);

        if (rootNode == null) {
            return rootNode;
        }

        // Only the root copy keeps the dummy port map and gets true as the last constructor
        // argument; every other copy gets null and false. Copies take the type, element and
        // context element, but no operation marks.
        TCNode rootNodeCopy = new TCNode(rootNode.type, null, rootNode.element, rootNode.dummyPortMap, true);
        rootNodeCopy.setContextElement(rootNode.contextElement);

        // The two queues advance in step, so each source node is dequeued together with its own
        // copy.
        Queue<TCNode> queue1 = new ArrayDeque<>(); // source nodes
        Queue<TCNode> queue2 = new ArrayDeque<>(); // copied nodes

        queue1.add(rootNode);
        queue2.add(rootNodeCopy);

        while (!queue1.isEmpty()) {
            checkMonitor(monitor);

            TCNode child = queue1.remove();
            TCNode copiedChild = queue2.remove();

            for (TCNode originalParentChild : child.getChildren()) {
                checkMonitor(monitor);
                TCNode copiedParentChild = new TCNode(originalParentChild.type, copiedChild,
                        originalParentChild.element, null, false);
                copiedParentChild.setContextElement(originalParentChild.contextElement);
                copiedChild.addChild(copiedParentChild);

                queue1.add(originalParentChild);
                queue2.add(copiedParentChild);
            }
        }
        return rootNodeCopy;
    }


    /**
     * Clear all assigned operations and elements from given node tree
     *
     * @param node     to clear nodes from
     * @param rootNode if {@code true}, clearing starts from the root of the given node's tree
     */
    public static void resetTree(TCNode node, boolean rootNode) {

        // When rootNode is true the whole tree is cleared; otherwise only the subtree under node.
        if (rootNode) {
            node = rootOf(node);
        }

        if (node == null) {
            return;
        }

        node.clearOperations();

        List<TCNode> childNodes = node.getChildren();
        for (TCNode child : childNodes) {
            resetTree(child, false);
        }
    }

    // =========================================================================
    //  Interface Interest Analysis
    //    Helper: determine how an IRfNamedElement relates to an interface.
    // =========================================================================

    /**
     * Determines how the given element relates to an interface, a modport or a clocking block.
     *
     * @param element to check
     * @return interface interest
     */
    public static final TCInterfaceInterest interfaceInterestOf(IRfNamedElement element) {
        // Hierarchical references and non-VLOG elements give NO_INTEREST. The element must be
        // non-null, since its language kind is read.
        if (element instanceof HierarchicalElement) { // full hierarchical reference should be handled normally
            return TCInterfaceInterest.NO_INTEREST;
        }
        if (element.getLanguageKind() != LanguageKind.VLOG) {
            return TCInterfaceInterest.NO_INTEREST;
        }

        if (element instanceof IRfModportElement) { // use modport for interface path

            return TCInterfaceInterest.MODPORT_OF_INTERFACE;
        }

        // Walks up the enclosing scopes past VHDL blocks and generate blocks to the first other
        // scope, which decides the cases below.
        IRfScopeElement lastScope = element.getEnclosingScope();
        IRfNamedElement port = (IRfNamedElement) lastScope;
        IRfNamedElement.ElementKind lastKind = DesignUtils.getDesignKind(DesignUtils.toGenericDesignElement(port));

        // within an interface?
        while (lastKind == IRfNamedElement.ElementKind.VHDL_BLOCK ||
                lastKind == IRfNamedElement.ElementKind.VLOG_GENERATE) // ignore blocks and generates
        {
            port = (IRfNamedElement) port.getEnclosingScope();
            lastKind = DesignUtils.getDesignKind(DesignUtils.toGenericDesignElement(port));
        }

        // Inside an interface, its ports and field signals are classified; anything else there is
        // NO_INTEREST.
        if (lastKind == IRfNamedElement.ElementKind.VLOG_INTERFACE) { // represent fields
            if (element instanceof IRfPortElement) {
                return TCInterfaceInterest.PORT_OF_INTERFACE;
            } else if (DesignUtils.isFieldSignal(element)) {
                return TCInterfaceInterest.FIELD_OF_INTERFACE;
            }

            return TCInterfaceInterest.NO_INTEREST;
        }

        // Outside an interface, a port is classified in this order: a port inside a modport or
        // clocking block, a modport port, then an interface port.
        if (element instanceof IRfPortElement) {
            if (port instanceof IRfModportElement || port instanceof IRfClockingBlockElement) {
                return TCInterfaceInterest.PORT_OF_MODPORT_OR_CLOCKING_BLOCK;
            } else if (((IRfPortElement) element).isModportPort()) {
                return TCInterfaceInterest.MODPORT_AS_PORT;
            } else if (((IRfPortElement) element).isInterfacePort()) {
                return TCInterfaceInterest.INTERFACE_AS_PORT;
            }

            return TCInterfaceInterest.NO_INTEREST;
        }

        // Non-port elements: an interface instance, or a field whose resolved type is an interface
        // or a modport (virtual interface or virtual modport).
        if (DesignUtils.isInterfaceInstance(element)) {
            return TCInterfaceInterest.INTERFACE_AS_INSTANCE;
        } else if (DesignUtils.isFieldSignal(element)) {
            IRfNamedElement valueType = ((IRfAssociatedTypeElement) element).getResolvedType(true);
            if (DesignUtils.getDesignKind(DesignUtils.toGenericDesignElement(valueType)) == IRfNamedElement.ElementKind.VLOG_INTERFACE) {
                return TCInterfaceInterest.VIRTUAL_INTERFACE;
            } else if (valueType instanceof IRfModportElement) {
                return TCInterfaceInterest.VIRTUAL_MODPORT;
            }

            return TCInterfaceInterest.NO_INTEREST;
        }

        return TCInterfaceInterest.NO_INTEREST;
    }

    /**
     * Builds the element to show when el is reached from an interface-like point; returns null
     * unless point is an interface or modport port, an interface instance, or a virtual interface
     * or modport. Example: interface port bus with interface field data gives the path bus.data,
     * and a modport el gives the point itself.
     */
    public static IRfNamedElement resolveInterfaceElement(IRfNamedElement point, IRfNamedElement el) {
        TCInterfaceInterest pointInterest = interfaceInterestOf(point);
        TCInterfaceInterest elInterest = interfaceInterestOf(el);
        if (pointInterest != TCInterfaceInterest.INTERFACE_AS_PORT && pointInterest != TCInterfaceInterest.MODPORT_AS_PORT &&
                pointInterest != TCInterfaceInterest.INTERFACE_AS_INSTANCE &&
                pointInterest != TCInterfaceInterest.VIRTUAL_INTERFACE && pointInterest != TCInterfaceInterest.VIRTUAL_MODPORT) {
            return null;
        }

        // A port of a modport or clocking block is first replaced by its design unit port and
        // classified again, so it can resolve as a port of the interface.
        if (elInterest == TCInterfaceInterest.PORT_OF_MODPORT_OR_CLOCKING_BLOCK) {
            IRfNamedElement designUnitPort = ((IRfPortElement) el).getDesignUnitPort();
            if (designUnitPort != null) {
                el = designUnitPort;
                elInterest = interfaceInterestOf(el);
            }
        }

        // show HDL path to modport
        if (elInterest == TCInterfaceInterest.MODPORT_OF_INTERFACE) {
            return point;
        }

        if (elInterest == TCInterfaceInterest.PORT_OF_INTERFACE || elInterest == TCInterfaceInterest.FIELD_OF_INTERFACE) {
            return HierarchicalElement.of(point, el);
        }

        return null;
    }

    // =========================================================================
    // Graph/Scope Traversal
    // =========================================================================


    /**
     * Pushes the nodes of the given subtree to the front of the deque, each node before its children.
     *
     * @param rootNode to start with
     * @param stack    to add nodes to
     */
    private static void collectPostOrder(TCNode rootNode, Deque<TCNode> stack, IProgressMonitor monitor) throws CanceledTraceException {
        if (rootNode == null) {
            return;
        }

        // Pushing each node before recursing places descendants in front of their ancestors: R
        // with child A, which has child B, gives [B, A, R], so the root ends last.
        stack.addFirst(rootNode);
        for (TCNode child : rootNode.getChildren()) {
            checkMonitor(monitor);
            collectPostOrder(child, stack, monitor);
        }
    }

    /**
     * Records the trace end points found on leaf nodes of the tree and prunes those nodes.
     *
     * @param startNode  node whose path to the root selects the tree to scan
     * @param traceDrive passed to {@link #pathToRoot(TCNode, boolean)}
     * @param operation  selects which end sets are checked
     */
    public static void traceEnds(TCNode startNode, boolean traceDrive, TCOperation operation,
                                 TCEndSet driveEnds, TCPathChain driveCircuit,
                                 TCEndSet loadEnds, TCPathChain loadCircuit,
                                 IProgressMonitor monitor) throws CanceledTraceException {
        if (startNode == null) {
            return;
        }
        checkMonitor(monitor);

        // The tree scanned is the one rooted at the top of startNode's path. With traceDrive
        // false, that top may sit below the real root.
        Deque<TCNode> path = pathToRoot(startNode, traceDrive);
        if (path.isEmpty()) {
            return;
        }
        TCNode rootNode = path.getFirst();
        Deque<TCNode> nodes = new ArrayDeque<>();
        collectPostOrder(rootNode, nodes, monitor);

        // do not prune the root node
        nodes.removeLast();

        // Reading from the front handles children before parents. A parent whose children were all
        // pruned can then be checked as a leaf later in the same pass: for [B, A], pruning B
        // leaves A childless by the time A comes up.
        while (!nodes.isEmpty()) {
            checkMonitor(monitor);
            TCNode currentNode = nodes.remove();

            // only tip-points are checked
            if (currentNode.hasChildren()) {
                continue;
            }

            // Only leaves holding exactly one hierarchical element are candidates.
            HierarchicalElement point = currentNode.getSoleHierarchicalElement();
            if (point == null) {
                continue;
            }

            checkMonitor(monitor);
            TCPathPoint pathPoint = TCPathPoint.create(currentNode, point, null);

            // A break leads to pruning the leaf, and a continue keeps it. DRIVE or LOAD needs the
            // node in that end set and a previous point in that chain; DRIVE_AND_LOAD needs both.
            // Any other operation prunes the leaf without checks.
            switch (operation) {
                case DRIVE:
                    if (driveEnds != null && driveEnds.contains(currentNode)) {
                        TCPathPoint driveEndPoint = driveCircuit.getPrevious(pathPoint);
                        if (driveEndPoint == null) {
                            continue;
                        }
                        recordEnd(driveEnds, currentNode, pathPoint, driveEndPoint);
                        break;
                    }
                    continue;
                case LOAD:
                    if (loadEnds != null && loadEnds.contains(currentNode)) {
                        TCPathPoint loadEndPoint = loadCircuit.getPrevious(pathPoint);
                        if (loadEndPoint == null) {
                            continue;
                        }
                        recordEnd(loadEnds, currentNode, pathPoint, loadEndPoint);
                        break;
                    }
                    continue;
                case DRIVE_AND_LOAD:
                    if (driveEnds != null && driveEnds.contains(currentNode) &&
                            loadEnds != null && loadEnds.contains(currentNode)) {
                        TCPathPoint driveEndPoint = driveCircuit.getPrevious(pathPoint);
                        TCPathPoint loadEndPoint = loadCircuit.getPrevious(pathPoint);
                        if (driveEndPoint != null && loadEndPoint != null) {
                            recordEnd(driveEnds, currentNode, pathPoint, driveEndPoint);
                            recordEnd(loadEnds, currentNode, pathPoint, loadEndPoint);
                            break;
                        }
                    }
                    continue;
                default:
                    break;
            }
            // Prune the recorded node from the tree and dispose it
            currentNode.parent.removeChild(currentNode);
            currentNode.dispose();
        }
    }

    /**
     * Records the chain point that precedes the leaf as an end point under its own node, and adds
     * the leaf's point and node to the end set.
     */
    private static void recordEnd(TCEndSet endSet, TCNode currentNode, TCPathPoint pathPoint, TCPathPoint foundEndPoint) {
        endSet.add(foundEndPoint.node, foundEndPoint);
        endSet.addPoint(pathPoint);
        endSet.addNode(currentNode);
    }

    /**
     * Linear ordered list starting from the top towards the given node.
     *
     * @param node       to search path from
     * @param traceDrive if {@code true}, the path goes up to the root; otherwise it stops below the first
     *                   normal node that is not hot recursive and starts with a normal node
     * @return path ending with the given node
     */
    public static Deque<TCNode> pathToRoot(TCNode node, boolean traceDrive) {
        Deque<TCNode> pathToRoot = new ArrayDeque<>();

        pathToRoot.addFirst(node);
        // Climbs while traceDrive is set or the ancestor is hot recursive or not a normal node.
        // Example: node under non-normal Y, under normal X that is not hot recursive. The climb
        // stops at X, giving [Y, node], and Y is then removed, leaving [node].
        for (TCNode currentNode = node.parent;
             currentNode != null && (traceDrive || currentNode.isHotRecursive() || !currentNode.isNormalNode());
             currentNode = currentNode.parent) {
            pathToRoot.addFirst(currentNode);
        }

        if (!traceDrive) {
            TCNode root = pathToRoot.getFirst();
            // Drops leading non-normal nodes, so the path begins with a normal node.
            while (!root.isNormalNode()) {
                pathToRoot.removeFirst();
                root = pathToRoot.getFirst();
            }
        }

        return pathToRoot;
    }

    /**
     * For a VLOG interface design seen through a generic modport port, looks up the modport named
     * by that port. Returns null when the port names no modport or none matches; other elements
     * are returned unchanged.
     */
    public static IRfNamedElement resolveGenericModport(IRfNamedElement element, IRfPortElement port) {
        if (!(element instanceof IRfDesignElement) ||
                DesignUtils.getDesignKind(element) != IRfNamedElement.ElementKind.VLOG_INTERFACE ||
                !port.isGenericModportPort()) {
            return element;
        }

        String name = port.getGenericModportName();
        if (name == null) {
            return null;
        }

        // look up the modport by its name prefix
        IRfModportElement modport = ((IRfDesignElement) element).getModportWithPrefix(name, 1);
        if (modport == null) {
            return null;
        }

        return modport;
    }

    // =========================================================================
    // IDVT Tree Integration
    // =========================================================================

    /**
     * Converts an {@link ElementPath} to the corresponding {@link TCNode} in the Trace Connections tree.
     *
     * @param project              the current {@link IRfSingleLangProject}
     * @param elementPath          the {@link ElementPath} representing the instance to find
     * @param generateSelectionMap dummy ports per instance, passed to the created {@link TCNode tree nodes}
     * @return corresponding {@link TCNode} or {@code null} if not found
     */
    public static TCNode findNodeForPath(IRfSingleLangProject project,
                                              ElementPath elementPath,
                                              Map<IRfInstanceElement, Set<DummyPort>> generateSelectionMap) {
        if (project == null || elementPath == null) {
            return null;
        }

        // Both the elaboration manager and its memory are required; without either there is no
        // tree to build.
        ELManager elManager = project.getELManager();
        if (elManager == null) {
            return null;
        }

        IELMemory elMemory = elManager.getMemory();
        if (elMemory == null) {
            return null;
        }

        // Builds wrappers for the instance and everything under it. The root wrapper's TCNode is
        // returned, with the nested nodes below it.
        IDVTElementWrapper wrapperTree = buildWrapperTree(elementPath, generateSelectionMap, elMemory);
        if (wrapperTree == null) {
            return null;
        }

        // Get the TCNode from the wrapper
        TCNode node = wrapperTree.getRfElement(TCNode.class);

        return node;
    }

    /**
     * Builds an {@link IDVTElementWrapper} tree for the given {@link ElementPath}
     * using the Elaboration Memory ({@link IELMemory}) to find all nested children.
     */
    public static IDVTElementWrapper buildWrapperTree(ElementPath startPath,
                                                      Map<IRfInstanceElement, Set<DummyPort>> generateSelectionMap,
                                                      IELMemory elMemory) {
        if (startPath == null || elMemory == null) {
            return null;
        }

        // factory producing TCWrapperAdapter instances for TCNodes
        IDHNodeFactory mainWrapperFactory = new IDHNodeFactory() {
            @Override
            public boolean isForTraceConnections() {
                return true;
            }

            @Override
            public TCWrapperAdapter create(IRfNamedElement element) {
                // Each wrapped element gets a fresh TCNode, built with the selection map.
                TCNode node = TCNode.create(element, generateSelectionMap);
                return new TCWrapperAdapter(node);
            }
        };

        // Create the root wrapper
        ELInstance rootInstance = elMemory.getInstance(startPath);
        if (rootInstance == null) {
            return null;
        }
        IDVTElementWrapper rootWrapper = wrapInstance(rootInstance, mainWrapperFactory);
        if (rootWrapper == null) {
            return null;
        }

        // Traverse ALL nested instances
        Map<ElementPath, IDVTElementWrapper> wrapperMap = new HashMap<>();
        wrapperMap.put(startPath, rootWrapper);

        // All instances under the start path, fetched with false as the second argument and walked
        // in the map's iteration order.
        Map<ElementPath, ELInstance> allChildren = elMemory.getInstancesUnder(startPath, false);
        if (allChildren == null || allChildren.isEmpty()) {
            return rootWrapper; // Return leaf root
        }

        for (Entry<ElementPath, ELInstance> entry : allChildren.entrySet()) {
            ELInstance childInstance = entry.getValue();

            // Skip encrypted children
            if (childInstance.isEncrypted()) {
                continue;
            }

            ElementPath childPath = entry.getKey();
            IDVTElementWrapper newWrapper = wrapInstance(childInstance, mainWrapperFactory);
            if (newWrapper == null) {
                continue;
            }

            // A child is linked only when its parent path already has a wrapper, so parents must
            // come before their children in the map's order. Children of encrypted or unwrappable
            // instances are dropped as well, since their parent never enters wrapperMap.
            ElementPath parentPath = ElementPath.upperPathOf(childPath);
            if (parentPath == null || parentPath.isEmpty()) {
                continue;
            }

            IDVTElementWrapper parentWrapper = wrapperMap.get(parentPath);
            if (parentWrapper != null) {
                // Link them together
                newWrapper.setParent(parentWrapper);
                parentWrapper.addChild(newWrapper);
                wrapperMap.put(childPath, newWrapper); // Add to map for *its* children
            } else {
                continue;
            }
        }
        return rootWrapper;
    }

    /**
     * Converts a single {@link ELInstance} into a {@link IDVTElementWrapper}.
     */
    public static IDVTElementWrapper wrapInstance(ELInstance instance, IDHNodeFactory<? extends IDVTElementWrapper> factory) {
        if (instance == null || factory == null) {
            return null;
        }
        // The instance needs an element and a design as its type; otherwise it is not wrapped.
        IRfInstanceElement instanceElement = instance.getElement();
        if (instanceElement == null) {
            return null;
        }
        IRfNamedElement instanceType = instance.getNamedElement(false);
        if (!(instanceType instanceof IRfDesignElement)) {
            return null;
        }

        IDVTElementWrapper wrapper = factory.create(instanceElement);
        // check is a valid wrapper (by the given factory)
        if (!(wrapper instanceof TCWrapperAdapter)) {
            return null;
        }
        wrapper.setInstanceType((IRfDesignElement) instanceType);

        // check is a valid node (by the given factory)
        TCNode node = wrapper.getRfElement(TCNode.class);
        // A wrapper without a node is returned without any display-name change.
        if (node == null) {
            return wrapper;
        }

        // Generate instances are shown by their name
        if (instanceElement instanceof DummyInstance && ((DummyInstance) instanceElement).isGenerateInstance()) {
            node.setDisplayName(((DummyInstance) instanceElement).getName());
        }

        // Update name if instance array
        ElementPath instancePath = instance.getPath();
        // For an instance array the last path segment becomes the display name, overriding a
        // generate name set above.
        if (instanceElement instanceof IRfInstanceElement && instanceElement.isArray() &&
                instancePath != null && !instancePath.isEmpty()) {
            String currentName = instancePath.lastSegment();
            node.setDisplayName(currentName);
        }

        return wrapper;
    }

    /**
     * Looks up the elaboration memory of the project that owns the node's element, through the
     * mixed-language manager; returns null at any missing step.
     */
    public static IELMemory memoryOf(TCNode node) {
        if (node == null) {
            return null;
        }
        // Get the design element from the TCNode
        IRfNamedElement rfElement = node.element;
        if (rfElement == null) {
            return null;
        }

        // Get the project of the element
        IRfSingleLangProject project = rfElement.getRfProject();
        if (project == null) {
            return null;
        }

        return RfMixedLangManager.getInstance().getELMemory(project.getProject());
    }

}
