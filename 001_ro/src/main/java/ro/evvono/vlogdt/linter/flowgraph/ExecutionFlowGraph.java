/*
 * Builds a control-flow graph for one function or process block and answers whether every
 * execution path from a start point to an end point passes a node that matches a stop predicate.
 * The constructors collect call, condition, declaration-assignment and block-marker nodes with
 * createNodesFor. linkChain and linkNodes then wire those nodes in order, descending into the
 * child blocks that filterApplicable places between two neighbours. Queries go through
 * checkReachable, which runs a breadth-first hasPath check before the depth-first search. When
 * expandCalls is set, search asks each unresolved node to evaluate itself; for a MethodFlowNode
 * that builds a nested graph for the callee, which shares the inProgress map so recursive calls
 * are cut, and node states persist between queries until resetWithCheck.
 */
package ro.evvono.vlogdt.linter.flowgraph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfWait;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * <p>
 * Execution flow graph of a method or process block. The element to analyze is passed to
 * the constructor, optionally together with the elements whose evaluation is already in
 * progress. The latter is used to stop circular evaluations when a called function calls,
 * directly or indirectly, a function that is still being evaluated.
 * </p>
 * <p>
 * The in-progress map has the full name of an element as key and the set of elements with
 * that full name currently being evaluated as value.
 * </p>
 */
public class ExecutionFlowGraph {
    /**
     * Labels for the marker nodes that stand in for wait statements and for assertions whose
     * expression is not an RfHidOperator.
     */
    private static final String WAIT_LABEL  = "WAIT";
    private static final String ASSERT_LABEL  = "ASSERT";
    private RfNamedElement element;
    /**
     * Adjacency list in which a node is a key only after addNode registers it. Each list keeps
     * insertion order, which fixes the order in which search explores successors, and a list may
     * hold the same successor twice.
     */
    private Map<FlowNode, ArrayList<FlowNode>> successors;
    private FlowNode startNode;
    private FlowNode endNode;
    /**
     * Stays null when the public constructor is used; checkReachable answers false while it is
     * null.
     */
    private Predicate<FlowNode> stopCondition;
    /**
     * Maps a full name to the elements whose graphs are currently being searched; the same map
     * object is handed to nested graphs through FlowNode.evaluate, so one map is shared along a
     * chain of calls.
     */
    private Map<String, Set<RfNamedElement>> inProgress;
    /**
     * When true, search evaluates call nodes by building callee graphs, and isSkipped also
     * requires the element to be among the project's getAllNonXVMFunctionCallContainers.
     */
    private boolean expandCalls;
    /**
     * Supplies the project lookup in isSkipped, the timeout checks during searching and the check
     * passed to waiver lookups; resetWithCheck can replace it.
     */
    OVMComplianceCheck complianceCheck;
    private WaiversModel waivers;

    /**
     * Matches nodes whose evaluation has already set them to TRUE; setStopConditionOrResolved ORs
     * it into the stop predicate.
     */
    private static final Predicate<FlowNode> IS_TRUE = n -> n.getState() == PredicateState.TRUE;

    /**
     * Qualifier sets passed to RfActionBlock.getHidOperators in filterApplicable, to pick a for
     * block's header operators, a case item's expressions and a conditional block's expression.
     */
    private static final HidOperatorQualifier[] LOOP_QUALIFIERS = new HidOperatorQualifier[] {
            HidOperatorQualifier.IS_LOOP_EXPRESSION, HidOperatorQualifier.IS_DECLARATION_ASSIGN
    };
    private static final HidOperatorQualifier[] CASE_QUALIFIERS = new HidOperatorQualifier[] {
        HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION
    };
    private static final HidOperatorQualifier[] CONDITIONAL_QUALIFIERS = new HidOperatorQualifier[] {
     HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION
    };
    private static final boolean DISABLED = false;

    /**
     * Creates a Control Flow Graph with nodes representing statements within the code.
     * It already creates the edges between the nodes, depending on the execution flow.
     * @param startElement involved class method/process block element
     * @param stopCondition predicate used to verify if the tree walking should be ended
     * @param inProgress elements currently being evaluated, keyed by their full name
     * @param expandCalls whether called functions are evaluated as well
     * @param complianceCheck the check being run
     * @param waivers the waivers applied to the check
     */
    protected ExecutionFlowGraph(RfNamedElement startElement, Predicate<FlowNode> stopCondition,
            Map<String, Set<RfNamedElement>> inProgress, boolean expandCalls,
            OVMComplianceCheck complianceCheck, WaiversModel waivers) {
        this.complianceCheck = complianceCheck;
        this.waivers = waivers;
        this.element = startElement;
        this.successors = new HashMap<>();
        this.expandCalls = expandCalls;
        this.stopCondition = stopCondition;
        this.inProgress = inProgress;
        // The boundary nodes must exist before buildGraph, which puts them at both ends of the
        // node chain, so the graph is complete when the constructor returns.
        createBoundaryNodes();
        buildGraph();
    }

