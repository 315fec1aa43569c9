/*
 * Describes one instance in the rename preview diagram: its element, a boolean flag per element,
 * the HidOperator values collected, and its enabled, complete, closed and conflict state. The
 * first constructor builds an entry with no path. The second builds an entry for a path from an
 * existing entry, copying that entry's flags and operators. Equality and hashing look only at the
 * element and the flag map.
 */
package ro.evvono.dvt.ui.refactor.rename;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

public class PreviewDiagramInstanceInfo {
    private IRfNamedElement element;
    private Map<IRfNamedElement, Boolean> elementFlags;

    private List<IRfNamedElement> path;
    private Set<HidOperator> operators;

    private boolean enabled;
    private boolean complete;
    private RenameConflictType conflictType;
    private boolean closed;

    public PreviewDiagramInstanceInfo(IRfNamedElement element, boolean enabled, RenameConflictType conflictType,
            boolean hasConflicts) {
        this.element = element;
        this.enabled = enabled;
        this.conflictType = conflictType;
        // The closed state starts as hasConflicts, and complete starts false.
        this.closed = hasConflicts;

        elementFlags = new HashMap<>();
        operators = new HashSet<>();
        this.path = null;
    }

    public PreviewDiagramInstanceInfo(PreviewDiagramInstanceInfo original, List<IRfNamedElement> path,
            boolean complete) {
        // The path must be non-empty; its last element becomes this entry's element, so path [a,
        // b, c] gives element c.
        element = path.get(path.size() - 1);
        enabled = original.enabled;
        conflictType = original.conflictType;
        // Flags and operators are copied into new collections, so adding to the new entry does not
        // change the original. The path list itself is kept as given.
        elementFlags = new HashMap<>(original.getElementFlags());
        operators = new HashSet<>(original.getOperators());

        this.path = path;
        this.complete = complete;
        this.closed = false;
    }

    /**
     * Registers the given flag for the element if no flag is registered yet. A false flag always replaces the
     * registered one.
     * 
     * @param rfVirtualInstanceElement
     * @param mayOverwriteFlag
     */
    public void putFlag(IRfNamedElement rfVirtualInstanceElement, boolean mayOverwriteFlag) {
        // If true is stored first, a second true leaves it as is and a false replaces it. After
        // that a true no longer changes it, so false sticks once set.
        if (elementFlags.get(rfVirtualInstanceElement) == null || !mayOverwriteFlag) {
            elementFlags.put(rfVirtualInstanceElement, mayOverwriteFlag);
        }
    }

    public void addOperator(HidOperator operator) {
        operators.add(operator);
    }

    public IRfNamedElement getElement() {
        return element;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Map<IRfNamedElement, Boolean> getElementFlags() {
        // Returns the live map, so changes made through it reach this entry and its hash code.
        return elementFlags;
    }

    public void markComplete() {
        complete = true;
    }

    public boolean isComplete() {
        return complete;
    }

    public RenameConflictType getConflictType() {
        return conflictType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((element == null) ? 0 : element.hashCode());
        result = prime * result + ((elementFlags == null) ? 0 : elementFlags.hashCode());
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
        // Two entries with different paths, operators, conflict types or states are equal if they
        // share the same element and flags.
        PreviewDiagramInstanceInfo other = (PreviewDiagramInstanceInfo) obj;
        if (element == null) {
            if (other.element != null)
                return false;
        } else if (!element.equals(other.element))
            return false;
        if (elementFlags == null) {
            if (other.elementFlags != null)
                return false;
        } else if (!elementFlags.equals(other.elementFlags))
            return false;
        return true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        this.closed = true;

    }

    public List<HidOperator> getOperators() {
        // Returns a new list on each call, in the set's iteration order; changes to the list do
        // not reach this entry.
        return new ArrayList<>(operators);
    }

    public List<IRfNamedElement> getPath() {
        return path;
    }

    public void setPath(List<IRfNamedElement> path) {
        this.path = path;
    }

}
