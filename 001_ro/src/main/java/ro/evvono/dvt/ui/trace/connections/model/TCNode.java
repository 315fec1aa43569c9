/*
 * Builds the tree of nodes shown when tracing connections, where each node wraps an instance,
 * design or block element, or marks a detected recurrence. Nodes come from create, which picks the
 * type from the element's class, and are linked with addChild, which also sets the child's parent.
 * Each node keeps, per hot signal, a bit set of TCOperation values built by addOperation and cut
 * down by the remove methods; the map is null whenever it holds nothing. Tree queries walk child
 * lists or parent links and pass through BLOCK nodes. hashCode is computed once and cached, so the
 * fields it reads should be set before a node goes into a hash-based collection.
 */
package ro.evvono.dvt.ui.trace.connections.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

public class TCNode {
  
  /**
   * RECURRENCE_DETECTED nodes stand for a detected recurrence rather than a design element, and
   * isNormalNode excludes them.
   */
  public enum TCNodeType {
    INSTANCE,
    DESIGN,
    BLOCK,
    RECURRENCE_DETECTED
  }
  
  /**
   * Initial ArrayList capacity, used only when the first child is added.
   */
  protected static final int DEFAULT_CHILD_CAPACITY = 4;
  
  /**
   * dispose sets this to null, and isNormalNode treats a null type as a disposed node.
   */
  @NotNull
  public TCNodeType type;
  public TCNode parent;
  public IRfNamedElement element;
  public String label;
  
  /** Context element, used together with {@link #element} for design requests. */
  public IRfNamedElement contextElement;
  public IRfNamedElement secondaryElement;
  
  /**
   * See {@link #create(IRfNamedElement, Map)}.
   */
  public Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap;
  /**
   * Created on the first addChild and reset to null by removeChild when it empties, so null means
   * no children.
   */
  private List<TCNode> children;
  /**
   * Maps each hot signal to the bitwise OR of the TCOperation values set on it; a LinkedHashMap
   * keeps insertion order for the getters, and the field is null rather than empty when nothing is
   * set.
   */
  private Map<IRfNamedElement, Long> operations;
  
  /**
   * Zero means not yet computed. A hash that really is 0 is recomputed on each call, and the cache
   * is never cleared when fields change.
   */
  private int cachedHash = 0;
  
  /**
   * When non-null, replaces the element name in getDisplayName and therefore in getElementPath.
   */
  private String displayName;
  
  /**
   * Guard shared by the operation mutators: recurrence or disposed nodes get
   * UnsupportedOperationException, and a null signal gets IllegalStateException.
   */
  private void checkHotSignalTarget(IRfNamedElement signal) {
    if (!isNormalNode()) {
      throw new UnsupportedOperationException(
          "HOT signals not applicable to Trace Connections node of type: " + type);
    }
    
    if (signal == null) {
      throw new IllegalStateException();
    }
  }
  
  /**
   * The order of tests matters: the recurrence marker is matched by identity first, and generate
   * contents are tested before the general instance test, so they become BLOCK nodes even if a
   * later test would also match. The node gets no parent and keeps the given map by reference.
   */
  public static TCNode create(IRfNamedElement element, Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap) {
    if (element == null) {
      throw new IllegalArgumentException("The node cannot have a NULL element.");
    }
    
    // special case: the dummy node used for recurrence signalling
    if (element == DummyElement.RECURRENCE_NODE) {
      return new TCNode(TCNodeType.RECURRENCE_DETECTED, element, dummyPortMap);
    }
    
    // special case: the dummy element used in Connections for "generate for / if" contents
    if (element instanceof DummyInstance && ((DummyInstance)element).isGenerateInstance()) {
      // The BLOCK node wraps the dummy's design field, not the dummy itself.
      return new TCNode(TCNodeType.BLOCK, ((DummyInstance)element).design, dummyPortMap);
    }
    
    // standard case: actual instance element
    if (element instanceof IRfInstanceElement) {
      return new TCNode(TCNodeType.INSTANCE, element, dummyPortMap);
    }
    
    // block-like blocks but not VHDL architectures
    if (element instanceof IRfBlockElement && 
        DesignUtils.getDesignKind(element) != ElementKind.VHDL_ARCHITECTURE) {
      return new TCNode(TCNodeType.BLOCK, element, dummyPortMap);
    }
    
    // everything else
    if (element instanceof IRfDesignElement) {
      return new TCNode(TCNodeType.DESIGN, element, dummyPortMap);
    }
    
    // Reached by elements that match none of the supported interfaces.
    throw new IllegalArgumentException("Unknown node type");
  }
  