    /**
     * Top-level entry point: it starts with an empty in-progress map and no stop condition, so
     * setStopCondition or setStopConditionOrResolved must be called before any query can return
     * true.
     */
    public ExecutionFlowGraph(RfNamedElement startElement, OVMComplianceCheck complianceCheck,
            WaiversModel waivers, boolean expandCalls) {
        this.complianceCheck = complianceCheck;
        this.waivers = waivers;
        this.element = startElement;
        this.successors = new HashMap<>();
        this.expandCalls = expandCalls;
        this.inProgress = new HashMap<>();
        createBoundaryNodes();
        buildGraph();
    }
    /**
     * Prepares a built graph for another check by putting every registered node back to UNDEFINED,
     * so the next search with expandCalls evaluates calls again instead of reusing earlier
     * results; edges are kept.
     */
    public void resetWithCheck(OVMComplianceCheck complianceCheck) {
        this.complianceCheck = complianceCheck;
        successors.keySet().forEach(flowNode -> flowNode.setState(PredicateState.UNDEFINED));
    }

    private void createBoundaryNodes() {
        int startOffset = element.getStartOffset();
        int endOffset = element.getEndOffset();
        // For an extern function that has an implementation, the START and END nodes take the
        // implementation's offsets instead of the declaration's.
        if (element instanceof RfFunction
            && element.isExtern()
            && ((RfFunction)element).getImplementation() != null) {
                startOffset = ((RfFunction)element).getImplementation().getStartOffset();
                endOffset = ((RfFunction)element).getImplementation().getEndOffset();
        }
        startNode = new EmptyFlowNode(startOffset, "START");
        endNode = new EmptyFlowNode(endOffset, "END");
    }

    /**
     * Registers a node with an empty successor list; a repeated call keeps the existing list and
     * its edges.
     */
    private void addNode(FlowNode node) {
        if (successors.containsKey(node)) {
            return;
        }
        successors.put(node, new ArrayList<>());
    }

    /**
     * Appends without a duplicate check; an edge from a node that addNode never registered is
     * dropped silently, so the source must be registered first, as linkChain does for each node
     * before linking it.
     */
    private void addEdge(FlowNode node, FlowNode successor) {
        List<FlowNode> set = successors.get(node);
        if (set == null) {
            return;
        }
        set.add(successor);
    }

    /*
     * check if function is currently in execution (so cylcic call) or
     * if the function parsing will not take into consideration
     */
    private boolean isSkipped() {
        boolean isBeingEvaluated = false;
        // The set is tested with contains, so only an element equal to this one counts as in
        // progress, not just any element with the same full name.
        Set<RfNamedElement> elements = inProgress.get(element.getFullName());
        if (elements != null && elements.contains(element)) {
            isBeingEvaluated = true;
        }
        // Applies only when calls are expanded: an element that the project does not list among
        // getAllNonXVMFunctionCallContainers is then not analyzed.
        boolean functionCallWaivedByOption = expandCalls
            && !complianceCheck.getProject().getAllNonXVMFunctionCallContainers().contains(element);
        if (isBeingEvaluated == true || functionCallWaivedByOption == true) {
            return true;
        }
        return false;
    }

    private void buildGraph() {
        // A skipped element keeps an empty graph, so every later query on it finds no path from
        // START and answers false.
        if (isSkipped()) {
            return;
        }
        List<FlowNode> elements = createNodesFor(element);
        // With no nodes the graph also stays empty and every query answers false, because hasPath
        // finds no successors for the start node.
        if (elements.isEmpty()) {
            return;
        }
        // The chain becomes START, then the element's nodes in sorted order, then END; linkChain
        // connects them while descending into the top element's child blocks.
        elements.add(0, startNode);
        elements.add(endNode);
        List<RfNamedElement> conflicts = collectChildBlocks(element);
        linkChain(elements, conflicts);
    }

    private boolean isSimpleOperator(OperatorFlowNode opNode) {
        if (!opNode.isIfCondition() && !opNode.isElsIfBranch() && !opNode.getOperator().isAssertStatement()
                && !opNode.hasMethodCall()) {
            return true;
        }
        return false;
    }

