/*
 * Static helpers that link drawn FSMD objects back to the K graph elements they came from and to
 * the model objects wrapped on those elements. Each drawn object holds its element under
 * FSMDObject.kElementKey and the scene maps elements to drawn objects, so lookups run either way:
 * object to element to KLayWrapper value, or model transition to its KEdge to the drawn edge and
 * labels. Most helpers return null rather than failing when an input is null or a type does not
 * match. fillSelectionMap sorts a selection's driver and load elements into three disjoint groups
 * of drawn objects.
 */
package ro.evvono.dvt.diagrams.fsm.draw;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;

import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDLabel;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.fsm.model.IFSMViewSelectable;
import ro.evvono.dvt.diagrams.fsm.model.IFSMViewSelectable2;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.fsm.model.IFSMBase;

/**
 * Contains handy utility methods to deal with {@link FSMDObject}s
 */
public interface FSMDrawUtils {

    /**
     * @param object the owner
     * @return associated {@link KGraphElement} object or null
     */
    public static KGraphElement getElement(FSMDObject object) {
        if (object == null) {
            return null;
        }
        return object.getProperty(FSMDObject.kElementKey);
    }

    /**
     * Return a map with selected objects and their types keys
     *
     * @param result map which will be the result of the method
     * @param selectable source of the driver and load selections
     * @param scene scene holding the drawn objects of the selected elements
     * @return a map with selected objects and their names
     */
    public static Map<String, Set<DSelectable>> fillSelectionMap(Map<String, Set<DSelectable>> result,
            IFSMViewSelectable2 selectable, FSMDScene scene) {
        // Only a null result map is guarded; selectable and scene must be non-null.
        if (result == null) {
            return null;
        }

        // Source elements count as drivers and target elements as loads; the sets keep insertion
        // order and drop duplicates.
        Set<KGraphElement> driverSelections = new LinkedHashSet<>(selectable.getSourceElements());
        Set<KGraphElement> loadSelections = new LinkedHashSet<>(selectable.getTargetElements());

        // Elements that are both driver and load move to a third group, so every element lands in
        // exactly one group: sources {A, B} and targets {B, C} give drivers {A}, loads {C} and
        // both {B}.
        Set<KGraphElement> driverAndLoadSelections = new LinkedHashSet<>(driverSelections);
        driverAndLoadSelections.retainAll(loadSelections);

        driverSelections.removeAll(driverAndLoadSelections);
        loadSelections.removeAll(driverAndLoadSelections);

        // A key is written only for a non-empty group, and an entry already in the map for an
        // empty group is left as it was. Each element's drawn object is cast to DSelectable, so it
        // must implement that type.
        if (!driverSelections.isEmpty()) {
            Set<DSelectable> dset = new HashSet<>();
            for (KGraphElement element : driverSelections) {
                dset.add((DSelectable) scene.getElement(element));
            }
            result.put("DRIVER_SELECTION", dset);
        }

        if (!loadSelections.isEmpty()) {
            Set<DSelectable> dset = new HashSet<>();
            for (KGraphElement element : loadSelections) {
                dset.add((DSelectable) scene.getElement(element));
            }
            result.put("LOAD_SELECTION", dset);
        }

        if (!driverAndLoadSelections.isEmpty()) {
            Set<DSelectable> dset = new HashSet<>();
            for (KGraphElement element : driverAndLoadSelections) {
                dset.add((DSelectable) scene.getElement(element));
            }
            result.put("DRIVER_AND_LOAD_SELECTION", dset);
        }

        return result;
    }

    /**
     * @param object the owner
     * @param clazz requested class that {@link KGraphElement} object shoud be instance of
     * @return associated {@link KGraphElement} object as instance of given class or null
     */
    public static <T extends KGraphElement> T getElementAs(FSMDObject object, Class<T> clazz) {
        if (object == null) {
            return null;
        }

        KGraphElement ob = object.getProperty(FSMDObject.kElementKey);

        // isInstance is false for null, so a missing element also yields null.
        if (!clazz.isInstance(ob)) {
            return null;
        }

        return clazz.cast(ob);
    }

    /**
     * Returns the value of the KLayWrapper attached to the element, or null when the element or
     * the wrapper is missing.
     */
    public static Object getWrappedData(KGraphElement element) {
        if (element == null) {
            return null;
        }

        KLayWrapper kdata = element.getData(KLayWrapper.class);

        if (kdata == null) {
            return null;
        }

        return kdata.getValue();
    }

