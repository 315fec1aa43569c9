/*
 * Represents a path to an elaborated instance as a list of segments, from the outermost scope to
 * the target, and resolves such paths against a runtime scope. There are three kinds of segment:
 * named instance steps, map-key lookups and index or range selections. Paths are built by
 * appending segments or by extending a parent path, and two paths are equal when their segment
 * lists are equal. getInstanceInScope walks the segments in order from a starting scope, keeping a
 * list of candidate instances at each step. As a side effect it stores the resolved instance in
 * each select or map-key segment it passes. Separate static helpers resolve pool and pool-item
 * paths by descending only through child components.
 */
package ro.evvono.pssdt.model.reflection.elaboration.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfPredefinedMethod;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ComponentInstance;
import ro.evvono.pssdt.model.reflection.elaboration.DummyFieldInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.FieldInstance;
import ro.evvono.pssdt.model.reflection.elaboration.InstancesContainer;
import ro.evvono.pssdt.model.reflection.elaboration.MethodCallInstance;
import ro.evvono.pssdt.model.reflection.elaboration.NestedBlockContext;
import ro.evvono.pssdt.model.reflection.elaboration.Pool;
import ro.evvono.pssdt.model.reflection.elaboration.PoolItem;
import ro.evvono.pssdt.model.reflection.elaboration.PortInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;

