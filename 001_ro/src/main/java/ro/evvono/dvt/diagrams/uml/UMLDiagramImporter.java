/*
 * Turns a prepared UMLModel into a KIELER KGraph: a root node holding, for each class, a container
 * node with a name child and optional compartment children, plus edges attached through ports.
 * When grouping by package, package containers are created first and class containers nest inside
 * them, and edges between classes of different packages are routed through both package nodes. A
 * Bundle carries the root, a name-to-node map and the counters through one import, while the
 * packageNodes field holds the package containers. The adapter supplies the layout data for every
 * node, port and edge.
 */
package ro.evvono.dvt.diagrams.uml;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.kiml.options.EdgeType;
import de.cau.cs.kieler.kiml.util.KimlUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.uml.model.UMLAbstractEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;

public class UMLDiagramImporter {


    /**
     * Per-import state shared by the node and edge builders; nodeCount and edgeCount are its only
     * mutable fields.
     */
    public static class Bundle {
        public final DProgressMonitor monitor;
        public final Map<String, KNode> nodesByName;
        public final Boolean packageMode;
        public final KNode root;
        public int nodeCount;
        public int edgeCount;
        public final UMLDiagramConfiguration configuration;


        private Bundle(UMLDiagramConfiguration configuration, KNode root, Map<String, KNode> nodesByName, DProgressMonitor monitor) {
            this.configuration = configuration;
            // Boolean.TRUE.equals treats a missing or null groupByPackage option as off.
            this.packageMode = Boolean.TRUE.equals(configuration.getOption(UMLDiagramConfiguration.UMLConfigKey.groupByPackage));
            this.root = root;
            this.monitor = monitor;
            this.nodesByName = nodesByName;

        }

        public static Bundle create(final UMLDiagramConfiguration configuration, final KNode root, final Map<String, KNode> nodeMap, final DProgressMonitor monitor) {
            return new Bundle(configuration, root, nodeMap, monitor);
        }
    }


    private final UMLDiagramAdapter adapter;

    /**
     * Filled with every package container before any class node is built, so getOrCreateNode can
     * find a class's parent; entries persist for the life of this importer.
     */
    private Map<UMLPackage, KNode> packageNodes = new LinkedHashMap<>();

    public UMLDiagramImporter(UMLDiagramAdapter adapter) {
        this.adapter = adapter;
    }

    public KNode importDiagram(final String name, final UMLModel model, final DProgressMonitor monitor) throws DCanceledException {

        UMLDiagramConfiguration configuration = model.getConfiguration();

        // Starts from a fresh root and an insertion-ordered map, so layoutNodes later sees the
        // nodes in the order they were created.
        final Bundle bundle = Bundle.create(configuration, KimlUtil.createInitializedNode(), new LinkedHashMap<String, KNode>(), monitor);
        bundle.monitor.checkCanceled();

        if (bundle.packageMode) {
            for (UMLPackage umlp : model.getPackages().values()) {
                KNode packageNode = KimlUtil.createInitializedNode();
                adapter.layoutPackageNode(packageNode, umlp);
                packageNodes.put(umlp, packageNode);
                bundle.root.getChildren().add(packageNode);
                // Package containers are also registered by package name, which lets createEdge
                // fetch them through getOrCreateNode with the package name as the key.
                bundle.nodesByName.put(umlp.getName(), packageNode);
            }
        }

        // LAYOUT NODES
        for (UMLNode node : model.nodes.keySet()) {
            // Nodes are created before edges; createEdge also calls getOrCreateNode, but the name
            // lookup returns these existing containers instead of duplicating them.
            getOrCreateNode(node, node.getName(), bundle);
        }

        // LAYOUT EDGES
        for (UMLAbstractEdge pEdge : model.edges.keySet()) {
            createEdge(pEdge, bundle);
        }
        // Records the final counts on the monitor as its cancel-reason text, for example "Nodes:
        // 12" with "Edges: 30" on a second line.
        monitor.setCancelReason("Nodes: " + bundle.nodeCount + "\nEdges: " + bundle.edgeCount);

        // Layout data is applied only after all nodes and edges exist: first to the root under the
        // given name, then to every node in nodesByName, packages included.
        adapter.layoutNamedNode(name, bundle.root);
        adapter.layoutNodes(bundle.nodesByName);

        // when in package mode delete empty nodes
        if (Boolean.TRUE.equals(model.getConfiguration().getOption(UMLDiagramConfiguration.UMLConfigKey.groupByPackage))) {
            Iterator<KNode> nodeIterator = bundle.root.getChildren().iterator();
            while (nodeIterator.hasNext()) {
                KNode node = nodeIterator.next();
                if (node.getChildren() == null || node.getChildren().isEmpty()) {
                    nodeIterator.remove();
                }
            }
        }

        return bundle.root;
    }


