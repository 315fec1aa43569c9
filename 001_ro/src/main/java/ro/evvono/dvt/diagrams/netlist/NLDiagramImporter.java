/*
 * Converts a netlist gate tree into a KIELER KGraph of nodes, ports and edges for layout.
 * importDiagram builds a Bundle holding an identity map from gates to KNodes plus counters.
 * importGate then walks the tree twice: the first pass creates nodes (with ancestors created on
 * demand) and their ports, and the second turns the connections of expanded gates into edges
 * between those ports, which needs every node to exist already. Spacing is then applied bottom-up
 * through the adapter, and the result is wrapped in a fresh root node. KPorts are cached on their
 * NLPort, so a port shared by several connections yields one KPort.
 */
package ro.evvono.dvt.diagrams.netlist;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeRouting;
import de.cau.cs.kieler.kiml.util.KimlUtil;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;

public class NLDiagramImporter {

    /**
     * Applies the layout properties to every created node, port and edge, and the spacing and
     * default options to the finished tree.
     */
    public final NLDiagramAdapter adapter;

    private NLDiagramImporter(NLDiagramAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Configures the importer for left-to-right layout with orthogonal edge routing.
     */
    public static final NLDiagramImporter create() { 
        return new NLDiagramImporter(new NLDiagramAdapter(Direction.RIGHT, EdgeRouting.ORTHOGONAL));
    }

    /**
     * Per-import state passed to every step: nesting depth, config, monitor for cancellation, the
     * gate-to-node map, and counters that are incremented only when a new node, port or edge is
     * made.
     */
    public static class Bundle {
        public final int level;
        public final NLConfig config;
        public final DProgressMonitor monitor;
        public final Map<NLGate, KNode> gateNodes;
        public int nodeCount;
        public int portCount;
        public int edgeCount;

        private Bundle(
            int level, 
            NLConfig config,
            Map<NLGate, KNode> gateNodes, 
            DProgressMonitor monitor) { 
            this.level = level;
            this.config = config;
            this.monitor = monitor;
            this.gateNodes = gateNodes;
        }

        public static Bundle create(int level, NLConfig config, Map<NLGate, KNode> gateNodes, DProgressMonitor monitor) {
            return new Bundle(level, config, gateNodes, monitor);
        }
    }

    /**
     * Returns null for a null gate, otherwise a new root holding the imported tree; throws
     * DCanceledException if the monitor reports cancellation during either traversal.
     */
    public KNode importDiagram(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {
        if (gate == null) {
            return null;
        }

        // An IdentityHashMap is needed because NLAbstractBase.equals compares only class and name,
        // so distinct gates with the same name would share one entry in an equality-based map.
        final Bundle bundle = Bundle.create(NLUtils.getNestingDepth(gate), config, new IdentityHashMap<NLGate, KNode>(), monitor);

        KNode node = importGate(gate, bundle);

        KLayDiagramDebug.logError(
            KLayDiagramDebug.DebugRegion.NL_DIAGRAM_IMPORT, 
            "Total number of KNodes = " + bundle.nodeCount);

        KLayDiagramDebug.logError(
            KLayDiagramDebug.DebugRegion.NL_DIAGRAM_IMPORT, 
            "Total number of KPorts = " + bundle.portCount);

        KLayDiagramDebug.logError(
            KLayDiagramDebug.DebugRegion.NL_DIAGRAM_IMPORT, 
            "Total number of KEdges = " + bundle.edgeCount);

        monitor.report("Nodes: " + bundle.nodeCount + "\n" + "Edges: " + bundle.edgeCount);

        // Spacing runs before wrapping, so the extra root gets only the default node options and
        // not applySpacing.
        processNode(node);
        return wrapInRoot(node);
    }

    /**
     * Connections go in the second pass because importConnection looks up both endpoint nodes and
     * silently skips any that are missing. The result is null when the top gate is invisible,
     * since createNode stores nothing for it.
     */
    private KNode importGate(NLGate gate, final Bundle bundle) throws DCanceledException {
        traverse(gate, g -> createNode(g, bundle), bundle);
        traverse(gate, g -> importConnections(g, bundle), bundle);
        return bundle.gateNodes.get(gate);
    }

    /**
     * Pre-order, depth-first walk; cancellation is checked before each gate, and only
     * NLInstanceGate members are descended into.
     */
    private void traverse(NLGate gate, Consumer<NLGate> function, final Bundle bundle) throws DCanceledException {
        bundle.monitor.checkCanceled();
        function.accept(gate);
        if (!(gate instanceof NLInstanceGate)) {
            return;
        }
        for (NLGate member : ((NLInstanceGate) gate).getGates()) {
            traverse(member, function, bundle);
        }
    }

    /**
     * Only expanded gates contribute edges; the cast assumes an expanded gate is an
     * NLInstanceGate.
     */
    private KNode importConnections(NLGate gate, final Bundle bundle) {
        if (!NLUtils.isExpanded(gate)) {
            return null;
        }
        for (NLConnection connection : ((NLInstanceGate) gate).getConnections()) {
            importConnection(connection, bundle);
        }
        return null;
    }

    /**
     * Draws a fan-out from one chosen start port to every other qualifying port: for ports A
     * (start), B and C it creates edges A→B and A→C. A target is skipped if its gate has no node
     * or its port cannot be imported.
     */
    private void importConnection(NLConnection connection, final Bundle bundle) {
        if (!NLUtils.anyVisible(connection)) {
            return;
        }

        Collection<NLPort> ports = connection.getPorts();
        if (ports == null || ports.isEmpty()) {
            return;
        }

        NLGate gate = connection.getGate();
        if (gate == null) {
            return;
        }

        NLPort startPort = findStartPort(ports, gate, connection);
        if (startPort == null) {
            KLayDiagramDebug.logError(
                KLayDiagramDebug.DebugRegion.NL_DIAGRAM_IMPORT, 
                "Connection has no safe start port", connection);
            return;
        }

        NLGate sourceGate = startPort.getGate();
        KNode sourceNode = bundle.gateNodes.get(sourceGate);
        if (sourceNode == null) {
            return;
        }

        KPort safeSourcePort = null;

        for (NLPort port : ports) {

            if (port == startPort) {
                continue;
            }
            
            NLGate targetGate = port.getGate();

            // Special rule for signals 
            if (connection.isSignal()) { 
                if(targetGate.equals(gate)) { 
                    // When target is at same level then target port has inner visibility
                    if (!port.hasFlag(NLParameters.NLParametersFlag.INNER_VISIBLE)) { 
                        continue;
                    }
                } else { 
                    // Otherwise then target port has outer visibility
                    if (!port.hasFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE)) {
                        continue;
                    }
                }
            }

            KNode targetNode = bundle.gateNodes.get(targetGate);
            if (targetNode == null) {
                continue;
            }

            KPort targetPort = importPort(port, targetNode, bundle);
            if (targetPort == null) {
                continue;
            }

            // The source KPort is created lazily, only once a usable target exists, and then
            // reused for all later targets.
            safeSourcePort = safeSourcePort != null ? safeSourcePort : importPort(startPort, sourceNode, bundle);
            if (safeSourcePort == null) {
                // This can only fail on the first target, because after that the port is cached,
                // so no edge of the connection is created.
                return;
            }

            createEdge(safeSourcePort, sourceNode, targetPort, targetNode, connection, bundle);
        }

        KLayDiagramDebug.logInfo(
            KLayDiagramDebug.DebugRegion.NL_DIAGRAM_IMPORT, 
            "Imported connection", connection);    
    }

    /**
     * Returns the first candidate that is an output port of matching kind, otherwise the last
     * candidate seen, or null. Candidates are visible ports on visible gates that pass the signal
     * visibility rule. Ports on the connection's own gate are excluded unless the connection has a
     * single port. Example: ports [p on the owning gate, q output on a child], two ports, q is
     * returned.
     */
    private NLPort findStartPort(Collection<NLPort> ports, NLGate gate, NLConnection connection) { 

        if (ports == null || ports.isEmpty() || gate == null) {
            return null;
        }
        
        NLPort defaultPort = null;

        boolean bundle = connection.isBundle();
        boolean hasSize1 = ports.size() == 1 ? true : false;

        for (NLPort port : ports) {

            if (!NLUtils.anyVisible(port)) {
                continue;
            }

            NLGate g = port.getGate();
            
            // Special rule for signals
            if (connection.isSignal()) { 
                if (g.equals(gate)) { 
                    // When target is at same level then target port has inner visibility
                    if (!port.hasFlag(NLParameters.NLParametersFlag.INNER_VISIBLE)) { 
                        continue;
                    }
                } else { 
                    // Otherwise then target port has outer visibility
                    if (!port.hasFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE)) {
                        continue;
                    }
                }
            }

            g = port.getGate();

            if (!NLUtils.anyVisible(g)) {
                continue;
            }
    
            // With a single port there is no other choice, so the owning gate's port is allowed.
            if (g == gate && !hasSize1) {
                continue;
            }

            boolean portOut = isOutputPort(port);
            // For non-bundle connections any kind matches; for bundle connections the port's gate
            // must be of kind BUNDLE or the port itself a bundle.
            boolean haveEqualKind = !bundle || g.getKind2() == NLGateKind.BUNDLE || port.isBundle();

            if (portOut && haveEqualKind) {
                return port;
            }

            defaultPort = port;

        }
        return defaultPort;

    }