  /**
   * @param shareMap
   *          Whether to use the same reference for the map, or to copy.
   */
  @Deprecated
  public TCNode(TCNodeType itemType, TCNode parent, IRfNamedElement element,
      Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap, boolean shareMap) {
    if (itemType == null) {
      throw new IllegalArgumentException("The node cannot have NULL item type.");
    }
    
    this.type = itemType;
    // Exactly one of these must be given: a child shares its parent's map reference, and a root
    // either keeps the given map (shareMap true) or stores a HashMap copy of it.
    if ((parent == null && dummyPortMap == null) || (parent != null && dummyPortMap != null)) {
      throw new IllegalArgumentException(
          "Exactly one of 'parent' and 'dummyPortMap' must be non-NULL in node constructor.");
    }
    
    this.dummyPortMap = parent != null ?
        parent.dummyPortMap : (shareMap ? dummyPortMap : new HashMap<>(dummyPortMap));
    
    // Checks that the element fits the type. RECURRENCE_DETECTED requires a parent, stores a null
    // element and returns early.
    switch (itemType) {
      case BLOCK:
        if (!(element instanceof IRfBlockElement))
          throw new IllegalArgumentException(
              "Tried to create node with "
              + itemType
              + " item type but invalid namedElement.");
        break;
      case DESIGN:
        if (!(element instanceof IRfDesignElement))
          throw new IllegalArgumentException(
              "Tried to create node with " + itemType + " item type but invalid namedElement");
        break;
      case INSTANCE:
        if (!(element instanceof IRfInstanceElement)) {
          throw new IllegalArgumentException(
              "Tried to create node with "
              + itemType
              + " item type but invalid namedElement.");
        }
        break;
      
      case RECURRENCE_DETECTED:
        if (parent == null)
          throw new IllegalArgumentException(
              "Tried to create node of type " + itemType + " with NULL parent.");
        
        this.parent = parent;
        // a Recurrence Node has NULL `element` but still has a valid `parent`
        this.element = null;
        return;
      
      default:
        throw new IllegalArgumentException("Unknown node type " + itemType);
    }
    
    this.parent = parent;
    this.element = element;
  }
  
  /**
   * Does no validation, leaves parent null and stores the map by reference; create uses this
   * constructor.
   */
  public TCNode(TCNodeType itemType, IRfNamedElement element, Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap) {
    this.type = itemType;
    this.element = element;
    this.dummyPortMap = dummyPortMap;
  }
  
  /**
   * Null is ignored. Duplicates are not checked, and setParent overwrites the child's parent
   * without removing it from any earlier parent's list.
   */
  public void addChild(TCNode n) {
    if (n == null) {
      return;
    }
    
    if (children == null) {
      children = new ArrayList<>(DEFAULT_CHILD_CAPACITY);
    }
    
    children.add(n);
    n.setParent(this);
  }
  
  public void setParent(TCNode parent) {
    this.parent = parent;
  }
  
  /**
   * List.remove uses equals, so it drops the first child matching on type, element, context and
   * parent, which need not be the same object. The removed node keeps its parent reference.
   */
  public boolean removeChild(TCNode n) {
    if (n == null || children == null) {
      return false;
    }
    
    boolean found = children.remove(n);
    if (children.isEmpty()) {
      children = null;
    }
    
    return found;
  }
  
  /** May be empty, never {@code null}. */
  @NotNull
  public List<TCNode> getChildren() {
    // Returns the internal list itself, so adding through it skips setParent.
    return children == null ? Collections.<TCNode> emptyList() : children;
  }
  
  public boolean hasChildren() {
    if (children == null) {
      return false;
    }
    return !children.isEmpty();
  }
  
  /** If the node is not disposed and is not a recurrence node. */
  public boolean isNormalNode() {
    return type != null && type != TCNodeType.RECURRENCE_DETECTED;
  }
  
