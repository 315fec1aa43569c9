/*
 * A Status that can also carry the elements a new name collides with and the kind of collision.
 * The three-argument constructor leaves conflictType null, and the conflict list stays null until
 * setConflicts stores the given list.
 */
package ro.evvono.dvt.ui.refactor.rename;

import java.util.List;

import org.eclipse.core.runtime.Status;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class NameConflictStatus<T extends IRfNamedElement> extends Status {

    private List<T> conflicts;
    private NameConflictStatusType conflictType;

    public NameConflictStatus(int severity, String pluginId, String message) {
        super(severity, pluginId, message);
    }

    public NameConflictStatus(int severity, String pluginId, String message, NameConflictStatusType conflictType) {
        this(severity, pluginId, message);
        this.conflictType = conflictType;
    }

    public void setConflicts(List<T> conflicts) {
        this.conflicts = conflicts;
    }

    public List<T> getConflicts() {
        return conflicts;
    }

    public boolean hasConflicts() {
        // A null list and an empty list both count as no conflicts.
        if (conflicts == null || conflicts.isEmpty()) {
            return false;
        }

        return true;
    }

    public NameConflictStatusType getConflictType() {
        return conflictType;
    }

}
