/*
 * Represents one operator expression, such as a condition or a call statement, as a node in an
 * execution flow graph, scoped to the named element that encloses it. Queries take the operator's
 * left-hand value and flatten it once into a cached set of hids, leaving out constants. The
 * membership and method-call queries read that set. evaluate also follows each called function
 * into a new ExecutionFlowGraph one level deeper and stores whether the predicate was reached
 * there as TRUE or FALSE. The hash is fixed at construction from the operator and the scope
 * element, which are the same fields equals compares.
 */
package ro.evvono.vlogdt.linter.flowgraph;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public class OperatorFlowNode implements FlowNode {
    public OperatorFlowNode(RfHidOperator operator, RfNamedElement namedElement) {
        this.operator = operator;
        this.namedElement = namedElement;
        // The state stays UNDEFINED until evaluate or setState replaces it.
        this.predicateState = PredicateState.UNDEFINED;
        
        // The hash is computed once here, so reassigning operator or namedElement later would
        // leave hashCode out of step with equals and break lookups in hash-based collections.
        this.hash = this.computeHash();
    }
    
    public boolean isIfCondition() {
    	return operator.isIfCondition();
    }
    
    public RfHidOperator getOperator() {
        return operator;
    }
    
    /**
     * This returns true only when all three checks pass: the operator is an if condition, the
     * scope is an RfActionBlock, and that block reports itself as an elsif.
     */
    public boolean isElsIfBranch() {
        if(!isIfCondition()) {
            return false;
        }
        if(!(namedElement instanceof RfActionBlock)) {
            return false;
        }
        
        RfActionBlock block = (RfActionBlock)namedElement;
        if(!block.isElsIf()) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public IRfScopeElement getScope() {
        return this.namedElement;
    }

    public boolean containsHid(RfHid hid) {
        // The flattening runs at most once per node, and the other queries reuse the cached set;
        // because constants are ignored, a constant hid never matches here.
        if(hids == null) {
        	hids = HidUtils.flattenToHids(operator.getLHValue(), flatteningOptions);
        }

    	return hids.contains(hid);
    }
    
    public boolean hasMethodCall() {
    	if(hids == null) {
        	hids = HidUtils.flattenToHids(operator.getLHValue(), flatteningOptions);
        }

        for(IHid hid : hids) {
        	if(!(hid instanceof RfHid)) {
        		continue;
        	}
        	
        	RfHid rfHid = (RfHid)hid;
        	if(rfHid.isMethodCall(true)) {
        		return true;
        	}
        }
        
        return false;
    }
    
    /**
     * With a null parent, any method call of that name matches; otherwise the call's parent hid
     * must also equal the given parent, and a call without a parent is skipped.
     */
    public boolean hasMethodCallNamed(String name, IHid parent) {
    	if(hids == null) {
        	hids = HidUtils.flattenToHids(operator.getLHValue(), flatteningOptions);
        }
    	
    	for(IHid hid : hids) {
        	if(!(hid instanceof RfHid)) {
        		continue;
        	}
        	
        	RfHid rfHid = (RfHid)hid;
        	if(!rfHid.isMethodCall(true)) {
        		continue;
        	}
        	
        	if(!name.equals(hid.getName())) {
        		continue;
        	}

        	if(parent == null) {
        		return true;
        	}
        	
        	Hid parentHid = rfHid.getParentHid();
        	if((parentHid != null) && parentHid.equals(parent)) {
        		return true;
        	}
        }
    	
    	return false;
    }

    @Override
    public String toString() {
        return this.operator.toString();
    }

    @Override
    public int getOffset() {
        return this.operator.getOffset();
    }

    @Override
    public int getVirtualOffset() {
        return this.operator.getVirtualOffset();
    }

    @Override
    public int getLine() {
        return this.operator.getLine();
    }

    @Override
    public boolean matchesElement(RfNamedElement namedElement) {
        // Operator nodes never match by element, so element lookups always pass over them.
        return false;
    }

    @Override
    public PredicateState getState() {
        return this.predicateState;
    }

    @Override
    public void setState(PredicateState state) {
        this.predicateState = state;
    }

    @Override
    public void evaluate(int depth, Predicate<FlowNode> predicate, Map<String, Set<RfNamedElement>> allElements, boolean lookupInGraph,
    		OVMComplianceCheck check, WaiversModel waivers) {
        boolean foundInTree = false;

        if(hids == null) {
        	hids = HidUtils.flattenToHids(operator.getLHValue(), flatteningOptions);
        }

        // Only hids that are method calls resolving to an RfFunction are followed; other hids are
        // skipped.
        for(IHid ihid : hids) {
        	if(!(ihid instanceof RfHid)) {
        		continue;
        	}

        	RfHid hid = (RfHid)ihid;

        	boolean isMethod = hid.isMethodCall(true);
            if(!isMethod) {
            	continue;
            }
            boolean callsFunction = hid.getElement() instanceof RfFunction;
            if(!callsFunction) {
            	continue;
            }
            RfFunction functionElement = (RfFunction)hid.getElement(); 

            if(functionElement == null) {
            	continue;
            }

            // Each called function gets its own graph, built with the same predicate and context
            // and asked for reachability at depth + 1, so nested calls add one level per hop.
            ExecutionFlowGraph graph = new ExecutionFlowGraph(functionElement, predicate, allElements, lookupInGraph, check, waivers);
            // The result is OR-accumulated and the loop does not stop early, so every call gets
            // its graph even after a match; for example, calls to f and g where only g reaches the
            // predicate still give TRUE.
            foundInTree |= graph.isReachableAtDepth(depth + 1);
        }

        // With no qualifying method calls, foundInTree stays false and the state becomes FALSE.
        this.predicateState = foundInTree ? PredicateState.TRUE : PredicateState.FALSE;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }
    
    private int computeHash() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((operator == null) ? 0 : operator.hashCode());
        result = prime * result + ((namedElement == null) ? 0 : namedElement.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        OperatorFlowNode other = (OperatorFlowNode) obj;
        if (!Objects.equals(operator, other.operator)) {
            return false;
        }
        if (!Objects.equals(namedElement, other.namedElement)) {
            return false;
        }
        return true;
    }

    RfHidOperator operator;
    /**
     * One shared read-only option set, used by every instance when flattening.
     */
    private static final Set<HidFlatteningOption> flatteningOptions = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_CONSTANTS));
    
    private PredicateState predicateState;
    private RfNamedElement namedElement;
    
    private int hash;
    
    /**
     * This stays null until the first query fills it.
     */
    private Set<IHid> hids;
}
