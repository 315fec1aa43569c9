package ro.evvono.dvt.diagrams.klay.utils;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable3;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.draw.obj.design.DEdge;
import ro.evvono.dvt.draw.obj.design.DLabel;
import ro.evvono.dvt.draw.obj.design.DPort;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;

public interface KLayDrawUtils {
  public static Set<DSelectable> collectEdgeSelection(DDesignScene scene, DEdge.DSelectableEdge sEdge) {
    Set<DSelectable> result = new HashSet<>();
    result.add(sEdge);

    if (sEdge.getLabels() != null) {
      for (DLabel.DSelectableLabel label : sEdge.getLabels()) {
        result.add(label);
      }
    }

    // A selected edge is one drawn piece of a connection; every KEdge of the owning NLConnection
    // is added so the whole connection highlights together. Labels and the edge itself stay in the
    // result even when the model is not a connection.
    NLAbstractBase model = getModel((DDesignObject) sEdge);
    if (!(model instanceof NLConnection)) {
      return result;
    }

    for (KEdge e : ((NLConnection) model).getEdges()) {
      // Assumes every edge of the connection maps to a scene object that is a DSelectable; a
      // mapping to anything else fails the cast.
      result.add((DSelectable) scene.getObject(e));
    }

    return result;
  }

  /**
   * Return the selectable object found two container levels above the specified object.
   * Returns null if no such path exists.
   *
   * @param scene the scene containing the objects
   * @param object the object to search the selectable parent to
   * @return the selectable parent or null
   */
  public static DSelectable findSelectableParent(DDesignScene scene, DDesignObject object) {
    if (scene == null) {
      return null;
    }
    if (object == null) {
      return null;
    }

    KGraphElement element = scene.getElement(object);
    if (element == null) {
      return null;
    }

    EObject parent = element.eContainer();
    if (parent == null) {
      return null;
    }

    // The grandparent is used, not the direct container, so the selectable is two EMF container
    // levels above the element's own graph element.
    EObject selectable = parent.eContainer();
    if (!(selectable instanceof KGraphElement)) {
      return null;
    }

    DDesignObject dSelectable = scene.getObject((KGraphElement) selectable);
    // A graph element with no scene object, or one whose object cannot be selected, gives null
    // rather than a partial result.
    if (!(dSelectable instanceof DSelectable)) {
      return null;
    }

    return (DSelectable) dSelectable;
  }

  /**
   * Check if the node is a leaf node.
   *
   * @param object the object to test
   * @return true if the node is a leaf node, false otherwise
   */
  public static boolean isLeafNode(DDesignObject object) {
    if (object == null) {
      return false;
    }

    NLAbstractBase model = getModel(object);
    if (model == null) {
      return false;
    }
    // Leaf status is decided by the model's gate, not by whether the drawn object has children.
    return NLUtils.isImplicitGate((NLAbstractBase) model.getGate());
  }

  public static DObject[] getFocusedObjects(Object scene) {
    if (!(scene instanceof DDesignScene)) {
      return null;
    }

    // only the first root is searched
    List<DObject> children = ((DDesignScene) scene).getChildren();
    if (children == null || children.isEmpty()) {
      return null;
    }

    DObject child = children.get(0);
    if (!(child instanceof DDesignObject)) {
      return null;
    }

    Set<DObject> focusedObjects = new HashSet<>();
    collectFocusedObjects((DDesignObject) child, focusedObjects);

    // Null, not an empty array, signals that nothing is focused; callers must check for null.
    return !focusedObjects.isEmpty() ? //
        focusedObjects.toArray(new DObject[focusedObjects.size()]) : null;
  }

  /**
   * Collect all the focused objects under the specified object and store them into the result.
   * <p>
   * The children of the object are processed whether the object is focused or not.
   *
   * @param object the parent object to process
   * @param result the result set where to store the collected objects
   */
  public static void collectFocusedObjects(DDesignObject object, Set<DObject> result) {
    // Recursion stops at any object that is neither selectable nor a port, so focused descendants
    // beneath such an object are not reached.
    if (!(object instanceof DSelectable) && !(object instanceof DPort)) {
      return; // not collectible
    }

    // if already collected no need to proceed
    if (result.contains(object)) {
      return;
    }

    // A selectable label has no model of its own, so focus is read from the object that owns it.
    NLAbstractBase model = getModel((object instanceof DLabel.DSelectableLabel)
        ? ((DLabel.DSelectableLabel) object).getOwner() : object);
    if (model == null) {
      return; // cannot test if focused
    }

    // An object that is not focused is not added, but its children are still searched below.
    if (model.hasFlag(NLParameters.NLParametersFlag.IS_FOCUSED)) {
      result.add(object);
    }

    // test children
    List<DObject> children = object.getChildren();
    if (children == null) {
      return; // no children to test
    }

    for (DObject child : children) {
      if (child instanceof DDesignObject) {
        collectFocusedObjects((DDesignObject) child, result);
      }
    }
  }