    /**
     * Returns the cached node for key when present; otherwise it builds a class container and
     * caches it under node.getName(), not under key. A null node yields null, which callers take
     * as a reason to skip the edge.
     */
    private KNode getOrCreateNode(final UMLNode node, final String key, final Bundle bundle) {
        if (node == null) {
            return null;
        }

        if (bundle.nodesByName.containsKey(key)) {
            return bundle.nodesByName.get(key);
        }

        KNode classContainerNode = KimlUtil.createInitializedNode();
        bundle.nodesByName.put(node.getName(), classContainerNode);
        bundle.nodeCount++;

        // In package mode the container goes under its package node; if the package has no node,
        // the container is attached to neither a package nor the root.
        if (bundle.packageMode) {
            //find package parent
            UMLPackage umlp = node.getPackage();
            KNode packageNode = packageNodes.get(umlp);
            if (packageNode != null) {
                packageNode.getChildren().add(classContainerNode);
            }
        }

        // The name child always comes first; compartments follow in a fixed order (methods, then
        // nested members, then fields), each only when its show flag is set and its list is
        // non-empty.
        KNode topNameNode = KimlUtil.createInitializedNode();
        classContainerNode.getChildren().add(topNameNode);
        // Every child and the container carry the same wrapped UMLNode, which ties each of them
        // back to the model node.
        topNameNode.getData().add(KLayWrapper.wrap(node));

        adapter.layoutNode(topNameNode, node, bundle.configuration);

        // attribute node
        if (node.showMethods && !node.methods.isEmpty()) {
            KNode attributesNode = KimlUtil.createInitializedNode();
            classContainerNode.getChildren().add(attributesNode);
            attributesNode.getData().add(KLayWrapper.wrap(node));
            adapter.layoutAttributeNode(attributesNode, node);
        }

        // operation node
        if (node.showNested && !node.nestedMembers.isEmpty()) {
            KNode operationsNode = KimlUtil.createInitializedNode();
            classContainerNode.getChildren().add(operationsNode);
            operationsNode.getData().add(KLayWrapper.wrap(node));
            adapter.layoutOperationNode(operationsNode, node);
        }

        // class node
        if (node.showFields && !node.fields.isEmpty()) {
            KNode classCompartmentNode = KimlUtil.createInitializedNode();
            classContainerNode.getChildren().add(classCompartmentNode);
            classCompartmentNode.getData().add(KLayWrapper.wrap(node));
            adapter.layoutClassNode(classCompartmentNode, node);
        }

        // Links the model node to its container so the model can reach the graph node.
        node.setGraphNode(classContainerNode);

        classContainerNode.getData().add(KLayWrapper.wrap(node));

        if (!bundle.packageMode) {
            bundle.root.getChildren().add(classContainerNode);
        }

        // The container gets the same layoutNode call as the name child, after its children and
        // data are in place.
        adapter.layoutNode(classContainerNode, node, bundle.configuration);
        return classContainerNode;
    }


