/*
 * Represents one call occurrence inside a scope element. Identity depends only on the hid, the
 * occurrence and the scope, hashed once at construction, so state changes never move a node within
 * ExecutionFlowGraph's hash map. Evaluating the node builds a nested ExecutionFlowGraph for the
 * called function and records whether that graph satisfies the predicate.
 */
package ro.evvono.vlogdt.linter.flowgraph;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * Method flow graph node definition, containing the link to the HID object
 * referring the method call. Also contains the occurrence on code where the method
 * call is defined.
 *
 */
public class MethodFlowNode implements FlowNode {
    private RfHid hid;
    private HidOccurrence occurrence;
    private PredicateState state;
    private IRfScopeElement scope;
    /**
     * Cached by the constructor; it stays valid because hid, occurrence and scope are never
     * reassigned.
     */
    private int hash;

    public MethodFlowNode(RfHid hid, HidOccurrence hidOccurrence, RfNamedElement scope){
        this.hid = hid;
        this.occurrence = hidOccurrence;
        this.state = PredicateState.UNDEFINED;
        this.scope = scope;
        this.hash = computeHash();
    }

    public RfHid getHid(){
        return hid;
    }

    @Override
    public IRfScopeElement getScope() {
        return scope;
    }

    @Override
    public String toString() {
        return hid.toString();
    }

    @Override
    public int getOffset(){
        return occurrence.getOffset();
    }

    @Override
    public int getVirtualOffset() {
        return occurrence.getVirtualOffset();
    }

    @Override
    public int getLine() {
        return occurrence.getLine();
    }

    /**
     * Compares the called element with owner, not the scope.
     */
    @Override
    public boolean matchesElement(RfNamedElement owner) {
        return hid.getElement().equals(owner);
    }

    @Override
    public PredicateState getState() {
        return this.state;
    }

    @Override
    public void setState(PredicateState state){
        this.state = state;
    }

    @Override
    public void evaluate(int depth, Predicate<FlowNode> predicate, Map<String, Set<RfNamedElement>> inProgress, boolean expandCalls, OVMComplianceCheck complianceCheck, WaiversModel waivers) {
        // Only RfFunction targets are expanded; for a predefined function such as $finish the
        // state keeps its current value, which is UNDEFINED for a fresh node.
        if(!(hid.getElement() instanceof RfFunction)) {
            return;
        }
        // The callee graph shares inProgress, so a call back into a function that is still being
        // searched is skipped there and yields FALSE instead of recursing. A waived callee, a
        // callee with an empty graph, and a callee whose START cannot reach END also yield FALSE.
        ExecutionFlowGraph outputFlow = new ExecutionFlowGraph((RfFunction)hid.getElement(), predicate, inProgress, expandCalls, complianceCheck, waivers);
        boolean functionContainsProperty = outputFlow.isReachableAtDepth(depth + 1);
        state = (functionContainsProperty == true) ? PredicateState.TRUE :
                PredicateState.FALSE;
    }

    @Override
    public int hashCode(){
        return this.hash;
    }

    private int computeHash(){
        final int prime = 31;
        int result = 1;
        result = prime * result + ((hid == null) ? 0 : hid.hashCode());
        result = prime * result
                + ((occurrence == null) ? 0 : occurrence.hashCode());
        result = prime * result + ((scope == null) ? 0 : scope.hashCode());
        return result;
    }

    /**
     * Matches computeHash: the state is not compared, so two nodes for the same call in the same
     * scope are equal whatever their evaluation results.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MethodFlowNode other = (MethodFlowNode) obj;
        if (!Objects.equals(hid, other.hid)) {
            return false;
        }
        if (!Objects.equals(occurrence, other.occurrence)) {
            return false;
        }
        if (!Objects.equals(scope, other.scope)) {
            return false;
        }
        return true;
    }

}