  /**
   * Get the model object from the specified graph element.
   *
   * @param edge the element to process
   * @return found model or null
   */
  public static NLAbstractBase getModelOf(KGraphElement edge) {
    if (edge == null) {
      return null;
    }

    // get the model wrapper stored as data on the graph element
    KLayWrapper kNLWrapper = edge.getData(KLayWrapper.class);
    if (kNLWrapper == null)
      return null; // could not find the model

    // get the model object from the wrapper
    return kNLWrapper.castTo(NLAbstractBase.class);
  }

  /**
   * Get the model object from the specified object's property.
   *
   * @param object the object to get model from
   * @return found model or null
   */
  public static NLAbstractBase getModel(DDesignObject object) {
    if (object == null) {
      return null;
    }

    // The drawn object is linked to its graph element through the GRAPH_ELEMENT property; without
    // it the model is null.
    KGraphElement anchor = object.getProperty(DDesignObject.GRAPH_ELEMENT);
    return getModelOf(anchor);
  }

  /**
   * Adapt the specified object to INLViewSelectable interface.
   *
   * @param object the object to adapt
   * @return the adapted object or null
   */
  public static INLViewSelectable asViewSelectable(DSelectable object) {
    return adaptTo(object, INLViewSelectable.class);
  }

  /**
   * Adapt the specified object to INLViewSelectable2 interface.
   *
   * @param object the object to adapt
   * @return the adapted object or null
   */
  public static INLViewSelectable2 asViewSelectable2(DSelectable object) {
    return adaptTo(object, INLViewSelectable2.class);
  }

  /**
   * Adapt the specified object to INLViewSelectable3 interface.
   *
   * @param object the object to adapt
   * @return the adapted object or null
   */
  public static INLViewSelectable3 asViewSelectable3(DSelectable object) {
    return adaptTo(object, INLViewSelectable3.class);
  }

  /**
   * Collect go-to-infos from the specified set of selectables.
   * 
   * @param selectables the selectables to collect infos from
   * @return collected infos (never null)
   */
  public static Set<GoToInfo> collectGoToInfos(Set<DSelectable> selectables) {
    if (selectables == null || selectables.isEmpty())
      return Collections.emptySet();

    Set<GoToInfo> result = new LinkedHashSet<>();
    for (DSelectable selectable : selectables) {
      INLViewSelectable vSelectable = KLayDrawUtils.asViewSelectable(selectable);
      if (vSelectable == null) {
        continue;
      }

      Collection<GoToInfo> vSelectableInfo = vSelectable.getGoToInfos();
      // Insertion order of the selectables is kept and infos repeated across selectables appear
      // only once.
      result.addAll(vSelectableInfo);
    }

    return result;
  }

  /**
   * Adapt specified object to specified interface.
   * <p>
   * If the object cannot be adapted, null is returned.
   *
   * @param object the object to adapt
   * @param iFaceClass the interface to adapt to
   */
  public static <T> T adaptTo(DSelectable object, Class<T> iFaceClass) {
    if (!(object instanceof DDesignObject)) {
      return null;
    }

    // Labels adapt through their owner, so a label answers with the same interfaces as the object
    // it belongs to.
    NLAbstractBase model = getModel((object instanceof DLabel.DSelectableLabel)
        ? ((DLabel.DSelectableLabel) object).getOwner() : (DDesignObject) object);
    // Null for a missing model as well, since isInstance is false for null.
    return iFaceClass.isInstance(model) ? (T) model : null;
  }

  /**
   * Get a description of the specified design object's model.
   *
   * @param object the object to get description of
   * @return the description or null (if no model exists)
   */
  public static String describeModel(DDesignObject object) {
    // Null when the object or its model is null, so callers can tell "no model" from an empty
    // description.
    NLAbstractBase model = getModel(object);
    return model != null ? model.toString() : null;
  }
}