  /** If node is recursive for one or more HOT signals. */
  public boolean isHotRecursive() {
    // Any operation on this node makes it hot. Without its own operations, only a BLOCK node can
    // be hot, through any child, checked recursively. INSTANCE and DESIGN nodes without operations
    // are not.
    if (hasOperations()) {
      return true;
    }
    
    // VHDL architectures and configurations are never recursive
    final ElementKind designKind = DesignUtils.getDesignKind(element);
    if (designKind == ElementKind.VHDL_ARCHITECTURE || designKind == ElementKind.VHDL_CONFIGURATION) {
      return false;
    }
    
    // a block is recursive if any of its children is
    if (type == TCNode.TCNodeType.BLOCK && hasChildren()) {
      for (TCNode child : children) {
        if (child.isHotRecursive()) {
          return true;
        }
      }
      
      return false;
    }
    
    return false;
  }
  
  public boolean hasOperation(IRfNamedElement hotSignal) {
    if (operations == null) {
      return false;
    }
    
    return operations.containsKey(hotSignal);
  }
  
  /** @return {@code true} if the operation was not already set. */
  public boolean addOperation(IRfNamedElement hotSignal, TCOperation operation) {
    // Signals inside encrypted content and operations other than DRIVE and LOAD are ignored and
    // return false.
    checkHotSignalTarget(hotSignal);
    if (hotSignal.isInsideEncrypted()) {
      return false;
    }
    
    if (operation != TCOperation.DRIVE && operation != TCOperation.LOAD) {
      return false;
    }
    
    if (operations == null) {
      operations = new LinkedHashMap<>();
    }
    
    final long opValue = operation.value();
    Long fullValue = operations.get(hotSignal);
    if (fullValue == null) {
      fullValue = 0L;
    }
    
    // Bit test: if the signal already holds DRIVE, adding DRIVE again returns false, while adding
    // LOAD stores DRIVE|LOAD and returns true.
    if ((fullValue & opValue) == opValue) { // already set
      return false;
    }
    
    // else set
    operations.put(hotSignal, fullValue | opValue);
    return true;
  }
  
  /** @return {@code true} if the hotSignal was set. */
  public boolean removeOperations(IRfNamedElement hotSignal) {
    // Drops every operation of the signal, and nulls the map when it empties so hasOperations
    // stays accurate.
    checkHotSignalTarget(hotSignal);
    if (operations == null) {
      return false;
    }
    
    boolean found = operations.remove(hotSignal) != null;
    if (operations.isEmpty()) {
      operations = null;
    }
    
    return found;
  }
  
  /** @return {@code true} if the operation was set. */
  public boolean removeOperation(IRfNamedElement hotSignal, TCOperation operation) {
    // Example: with DRIVE|LOAD stored, removing LOAD leaves DRIVE and returns true; removing DRIVE
    // then leaves 0, so the entry is dropped through removeOperations. Removing LOAD when only
    // DRIVE is stored changes nothing and returns false.
    checkHotSignalTarget(hotSignal);
    if (operations == null) {
      return false;
    }
    
    Long fullValue = operations.get(hotSignal);
    if (fullValue == null) { // signal not set
      return false;
    }
    
    final long opValue = operation.value();
    final boolean found = (fullValue & opValue) == opValue;
    if (found) {
      fullValue = fullValue & (~opValue); // remove operation from full value
    }
    
    // if resultant value is 0 then this signal is no longer a hot signal
    if (fullValue == 0) {
      removeOperations(hotSignal);
    } else if (found) {
      operations.put(hotSignal, fullValue);
    }
    
    return found;
  }
  
  /** @return {@code true} if any element with operations on this node is a port. */
  public boolean hasPorts() {
    return !getPorts().isEmpty();
  }
  
  /** @return {@code true} if any element with operations on this node is not a port. */
  public boolean hasNonPortElements() {
    return !getNonPortElements().isEmpty();
  }
  
  /** @return {@code true} if this node has any of {@link TCOperation} set for any {@code HotSignal}. */
  public boolean hasOperations() {
    // True once any operation has been added, because the removers and clearOperations put the map
    // back to null rather than leaving it empty.
    return operations != null;
  }
  
  /** May be empty, never {@code null}. */
  @NotNull
  public Set<IRfPortElement> getPorts() {
    // Hierarchical elements are reduced to their first segment before the port test, so several
    // paths starting at one port yield that port once. Each call returns a new set.
    if (operations == null) {
      return Collections.emptySet();
    }
    
    Set<IRfPortElement> ports = new LinkedHashSet<>(operations.size());
    for (IRfNamedElement hs : operations.keySet()) {
      if (hs instanceof HierarchicalElement) {
        hs = ((HierarchicalElement)hs).getFirstSegment();
      }
      
      if (hs instanceof IRfPortElement) {
        ports.add((IRfPortElement)hs);
      }
    }
    
    return ports;
  }
  
