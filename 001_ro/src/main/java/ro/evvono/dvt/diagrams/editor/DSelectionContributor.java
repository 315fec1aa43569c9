package ro.evvono.dvt.diagrams.editor;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * This interface is used to extend the editor selection behavior.
 * First parameter of the interface is the diagram editor requesting the selection.
 * Second parameter of the interface is the selectable object by which the selection is
 * being expanded.
 */
@FunctionalInterface
public interface DSelectionContributor {
    /**
     * Contributes no selection; getMainSelection turns its result into an empty set.
     */
    DSelectionContributor emptyContributor = (e, s) -> Collections.emptyMap();
    /**
     * Selects only the base selectable itself, with no expansion.
     */
    DSelectionContributor singleSelectionContributor = (e, s) -> toSelectionMap(s);

    /**
     * This method should be used when the just single element needs to be selected.
     *
     * @param selected the selectable to be selected
     * @return The selection map returned by the contributor methods ready
     * for the consumption by the editor.
     */
    static Map<String, Set<DSelectable>> toSelectionMap(DSelectable selected) {
        // Every helper here uses the same "MAIN_SELECTION" key, so getMainSelection finds what
        // these return. The returned map and set are immutable.
        return Collections.singletonMap("MAIN_SELECTION", Collections.singleton(selected));
    }

    /**
     * This method should be used when the a group of elements needs to be selected.
     *
     * @param selected the collection of selectables to be selected
     * @return The selection map returned by the contributor methods ready
     * for the consumption by the editor.
     */
    static Map<String, Set<DSelectable>> toSelectionMap(Set<DSelectable> selected) {
        // The given set is wrapped without copying, so later changes to it show through the map.
        return Collections.singletonMap("MAIN_SELECTION", selected);
    }

    /**
     * This method should be used to get the main selection from the selection map
     * returned be the contributor.
     *
     * @param selectionMap the selection map returned by the contributor
     * @return the main selection, or an empty set if there is none
     */
    static Set<DSelectable> getMainSelection(Map<String, Set<DSelectable>> selectionMap) {
        Set<DSelectable> mainSelection = selectionMap.get("MAIN_SELECTION");
        // A missing key yields an immutable empty set instead of null.
        return mainSelection == null ? Collections.emptySet() : mainSelection;
    }

    /**
     * The method should return a correct expanded selection for the selectable object.
     *
     * @param editor the editor which requests the selection
     * @param baseSelection the selectable which is the focus of the seleciton expanding
     * @return The selection map wrapping the real selection of the baseSelection.
     */
    Map<String, Set<DSelectable>> getSelectedObjects(DDiagramEditor editor, DSelectable baseSelection);
}
