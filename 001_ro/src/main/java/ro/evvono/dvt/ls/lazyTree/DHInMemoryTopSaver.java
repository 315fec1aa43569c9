package ro.evvono.dvt.ls.lazyTree;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.NamedElementAndConfigInfo;

/**
 * <p>Singleton that keeps the top chosen in the design hierarchy in memory, so that the view shows
 * it again after a full build.
 * </p>
 */
public enum DHInMemoryTopSaver {

    /**
     * One saved top for the whole process; saving again replaces it.
     */
    INSTANCE;

    private String configName;

    private IRfNamedElement topElement;

    /**
     * Synchronized together with restoreTop, so a reader never pairs the name from one save with
     * the element from another.
     */
    public synchronized void saveTop(String configName, IRfNamedElement topElement) {
        this.configName = configName;
        this.topElement = topElement;
    }

    /**
     * @return the saved top and configuration, or null when nothing was saved
     */
    public synchronized NamedElementAndConfigInfo restoreTop(IProject project) {
        // Empty only when both are null; a save with one null value still returns an object that
        // holds that null.
        if (configName == null && topElement == null) {
            return null;
        }
        return new NamedElementAndConfigInfo(topElement, configName);
    }
}
