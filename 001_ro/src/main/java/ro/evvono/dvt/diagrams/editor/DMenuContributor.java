package ro.evvono.dvt.diagrams.editor;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Contributes the contextual menu items of a diagram for the current selection.
 * First parameter is the editor showing the menu, second the selected objects.
 */
@FunctionalInterface
public interface DMenuContributor {

    /**
     * Returns this selection's items in display order; a DMenuSeparator.INSTANCE entry splits them
     * into groups.
     */
    List<DMenuItem> getMenuItems(DDiagramEditor editor, Set<DSelectable> selection);
}