    /**
     * Gathers the direct local action blocks, then the waits, then the assert or expect members,
     * grouped by kind rather than by offset; a null member list contributes nothing.
     * filterApplicable searches this set for blocks that lie between two nodes.
     */
    private List<RfNamedElement> collectChildBlocks(RfNamedElement topElement) {
        List<RfNamedElement> elements = new ArrayList<>();
        List<RfActionBlock> blocks = topElement.getLocalMembers(RfActionBlock.class);
        if (blocks != null) {
            for (RfNamedElement e : blocks) {
                elements.add(e);
            }
        }
        List<RfWait> waitList = topElement.getLocalMembers(RfWait.class);
        if (waitList != null) {
            for (RfNamedElement e : waitList) {
                elements.add(e);
            }
        }
        List<RfAssertExpect> assertList = topElement.getLocalMembers(RfAssertExpect.class);
        if (assertList != null) {
            for (RfNamedElement e : assertList) {
                elements.add(e);
            }
        } else {
            return elements;
        }
        return elements;
    }

    /*
     * connect two nodes n and m, passing through the given elements that lie between them;
     * return and exit calls are connected to the end node
     */
    private void linkNodes(FlowNode n, FlowNode m, List<RfNamedElement> elements) {
        // Leaving START never descends into child blocks; the first node follows directly.
        if (n.equals(startNode)) {
            addEdge(n, m);
            return;
        }

        // Return, $exit and $finish end the path: the edge goes to the graph's end node, and m
        // gets no edge from n.
        if (isReturn(n) || isExitCall(n)) {
            addEdge(n, endNode);
            return;
        }
        // With no child block between n and m, the two nodes are consecutive statements and get a
        // direct edge.
        List<RfNamedElement> applicableElements = filterApplicable(n, m, elements);
        if (applicableElements.isEmpty()) {
            addEdge(n, m);
            return;
        }

        // Each applicable block becomes a separate branch from n to m through its own nodes. An
        // else block or a case with a default item means one branch is always taken, so no bypass
        // edge is added.
        boolean defaultCaseFound = false;
        for (RfNamedElement e : applicableElements) {
            linkThroughElement(n, m, e);

            if (e instanceof RfActionBlock && (((RfActionBlock) e).isElse() || ((RfActionBlock) e).hasDefaultCaseItem())) {
                defaultCaseFound = true;
            }
        }
        // Otherwise a block condition may also skip its block, so n links straight to m as well.
        // Case-item conditions and assert statements are left out, and so is an elsif branch as
        // target, because linkChain wires those branches itself.
        if (!defaultCaseFound && n instanceof OperatorFlowNode
            && ((OperatorFlowNode) n).getOperator().isActionBlockCondition()
            && !((OperatorFlowNode) n).getOperator().isCaseItemCondition()
            && !((OperatorFlowNode) n).getOperator().isAssertStatement()
            && !(m instanceof OperatorFlowNode && ((OperatorFlowNode) m).isElsIfBranch())) {
            addEdge(n, m);
        }
    }

    /**
     * Inserts the nodes of child block e between n and m. It recurses through linkChain or
     * linkNodes with e's own child blocks, so nested blocks are expanded one level at a time.
     */
    private void linkThroughElement(FlowNode n, FlowNode m, RfNamedElement e) {
        // expand nodes of applicable element
        List<FlowNode> nodes = createNodesFor(e);
        // Without the placeholder the chain would be only n and m, and the branch through the
        // block would be the same edge as the bypass.
        if (nodes.isEmpty()) {
            // for empty action blocks create a node
            nodes.add(new EmptyFlowNode(e.getOffset()));
        } else if (e instanceof RfActionBlock && ((RfActionBlock) e).isFor()) {
            // filter out the declaration assignment from nodes
            nodes = nodes.stream().filter(nd -> !(nd instanceof OperatorFlowNode) || !((OperatorFlowNode) nd)
                    .getOperator().hasQualifier(HidOperatorQualifier.IS_DECLARATION_ASSIGN.value()))
                    .collect(Collectors.toList());
        }
        // init for element used to filter child action blocks
        List<RfNamedElement> childElements = collectChildBlocks(e);
        // case item is always a subset of a case, let the parent handle its children through the
        // lookup into sub-action block members
        if (e instanceof RfActionBlock && ((RfActionBlock) e).isCase()) {
            // Each case item node gets its own branch from n to the item and on to m, so the items
            // are alternatives rather than a sequence; the recursive linkNodes calls then descend
            // into the matching item's block.
            for (int idx = 0; idx < nodes.size(); idx++) {
                addNode(nodes.get(idx));
                linkNodes(n, nodes.get(idx), childElements);
                linkNodes(nodes.get(idx), m, childElements);
            }
            return;
        }

        // For any other block, the block's nodes run in sequence: the chain is n, then e's nodes,
        // then m.
        nodes.add(0, n);
        nodes.add(m);
        linkChain(nodes, childElements);
    }

