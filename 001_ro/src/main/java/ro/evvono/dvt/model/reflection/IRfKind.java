package ro.evvono.dvt.model.reflection;

/**
 * Generic interface for the enum kinds.
 *
 */
public interface IRfKind {

    /**
     * Kind name as text.
     */
    String getName();

    /**
     * Matches the ordinal method of Java enums, so an enum can implement this without extra code.
     */
    int ordinal();
}
