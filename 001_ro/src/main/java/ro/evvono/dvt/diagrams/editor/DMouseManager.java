package ro.evvono.dvt.diagrams.editor;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.handlers.DClickEvent;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.render.canvas.DCanvasExporter;
import ro.evvono.dvt.ls.diagrams.utils.DiagramsManagerUtils;

/**
 * Implements a mouse listener to manage the click event on this element
 * <br/>
 * Each instance creates a set of contextual menu items when a context
 * menu is requested
 */
public class DMouseManager extends DMouseManagerCommon {

    /**
     * The contextual menu items built at the last context menu request (used by
     * {@link DMouseManager#getMenuItems()})
     */
    private List<DMenuItem> menuItems;

    public DMouseManager(DDiagramEditor diagramEditor) {
        this.editor = diagramEditor;
        this.menuItems = new ArrayList<>();
        selections = new HashMap<>();
        dirty = false;
    }

    /**
     * @see DClickListener#onClick(DClickEvent)
     */
    @Override
    public void onClick(DClickEvent e) {
        handleSelection(e.getElement(DSelectable.class), e.getEventType(), e.getModifiers(), e.getLocation(), e);
    }

    /**
     * Updates the selection according to the clicked element, the event type and
     * the modifiers, then sends the shapes of the selected elements to the editor.
     */
    @Override
    protected void handleSelection(DSelectable element,
                                   int eventType,
                                   int mod,
                                   Point location,
                                   DClickEvent e) {
        Map<String, Set<DSelectable>> selection = null;

        // A click on empty space yields an empty selection, which clears it on a plain click.
        if(element == null) {
            selection = Collections.emptyMap();
        } else {
            selection = editor.getDiagramEditorInput().getSelectionContributor().getSelectedObjects(editor, element);
        }

        // Event type 1 is taken as a select click and 3 as a context-menu click; other modifier
        // combinations leave the selection unchanged.
        if(mod == 0) {
            // plain click
            if(eventType == 1) {
                applySelection(selection);
            } else if(eventType == 3) {
                // A context click on an already selected element keeps the current multi-selection
                // so the menu acts on all of it.
                boolean selected = element != null && DSelectionContributor.getMainSelection(selections).contains(element);
                if(!selected) {
                    applySelection(selection);
                }
            }
        } else if(mod == SWT.MOD1) {
            // click with the MOD1 modifier
            if(eventType == 1) {
                toggleSelection(selection);
            } else if(eventType == 3) {
                // With MOD1, a context click on nothing clears the selection; on an unselected
                // element it is added rather than replacing the rest.
                if(DSelectionContributor.getMainSelection(selection).isEmpty()) {
                    applySelection(selection);
                } else {
                    boolean selected = element != null && DSelectionContributor.getMainSelection(selections).contains(element);
                    if(!selected) {
                        toggleSelection(selection);
                    }
                }
            }
        }

        // Moves the clicked element last in its sets, so insertion order records the most recent
        // interaction.
        refreshSelected(element);

        if(eventType == 3) {
            // we need menu items
            menuItems = buildMenuItems(editor);
        }

        //----------------------------------------------------------------------
        JsonArray arr = new JsonArray();
        for(Map.Entry<String, Set<DSelectable>> e2 : selections.entrySet()) {
            for(DSelectable ele : e2.getValue()) {
                if(ele == null) {
                    continue;
                }

                List<DObject> selShapes = ele.getSelectionShapes();

                // Elements without dedicated selection shapes are exported as themselves, which
                // assumes every DSelectable with no shapes is also a DObject.
                if(selShapes.isEmpty()) {
                    arr.addAll(DCanvasExporter.INSTANCE.export((DObject) ele));
                } else {
                    for(DObject d : selShapes) {
                        arr.addAll(DCanvasExporter.INSTANCE.export(d));
                    }
                }
            }
        }
        //----------------------------------------------------------------------

        notifyIfChanged();

        editor.setJson(arr);
    }

    /**
     * Builds list of menu items. Registered {@link DMenuContributor}'s contribute their items to the menu
     *
     * @param editor
     *            the editor which triggered this event
     * @return list of menu items
     */
    public List<DMenuItem> buildMenuItems(DDiagramEditor editor) {


        DDiagramEditorInput input = editor.getDiagramEditorInput();
        if(input == null) {
            return new ArrayList<>();
        }

        // The default items come first; contributed items follow after a separator only when both
        // lists are non-empty, and null entries are skipped.
        List<DMenuItem> items = DiagramsManagerUtils.INSTANCE.getDefaultLSDiagramMenuItems();

        DMenuContributor contributor = input.getMenuContributor();
        if(contributor == null) {
            return items;
        }

        List<DMenuItem> contributed = contributor.getMenuItems(editor, DSelectionContributor.getMainSelection(selections));
        if(contributed == null) {
            return items;
        }

        if(!items.isEmpty() && !contributed.isEmpty()) {
            items.add(DMenuSeparator.INSTANCE);
        }

        for(DMenuItem i : contributed) {
            if(i == null) {
                continue;
            }
            items.add(i);
        }

        return items;
    }

    /**
     * @return last generated context menu
     */
    public List<DMenuItem> getMenuItems() {
        return menuItems;
    }
}