public class InstancePath implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * The concrete list type depends on the constructor: the no-arg and list constructors create a
   * LinkedList, and the extending constructor creates an ArrayList.
   */
  private List<PathSegment> segments;

  /**
   * Each segment renders itself into a shared builder and reports the instance it stands for. For
   * select and map-key segments, that instance is only known after resolution.
   */
  public abstract static class PathSegment implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract InstancesContainer getInstance();

    public abstract void toString(StringBuilder result);
  }

  public static class SelectPathSegment extends PathSegment {
    private static final long serialVersionUID = 1L;
    private int leftIndex;
    private int rightIndex;
    /**
     * Stays null until getInstanceInScope resolves this segment. It is not part of equals or
     * hashCode, and when a step has several candidate scopes, each successful lookup overwrites
     * it, so it holds the last one.
     */
    private InstancesContainer computedInstance;

    public SelectPathSegment(int leftIndex, int rightIndex) {
      this.leftIndex = leftIndex;
      this.rightIndex = rightIndex;
    }

    /**
     * Hashes only the two indices, matching equals. For example, [2:5] gives (31*1+2)*31+5 = 1028.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + leftIndex;
      result = prime * result + rightIndex;
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof SelectPathSegment))
        return false;
      final SelectPathSegment other = (SelectPathSegment) obj;
      if (leftIndex != other.leftIndex)
        return false;
      if (rightIndex != other.rightIndex)
        return false;
      return true;
    }

    @Override
    public InstancesContainer getInstance() {
      return computedInstance;
    }

    @Override
    public void toString(StringBuilder result) {
      // A single index renders as "[3]" and a range renders as "[3:0]". A segment added with
      // append(3) stores equal bounds, so it takes the short form.
      result.append("[").append(leftIndex);
      if (rightIndex != leftIndex) {
        result.append(":").append(rightIndex);
      }
      result.append("]");
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder();
      toString(result);
      return result.toString();
    }
  }

  public static class MapKeyPathSegment extends PathSegment {
    private static final long serialVersionUID = 1L;
    private String mapItemKey;
    private InstancesContainer computedInstance;

    /**
     * The key must be non-null, because hashCode and equals dereference it without a check.
     */
    public MapKeyPathSegment(String mapItemKey) {
      this.mapItemKey = mapItemKey;
    }

    @Override
    public int hashCode() {
      return mapItemKey.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof MapKeyPathSegment))
        return false;
      final MapKeyPathSegment other = (MapKeyPathSegment) obj;
      if (!mapItemKey.equals(other.mapItemKey))
        return false;
      return true;
    }

    @Override
    public InstancesContainer getInstance() {
      return computedInstance;
    }

    @Override
    public void toString(StringBuilder result) {
      result.append("[").append(mapItemKey).append("]");
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder();
      toString(result);
      return result.toString();
    }
  }

  /**
   * Two segments are equal by field, instance index, array size and array item index rather than
   * by object identity, so distinct but equivalent instances compare equal.
   */
  public static class InstancePathSegment extends PathSegment {
    private static final long serialVersionUID = 1L;
    private InstancesContainer instance;

    public InstancePathSegment(InstancesContainer instance) {
      Assert.isNotNull(instance);
      this.instance = instance;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Only the instance index and field are hashed, a subset of what equals compares, so equal
      // segments always hash alike.
      result = prime * result + ((instance == null) ? 0 : instance.getInstanceIndex());
      result = prime * result + ((instance != null && instance.getRfField() != null) ? instance.getRfField().hashCode() : 0);
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof InstancePathSegment))
        return false;
      final InstancePathSegment other = (InstancePathSegment) obj;
      if (instance == null)
        return false;
      if (instance == other.instance)
        return true;
      // Fields are compared by reference, not with equals.
      if (instance.getRfField() != other.instance.getRfField())
        return false;
      if (instance.getInstanceIndex() != other.instance.getInstanceIndex())
        return false;
      if (instance.getArraySize() != other.instance.getArraySize())
        return false;

      if (instance.getArrayItemIndex() != other.instance.getArrayItemIndex())
        return false;

      return true;
    }

    @Override
    public void toString(StringBuilder result) {
      RfField rfField = instance.getRfField();
      // Static fields render as their qualified scope path instead of the instance's diagram name.
      if (rfField != null && rfField.isStatic()) {
        getStaticRefPath(result, rfField);
      } else {
        String diagramName = instance.getDiagramName();

        // Needs a non-empty diagram name. An action whose name is not already bracketed renders as
        // "[a_<index>:<name>]", for example index 4 and name "write" give "[a_4:write]".
        if (instance instanceof ActionInstance && diagramName.charAt(0) != '[')
          result.append("[a_").append(instance.getInstanceIndex()).append(":").append(diagramName).append("]");
        else
          result.append(diagramName);
      }
    }

    /**
     * Prints enclosing scopes first, recursing until it reaches a package or struct, which is
     * printed by name, except that a package named "main" prints as "::". For example, a static f
     * in struct S gives "S::f", and a static f declared directly in package main gives "::f".
     */
    private final void getStaticRefPath(StringBuilder fullName, RfNamedElement rfElement) {
      if (rfElement instanceof RfPackage || rfElement instanceof RfStruct) {
        if (rfElement instanceof RfPackage && "main".equals(rfElement.getName())) {
          fullName.append("::");
        } else
          fullName.append(rfElement.getName());
        return;
      }
      RfNamedElement rfEnclosingElement = rfElement.getEnclosingScope();
      if (rfEnclosingElement != null)
        getStaticRefPath(fullName, rfEnclosingElement);
      // Template instance-value parameters are joined to their scope with no "::" separator.
      if (rfElement instanceof RfTemplateParam.RfInstanceValueParam)
        fullName.append(rfElement.getName());
      else if (rfEnclosingElement instanceof RfPackage && "main".equals(rfEnclosingElement.getName())) {
        fullName.append(rfElement.getName());
      } else
        fullName.append("::").append(rfElement.getName());
    }

    @Override
    public InstancesContainer getInstance() {
      return instance;
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder();
      toString(result);
      return result.toString();
    }
  }

  public InstancePath() {
    this.segments = new LinkedList<PathSegment>();
  }

  public InstancePath(List<PathSegment> segments) {
    // Copies the given list, so later appends never change the caller's list; removeLastSegment
    // relies on this because it passes a subList view.
    this.segments = new LinkedList<PathSegment>(segments);
  }

  public List<PathSegment> getSegments() {
    return segments;
  }

  /**
   * Builds a child path from a parent. When isArrayItem is set, the item replaces the parent's
   * last segment instead of being added after it. For a 3-segment parent, the capacity goes 4 then
   * 3, and set(2, item) replaces the third segment. An isArrayItem call needs a non-empty parent,
   * since set on an empty list throws.
   */
  public InstancePath(InstancePath instancePath, boolean isArrayItem, InstancesContainer instance) {
    int initialCapacity = instancePath == null ? 1 : instancePath.segments.size() + 1;
    initialCapacity = isArrayItem ? initialCapacity - 1 : initialCapacity;
    segments = new ArrayList<PathSegment>(initialCapacity);
    if (instancePath != null) {
      segments.addAll(instancePath.segments);
    }
    if (isArrayItem) {
      segments.set(initialCapacity - 1, new InstancePathSegment(instance));
    } else {
      segments.add(new InstancePathSegment(instance));
    }
  }

  /**
   * Every append overload mutates this path in place and returns it so calls can be chained.
   */
  public InstancePath append(InstancesContainer instance) {
    segments.add(new InstancePathSegment(instance));
    return this;
  }

  public InstancePath append(String mapItemKey) {
    segments.add(new MapKeyPathSegment(mapItemKey));
    return this;
  }

  public InstancePath append(int leftIndex, int rightIndex) {
    segments.add(new SelectPathSegment(leftIndex, rightIndex));
    return this;
  }

  /**
   * A single index is stored as a range with equal bounds, so append(3) equals append(3, 3).
   */
  public InstancePath append(int leftIndex) {
    segments.add(new SelectPathSegment(leftIndex, leftIndex));
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null) {
      return false;
    }
    // Compares exact classes, so a subclass instance never equals an InstancePath.
    if (getClass() != obj.getClass())
      return false;
    return segments.equals(((InstancePath) obj).segments);
  }

  @Override
  public int hashCode() {
    return segments.hashCode();
  }

  /**
   * Joins instance segments with '.' and writes select and map-key segments directly after the
   * previous one, as in "top.arr[2].x". Segments whose instance is an action-qualified field
   * wrapper are left out of the text.
   */
  public String asString() {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < segments.size(); ++i) {
      PathSegment pathSegment = segments.get(i);
      InstancesContainer instance = pathSegment.getInstance();
      if (instance instanceof ActionInstance && ((ActionInstance) instance).isActionQualifiedFieldWrapper())
        continue;
      if (i != 0 && pathSegment instanceof InstancePathSegment) {
        result.append('.');
      }
      pathSegment.toString(result);
    }
    return result.toString();
  }

  @Override
  public String toString() {
    return asString();
  }

  public static List<InstancesContainer> getInstanceInScope(InstancePath elementInstancePath, InstancesContainer currentInstanceScope, boolean keepClosestToMax,
      int maxTraversalIndex) {
    // Starts at segment 0 with the given scope as the only candidate. The same scope is also kept
    // as the context for evaluating method-call arguments.
    return getInstanceInScope(elementInstancePath, currentInstanceScope, Collections.singletonList(currentInstanceScope), 0, keepClosestToMax, maxTraversalIndex);
  }

  /**
   * Each call consumes the segment at index, maps every candidate scope to zero or more instances,
   * and recurses with the collected list. It returns the final candidates once every segment is
   * consumed, or null as soon as a step finds nothing, so a result can hold several instances.
   */
  private static List<InstancesContainer> getInstanceInScope(InstancePath elementInstancePath, InstancesContainer methodCallArgumentsScope,
      List<InstancesContainer> currentInstanceScope, int index, boolean keepClosestToMax, int maxTraversalIndex) {
    int segmentsSize = elementInstancePath.segments.size();
    if (index >= segmentsSize) {
      return currentInstanceScope;
    }

    List<InstancesContainer> currentInstances = new ArrayList<InstancesContainer>();

    PathSegment pathSegment = elementInstancePath.segments.get(index);

    for (InstancesContainer currentScope : currentInstanceScope) {
      // A null reference stops the whole resolution with an exception naming its path rather than
      // just dropping that candidate.
      if (currentScope instanceof InstancesContainer.NullRefInstance) {
        throw new Solver.NullRefException(Utils.append("'", currentScope.getHierarchicalPath(), "' is null"));

      }
      // A method call produced by the previous step is evaluated only here, against the original
      // argument scope. A result that is not a reference drops this candidate.
      if (currentScope instanceof MethodCallInstance) {
        Expression.Value value = ((MethodCallInstance) currentScope).evaluateMethodCall(methodCallArgumentsScope);
        if (!Expression.Value.isReference(value)) {
          continue;
        }
        currentScope = value.getRefValue();
      }

      if (pathSegment instanceof SelectPathSegment) {
        // A range that does not exist in this scope drops the candidate instead of failing.
        InstancesContainer instance = currentScope.getRange(((SelectPathSegment) pathSegment).leftIndex, ((SelectPathSegment) pathSegment).rightIndex);

        if (instance == null) {
          continue;
        }

        instance = Utils.unwrapReferenceInstance(instance);
        ((SelectPathSegment) pathSegment).computedInstance = instance;
        currentInstances.add(instance);

      } else if (pathSegment instanceof MapKeyPathSegment) {
        // Assumes the scope is a FieldInstance; any other scope fails this cast.
        InstancesContainer instance = ((FieldInstance) currentScope).getMapItem(((MapKeyPathSegment) pathSegment).mapItemKey);

        if (instance == null) {
          continue;
        }
        instance = Utils.unwrapReferenceInstance(instance);
        ((MapKeyPathSegment) pathSegment).computedInstance = instance;
        currentInstances.add(instance);

      } else {
        // Instance segments go through special cases in a fixed order: static field, wrapped
        // method, iterator, super, this, root name, a later this, and comp. Only after those does
        // the ordinary lookup run for nested-block, component, action or other scopes.
        InstancePathSegment segment = (InstancePathSegment) pathSegment;
        String name = segment.instance.getRawName();
        RfField rfField = segment.instance.getRfField();
        // Needs a non-null field. A static field is taken from the solver regardless of the
        // current scope.
        if (rfField.isStatic()) {
          InstancesContainer instance = ScenarioUtils.getSolver().getStaticFieldInstance(segment.instance);
          if (instance == null) {
            continue;
          }
          currentInstances.add(instance);
          continue;
        } else if (rfField instanceof RfFieldWrapper && ((RfFieldWrapper) rfField).getWrappedElement() instanceof RfMethod) {
          int line = ((DummyFieldInstance) segment.instance).getLine();
          ParserPath parserPath = ((DummyFieldInstance) segment.instance).getParserPath();
          RfMethod rfMethod = (RfMethod) ((RfFieldWrapper) rfField).getWrappedElement();
          List<Expression> arguments = ((DummyFieldInstance) segment.instance).getArguments();
          // A method is not called here; a MethodCallInstance is queued and evaluated by the next
          // step. If this is the last segment, the unevaluated call is what gets returned. The
          // predefined collection method "sum" instead reads the scope's field named "sum".
          if (rfMethod instanceof RfPredefinedMethod && rfMethod.getEnclosingScope() instanceof RfCollectionType && "sum".equals(rfMethod.getName())) {
            InstancesContainer instance = currentScope.getFieldInstance("sum");
            currentInstances.add(instance);
          } else {
            InstancesContainer instance = new MethodCallInstance(currentScope, rfMethod, arguments, line, parserPath);
            currentInstances.add(instance);
          }
          continue;
        } else if (rfField instanceof RfField.RfIteratorField) {
          // Resolves to the current value of the enclosing repeat's iterator.
          Expression.Value iteratorValue = currentScope.getRepeatIteratorValue((RfField.RfIteratorField) rfField);
          InstancesContainer instance = Utils.unwrapReferenceInstance(iteratorValue.getRefValue());
          currentInstances.add(instance);
          continue;
        } else if (index == 0 && "super".equals(name) && (currentScope instanceof NestedBlockContext)) {
          InstancesContainer instance = Utils.unwrapReferenceInstance(currentScope);
          currentInstances.add(instance);
          continue;
        } else if (index == 0 && "this".equals(name) && ((currentScope instanceof ActionInstance) || (currentScope instanceof NestedBlockContext))) {
          InstancesContainer instance = currentScope;
          RfNamedElement rfAssocType = Utils.getAssociatedType(rfField);
          while (instance instanceof NestedBlockContext) {
            instance = ((NestedBlockContext) instance).getParentInstance();
          }
          while (instance instanceof FieldInstance && rfAssocType != null && ((FieldInstance) instance).getRfFieldType() != rfAssocType) {
            instance = ((FieldInstance) instance).getParentInstance();
          }
          while (instance instanceof ActionInstance && rfAssocType != null && ((ActionInstance) instance).getRfAction() != rfAssocType) {
            instance = ((ActionInstance) instance).getParentActionInstance();
          }
          instance = Utils.unwrapReferenceInstance(instance == null ? currentScope : instance);
          currentInstances.add(instance);
          continue;
        } else if (index == 0 && getIsRootComponent(currentScope, name, segment)) {
          currentInstances.add(currentScope.getRootComponent());
          continue;

        } else if ((index != 0) && ("this".equals(name) && (currentScope instanceof ActionInstance || currentScope instanceof NestedBlockContext))) {
          InstancesContainer instance = Utils.unwrapReferenceInstance(currentScope);
          currentInstances.add(instance);
          continue;

        } else if ("comp".equals(name)) {
          InstancesContainer instance = currentScope.getParentComponentInstance();
          instance = Utils.unwrapReferenceInstance(instance);
          currentInstances.add(instance);
          continue;
        } else if (currentScope instanceof NestedBlockContext) {
          InstancesContainer instance = currentScope.getFieldInstance(segment.instance);
          if (instance == null) {
            // climb out of nested blocks to the enclosing non-block scope
            while (currentScope instanceof NestedBlockContext) {
              currentScope = ((NestedBlockContext) currentScope).getParentInstance();
            }
          } else {
            instance = Utils.unwrapReferenceInstance(instance);
            currentInstances.add(instance);
            continue;
          }
        }

        // Search order is child components, then pool items, then actions, then fields, and the
        // first non-null result wins.
        if (currentScope instanceof ComponentInstance) {
          InstancesContainer instance = ((ComponentInstance) currentScope).getComponentInstance(segment.instance);
          if (instance == null) {
            instance = ((ComponentInstance) currentScope).getPoolItemInstance(segment.instance);
          }
          if (instance == null) {
            instance = ((ComponentInstance) currentScope).getActionInstance(segment.instance);
          }
          if (instance == null) {
            instance = currentScope.getFieldInstance(segment.instance);
          }

          instance = Utils.unwrapReferenceInstance(instance);
          if (instance != null) {
            currentInstances.add(instance);
          }
        } else if (currentScope instanceof ActionInstance) {

          // Matching sub-actions are filtered by keepClosestToMax and maxTraversalIndex. If any
          // remain, all of them become candidates and fields are not searched.
          List<ActionInstance> actionInstances = ((ActionInstance) currentScope).getActionInstances(segment.instance, keepClosestToMax, maxTraversalIndex);
          if (actionInstances == null || actionInstances.isEmpty()) {
            InstancesContainer instance = currentScope.getFieldInstance(segment.instance);

            // inline constraint var lookup
            if (instance == null && index == 0) {
              // Only for the first segment: when the field is declared by the parent action's
              // type, the lookup is retried in the parent action.
              InstancesContainer inlineThisScope = getScopeForInlineConstraintVar(currentScope, segment);
              if (inlineThisScope != null && inlineThisScope != currentScope) {
                instance = inlineThisScope.getFieldInstance(segment.instance);
              }
            }

            if (instance == null) {
              // Final fallback: searches the component of the parent action, or of this action
              // when it has no parent, first for child components and then for fields. The
              // reassigned scope applies only to this candidate.
              InstancesContainer thisScope = ((ActionInstance) currentScope).getParentActionInstance();
              currentScope = thisScope == null ? currentScope.getParentComponentInstance() : thisScope.getParentComponentInstance();
              if (currentScope instanceof ComponentInstance) {
                instance = ((ComponentInstance) currentScope).getComponentInstance(segment.instance);
                if (instance == null) {
                  instance = currentScope.getFieldInstance(segment.instance);
                }
              }
            }

            // In an action scope, references are normally returned still wrapped; see
            // getEnableUnwrap for when they are unwrapped.
            boolean isEnableUnwrap = false;

            if (index + 1 < segmentsSize) {
              isEnableUnwrap = getEnableUnwrap(elementInstancePath, index, instance);
            }

            if (isEnableUnwrap) {
              instance = Utils.unwrapReferenceInstance(instance);
            }

            if (instance != null) {
              currentInstances.add(instance);
            }
          } else {
            currentInstances.addAll(actionInstances);
          }
        } else {
          // Any other kind of scope gets a plain field lookup, unwrapped.
          InstancesContainer instance = currentScope.getFieldInstance(segment.instance);
          instance = Utils.unwrapReferenceInstance(instance);
          if (instance != null) {
            currentInstances.add(instance);
          }
        }
      }
    }
    if (currentInstances.isEmpty()) {
      return null;
    }
    return getInstanceInScope(elementInstancePath, methodCallArgumentsScope, currentInstances, index + 1, keepClosestToMax, maxTraversalIndex);
  }

  private static boolean getEnableUnwrap(InstancePath elementInstancePath, int index, InstancesContainer instance) {
    // True only for an output state port that is followed by another segment whose raw name is not
    // "prev". So port.prev keeps the reference wrapped, while any other member after the port
    // unwraps it.
    return (instance instanceof PortInstance && ((PortInstance) instance).isOutput() && ((PortInstance) instance).isState()) //
        &&
        !"prev".equals(elementInstancePath.segments.get(index + 1).getInstance().getRawName());
  }

  private static boolean getIsRootComponent(InstancesContainer currentScope, String name, InstancePathSegment segment) {
    ComponentInstance rootComponent = currentScope.getRootComponent();
    // The root matches only when both the raw name and the array item index are equal, so
    // different items of a root array stay distinct.
    return (rootComponent != null && name.equals(rootComponent.getRawName()) && segment.instance.getArrayItemIndex() == rootComponent.getArrayItemIndex());
  }

  /**
   * Returns the parent action when the field is declared by the parent's action type, and
   * otherwise returns the current scope, which the caller treats as no alternative. The caller
   * passes only ActionInstance scopes.
   */
  private static InstancesContainer getScopeForInlineConstraintVar(InstancesContainer currentScope, InstancePathSegment segment) {
    RfField rfField = segment.instance.getRfField();
    ActionInstance parentActionInstance = ((ActionInstance) currentScope).getParentActionInstance();
    if (rfField != null && parentActionInstance != null) {
      if (rfField.getEnclosingScope() == parentActionInstance.getRfAction()) {
        return parentActionInstance;
      }
      return currentScope;
    }
    return currentScope;
  }

  /**
   * The first segment must name the root component, the middle segments are child components, and
   * the last is the pool item. For root.sub.item, the loop resolves sub, then the item is looked
   * up in sub. Every segment must be an instance segment; a missing component gives null.
   */
  public static PoolItem getPoolItemInScope(InstancePath poolItemInstancePath, ComponentInstance rootComponent) {
    InstancePathSegment segment = (InstancePathSegment) poolItemInstancePath.firstSegment();
    if (rootComponent.getRawName().equals(segment.instance.getRawName()) && rootComponent.getArrayItemIndex() == segment.instance.getArrayItemIndex()) {
      ComponentInstance currentScope = rootComponent;

      int size = poolItemInstancePath.segments.size();
      for (int i = 1; i < size - 1; i++) {
        segment = (InstancePathSegment) poolItemInstancePath.segments.get(i);
        currentScope = currentScope.getComponentInstance(segment.instance);
        if (currentScope == null) {
          return null;
        }
      }
      segment = (InstancePathSegment) poolItemInstancePath.segments.get(size - 1);
      return currentScope.getPoolItemInstance(segment.instance);
    }
    return null;
  }

  /**
   * Unlike pool-item paths, this path does not include the root: every segment but the last is a
   * child component of the previous one. For sub.pool, sub is found in the root, then pool in sub.
   * An empty path throws.
   */
  public static Pool getPoolInScope(InstancePath poolInstancePath, ComponentInstance rootComponent) {
    ComponentInstance currentScope = rootComponent;

    int size = poolInstancePath.segments.size();
    for (int i = 0; i < size - 1; i++) {
      InstancePathSegment segment = (InstancePathSegment) poolInstancePath.segments.get(i);
      currentScope = currentScope.getComponentInstance(segment.instance);
      if (currentScope == null) {
        return null;
      }
    }
    InstancePathSegment segment = (InstancePathSegment) poolInstancePath.segments.get(size - 1);
    return currentScope.getPoolInstance(segment.instance);
  }

  private final PathSegment firstSegment() {
    return segments.get(0);
  }

  public final PathSegment lastSegment() {
    // Throws on an empty path.
    return segments.get(segments.size() - 1);
  }

  /**
   * Assumes the last segment is a select or instance segment, so a map-key segment fails the cast.
   * A select segment yields null until the path has been resolved.
   */
  public final InstancesContainer getInstance() {
    PathSegment pathSegment = lastSegment();
    if (pathSegment instanceof SelectPathSegment)
      return ((SelectPathSegment) pathSegment).computedInstance;
    return ((InstancePathSegment) pathSegment).instance;
  }

  public final InstancePath removeLastSegment() {
    // Returns a new, independent path and leaves this one unchanged, because the list constructor
    // copies the subList view.
    return new InstancePath(segments.subList(0, segments.size() - 1));
  }
}
