package ro.evvono.dvt.draw.obj.interaction;

import java.util.List;

import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * Interface for drawable objects that can be selected.<br>
 * 
 */
public interface DSelectable {
    /**
     * Use this as <i>selectionType</i> parameter for {@link #setSelected(boolean, String)} 
     * when selecting/deselecting the main drawn shape(s) when an object is selected/deselected
     */
    public static final String MAIN_SELECTION = "MAIN_SELECTION";

    /**
     * Mark a drawable object as selected/normal
     * 
     * @param selection <code>true</code> to mark the object as selected
     * @param selectionType String identifying the selection type: when multiple objects
     * are included in the selection of an object, all must have the same selection type
     * for the <i>selectionType</i> parameter.<br>
     * Use {@link #MAIN_SELECTION} for selection related to selection of the main drawn object,
     * other user-defined selections should use a custom string as selection type
     */
    public void setSelected(boolean selection, String selectionType);

    /**
     * Get a list of DObject-s (based on {@link DShape}) that will form the 
     * selection shape
     * 
     * @return The list of objects to be used in the computation of the selection shape, 
     * which highlights the selection of the instance
     */
    public List<DObject> getSelectionShapes();
}
