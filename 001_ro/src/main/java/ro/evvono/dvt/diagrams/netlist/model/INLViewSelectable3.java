package ro.evvono.dvt.diagrams.netlist.model;

import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

/**
 * A selectable diagram element whose connections can be traced through the design.
 */
public interface INLViewSelectable3 {

    /**
     * Pairs with traceConnections and reports whether this element's connections can be traced.
     */
    boolean canTraceConnections();

    void traceConnections(TCOperation operation);
}
