/*
 * Acts as the scope of a nested block, linked to the container it sits in, and answers lookups by
 * asking itself first and then its parent. Field instances, repeat index values and repeat
 * iterator values that are not found locally are resolved up the parent chain. Queries for the
 * enclosing action and component also walk up until they reach a non-block container. The block
 * owns no members and no reflection field, and it reuses its parent's instance path, so it adds no
 * path segment of its own. Local variables are added one at a time through createVariableInstance.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public class NestedBlockContext extends InstancesContainer
{
    private static final long serialVersionUID = 1L;
    protected InstancesContainer parentInstanceScope;
    /**
     * Set only by a child block's constructor; if a second child is built under the same parent,
     * it overwrites the earlier link.
     */
    protected NestedBlockContext childInstanceScope;

    protected NestedBlockContext(String name, BigInteger runtimeId, InstancesContainer parentInstanceScope, Scenario scenario) {
        super(name, -1, -1,  runtimeId, scenario.getSolver().voidType, false, scenario);
        this.parentInstanceScope = parentInstanceScope;

        // Links the child back into the parent only when the parent is itself a block, so a
        // non-block container never gets this back link.
        if (parentInstanceScope instanceof NestedBlockContext) {
            ((NestedBlockContext) parentInstanceScope).childInstanceScope = this;
        }
    }

    @Override
    public void createSubInstances(Map<RfNamedElement, InstancesContainer> backPointersMap, boolean isVariableInstance) {
    }

    @Override
    public FieldInstance getFieldInstance(InstancesContainer instance) {
        // Inner declarations shadow outer ones: a hit at this level wins, and a miss is retried on
        // the parent, which may recurse further up the chain.
        FieldInstance fieldInstance = super.getFieldInstance(instance);

        if (fieldInstance != null) {
            return fieldInstance;
        }

        return parentInstanceScope.getFieldInstance(instance);
    }

    @Override
    public FieldInstance getFieldInstance(String instanceName) {
        FieldInstance fieldInstance = super.getFieldInstance(instanceName);

        if (fieldInstance != null) {
            return fieldInstance;
        }

        return parentInstanceScope.getFieldInstance(instanceName);
    }

    /**
     * Uses a fresh identity map on each call, so recursion detection for this variable starts
     * empty; arrayItemIndex -1 and the true flag request a variable instance, which the cast at
     * the return relies on.
     */
    public VariableInstance createVariableInstance(RfField rfArgument) {
        int arraySize = Utils.getAssociatedTypeArrayDim(rfArgument);
        Map<RfNamedElement, InstancesContainer> backPointersMap = new IdentityHashMap<>();
        RfNamedElement rfArgumentType = Utils.getAssociatedType(rfArgument);
        FieldInstance variableInstance = createFieldInstance(backPointersMap, null, rfArgument, rfArgumentType, arraySize, -1, true);

        return (VariableInstance) variableInstance;
    }

    /**
     * Passes the request up through nested blocks and yields null once the parent is not a block.
     */
    public RfField getRfActionHandle(RfField rfArgument) {
        if (parentInstanceScope instanceof NestedBlockContext) {
            return ((NestedBlockContext) parentInstanceScope).getRfActionHandle(rfArgument);
        }

        return null;
    }

    public InstancesContainer getParentInstance() {
        return parentInstanceScope;
    }

    public NestedBlockContext getChildInstance() {
        return childInstanceScope;
    }

    @Override
    public Expression.Value getRepeatIndexValue(RfField.RfIndexField rfIndexField) {
        // The name lookup can return a same-named instance from this block or any ancestor; the
        // identity check on the reflection field accepts only this exact index field, and any
        // other result restarts the search at the parent.
        FieldInstance indexVariableInstance = getFieldInstance(ScenarioUtils.getDeduplicateName(rfIndexField));

        if (indexVariableInstance != null && indexVariableInstance.getRfField() == rfIndexField) {
            return indexVariableInstance.getVariableValue();
        }

        return parentInstanceScope.getRepeatIndexValue(rfIndexField);
    }

    @Override
    public Expression.Value getRepeatIteratorValue(RfField.RfIteratorField rfIteratorField) {
        FieldInstance iteratorVariableInstance = getFieldInstance(ScenarioUtils.getDeduplicateName(rfIteratorField));

        if (iteratorVariableInstance != null && iteratorVariableInstance.getRfField() == rfIteratorField) {
            return iteratorVariableInstance.getVariableValue();
        }

        return parentInstanceScope.getRepeatIteratorValue(rfIteratorField);
    }

    @Override
    public ActionInstance getParentActionInstance() {
        if (parentInstanceScope instanceof NestedBlockContext) {
            return ((NestedBlockContext) parentInstanceScope).getParentActionInstance();
        } else if (parentInstanceScope instanceof ISchedulingInstance) {
            return ((ActionInstance) parentInstanceScope).getParentActionInstance();
        } else if (parentInstanceScope instanceof ActionInstance) {
            return (ActionInstance) parentInstanceScope;
        } else {
            return null;
        }
    }

    @Override
    public ComponentInstance getParentComponentInstance() {
        if (parentInstanceScope instanceof NestedBlockContext) {
            return ((NestedBlockContext) parentInstanceScope).getParentComponentInstance();
        } else if (parentInstanceScope instanceof ActionInstance) {
            return ((ActionInstance) parentInstanceScope).getParentComponentInstance();
        } else if (parentInstanceScope instanceof ComponentInstance) {
            return (ComponentInstance) parentInstanceScope;
        } else {
            return null;
        }
    }

    @Override
    public InstancePath getInstancePath() {
        return parentInstanceScope.getInstancePath();
    }

    @Override
    public InstancePath getHierarchicalPath() {
        return null;
    }

    @Override
    public RfField getRfField() {
        return null;
    }

    @Override
    protected Collection<? extends InstancesContainer> getMembers() {
        return Collections.emptyList();
    }

    @Override
    protected boolean isValueCopyAssignment() {
        return false;
    }
}