  /** May be empty, never {@code null}. */
  @NotNull
  public Set<IRfNamedElement> getNonPortElements() {
    // The complement of getPorts: first segments that are not ports, without duplicates.
    if (operations == null) {
      return Collections.emptySet();
    }
    
    Set<IRfNamedElement> views = new LinkedHashSet<>(operations.size());
    for (IRfNamedElement hs : operations.keySet()) {
      if (hs instanceof HierarchicalElement) {
        hs = ((HierarchicalElement)hs).getFirstSegment();
      }
      
      if (!(hs instanceof IRfPortElement)) {
        views.add(hs);
      }
    }
    
    return views;
  }
  
  /** Entities for which this node has operations set. May be empty, but never {@code null}. */
  @NotNull
  public List<IRfNamedElement> getOperationElements() {
    if (operations == null || operations.isEmpty()) {
      return Collections.emptyList();
    }
    
    // A new list in insertion order, so changing it leaves the node untouched.
    return new ArrayList<>(operations.keySet());
  }
  
  /** May be empty, never {@code null}. */
  @NotNull
  public Map<IRfNamedElement, Long> getOperationMap() {
    if (operations == null) {
      return Collections.emptyMap();
    }
    
    // Returns the live map, so changes through it bypass the rule that an empty map is null.
    return operations;
  }
  
  /** Remove all operations from this node. */
  public void clearOperations() {
    operations = null;
  }
  
  public void setDescription(String description) {
    // no-op, the description is ignored
  }
  
  /** Context element, used together with {@link #element} for design requests. */
  public void setContextElement(IRfNamedElement namedElement) {
    contextElement = namedElement;
  }
  
  public void setSecondaryElement(IRfNamedElement secondaryElement) {
    this.secondaryElement = secondaryElement;
  }
  
  /** If one and exactly one entity passed through this node, and that is a {@code HierarchicalElement}, return it. */
  public HierarchicalElement getSoleHierarchicalElement() {
    // Returns null when there are no signals, more than one signal, or a single signal that is not
    // hierarchical.
    if (operations == null) {
      return null;
    }
    
    if (operations.size() > 1) {
      return null;
    }
    
    for (IRfNamedElement hs : operations.keySet()) {
      if (hs instanceof HierarchicalElement) {
        return (HierarchicalElement)hs;
      }
    }
    
    return null;
  }
  
  public void dispose() {
    // Type is cleared so isNormalNode reports false, and the children are disposed recursively.
    // The node stays in its parent's child list, and cachedHash, label, displayName and
    // secondaryElement are kept.
    type = null;
    if (children != null) {
      // recursive dispose
      for (TCNode child : children) {
        child.dispose();
      }
    }
    
    children = null;
    
    parent = null;
    element = null;
    
    contextElement = null;
    
    operations = null;
    dummyPortMap = null;
  }
  
  @Override
  public String toString() {
    return getDisplayName();
  }
  