    /**
     * Connects each node to the next one in the list and stops after a return. An if condition
     * followed by elsif nodes is handled as a group: the node before the if links to the if and to
     * each elsif, and the if and each elsif then link to the first node after the group. For
     * example, with START, A, IF, ELSIF1, B, END, A gets edges to IF and ELSIF1, then IF and
     * ELSIF1 each link to B through linkNodes, and the loop resumes at B.
     */
    private void linkChain(List<FlowNode> nodes, List<RfNamedElement> childElements) {
        // Distance from idx to the node currently being linked inside an if group; each branch
        // resets it to 1.
        int ifOffset = 1;
        for (int idx = 0; idx < nodes.size() - 1; idx++) {
            addNode(nodes.get(idx));
            FlowNode n = nodes.get(idx);
            FlowNode nxt = nodes.get(idx + ifOffset);
            if (nxt instanceof OperatorFlowNode && ((OperatorFlowNode) nxt).isIfCondition()
                    && !((OperatorFlowNode) nxt).isElsIfBranch()) {
                // connect the main if case or the last block if no valid else could be found
                linkNodes(n, nxt, childElements);
                ifOffset++;
                // connect the elsif or else case
                if (idx + ifOffset < nodes.size()) {
                    nxt = nodes.get(idx + ifOffset);
                    while (nxt instanceof OperatorFlowNode && ((OperatorFlowNode) nxt).isElsIfBranch()) {
                        linkNodes(n, nodes.get(idx + ifOffset), childElements);
                        ifOffset++;
                        if (idx + ifOffset < nodes.size()) {
                            nxt = nodes.get(idx + ifOffset);
                        } else {
                            break;
                        }
                    }
                }
                // Reset so that the next iteration, whose n is the if condition itself, starts
                // from its immediate neighbour.
                ifOffset = 1;
            } else if (n instanceof OperatorFlowNode && ((OperatorFlowNode) n).isIfCondition()) {
                // connect the elsif or else case
                nxt = nodes.get(idx + ifOffset);
                List<OperatorFlowNode> previousElsIfNodes = new ArrayList<>();
                while (nxt instanceof OperatorFlowNode && ((OperatorFlowNode) nxt).isElsIfBranch()) {
                    previousElsIfNodes.add((OperatorFlowNode) nxt);
                    ifOffset++;
                    if (idx + ifOffset < nodes.size()) {
                        nxt = nodes.get(idx + ifOffset);
                    } else {
                        break;
                    }
                }
                linkNodes(n, nxt, childElements);
                for (OperatorFlowNode prevNxtNode : previousElsIfNodes) {
                    linkNodes(prevNxtNode, nxt, childElements);
                }
                // move forward idx with the elsif and else offset
                idx = idx + ifOffset - 1;
                ifOffset = 1;
            } else {
                linkNodes(nodes.get(idx), nodes.get(idx + 1), childElements);
            }
            // After a return, linkNodes has already sent the return to the end node, and the later
            // nodes of this list get no edges from this loop.
            if (isReturn(nodes.get(idx))) {
                break;
            }
        }

    }

    private boolean isReturn(FlowNode node) {
        if (node instanceof OperatorFlowNode
                && ((OperatorFlowNode) node).getOperator() != null
                && ((OperatorFlowNode) node).getOperator().isReturnStatement()) {
            return true;
        }
        return false;
    }

    /**
     * True only for a call resolved to a predefined function named $exit or $finish; operator
     * nodes, empty nodes and all other calls return false.
     */
    final boolean isExitCall(FlowNode n) {
        if (!(n instanceof MethodFlowNode)) {
            return false;
        }
        RfHid hid = ((MethodFlowNode) n).getHid();
        if (!(hid.getElement() instanceof RfPredefinedFunction)) {
            return false;
        }
        if (!"$exit".equals(hid.getName()) && !"$finish".equals(hid.getName())) {
            return false;
        }
        return true;
    }