    private boolean isOutputPort(NLPort port) {
        return NLUtils.isOutputPort(port);
    }

    /**
     * On the given gate an input port is preferred, on any other gate an output port; otherwise
     * the last visible port is returned, or null.
     */
    private NLPort findPort(Collection<NLPort> ports, NLGate gate) { 

        if (ports == null || ports.isEmpty() || gate == null) {
            return null;
        }
        
        NLPort defaultPort = null;

        for (NLPort port : ports) {
            
            if (!NLUtils.anyVisible(port)) {
                continue;
            }

            if (gate == port.getGate()? NLUtils.isInputPort(port) : NLUtils.isOutputPort(port)) {
                return port;
            }
            defaultPort = port;

        }
        return defaultPort;

    }

    /**
     * Post-order, so every child is spaced before its parent.
     */
    private void processNode(KNode root) { 
        if (root == null) {
            return;
        }
        for (KNode child : root.getChildren()) {
            processNode(child);
        }
        adapter.applySpacing(root);    
    }

    /**
     * Memoized through gateNodes and returns null for invisible gates, which are never stored. The
     * node is stored before the parent recursion, so a gate reached again returns the same node.
     * An invisible parent returns null and leaves the node without a parent KNode.
     */
    private KNode createNode(NLGate gate, final Bundle bundle) { 
     
        if (!NLUtils.anyVisible(gate)) {
            return null;
        }

        if(bundle.gateNodes.containsKey(gate)) { 
            return bundle.gateNodes.get(gate);
        }

        KNode node = KimlUtil.createInitializedNode();
        bundle.gateNodes.put(gate, node);
        bundle.nodeCount++;

        node.getData().add(KLayWrapper.wrap(gate));

        /* 
         * Build hierarchy P1->P2->...->PN->GT->G
         */  
        KNode parent = createNode(gate.getParentGate(), bundle);
        if (parent != null) { 
            parent.getChildren().add(node);
        }

        adapter.layoutNode(node, gate, bundle);

        // PORT-kind gates and gates flagged with flow connections get no eager ports; their ports
        // appear only when importConnection imports them for an edge.
        if (gate.getKind2() != NLGateKind.PORT && !gate.hasFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION)) {
            for (NLPort port : gate.getPorts()) {
                importPort(port, node, bundle);
            }
        }

