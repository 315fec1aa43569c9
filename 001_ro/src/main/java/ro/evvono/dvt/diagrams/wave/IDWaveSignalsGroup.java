/*
 * Default methods build, rename, fill and place signal groups inside the element set of the canvas
 * viewport. Implementers supply the canvas, the names (getGroupName to find a group,
 * getNewGroupName to label one) and their own lookup in findGroup. createSignalsGroup and
 * addElementsToNamedGroup both walk canvas, viewport and element set, stopping quietly when any of
 * them is null. createGroupAtPosition turns a position string into an index and hands it to
 * insertGroupAt, which shifts the later elements before adding the new group.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;
import java.util.TreeSet;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableHierarchialElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;

/**
 * An interface that defines a common set of methods used when creating and modifying
 * signal groups
 */
public interface IDWaveSignalsGroup {
    public WCanvas getCanvas();

    public String getGroupName();

    public String getNewGroupName();

    /**
     * Find the group in the TreeSet of elements using the provided name
     */
    public WSignalsTableGroup findGroup(String name, TreeSet<WSignalsTableElement> elements);

    /**
     * Creates a signal group and adds it to the viewport elements
     */
    default WSignalsTableGroup createSignalsGroup(TreeSet<WSignalsTableElement> selectedElements) {
        String groupName = getGroupName();
        if (groupName == null)
            return null;

        WCanvas canvas = this.getCanvas();
        if (canvas == null) {
            return null;
        }
        WViewport viewport = canvas.getViewport();
        TreeSet<WSignalsTableElement> viewportElements = viewport.getElements();
        if (viewportElements == null) {
            return null;
        }
        WSignalsTableGroup group = DVTVCDUtils.findGroupByName(groupName, viewportElements);
        // Only the name "default" gets a new group when none is found; any other unknown name
        // makes the method return null.
        if (group == null && "default".equals(groupName)) {
            group = DVTVCDUtils.createDefaultGroup(viewportElements, canvas);
        }
        if (group == null) {
            return null;
        }

        // The selection replaces the group's children before the group is added to the viewport.
        setGroupElements(group, selectedElements);

        viewport.addElement(group);
        // The redraw runs only when a primary cursor has been placed.
        if (viewport.getPrimaryCursor() != null) {
            viewport.refreshAll();
        }
        return group;
    }

    /**
     * Rename the selected signals group,
     * place the elements from the multi selection into this group and return the new group name
     */
    default String renameGroup(TreeSet<WSignalsTableElement> selectedElements, WSignalsTableGroup group) {
        String newName = this.getNewGroupName();
        // A null or empty name keeps the old label, but the children are still replaced and that
        // null or empty name is returned.
        if ((newName != null) && (!newName.isEmpty())) {
            group.setLabel(newName);
        }
        this.setGroupElements(group, selectedElements);
        return newName;
    }

    /**
     * Find the group with the provided name and move to it the list of provided elements
     */
    default void addElementsToNamedGroup(List<WSignalsTableElement> elements) {
        String groupName = this.getGroupName();
        if (groupName == null)
            return;

        WCanvas canvas = this.getCanvas();
        if (canvas == null) {
            return;
        }
        WViewport viewport = canvas.getViewport();
        TreeSet<WSignalsTableElement> viewportElements = viewport.getElements();
        if (viewportElements == null) {
            return;
        }
        // The lookup here goes through the implementer's findGroup rather than
        // DVTVCDUtils.findGroupByName; a null result makes addElementsToGroup return without
        // changes.
        WSignalsTableGroup group = this.findGroup(groupName, viewportElements);

        this.addElementsToGroup(group, elements, viewport);
    }