    /*
     * return a list of elements applicable for between the two nodes
     */
    private List<RfNamedElement> filterApplicable(FlowNode n, FlowNode lastNode,
            List<RfNamedElement> elements) {
        // Keeps the child blocks that lie between n and lastNode in source order. The test uses
        // the element offset and, on equal offsets, the declaration's start virtual offset, where
        // -1 on either side disables that tie-break.
        List<RfNamedElement> applicableElements = new ArrayList<>();
        if (elements == null
                || elements.isEmpty()
                || n.equals(startNode)) {
            return applicableElements;
         }
        RfHidOperator operator = n instanceof OperatorFlowNode
                ? ((OperatorFlowNode) n).getOperator() : null;
        RfHidOperator lastNodeOperator = lastNode instanceof OperatorFlowNode
                ? ((OperatorFlowNode) lastNode).getOperator() : null;
        // A case condition followed by a case-item condition gets no blocks here, because
        // linkThroughElement links the case items as parallel branches.
        if (operator != null && operator.isCaseCondition() && lastNodeOperator != null
                && lastNodeOperator.isCaseItemCondition()) {
            return applicableElements;
        }
        // An edge toward an elsif branch is always direct.
        if (lastNode instanceof OperatorFlowNode
                && ((OperatorFlowNode) lastNode).isElsIfBranch()) {
            return applicableElements;
        }
        for (RfNamedElement e : elements) {
            int line = e.getOffset();
            int lastNodeLine = lastNode.getOffset();
            // ensure e is not before n
            boolean isLower = false;
            // Example: n is at offset 10 and lastNode at 50. A block at 20 is valid. A block at 50
            // is valid only if both virtual offsets are known and the block's is smaller. A block
            // at 10 whose known virtual offset is below n's counts as before n and is invalid;
            // with an unknown virtual offset it counts as after n.
            int elementStartVirtualOffset = e.getDeclaration().getStartVirtualOffset();
            if (line >= n.getOffset()) {
                if (line == n.getOffset()
                        && (elementStartVirtualOffset != -1
                        && n.getVirtualOffset() != -1)
                        && elementStartVirtualOffset < n.getVirtualOffset()) {
                    isLower = false;
                } else {
                    isLower = true;
                }
            }
            // ensure lastNode is greater than e
            // When e and m share an offset, isGreater is true only if e has the smaller virtual
            // offset.
            boolean isGreater = line < lastNodeLine
                    || (line == lastNodeLine
                    && (elementStartVirtualOffset != -1
                    && lastNode.getVirtualOffset() != -1)
                    && elementStartVirtualOffset < lastNode.getVirtualOffset());
            boolean isValidOffset = false;
            if (isLower && isGreater) {
                isValidOffset = true;
            }
            if (e instanceof RfActionBlock) {
                RfActionBlock assist = (RfActionBlock) e;
                // For blocks override the offset result. A block is dropped when lastNode is one
                // of its header operators, and it is taken when n is its own for condition, even
                // if the offsets place it outside the range.
                if (assist.isFor()) {
                    if (isValidOffset && lastNodeOperator != null
                            && assist.getHidOperators(LOOP_QUALIFIERS, true, false).contains(lastNodeOperator)) {
                        // use case when exiting a for loop
                        isValidOffset = false;
                    } else if (!isValidOffset && operator != null
                            && operator.isForCondition()
                            && assist.getHidOperators(LOOP_QUALIFIERS, true, false).contains(operator)) {
                        isValidOffset = true;
                    }
                }
                // Ties a case item block to the case-item condition n that belongs to it, through
                // the block's own case-item expressions.
                if (assist.isCaseItem() && isValidOffset && operator != null
                        && operator.isCaseItemCondition()
                        && assist.getHidOperators(CASE_QUALIFIERS, true, false).contains(operator)) {
                    applicableElements.add(assist);
                    // return directly since only one case item can be applicable
                    return applicableElements;
                }
                // skip else-if blocks whose condition is not the current if condition
                if (assist.isElsIf() && isValidOffset && operator != null
                        && operator.isIfCondition()
                        && !assist.getHidOperators(CONDITIONAL_QUALIFIERS, true, false).contains(operator)) {
                    continue;
                }
            }
            // Any remaining member in range is kept. Several members can apply, and linkNodes then
            // gives each its own branch.
            if (isValidOffset) {
                applicableElements.add(e);
            }
        }
        return applicableElements;
    }

