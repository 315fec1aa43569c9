package ro.evvono.dvt.diagrams.editor;

import java.util.List;

/**
 * A contextual menu entry that opens a list of other menu items; its title is the text shown.
 */
public class DMenuCascade extends DMenuCascadeCommon {

    public DMenuCascade(String title, List<DMenuItem> items) {
        super(title, items);
    }

    /**
     * The label and the text are both the title.
     */
    public String getLabel() {
        return title;
    }

    public String getText() {
        return title;
    }
}