    /**
     * Place the list of provided elements into the provided group
     */
    default void addElementsToGroup(WSignalsTableGroup group, List<WSignalsTableElement> elements, WViewport viewport) {
        if (group == null)
            return;

        TreeSet<WSignalsTableElement> groupElements = group.getChildren();
        // New children are numbered after the existing ones: a group with 3 children gives the
        // moved elements indexes 3, 4, 5.
        int index = groupElements.size();
        for (WSignalsTableElement element : elements) {
            WSignalsTableGroup elemGroup = DVTVCDUtils.getParentGroup(element);
            // An element passes only if it is a separator or already sits in a group, and that
            // group's label differs from the target's. A top-level signal is skipped, and so is an
            // element already in a group with the same label.
            if (!((elemGroup == null && (!(element instanceof WSignalsTableSeparator))))
                    && (elemGroup == null || !group.getLabel().equals(elemGroup.getLabel()))) {
                // An element with a hierarchical parent is detached by clearing that parent,
                // taking its display name as label when it is not empty. Any other element is
                // removed from the viewport by its tree path.
                if (element instanceof ISignalsTableHierarchialElement
                        && ((ISignalsTableHierarchialElement) element).getParentElement() != null) {
                    ISignalsTableHierarchialElement hierarchialElement = (ISignalsTableHierarchialElement) element;
                    String elementDisplayName = DVTVCDUtils.getSignalDisplayName(hierarchialElement);
                    if (!elementDisplayName.isEmpty()) {
                        element.setLabel(elementDisplayName);
                    }
                    ((ISignalsTableHierarchialElement) element).setParentElement(null);
                } else {
                    viewport.removeElement(element.getTreePath());
                }
                element.setIndex(index);
                groupElements.add(element);
                index++;

            }
        }
        // The group is added only when the viewport does not already hold it, so repeated calls do
        // not add it twice.
        if (viewport.getElements().contains(group)) {
            return;
        }
        viewport.addElement(group);
    }

    /**
     * Insert a new group and push the rest of the viewport elements one index above
     */
    default WSignalsTableGroup insertGroupAt(TreeSet<WSignalsTableElement> selectedElements, int index) {
        WCanvas canvas = this.getCanvas();
        if (canvas == null) {
            return null;
        }
        String newName = this.getNewGroupName();
        if ((newName == null) || (newName.isEmpty())) {
            return null;
        }
        // This frees the target slot: with index 2, elements at 2, 3 and 4 move to 3, 4 and 5,
        // while those below 2 stay put.
        for (WSignalsTableElement elem : selectedElements) {
            if (elem.getIndex() >= index)
                elem.setIndex(elem.getIndex() + 1);
        }
        WSignalsTableGroup group = new WSignalsTableGroup(index, newName, null, null);
        canvas.getViewport().addElement(group);
        return group;
    }

    default WSignalsTableGroup createGroupAtPosition(String position) {
        WCanvas canvas = this.getCanvas();
        if (canvas == null) {
            return null;
        }

        WViewport viewport = canvas.getViewport();
        int index = -1;

        // "To top" gives 0, "To bottom" gives the element count, "Before X" gives X's index and
        // "After X" gives X's index plus one. For example, "After Clocks" with Clocks at 4 gives
        // 5. Any other prefix leaves -1, and the method returns null.
        if (position.startsWith("To top")) {
            index = 0;
        }
        if (position.startsWith("To bottom")) {
            index = viewport.getElementCount();
        }
        if (position.startsWith("Before")) {
            // The group name is everything after the first space; a name not found yields no
            // group.
            String parsedGroupName = position.split(" ", 2)[1];
            WSignalsTableGroup parsedGroup = DVTVCDUtils.findGroupByName(parsedGroupName, viewport.getElements());
            if (parsedGroup == null) {
                return null;
            }
            index = parsedGroup.getIndex();
        }
        if (position.startsWith("After")) {
            String parsedGroupName = position.split(" ", 2)[1];
            WSignalsTableGroup parsedGroup = DVTVCDUtils.findGroupByName(parsedGroupName, viewport.getElements());
            if (parsedGroup == null) {
                return null;
            }
            index = parsedGroup.getIndex() + 1;
        }
        if (index == -1) {
            return null;
        }

        // The whole viewport element set is passed, so every element at or past the index is
        // shifted.
        return this.insertGroupAt(viewport.getElements(), index);
    }

    /**
     * Place the elements from the multi selection into the group children 
     */
    default void setGroupElements(WSignalsTableGroup group, TreeSet<WSignalsTableElement> selectedElements) {
        TreeSet<WSignalsTableElement> groupChildren = group.getChildren();
        // Clearing first means the old children are dropped, not merged with the selection.
        groupChildren.clear();

        groupChildren.addAll(selectedElements);
    }
}
