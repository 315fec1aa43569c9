/*
 * Represents a flow-graph node that carries a position and a label but no behaviour: it never
 * matches an element, its state is always UNDEFINED, setState is ignored and evaluate does
 * nothing. The three constructors set the position in different ways: from a raw offset (virtual
 * offset -1, label "EMPTY"), from a named element's offset and its declaration's start virtual
 * offset, or from a raw offset with a placeholder action block. The hash is computed once at
 * construction from the same four fields that equals compares. That stays consistent because no
 * method changes those fields afterwards.
 */
package ro.evvono.vlogdt.linter.flowgraph;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class EmptyFlowNode implements FlowNode {
    private int offset;
    private int virtualOffset;
    private String label;
    private RfNamedElement element;
    private int hash;

    public EmptyFlowNode(int offset) {
        this.offset = offset;
        // -1 marks the absence of a virtual offset. When offsets tie, ComparatorbyOffset therefore
        // orders this node before nodes with a non-negative virtual offset, since -1 minus 5 is
        // negative.
        this.virtualOffset = -1;
        this.label = "EMPTY";
        hash = computeHash();
    }

    public EmptyFlowNode(RfNamedElement element, String label) {
        this.element = element;
        this.offset = element.getOffset();
        // Requires the element and its declaration to be non-null. The node takes the element's
        // offset and the declaration's starting virtual offset.
        this.virtualOffset = element.getDeclaration().getStartVirtualOffset();
        this.label = label;
        hash = computeHash();
    }

    public EmptyFlowNode(int offset, String label) {
        // A placeholder action block is stored so the element is non-null in this constructor.
        // Each call creates a new block, so whether two such nodes are equal depends on how
        // RfActionBlock defines equality.
        this.element = new RfActionBlock("dummy", false, 0L, null, "dummy", 0, true);
        this.offset = offset;
        this.virtualOffset = -1;
        this.label = label;
                hash = computeHash();
    }

    public RfNamedElement getElement() {
        return element;
    }

    @Override
    public IRfScopeElement getScope() {
        return this.element.getEnclosingScope();
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getVirtualOffset() {
        return virtualOffset;
    }

    @Override
    public int getLine() {
            return 0;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public boolean matchesElement(RfNamedElement element) { return false; }

    @Override
    public PredicateState getState() { return PredicateState.UNDEFINED; }

    @Override
    public void setState(PredicateState state) { }

    @Override
    public void evaluate(int requiredOffset, Predicate<FlowNode> condition,
                                         Map<String, Set<RfNamedElement>> annotations, boolean generate_error,
                                         OVMComplianceCheck ovmComplianceCheck, WaiversModel waiversModel) {
    }

    /**
     * Returns the value cached at construction rather than recomputing it.
     */
    @Override
    public int hashCode() {
        return hash;
    }

    /**
     * Uses the common 31-multiplier combination, where a null label or element contributes 0. A
     * node from the offset-only constructor therefore hashes with its element counted as 0.
     */
    private int computeHash() {
        final int prime = 31;
        int result = 1;
        result = prime * result + offset;
        result = prime * result + virtualOffset;
        result = prime * result + ((label == null) ? 0 : label.hashCode());
        result = prime * result + ((element == null) ? 0 : element.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so an instance of a subclass is never equal to an
        // EmptyFlowNode.
        if (getClass() != obj.getClass())
            return false;
        EmptyFlowNode other = (EmptyFlowNode) obj;
        if (offset != other.offset)
            return false;
        if (virtualOffset != other.virtualOffset)
            return false;
        if (!Objects.equals(label, other.label))
            return false;
        if (!Objects.equals(element, other.element))
            return false;
        return true;
    }

}
