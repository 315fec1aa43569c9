package ro.evvono.dvt.elaboration.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ro.evvono.dvt.elaboration.model.IELGraphVertex;
import ro.evvono.dvt.elaboration.model.IELGraphVertexValues;
import ro.evvono.dvt.elaboration.model.IELVertexId;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.optimized.collections.fast.LinkedKHMap;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * The vertex dependency graph.
 * <p>
 * Vertices are evaluated in topological order: a vertex is computed only after all the vertices
 * with edges pointing to it have been computed.
 * <p>
 * Edges are either added directly between two known vertices, or as possible edges from a vertex
 * to a target ID. Possible edges are turned into real edges only if a vertex with the target ID
 * has been added by the time the graph is traversed; the others are ignored.
 * <p>
 * Traversal:
 * <p>
 * <pre>
 *     - if there are no vertices, return
 *     - if there is a single vertex
 *       - apply the value function and the consumer to it
 *       - return
 *     - turn possible edges with a known target into edges
 *     - for all edges whose source is a known vertex: edge.target.reset()
 *     - enqueue all vertices V with indegree(V)=0
 *     - while queue is not empty
 *       - dequeue vertex v from queue
 *       - execute the value function on v and store the result
 *       - for all out-edges e of v: indegree(target(e))--, enqueue target(e) if its indegree is 0
 *     - for all stored results
 *       - apply the consumer function
 * </pre>
 *
 * @param <P> the vertex holder ID type
 * @param <T> the vertex type
 * @param <V> the environment to compute at each node
 */
public class ELGraph<P extends IELVertexId, T extends IELGraphVertex<P>, V extends IELGraphVertexValues> {

    /**
     * Class for marking edges between vertices
     */
    private class Edge {
        /**
         * Target vertex of the edge; its index is the in-degree counter decremented by markVisited
         * during traversal.
         */
        public T target;
        /**
         * False for edges promoted from possible edges during traverse, true for edges added
         * through the public addEdge.
         */
        public boolean active = true;

        public Edge(T target, boolean active) {
            this.target = target;
            this.active = active;
        }

        @Override
        public String toString() {
            return "" + target;
        }
    }

    /**
     * Class for marking edges towards vertices that may not have been declared yet
     */
    private class PossibleEdge {
        /**
         * The source vertex of the future edge, despite the parameter name used by
         * addPossibleEdge.
         */
        public T vertex;
        public P targetId;

        public PossibleEdge(T vertex, P targetHid) {
            this.vertex = vertex;
            this.targetId = targetHid;
        }

        @Override
        public String toString() {
            return "<" + vertex + ", " + targetId + ">";
        }

    }

    /**
     * The vertices, each key is the vertex ID, each value is the vertex
     */
    private Map<P, T> vertices;

    /**
     * The outgoing edges, by source vertex ID
     */
    private Map<P, List<Edge>> edgesByVertex;

    /**
     * Pending edges whose target may not exist yet; resolved and dropped on the first traverse
     * with at least two vertices.
     */
    private List<PossibleEdge> possibleEdges;

    /**
     * Above this vertex count, traverse drops its references to the vertex map while evaluating so
     * it can be collected.
     */
    private static final int LARGE_THRESHOLD = 500000; //500K

    // constructs

    /**
     * Add an edge between two vertices
     *
     * @param source     the source
     * @param target     the target
     * @param staticEdge the edge flag
     */
    private void addEdge(T source, T target, boolean staticEdge) {
        // Created lazily so that graphs without edges allocate no map.
        if (edgesByVertex == null) {
            edgesByVertex = new OptimizedLinkedHashMap<>();
        }
        // Edges are keyed by source ID, so a source vertex later replaced under the same ID keeps
        // its edges.
        edgesByVertex
            .computeIfAbsent(source.getKey(), k -> OptimizedUtils.createOptimizedList(4))
            .add(new Edge(target, staticEdge));
    }

    /**
     * Add an edge between two vertices
     *
     * @param source the source
     * @param target the target
     */
    public void addEdge(T source, T target) {
        addEdge(source, target, true);
    }

    /**
     * Add a possible edge
     *
     * @param target    the source vertex of the edge
     * @param targetHid the id of the target vertex
     */
    public void addPossibleEdge(T target, P targetHid) {
        // Created lazily so that graphs without possible edges allocate no list.
        if (possibleEdges == null) {
            possibleEdges = OptimizedUtils.createOptimizedList(4);
        }
        possibleEdges.add(new PossibleEdge(target, targetHid));
    }

    /**
     * Add new vertex
     *
     * @param vertex the vertex
     */
    public void addVertex(T vertex, final ELManager manager) {
        if (vertices == null) {
            vertices = new LinkedKHMap<>();
        }
        // A vertex with an already known ID replaces the earlier one, which keeps the vertex count
        // at one per ID.
        T old = vertices.put(vertex.getKey(), vertex);
        // A replaced vertex is counted as resolved, since only the latest one will be traversed
        // and reported.
        if (old != null) { //duplicate add
            manager.state.countResolved();
        }
    }

    public Map<P, T> getVertices() {
        return vertices;
    }

    // evaluation logic