    /*
     * return the ordered list of nodes contained within the element:
     * method calls, action block conditions, declaration assignments
     * and marker nodes for special blocks, waits and assertions
     */
    private List<FlowNode> createNodesFor(RfNamedElement element) {
        // Nodes come from two sources: calls found in the element's own hid holder, then the child
        // blocks from collectChildBlocks, each of which adds a marker, an assertion node, or its
        // condition and declaration-assignment operators.
        List<FlowNode> nodes = new ArrayList<FlowNode>();
        if (element.getHidHolder() != null) {
            // handle method calls
            element.getHidHolder().visitHidObject(null, new IHidVisitor() {
                @Override
                public Class<RfHid> getType() {
                    return RfHid.class;
                }

                @Override
                public boolean visit(IHidObject object) {
                    RfHid hid = (RfHid) object;
                    if (!(hid.getElement() instanceof RfFunction)
                            && !(hid.getElement() instanceof RfPredefinedFunction)) {
                        return true;
                    }
                    HidOccurrence occurrence = hid.getOccurrence();
                    if (occurrence == null) {
                        return true;
                    }
                    if (occurrence.getOffset() < element.getStartOffset()
                            || occurrence.getOffset() > element.getEndOffset()) {
                        // ignore if out of calling element bounds
                        return true;
                    }
                    nodes.add(new MethodFlowNode(hid, occurrence, element));
                    return true;
                }
            });
        }
        List<RfNamedElement> elements = collectChildBlocks(element);
        if (elements != null) {
            for (RfNamedElement e : elements) {
                // Forever, fork-join variants, plain begin-end, foreach and do-while blocks enter
                // the chain only as labelled markers. Their bodies are left to linkNodes, which
                // expands a block when filterApplicable places it between two nodes.
                if (e instanceof RfActionBlock && ((RfActionBlock) e).isForever()) {
                    nodes.add(new EmptyFlowNode(e, IRfActionBlockElement.BlockQualifier.FOREVER.toString()));
                } else if (e instanceof RfActionBlock && (((RfActionBlock) e).isForkJoin()
                        || ((RfActionBlock) e).isForkJoinAny() || ((RfActionBlock) e).isForkJoinNone())) {
                    nodes.add(new EmptyFlowNode(e, IRfActionBlockElement.BlockQualifier.FORK_JOIN.toString()));
                } else if (e instanceof RfActionBlock && ((RfActionBlock) e).isSimpleBeginEnd()) {
                    nodes.add(new EmptyFlowNode(e, IRfActionBlockElement.BlockQualifier.BEGIN_END.toString()));
                } else if (e instanceof RfActionBlock && ((RfActionBlock) e).isForEach()) {
                    nodes.add(new EmptyFlowNode(e, IRfActionBlockElement.BlockQualifier.FOREACH.toString()));
                } else if (e instanceof RfActionBlock && ((RfActionBlock) e).isDoWhile()) {
                    nodes.add(new EmptyFlowNode(e, IRfActionBlockElement.BlockQualifier.DO.toString()));
                } else if (e instanceof RfAssertExpect) {
                    // An assertion whose expression is an operator becomes an OperatorFlowNode
                    // scoped to the element; any other expression gets an ASSERT marker.
                    IHidObject expression = ((RfAssertExpect) e).getExpression();
                    if (!(expression instanceof RfHidOperator)) {
                        nodes.add(new EmptyFlowNode(e, ASSERT_LABEL));
                    } else {
                        nodes.add(new OperatorFlowNode(((RfHidOperator) expression), element));
                    }
                } else if (e instanceof RfWait) {
                    nodes.add(new EmptyFlowNode(e, WAIT_LABEL));
                } else if (e.getHidHolder() == null) {
                    continue;
                } else {
                    // handle generic operators
                    e.getHidHolder().visitHidObject(null, new IHidVisitor() {
                        @Override
                        public boolean visit(IHidObject hid) {
                            return handleOperator((IHidOperator) hid);
                        }

                        @Override
                        public Class<IHidOperator> getType() {
                            return IHidOperator.class;
                        }

                        public boolean handleOperator(IHidOperator operator) {
                            if (operator instanceof RfHidOperator) {
                                if (operator.isActionBlockCondition()) {
                                    // the condition node replaces the method calls it contains
                                    OperatorFlowNode opNode = new OperatorFlowNode(
                                            (RfHidOperator) operator, e);
                                    // Rebuilding the list drops the MethodFlowNodes already
                                    // collected whose hid lies inside this condition, so a call
                                    // inside a block condition appears only once, as part of the
                                    // condition node.
                                    List<FlowNode> elements = nodes.stream().filter(n ->
                                        !(n instanceof MethodFlowNode && opNode.containsHid(((MethodFlowNode) n).getHid())))
                                        .collect(Collectors.toList());
                                    nodes.clear();
                                    nodes.addAll(elements);
                                    nodes.add(opNode);
                                } else if (((RfHidOperator) operator)
                                        .hasQualifier(
                                                HidOperatorQualifier.IS_DECLARATION_ASSIGN.value())) {
                                    // Declaration assignments also get nodes; linkThroughElement
                                    // later removes the ones produced for a for block.
                                    OperatorFlowNode opNode = new OperatorFlowNode(
                                            (RfHidOperator) operator, e);
                                    nodes.add(opNode);
                                }
                            }
                            return true;
                        }
                    });
                }
            }
        }
        // linkChain links each node to the next one in this list, so the order set by
        // ComparatorbyOffset becomes the order of execution in the graph.
        nodes.sort(new ComparatorbyOffset());
        return nodes;
    }

