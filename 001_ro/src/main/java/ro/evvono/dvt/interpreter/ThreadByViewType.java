package ro.evvono.dvt.interpreter;

/**
 * Type of view a thread is run for.
 *
 */
public enum ThreadByViewType {
    VH_VIEW,
    REGISTERS_VIEW,
    CONFIG_DB_VIEW,
    FACTORY_OVERRIDES_VIEW;
}
