/*
 * Contract for the nodes that ExecutionFlowGraph links. The offset and virtual offset order a node
 * and identify it for findNode. The state holds an evaluation result that search compares with
 * UNDEFINED and TRUE, and evaluate lets search resolve a node given the depth, stop predicate,
 * shared in-progress map and check settings.
 */
package ro.evvono.vlogdt.linter.flowgraph;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Structure of a node which can be used to handle a program flow graph.
 *
 */
public interface FlowNode {

    public abstract int getOffset();

    public abstract int getVirtualOffset();

    public abstract int getLine();

    public abstract boolean matchesElement(RfNamedElement owner);

    public abstract IRfScopeElement getScope();

    public abstract PredicateState getState();

    public abstract void setState(PredicateState state);

    public abstract void evaluate(int depth, Predicate<FlowNode> stop,
                        Map<String, Set<RfNamedElement>> inProgress, boolean expandCalls,
                        OVMComplianceCheck complianceCheck, WaiversModel waivers);

}
