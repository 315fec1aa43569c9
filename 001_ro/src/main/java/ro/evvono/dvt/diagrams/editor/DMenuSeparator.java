package ro.evvono.dvt.diagrams.editor;

/**
 * The separator between groups of contextual menu items.
 */
public enum DMenuSeparator implements DMenuItem {
    /**
     * There is one constant, so every separator in every menu is the same object.
     */
    INSTANCE;
}