    /**
     * Scans the registered nodes for an exact pair of offset and virtual offset. Boundary nodes
     * are never returned, and null means no match, which checkReachable turns into false.
     */
    private FlowNode findNode(DVTPair<Integer, Integer> key) {
        if (successors == null || successors.isEmpty()) {
            return null;
        }
        for (Map.Entry<FlowNode, ArrayList<FlowNode>> entry : successors.entrySet()) {
            FlowNode node = entry.getKey();
            if (node.equals(startNode) || node.equals(endNode)) {
                continue;
            }
            if (node.getOffset() == key.getKey()
                    && node.getVirtualOffset() == key.getValue()) {
                return node;
            }
        }
        return null;
    }

    public boolean isReachable() {
        // Offsets 0 and Integer.MAX_VALUE are sentinels that checkReachable maps to the START and
        // END nodes, so the whole element is checked; the -1 virtual offsets are not read.
        DVTPair<Integer, Integer> startKey = new DVTPair<>(0, -1);
        DVTPair<Integer, Integer> endKey = new DVTPair<>(Integer.MAX_VALUE, -1);
        return checkReachable(startKey, endKey, 0);
    }

    /**
     * Keys hold the offset and virtual offset of existing nodes, as given by getOffset and
     * getVirtualOffset; an offset of 0 or Integer.MAX_VALUE still selects a boundary node.
     */
    public boolean isReachableBetween(DVTPair<Integer, Integer> startKey,
            DVTPair<Integer, Integer> endKey) {
        return checkReachable(startKey, endKey, 0);
    }

    /* analyze the whole function, unless it is skipped */
    protected boolean isReachableAtDepth(int depth) {
        // Called by MethodFlowNode.evaluate with the caller's depth plus one. A skipped callee
        // answers false, and so does a callee whose graph is empty.
        if (isSkipped()) {
            return false;
        }
        DVTPair<Integer, Integer> startKey = new DVTPair<>(0, -1);
        DVTPair<Integer, Integer> endKey = new DVTPair<>(Integer.MAX_VALUE, -1);
        return checkReachable(startKey, endKey, depth);
    }

    /*
     * Checks that every path between the nodes found for startKey and endKey
     * matches the stop condition.
     */
    private boolean checkReachable(DVTPair<Integer, Integer> startKey,
            DVTPair<Integer, Integer> endKey, int depth) {
        // Check if the element has waivers for the Compliance Check
        if (element.getDeclaration() != null && waivers.isPathWaived(element.getDeclaration().getParserPath(), this.complianceCheck)) {
            return false;
        }
        // A waived declaration path answers false before any graph work. After that, only the
        // key's offset decides between a boundary node and a findNode lookup.
        FlowNode startNode = startKey.getKey() == 0
                ? this.startNode : findNode(startKey);
        FlowNode endNode = endKey.getKey() == Integer.MAX_VALUE
                ? this.endNode : findNode(endKey);
        if (startNode == null || endNode == null) {
            return false;
        } else if (this.stopCondition == null) {
            return false; // nothing to search for
        } else if (!hasPath(startNode, endNode)) {
            return false;
        }

        complianceCheck.checkTimeout();

        PredicateState result = search(startNode, endNode, depth);
        if (result == PredicateState.TRUE) {
            return true;
        }
        return false;
    }