    /**
     * Like getWrappedData, but the wrapper's castTo decides what comes back for the requested
     * class.
     */
    public static <T> T getWrappedDataAs(KGraphElement element, Class<T> requestedClass) {
        if (element == null) {
            return null;
        }

        KLayWrapper kdata = element.getData(KLayWrapper.class);

        if (kdata == null) {
            return null;
        }

        return kdata.castTo(requestedClass);
    }

    /**
     * Follows the drawn object to its K element and then to the wrapped value; a null at either
     * step passes through.
     */
    public static Object getWrappedObject(FSMDObject object) {
        KGraphElement element = getElement(object);

        return getWrappedData(element);
    }

    /**
     * Unlike getWrappedDataAs, the type check is done here with isInstance, so a null or
     * mismatched value yields null.
     */
    public static <T> T getWrappedObjectAs(FSMDObject object, Class<T> requestedClass) {

        Object objectValue = getWrappedData(getElement(object));

        if (!requestedClass.isInstance(objectValue)) {
            return null;
        }

        return requestedClass.cast(objectValue);
    }

    /**
     * @param object object owner
     * @return name of the base object associated with the given object represenation
     */
    public static String getBaseName(FSMDObject object) {
        // The name is the model object's toString, available only when the wrapped value is an
        // IFSMBase.
        IFSMBase specificObject = getWrappedObjectAs(object, IFSMBase.class);

        if (specificObject == null) {
            return null;
        }

        return specificObject.toString();
    }

    /**
     * @param diagram corresponding diagram
     * @param value value to be found
     * @return KGraphElement which has the given value as associated value
     */
    public static KGraphElement findElementByValue(FSMDScene diagram, Object value) {
        if (diagram == null || value == null) {
            return null;
        }

        // A linear scan over the scene's entries returns the element whose drawn object equals the
        // given value, the reverse of getElement, at one equals call per entry.
        for (Map.Entry<KGraphElement, FSMDObject> entry : diagram.getEntries()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Maps a model transition to its drawn edge through the transition's KEdge; null when either
     * input or the edge is missing.
     */
    public static FSMDObject findTransitionObject(FSMDScene diagram, FSMTransition transition) {
        if (transition == null || diagram == null) {
            return null;
        }

        KEdge kedge = transition.getGraphEdge();

        if (kedge == null) {
            return null;
        }

        return diagram.getElement(kedge);
    }

    /**
     * Returns null for a missing input or edge, an empty list for an edge without labels, and
     * otherwise the edge's drawn labels that are selectable labels; any other label is skipped.
     */
    public static List<FSMDLabel.FSMDSelectableLabel> findTransitionLabels(FSMDScene diagram,
            FSMTransition transition) {
        if (transition == null || diagram == null) {
            return null;
        }

        KEdge kedge = transition.getGraphEdge();

        if (kedge == null) {
            return null;
        }

        EList<KLabel> labels = kedge.getLabels();

        if (labels == null || labels.isEmpty()) {
            return Collections.emptyList();
        }

        List<FSMDLabel.FSMDSelectableLabel> result = new ArrayList<>(labels.size());

        for (KLabel klabel : labels) {
            FSMDObject dobject = diagram.getElement(klabel);

            if (dobject instanceof FSMDLabel.FSMDSelectableLabel) {
                result.add((FSMDLabel.FSMDSelectableLabel) dobject);
            }
        }

        return result;
    }

    /**
     * Shortcut for getBaseAs with IFSMViewSelectable as the requested type.
     */
    public static IFSMViewSelectable asViewSelectable(DSelectable selectable) {
        return getBaseAs(selectable, IFSMViewSelectable.class);
    }

    /**
     * Only drawn FSMD objects qualify; their wrapped IFSMBase is returned when it also implements
     * the requested type, otherwise null.
     */
    public static <T> T getBaseAs(DSelectable selectable, Class<T> requestedClass) {
        if (!(selectable instanceof FSMDObject)) {
            return null;
        }

        IFSMBase base = getWrappedObjectAs((FSMDObject) selectable, IFSMBase.class);

        return requestedClass.isInstance(base) ? requestedClass.cast(base) : null;
    }
}
