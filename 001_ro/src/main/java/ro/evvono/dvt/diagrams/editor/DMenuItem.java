package ro.evvono.dvt.diagrams.editor;

/**
 * Items that implement this interface are parts of a menu<br/>
 * Each item in the list can be a {@link DMenuAction}
 * implementation or a separator
 * 
 * @see DMenuAction
 * @see DMenuSeparator
 * @see DMenuCascade
 */
public interface DMenuItem {

    /**
     * Returns whether a contextual menu item is to be added or not to the context menu
     * 
     * @return true, if the contextual menu is to be added, false otherwise
     */
    default boolean isVisible() {
        // By default every item is shown; implementations override this to hide themselves.
        return true;
    }
}
