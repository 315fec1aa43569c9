package ro.evvono.dvt.diagrams.editor;

import java.util.List;

/**
 * This is the abstract implementation of the contextual menu which is
 * a list of other contextual menus
 *
 * @see DMenuCascade
 */
public abstract class DMenuCascadeCommon implements DMenuItem {
    
    /** The title of the cascade */
    protected final String title;

    /** The items composing the cascade menu */
    protected final List<DMenuItem> items;

    public DMenuCascadeCommon(String title, List<DMenuItem> items) {
        if(title == null || items == null) {
            throw new IllegalArgumentException();
        }

        this.title = title;
        this.items = items;
    }

    @Override
    public boolean isVisible() {
        // Visible only if at least one child is visible, so an empty cascade is hidden.
        return items.stream().anyMatch(x -> x.isVisible());
    }

    public String getTitle() {
        return title;
    }

    public List<DMenuItem> getItems() {
        return items;
    }

}
