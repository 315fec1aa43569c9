/*
 * toString turns underscores into spaces and lowercases, so COVERGROUP_BODY prints as "covergroup
 * body".
 */
package ro.evvono.msdldt.model.reflection;

public enum BlockKind {
    WITH,
    IN_WITH,
    SCENARIO_INVOCATION,
    ACTIVITY,
    CONSTRAINT,
    SELECT,
    COVERGROUP_BODY;

    @Override
    public String toString() {
        String result = name();
        return result.replace('_', ' ').toLowerCase();
    }
}
