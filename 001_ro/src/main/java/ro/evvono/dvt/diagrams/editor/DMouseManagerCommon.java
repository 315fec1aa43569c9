package ro.evvono.dvt.diagrams.editor;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.handlers.DClickEvent;
import ro.evvono.dvt.draw.handlers.DClickListener;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;

public abstract class DMouseManagerCommon implements DClickListener {

    /** The diagram editor whose selection is managed */
    protected DDiagramEditor editor;

    /** The selected elements, grouped by key */
    protected Map<String, Set<DSelectable>> selections;

    /** Whether the selection changed since the editor was last notified */
    protected boolean dirty;

    /**
     * Handles a click on the given element.
     */
    protected abstract void handleSelection(DSelectable element,
                                            int eventType,
                                            int mod,
                                            Point location,
                                            DClickEvent e);

    /**
     * Returns the objects selected together with the given object
     *
     * @param object
     *            the object to be selected
     */
    protected Map<String, Set<DSelectable>> getSelectedObjects2(DSelectable object) {
        if(object == null) {
            return Collections.emptyMap();
        }

        return editor.getDiagramEditorInput().getSelectionContributor().getSelectedObjects(editor, object);
    }

    /**
     * Replaces the current selection and notifies the editor
     */
    public void setSelection(Map<String, Set<DSelectable>> selection) {
        // Forces a notification even when the new selection equals the current one.
        dirty = true;
        applySelection(selection);
        notifyIfChanged();
    }

    /**
     * Clears the current selection and notifies the editor if it changed
     */
    public void clearSelection() {
        applySelection(Collections.emptyMap());
        notifyIfChanged();
    }

    protected void applySelection(Map<String, Set<DSelectable>> selection) {
        // An unchanged selection is not reapplied and does not mark the state dirty; only the
        // objection flag is refreshed.
        if(selections.equals(selection)) {
            ObjectionManager.getInstance().setRaised(selection != null && !selection.isEmpty(),
                    Objection.DIAGRAM_EDITOR_CHANGED_SELECTION);
            return;
        }

        // Remove previous selection
        for(Map.Entry<String, Set<DSelectable>> e : selections.entrySet()) {
            String draw = e.getKey();
            for(DSelectable i : e.getValue()) {
                if(i == null) {
                    continue;
                }

                i.setSelected(false, draw);
            }
        }
        // All old elements are deselected before new ones are selected, so an element in both ends
        // up selected.
        selections.clear();

        // Select new selection
        for(Map.Entry<String, Set<DSelectable>> e : selection.entrySet()) {
            String draw = e.getKey();
            // Insertion-ordered sets keep the order in which elements were selected; null entries
            // are dropped.
            Set<DSelectable> set = new LinkedHashSet<>();
            for(DSelectable i : e.getValue()) {
                if(i == null) {
                    continue;
                }

                i.setSelected(true, draw);
                set.add(i);
            }
            selections.put(draw, set);
        }

        dirty = true;
    }

    protected void toggleSelection(Map<String, Set<DSelectable>> selection) {
        if(selection.isEmpty()) {
            return;
        }

        for(Map.Entry<String, Set<DSelectable>> e : selection.entrySet()) {
            String draw = e.getKey();

            Set<DSelectable> set = selections.get(draw);
            if(set == null) {
                set = new LinkedHashSet<>();
                selections.put(draw, set);
            }

            for(DSelectable i : e.getValue()) {
                // An element already selected under the same key is deselected; otherwise it is
                // added.
                if(set.contains(i)) {
                    i.setSelected(false, draw);
                    set.remove(i);
                } else {
                    i.setSelected(true, draw);
                    set.add(i);
                }
            }
        }

        dirty = true;
    }

    /**
     * Moves the given element to the end of every selection set that contains it
     *
     * @param element
     *            the element with which the user interacted
     */
    protected void refreshSelected(DSelectable element) {
        if(element == null) {
            return;
        }

        for(Set<DSelectable> set : selections.values()) {
            if(set.contains(element)) {
                set.remove(element);
                set.add(element);
            }
        }
    }

    /**
     * Notifies the editor of the current selection if it changed since the last notification.
     *
     */
    protected void notifyIfChanged() {
        // Clearing dirty before notifying means a re-entrant call from the listener does not
        // notify twice.
        if(!dirty) {
            return;
        }

        dirty = false;

        editor.fireSelectionChanged(DSelectionContributor.getMainSelection(selections));
    }

}