  @Override
  public int hashCode() {
    // The parent's hashCode is included, so the first call hashes every ancestor up to the root;
    // later calls return the cached value.
    if (cachedHash != 0) {
      return cachedHash;
    }
    
    final int prime = 31;
    int result = 1;
    result = prime * result + ((contextElement == null) ? 0 : contextElement.hashCode());
    result = prime * result + ((element == null) ? 0 : element.hashCode());
    result = prime * result + ((parent == null) ? 0 : parent.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    cachedHash = result;
    
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    // Elements and parent are compared by identity (!=), not equals, so nodes are equal only when
    // they share the same parent object, the same element objects and the same type.
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    
    final TCNode other = (TCNode)obj;
    if (contextElement == null) {
      if (other.contextElement != null)
        return false;
    } else if (contextElement != other.contextElement)
      return false;
    if (element == null) {
      if (other.element != null)
        return false;
    } else if (element != other.element)
      return false;
    if (parent == null) {
      if (other.parent != null)
        return false;
    } else if (parent != other.parent)
      return false;
    if (type != other.type)
      return false;
    
    return true;
  }
  
  /** May be empty, never {@code null}. */
  @NotNull
  public List<TCNode> getBlockChildren() {
    // Direct children only; nested blocks are not searched.
    if (!hasChildren()) {
      return Collections.emptyList();
    }
    
    List<TCNode> blocks = new ArrayList<>();
    for (TCNode child : getChildren()) {
      if (child.type == TCNodeType.BLOCK) {
        blocks.add(child);
      }
    }
    
    return blocks;
  }
  
  /** May be empty, never {@code null}. */
  @NotNull
  public List<TCNode> getDescendantInstances() {
    // Breadth-first search: INSTANCE nodes are collected without descending into them, BLOCK nodes
    // are expanded, and recurrence nodes are skipped. Example: children [BLOCK{a, BLOCK{b}}, c]
    // with a, b and c instances give [c, a, b]. A DESIGN child anywhere discards what was found
    // and returns an empty list.
    if (!hasChildren()) {
      return Collections.emptyList();
    }
    
    List<TCNode> instances = new ArrayList<>();
    
    Queue<TCNode> queue = new ArrayDeque<>();
    queue.addAll(children);
    while (!queue.isEmpty()) {
      TCNode child = queue.remove();
      
      switch (child.type) {
        case INSTANCE:
          instances.add(child);
          break;
        case BLOCK:
          for (TCNode grandChild : child.getChildren()) {
            queue.add(grandChild);
          }
          break;
        case RECURRENCE_DETECTED:
          break;
        
        default:
          // cannot expand
          return Collections.emptyList();
      }
    }
    
    return instances;
  }
  
  /** May be empty, never {@code null}. */
  @NotNull
  public List<TCNode> getInstanceChildren() {
    if (!hasChildren()) {
      return Collections.emptyList();
    }
    
    List<TCNode> instances = new ArrayList<>();
    for (TCNode child : getChildren()) {
      if (child.type == TCNodeType.INSTANCE) {
        instances.add(child);
      }
    }
    
    return instances;
  }
  
  /**
   * Climbs through BLOCK ancestors only, and returns null at a root or at a DESIGN or recurrence
   * ancestor.
   */
  public TCNode getEnclosingInstance() {
    if (type == TCNodeType.INSTANCE) {
      return this;
    }
    
    TCNode parent = this.parent;
    while (parent != null) {
      switch (parent.type) {
        case INSTANCE:
          return parent;
        case BLOCK:
          parent = parent.parent;
          break;
        
        default:
          // cannot do enclosing
          return null;
      }
    }
    
    return null;
  }
  
  /**
   * Climbs while the next parent isHotRecursive, and returns this node when its own parent is not
   * hot.
   */
  public TCNode getOutermostHotParent() {
    TCNode currNode = this;
    
    TCNode parent = this.parent;
    while (parent != null && parent.isHotRecursive()) {
      currNode = parent;
      parent = parent.parent;
    }
    
    return currNode;
  }
  
  public DesignUtils.DesignRequest getDesignRequest() {
    return DesignUtils.DesignRequest.of(element, contextElement);
  }
  
  /** @return {@code null} if no instance or not resolvable. */
  public IRfInstanceElement getInstanceElement() {
    // The cast is safe because the three-argument constructor is used only by create, which gives
    // INSTANCE only to IRfInstanceElement elements.
    return type == TCNodeType.INSTANCE ? (IRfInstanceElement)element : null;
  }
  
  /**
   * Collects the nodes from this one up to the root, then joins their display names starting at
   * the root; for a chain top, u1, u2 the path is built from top, u1, u2 in that order.
   */
  public ElementPath getElementPath() {
    List<TCNode> nodes = new ArrayList<>();
    TCNode node = this;
    while (node != null) {
      nodes.add(node);
      node = node.parent;
    }
    
    ElementPath path = ElementPath.EMPTY_PATH;
    for (int i = nodes.size() - 1; i >= 0; --i) {
      path = ElementPath.join(path, nodes.get(i).getDisplayName());
    }
    
    return path;
  }
  
  public ELInstance getElInstance() {
    // Needs a non-null element. The elaborated instance is looked up by the display-name path, so
    // setDisplayName changes which instance is found.
    IRfSingleLangProject sp = element.getRfProject();
    if (sp == null) {
      return null;
    }
    
    ELManager elManager = sp.getELManager();
    if (elManager == null) {
      return null;
    }
    
    return elManager.getMemory().getInstance(getElementPath());
  }
  
  public String getDisplayName() {
    if (displayName != null) {
      return displayName;
    }
    
    // A recurrence node has a null element, so without a display name it shows an empty string.
    if (element != null) {
      return element.getName();
    }
    
    return "";
  }
  
  public void setDisplayName(String s) {
    displayName = s;
  }
  
  public void setLabel(String label) {
    this.label = label;
  }
}