    // a simple non recursive DFS implementation to search for paths between two nodes
    // whilst evaluating call nodes on match according to current stop condition
    private PredicateState search(FlowNode startNode, FlowNode endNode, int declarationDepth) {
        // remove elements on descreasing insertion order (depth first)
        Deque<DVTPair<FlowNode, LinkedHashSet<FlowNode>>> stack = new ArrayDeque<>();
        // Each stack entry carries the path that led to its node. The result is TRUE when every
        // path from startNode to endNode meets a node that matches the stop condition, and FALSE
        // as soon as one path reaches endNode without such a node; a path that ends at a node with
        // no successors is dropped.
        stack.add(new DVTPair<>(startNode, new LinkedHashSet<>()));
        while (!stack.isEmpty()) {
            DVTPair<FlowNode, LinkedHashSet<FlowNode>> pair = stack.pollLast();
            FlowNode chosenNode = pair.getKey();
            LinkedHashSet<FlowNode> currentPath = pair.getValue();

            complianceCheck.checkTimeout();

            // Trace the current path
            currentPath.add(chosenNode);
            // A node is evaluated only while its state is UNDEFINED; once evaluate sets a state,
            // later paths reuse it. During the call this element is recorded in inProgress, so a
            // callee graph that reaches it again is skipped instead of recursing.
            if (expandCalls && !(chosenNode instanceof EmptyFlowNode)
                    && chosenNode.getState() == PredicateState.UNDEFINED) {
                Set<RfNamedElement> inProgressElements = inProgress.get(element.getFullName());
                if (inProgressElements == null) {
                    inProgressElements = new HashSet<>();
                    inProgress.put(element.getFullName(), inProgressElements);
                }
                inProgressElements.add(element);

                chosenNode.evaluate(declarationDepth, stopCondition, inProgress, expandCalls, complianceCheck, waivers);

                // Removing the element afterwards keeps only the elements on the active call chain
                // in progress.
                inProgressElements.remove(element);
            }
            // there's no point in continuing once stop condition is matched
            if (stopCondition.test(chosenNode)) {
                continue;
            } else if (chosenNode.equals(endNode)) {
                // The whole path is tested again with the current stop condition before the search
                // reports a path that bypasses it.
                if (!anyStopMatch(currentPath)) {
                    // end reached on a path that bypasses the stop condition
                    return PredicateState.FALSE;
                }
            } else {
                List<FlowNode> children = successors.get(chosenNode);
                if (children == null || children.isEmpty()) {
                    // keep searching next alternative on stack
                    continue;
                } else if (children.size() == 1) {
                    if (!currentPath.contains(children.get(0))) {
                        stack.add(new DVTPair<>(children.get(0), currentPath));
                    }
                } else {
                    // add elements on reverse order (naturally ordered comparison)
                    for (int idx = children.size() - 1; idx >= 0; idx--) {
                        FlowNode child = children.get(idx);
                        // avoid infinite stack explosion with loops
                        if (!currentPath.contains(child)) {
                            stack.add(new DVTPair<>(child, new LinkedHashSet<>(currentPath)));
                        }
                    }
                }
            }
        }

        // The stack is exhausted without a bypassing path: every path was cut by the stop
        // condition or ended before reaching endNode.
        return PredicateState.TRUE;
    }

    private boolean anyStopMatch(Set<FlowNode> collection) {
        return collection.stream().anyMatch(stopCondition);
    }

    /**
     * Breadth-first check over the successor lists that ignores the stop condition and the node
     * states; the visited set keeps loops from being walked again.
     */
    private boolean hasPath(FlowNode startNode, FlowNode endNode) {
        if (startNode.equals(endNode)) {
            return true;
        }
        Set<FlowNode> visited = new HashSet<>();
        LinkedList<FlowNode> queue = new LinkedList<>();
        visited.add(startNode);
        queue.add(startNode);
        while (!queue.isEmpty()) {
            FlowNode currentNode = queue.poll();
            if (successors.get(currentNode) != null) {
                for (FlowNode child : successors.get(currentNode)) {
                    if (child.equals(endNode)) {
                        return true;
                    }
                    if (!visited.contains(child)) {
                        visited.add(child);
                        queue.add(child);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Changes the current stop condition involved in the tree predicate evaluation.
     * @param stopCondition predicate used to verify if the tree walking should be ended
     */
    public void setStopCondition(Predicate<FlowNode> stopCondition) {
        this.stopCondition = stopCondition;
    }

    /**
     * Also stops at any node whose evaluation already set it to TRUE, such as a call whose callee
     * graph satisfied the property.
     */
    public void setStopConditionOrResolved(Predicate<FlowNode> stopCondition) {
        this.stopCondition = stopCondition.or(IS_TRUE);
    }

    /**
     * Takes effect on the next query; the graph is not rebuilt, but isSkipped and search read the
     * new value.
     */
    public void setExpandCalls(boolean expandCalls) {
        this.expandCalls = expandCalls;
    }

    /**
     * Clears the graph nodes and edges and the map of elements in progress.
     */
    public void clear() {
        // The in-progress map may be the one shared with the calling graphs, so clearing it
        // affects them too. After clear every query answers false, because START has no
        // successors.
        successors.clear();
        inProgress.clear();
    }
 }