        KLayDiagramDebug.logInfo(
            KLayDiagramDebug.DebugRegion.NL_DIAGRAM_IMPORT,
            "Imported gate", gate); 

        return node;
    }

    /**
     * Returns the KPort already cached on the NLPort if there is one, ignoring the node argument,
     * so the port stays on the node it was first attached to. Returns null for an invisible port
     * or a null node.
     */
    private KPort importPort(NLPort port, KNode node, final Bundle bundle) {
        if (!NLUtils.anyVisible(port) || node == null) { 
            return null;
        }

        KPort kport = port.getKPort();
        if (kport != null) { 
            return kport; 
        }

        kport = KimlUtil.createInitializedPort();
        bundle.portCount++;
        port.setKPort(kport);
        kport.getData().add(KLayWrapper.wrap(port));
        node.getPorts().add(kport);

        adapter.layoutPort(kport, port, bundle);
        adapter.updatePortConstraints(kport, node);

        KLayDiagramDebug.logInfo(
            KLayDiagramDebug.DebugRegion.NL_DIAGRAM_IMPORT,
            "Imported port", port);
        return kport;
    }

    /**
     * Returns null if any argument is null. For signal or bidirectional connections, if the target
     * port already has an edge whose target port is this source (an edge B→A when A→B is
     * requested), that edge is returned, so no new edge or count is added.
     */
    private KEdge createEdge(KPort source, KNode sourceNode, KPort target, KNode targetNode, NLConnection connection, final Bundle bundle ) {
        if (sourceNode == null 
            || source == null 
            || targetNode == null
            || target == null 
            || connection == null) { 
            return null;
        }

        if (connection.isSignalOrBidirectional()) { 
            /*
             * Reuse an existing edge so that two ports are not connected twice
             */
            for (KEdge edge : target.getEdges()) { 
                
                if (edge.getTargetPort() == source) {
                    return edge;
                }
            }
        }

        KEdge edge = KimlUtil.createInitializedEdge();
        bundle.edgeCount++;

        edge.getData().add(KLayWrapper.wrap(connection));
        // Records the KEdge on the connection, so the model can reach every edge drawn for it.
        connection.addEdge(edge);

        edge.setSource(sourceNode);
        edge.setSourcePort(source);
        edge.setTarget(targetNode);
        edge.setTargetPort(target);

        adapter.layoutEdge(edge, connection, bundle);

        KLayDiagramDebug.logInfo(
            KLayDiagramDebug.DebugRegion.NL_DIAGRAM_IMPORT,
            "Imported connection between ", sourceNode, source, targetNode, target);

        return edge;
    }

    /**
     * A null node gives an empty root that still receives the default options.
     */
    public KNode wrapInRoot(KNode node) {
        KNode root = KimlUtil.createInitializedNode();
        if (node != null) { 
            root.getChildren().add(node);
        }
        adapter.applyDefaultNodeOptions(root);
        return root;
    }
}