    /**
     * Builds the KEdges for one model edge and registers each with pEdge through addEdge; an edge
     * missing either endpoint produces nothing.
     */
    private void createEdge(final UMLAbstractEdge pEdge, final Bundle bundle) {
        if (pEdge.getSource() == null || pEdge.getTarget() == null) {
            return;
        }

        // Example: an edge from class A in package p to class B in package q becomes three
        // segments, A to p, p to q and q to B; the first two use EdgeType.NONE, only the last is
        // DIRECTED, and edgeCount rises by three.
        if (bundle.packageMode && !pEdge.getSource().getPackage().equals(pEdge.getTarget().getPackage())) {
            // Source to source package
            KNode sourceNode = getOrCreateNode(pEdge.getSource(), pEdge.getSource().getName(), bundle);
            // Looks up the source package node by its name, which relies on the package containers
            // registered under package names in importDiagram.
            KNode sourcePackageNode = getOrCreateNode(pEdge.getSource(), pEdge.getSource().getPackage().getName(), bundle);
            if (sourceNode == null || sourcePackageNode == null) {
                return;
            }
            KEdge edge1 = KimlUtil.createInitializedEdge();
            bundle.edgeCount++;
            edge1.getData().add(KLayWrapper.wrap(pEdge));
            pEdge.addEdge(edge1);
            edge1.setSource(sourceNode);
            KPort sourcePort = KimlUtil.createInitializedPort();
            sourceNode.getPorts().add(sourcePort);
            edge1.setSourcePort(sourcePort);
            adapter.layoutPort(sourcePort, pEdge.getName() + ".source", true);
            edge1.setTarget(sourcePackageNode);
            KPort targetPackagePort = KimlUtil.createInitializedPort();
            sourcePackageNode.getPorts().add(targetPackagePort);
            edge1.setTargetPort(targetPackagePort);
            adapter.layoutPort(targetPackagePort, pEdge.getName() + ".target1", true);
            adapter.layoutEdge(edge1, pEdge, EdgeType.NONE, true);

            // Source package to target package
            KNode targetPackage = getOrCreateNode(pEdge.getTarget(), pEdge.getTarget().getPackage().getName(), bundle);
            if (targetPackage == null) {
                return;
            }

            edge1 = KimlUtil.createInitializedEdge();
            bundle.edgeCount++;
            edge1.getData().add(KLayWrapper.wrap(pEdge));
            pEdge.addEdge(edge1);
            edge1.setSource(sourcePackageNode);
            // The port made on the source package for the first segment is reused as this
            // segment's source port. The variable then holds a new port on the target package,
            // which the third segment reuses as its source, so each package gets one port on the
            // path.
            edge1.setSourcePort(targetPackagePort);
            targetPackagePort = KimlUtil.createInitializedPort();
            targetPackage.getPorts().add(targetPackagePort);
            edge1.setTarget(targetPackage);
            edge1.setTargetPort(targetPackagePort);
            adapter.layoutPort(targetPackagePort, pEdge.getName() + ".target2", false);
            adapter.layoutEdge(edge1, pEdge, EdgeType.NONE, false);

            // Target package to target
            KNode targetNode = getOrCreateNode(pEdge.getTarget(), pEdge.getTarget().getName(), bundle);
            if (targetNode == null) {
                return;
            }

            edge1 = KimlUtil.createInitializedEdge();
            bundle.edgeCount++;
            edge1.getData().add(KLayWrapper.wrap(pEdge));
            pEdge.addEdge(edge1);
            edge1.setSource(targetPackage);
            edge1.setSourcePort(targetPackagePort);
            KPort targetPort = KimlUtil.createInitializedPort();
            targetNode.getPorts().add(targetPort);
            edge1.setTarget(targetNode);
            edge1.setTargetPort(targetPort);
            adapter.layoutPort(targetPort, pEdge.getName() + "finalTarget", false);
            adapter.layoutEdge(edge1, pEdge, EdgeType.DIRECTED, false);
            return;
        }

        // Same-package edges, and every edge outside package mode, become one direct edge from a
        // new source port to a new target port with no explicit edge type.
        KEdge edge = KimlUtil.createInitializedEdge();
        bundle.edgeCount++;

        KNode sourceNode = getOrCreateNode(pEdge.getSource(), pEdge.getSource().getName(), bundle);
        KNode targetNode = getOrCreateNode(pEdge.getTarget(), pEdge.getTarget().getName(), bundle);
        if (sourceNode == null || targetNode == null) {
            return;
        }

        edge.getData().add(KLayWrapper.wrap(pEdge));
        pEdge.addEdge(edge);
        edge.setSource(sourceNode);
        KPort sourcePort = KimlUtil.createInitializedPort();
        sourceNode.getPorts().add(sourcePort);
        edge.setSourcePort(sourcePort);
        adapter.layoutPort(sourcePort, pEdge.getName() + ".source", true);
        edge.setTarget(targetNode);
        KPort targetPort = KimlUtil.createInitializedPort();
        targetNode.getPorts().add(targetPort);
        edge.setTargetPort(targetPort);
        adapter.layoutPort(targetPort, pEdge.getName() + ".target", false);
        adapter.layoutEdge(edge, pEdge, null, true);
    }

}
