package ro.evvono.pssdt.diagrams.action.draw;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.pssdt.diagrams.action.draw.obj.DActionDiagramObject;
import ro.evvono.pssdt.diagrams.action.model.IActionDiagramElement;

public class ActionDiagramDrawUtils {
    /**
     * Convert a DActionDiagramObject to the diagram element it represents (usually a model element).
     * @param dObj The DActionDiagramObject, may be null.
     * @param resultClass The expected class of the element.
     * @return The element, or null if it cannot be retrieved or is not an instance of resultClass.
     */
    public static <T> T getADElementFromDADObject(DActionDiagramObject dObj, Class<T> resultClass) {
        // A null object, a missing KELEMENT or a missing wrapper all give null, which isInstance
        // rejects.
        Object result = ActionDiagramDrawUtils.getActionDiagramObjectFromKElement(ActionDiagramDrawUtils.getKElementFromDADObject(dObj));
        if (!resultClass.isInstance(result))
            return null;
        // This unchecked cast is backed by the isInstance test above.
        return (T)result;
    }
    
    public static KGraphElement getKElementFromDADObject(DActionDiagramObject dObj) {
        if (dObj == null) {
            return null;
        }
        return dObj.getProperty(DActionDiagramObject.KELEMENT);
    }
    
    public static Object getActionDiagramObjectFromKElement(KGraphElement kElement) {
        if (kElement == null) {
            return null;
        } else {
            // Model elements are reached through the KLayWrapper attached to the KGraph element.
            KLayWrapper wrapper = kElement.getData(KLayWrapper.class);
            if (wrapper == null)
                return null;
            return wrapper.getValue();
        }
    }
    
    /**
     * Unwrap a selection and get an IActionDiagramElement from it.
     * @param sel Selection to be unwrapped.
     * @return The selected action diagram element if the selection represents one, null otherwise.
     * 
     * @see IActionDiagramElement
     */
    public static IActionDiagramElement getADViewSelectable(DSelectable sel) {
        return unwrapADSelection(sel, IActionDiagramElement.class);
    }
    
    static <T> T unwrapADSelection(DSelectable sel, Class<T> clazz) {
        // Any selection that is not a diagram object yields null. The result must also be an
        // instance of clazz.
        if (!(sel instanceof DActionDiagramObject))
            return null;
        IActionDiagramElement obj = getADElementFromDADObject((DActionDiagramObject) sel, IActionDiagramElement.class);
        return clazz.isInstance(obj) ? (T)obj : null;
    }
}