    /**
     * Get the edge list for the specified vertex
     *
     * @param head the vertex
     * @return the edge list
     */
    @NotNull
    private List<Edge> getEdges(final T head) {
        // Vertices without out-edges get an immutable empty list, so callers may iterate but must
        // not add.
        if (edgesByVertex == null || edgesByVertex.isEmpty()) {
            return Collections.emptyList();
        }
        final List<Edge> edges = edgesByVertex.get(head.getKey());
        return edges != null ? edges : Collections.emptyList();
    }

    /**
     * Compute the value for each node in the graph honoring the dependencies between vertices.
     * <p>
     * Since the graph may have multiple sources, and some of them may depend on the results of
     * other sources in order to complete their computation, we use a topological sort algorithm.
     *
     * @param computer the node computer
     * @param consumer the results consumer
     * @return the number of unresolved vertices
     */

    public int traverse(final Function<T, V> computer, final BiConsumer<T, V> consumer, ELManager manager) {
        // An empty graph has nothing unresolved, so 0 is returned without touching the manager.
        if (vertices == null || vertices.isEmpty()) {
            return 0;    // no vertices
        }

        // A single vertex is evaluated directly: possible edges are not resolved and edges are not
        // reset, so an edge from the vertex to itself is ignored.
        if (vertices.size() == 1) {
            // special case
            manager.checkCancelled();
            final T vertex = vertices.values().iterator().next();
            consumer.accept(vertex, computer.apply(vertex));
            return 0;
        }
        manager.checkCancelled();
        // process possible edges
        if (possibleEdges != null) {
            for (PossibleEdge pE : possibleEdges) {
                final T target = vertices.get(pE.targetId);
                // Possible edges whose target ID never got a vertex are dropped silently.
                if (target != null) {
                    addEdge(pE.vertex, target, false);
                }
            }
        }
        // Cleared so a second traverse does not add the same promoted edges again.
        possibleEdges = null;

        // Each edge whose source is a known vertex resets its target once, so the target's index
        // should match its count of incoming edges before the queue is filled.
        if (edgesByVertex != null) {
            for (Map.Entry<P, List<Edge>> entry : edgesByVertex.entrySet()) {
                manager.checkCancelled();
                for (Edge e : entry.getValue()) {
                    // Edges from sources no longer in the map do not reset their target; if that
                    // target's index stays above 0, it is never queued.
                    if (vertices.containsKey(entry.getKey())) {
                        e.target.reset();
                    }
                }
            }
        }

        // from here on we have at least 2 vertices
        int numVertices = vertices.size();    // unresolved vertices counter
        // Whether to free memory is decided once here, since the map is changed below.
        boolean large = numVertices > LARGE_THRESHOLD; //compare only once

        // Set up data structures for traversal
        final Queue<T> verticesToTraverse = new ArrayDeque<>();
        //Prefill the queue
        Iterator<T> it = vertices.values().iterator();
        // Seeds the queue with every vertex that has no incoming edges; with none, nothing is
        // evaluated.
        while (it.hasNext()) {
            T next = it.next();
            manager.checkCancelled();
            if (next.getIndex() == 0) {
                verticesToTraverse.add(next);
                if (large) {
                    // For large graphs, queued roots are dropped from the map as they are found to
                    // reduce peak memory.
                    it.remove(); //No longer needed
                }
            }
        }
        if (large) {
            // For large graphs the map is released; getVertices then returns null and a later
            // traverse returns 0.
            vertices = null; //GC Cleanup
        }

        // evaluate
        List<DVTPair<T, V>> evaluatedOut = new ArrayList<>(verticesToTraverse.size());

        // traverse possible list while there are vertices in the verticesToTraverse queue
        // vertices can be added to the verticesToTraverse queue meanwhile
        while (!verticesToTraverse.isEmpty()) {
            // Cancellation is checked once per vertex, so a long computer call delays it until it
            // returns.
            manager.checkCancelled();
            // pick from queue
            T sourceVertex = verticesToTraverse.poll();
            // calculate value of the vertex state
            V vertexOutputValue = computer.apply(sourceVertex);
            // Results are buffered, so the consumer sees no vertex until every reachable vertex
            // has been computed.
            evaluatedOut.add(DVTPair.of(sourceVertex, vertexOutputValue));
            for (Edge e : getEdges(sourceVertex)) {
                // Lowers the target's remaining in-degree, so it enters the queue exactly once,
                // when its last predecessor is done.
                e.target.markVisited();
                // index equal with 0 means no more edges pointing to this particular vertex
                if (e.target.getIndex() == 0) {
                    verticesToTraverse.add(e.target);
                }
            }
            // one less unresolved vertex
            numVertices--;
        }
        // Results are consumed in evaluation order, which is a topological order of the vertices
        // reached.
        for (DVTPair<T, V> next : evaluatedOut) {
            manager.checkCancelled();
            // update the output vertex
            T nextVertex = next.getKey(); //Target vertex
            V nextValue = next.getValue(); //The value of the target
            consumer.accept(nextVertex, nextValue);
        }
        // number of unresolved vertices
        return numVertices;
    }

    /**
     * Drops all vertices and edges; the graph can be filled again afterwards, since every
     * structure is created lazily.
     */
    public void clear() {
        if (possibleEdges != null) {
            possibleEdges = null;
        }
        if (edgesByVertex != null) {
            edgesByVertex = null;
        }
        if (vertices != null) {
            vertices = null;
        }
    }

}
