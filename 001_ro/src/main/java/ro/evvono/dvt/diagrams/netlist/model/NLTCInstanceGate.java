package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.DebugRegion;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCNode.TCNodeType;

/**
 * Gate built from a TCNode/ELInstance pair.
 * <p>
 * Uses a memory accessor to access hierarchy data. The memory accessor can
 * be null, but it is needed for unrolling the expansion of a gate.
 *
 */
public class NLTCInstanceGate extends NLInstanceGate {

  private DMemoryAccessor memoryAccessor;

  protected NLTCInstanceGate(String name, NLInstanceGate parent, DMemoryAccessor memoryAccessor) {
    super(name, parent);
    this.memoryAccessor = memoryAccessor;
  }

  /**
   * Binds the gate to its data only once: a gate that already has a kind is returned unchanged,
   * whatever userData is passed. A null return means the data is not a TCNode of a supported type.
   */
  protected NLTCInstanceGate connectNode(Object userData) {
    if (hasKind()) {
      return this;
    }

    NLGateKind kind = gateKindOf(userData);
    if (kind == null) {
      return null;
    }

    // Kind and user data are stored before attaching, because hashCode and equals depend on them.
    setKind(kind);
    setUserData(userData);

    switch (kind) {
      case INSTANCE:
        // An INSTANCE node starts collapsed and shows only its outer ports; DESIGN and BLOCK nodes
        // show their contents.
        return attachOuterNode((TCNode) userData);
      case DESIGN:
      case BLOCK:
        return attachInnerNode((TCNode) userData);
      default:
        return null;
    }
  }

  @Override
  protected NLGateKind gateKindOf(Object userData) {
    /* check if the user data is of the expected type */
    if (!(userData instanceof TCNode)) {
      return null;
    }

    switch (((TCNode) userData).type) {
      case INSTANCE:
        return NLGateKind.INSTANCE;
      case DESIGN:
        return NLGateKind.DESIGN;
      case BLOCK:
        return NLGateKind.BLOCK;
      default:
        return null;
    }
  }

  /*
   * Attach, to an (yet) unused gate, the information related to an instance
   * shown in its collapsed state.
   */
  protected NLTCInstanceGate attachOuterNode(TCNode tcNode) {
    /* add port constraints */
    addHotPorts(tcNode, NLParametersFlag.OUTER_VISIBLE);
    updatePrimitiveFlag();

    return this;
  }

  private void addHotPorts(TCNode tcNode, NLParametersFlag flag) {
    if (tcNode == null) {
      return;
    }

    for (IRfPortElement rfPort : tcNode.getPorts()) {
      // A port that already exists only gets the visibility flag added, so calling this for outer
      // and then inner visibility does not create duplicate ports.
      NLPort nlPort = getPortByElement(rfPort);
      if (nlPort != null) {
        nlPort.setFlag(flag);
        KLayDiagramDebug.logInfo(DebugRegion.NL_MODEL_CONSTRUCTION, "Gate already has port", rfPort);
        continue;
      }

      boolean isBundle = DesignUtils.isInterfacePort(rfPort) || DesignUtils.isCompositeSignal(rfPort);
      boolean isExpandable = DesignUtils.isUnknownDesignPort(rfPort);

      addPort(NLFactory.createPort(
              NLUtils.toDisplayString(rfPort),
              NLUtils.getPlainLabel(rfPort),
              this,
              NLUtils.directionOf(rfPort),
              isBundle ? NLConnectionKind.BUNDLE_SIGNAL : null,
              isExpandable,
              NLFactory.goToInfoOf((Object) rfPort, (IRfBreadcrumbElement) null),
              flag));

      KLayDiagramDebug.logInfo(DebugRegion.NL_MODEL_CONSTRUCTION, "Added hot port", rfPort);
    }
  }

  /*
   * Attach, to an (yet) unused gate, the information related to an instance
   * shown in its expanded state.
   */
  protected NLTCInstanceGate attachInnerNode(TCNode tcNode) {
    /* add hot signals shown in gate */
    addHotSignals(tcNode);

    /* add port constraints */
    addHotPorts(tcNode, NLParametersFlag.INNER_VISIBLE);

    /* cross-probe the ports */
    addPortConnections(getPorts());

    // Without memory data, children are added straight from the TCNode tree without generate
    // grouping. Those children get a null accessor, so they can never unroll generates either.
    if (memoryAccessor == null || !memoryAccessor.hasMemory()) {
      /* just add children (if any) */
      addInstanceChildren(tcNode);
      addBlockChildren(tcNode);
      return this;
    }

    /* find instance */
    ElementPath tcPath = tcNode.getElementPath();
    if (tcPath == null) {
      return this;
    }
    ELInstance node = memoryAccessor.findInstance(tcPath);
    if (node == null) {
      return this;
    }

    // This is replaced by findGenerateInstances for generate blocks; it is only filled in the else
    // branch.
    List<TCNode> tcNodes = new ArrayList<>(1);

    /* is this a generate block ?
     * if yes, collect all the other instances created by the generate
     * else, just add tcNode to nodes */
    IRfInstanceElement rfInstance = node.getElement();
    // For a generate instance, every sibling block produced by the same loop generate is expanded
    // together. An empty result, when lookups fail, adds no gates at all.
    if (rfInstance instanceof DummyInstance && ((DummyInstance) rfInstance).isGenerateInstance()) {
      tcNodes = findGenerateInstances(tcNode);
    } else {
      tcNodes.add(tcNode);
    }

    HashMap<IRfNamedElement, TCNode> generateInstances = new HashMap<>();

    // for each block add all the instances with the operation connections
    // from the generate
    for (TCNode node2 : tcNodes) {
      collectGenerateNodes(generateInstances, node2);
    }
    // Add all the instances that are generates
    addCollectedGates(generateInstances);

    return this;
  }

  /*
   * Does tcNode correspond to a generate block ?
   * If yes, find all the block instances created by it and return them.
   * If not, return a list of one node, tcNode.
   * If anything goes wrong, return an empty list
   */
  private List<TCNode> findGenerateInstances(TCNode node) {

    /* get path */
    ElementPath path = node.getElementPath();
    if (path == null) {
      return Collections.emptyList();
    }

    /* find memory instance */
    ELInstance memoryInstance = memoryAccessor.findInstance(path);
    if (memoryInstance == null) {
      return Collections.emptyList();
    }

    /* check if block */
    IRfNamedElement rfBlock = memoryInstance.getNamedElement(false);
    if (!(rfBlock instanceof IRfBlockElement)) {
      return Collections.emptyList();
    }

    IRfBlockElement rfBlockElement = (IRfBlockElement) rfBlock;
    if (!rfBlockElement.isLoopGenerate()) {
      return Arrays.asList(node);
    }

    /* find other nodes */
    TCNode parent = node.parent;

    List<TCNode> nodes = new ArrayList<>();

    for (TCNode childNode : parent.getChildren()) {

      if (childNode.type != TCNodeType.BLOCK) {
        continue;
      }

      ElementPath childPath = childNode.getElementPath();
      if (childPath == null) {
        continue;
      }

      ELInstance childEl = memoryAccessor.findInstance(childPath);
      if (childEl == null) {
        continue;
      }

      // Repeats the BLOCK type check made above; it cannot fail at this point, because
      // childNode.type is not changed by the memory lookup between the two checks.
      if (childNode.type != TCNodeType.BLOCK) {
        continue;
      }

      IRfNamedElement childBlock = childEl.getNamedElement(false);
      // Siblings are matched by identity with the loop-generate block element, so only iterations
      // of this same generate are collected. The node itself passes this check and is included in
      // the result.
      if (rfBlock != childBlock) {
        continue;
      }

      nodes.add(childNode);
    }

    return nodes;
  }

  /*
   * Collect all the gate means of representation of a block in the generateInstances
   * The keys are the elements used to find out if two blocks represent the same thing.
   */
  private void collectGenerateNodes(Map<IRfNamedElement, TCNode> generateInstances, TCNode node) {

    if (node == null) {
      return;
    }

    ElementPath path = node.getElementPath();
    if (path == null) {
      return;
    }

    ELInstance instance = memoryAccessor.findInstance(path);
    boolean isGenerateParent = instance != null
        && memoryAccessor.isGenerateInstance2(instance.getPath());

    /* nodes are instance TC Nodes, but they might refer to generate blocks */
    for (TCNode child : node.getChildren()) {

      ElementPath childPath = child.getElementPath();
      if (childPath == null) {
        addInstanceGate(child);
        continue;
      }

      ELInstance childInstance = memoryAccessor.findInstance(childPath);
      if (childInstance == null) {
        addInstanceGate(child);
        continue;
      }

      IRfInstanceElement childRfInstance = childInstance.getElement();
      if (childRfInstance instanceof DummyInstance && ((DummyInstance) childRfInstance).isGenerateInstance()) {
        // The key is the design of the generate instance, so only the first child seen for a
        // design becomes a gate. Later children with the same design are dropped, and across all
        // nodes each generated design gets one gate.
        generateInstances.putIfAbsent(((DummyInstance) childRfInstance).design, child);
      } else {
        if (isGenerateParent) {
          setGenerateNamePrefix(child);
        }
        addInstanceGate(child);
      }
    }
  }

  private void setGenerateNamePrefix(TCNode node) {
    ElementPath path = node.getElementPath();
    if (path == null) {
      return;
    }
    ELInstance instance = memoryAccessor.findInstance(path);
    if (instance == null) {
      return;
    }

    path = path.removeLastSegment();
    ELInstance parent = memoryAccessor.findInstance(path);
    if (parent == null) {
      return;
    }

    List<String> generateBlocks = new ArrayList<>();
    IRfInstanceElement parentElement = parent.getElement();
    // Walks up the path while the ancestors are generate instances, innermost first, and stops at
    // the first ancestor that is not one or cannot be found.
    while (parentElement instanceof DummyInstance && ((DummyInstance) parentElement).isGenerateInstance()) {
      generateBlocks.add(parentElement.toString());
      path = path.removeLastSegment();
      parent = memoryAccessor.findInstance(path);
      if (parent == null) {
        break;
      }
      parentElement = parent.getElement();
    }

    if (generateBlocks.isEmpty()) {
      return;
    }

    StringBuilder builder = new StringBuilder();
    // The list is reversed so the outermost block comes first. For example, ancestors collected as
    // [g_inner, g_outer] give the label "g_outer.g_inner.", and every segment, including the last,
    // ends with a dot.
    for (int i = generateBlocks.size() - 1; i >= 0; i--) {
      builder.append(generateBlocks.get(i)).append(".");
    }
    node.setLabel(builder.toString());
  }

  private void addInstanceGate(TCNode node) {
    if (node.type == TCNodeType.INSTANCE && node.hasOperations()) {
      addGate(NLFactory.createGateForSource(node, this, memoryAccessor));
    }
  }

  /*
   * Add the gates collected previously by analyzing the generate blocks
   */
  private void addCollectedGates(Map<IRfNamedElement, TCNode> generateInstances) {
    for (TCNode node : generateInstances.values()) {
      addGate(NLFactory.createGateForSource(node, this, memoryAccessor));
    }
  }

  private void addHotSignals(TCNode tcNode) {
    if (tcNode == null) {
      return;
    }

    List<IRfNamedElement> elements = tcNode.getOperationElements();
    if (elements.isEmpty()) {
      KLayDiagramDebug.logInfo(DebugRegion.NL_MODEL_CONSTRUCTION, "TC gate has NO hot signals");
      return;
    }

    for (IRfNamedElement element : elements) {
      // Hierarchical references are reduced to their first segment, so all references through the
      // same element share one connection.
      if (element instanceof HierarchicalElement) {
        element = ((HierarchicalElement) element).getFirstSegment();
      }

      // An existing connection for the element is reused, so repeated operation elements do not
      // create duplicate signals.
      NLConnection signal = findConnectionFor(element);
      if (signal != null) {
        KLayDiagramDebug.logInfo(DebugRegion.NL_MODEL_CONSTRUCTION, "TC gate already has signal", element);
        continue;
      }

      // TODO Create some utility boolean for "isResolvedSignal" or something like
      // that

      boolean isBundle = DesignUtils.isInterfacePort(element)
          || DesignUtils.isInterfaceInstance(element)
          || DesignUtils.isCompositeSignal(element);

      addConnection(NLFactory.createConnection(
              NLUtils.toDisplayString(element),
              NLUtils.getPlainLabel(element),
              this,
              isBundle ? NLConnectionKind.BUNDLE_SIGNAL : null,
              NLFactory.goToInfoOf((Object) element, (IRfBreadcrumbElement) null)));

      KLayDiagramDebug.logInfo(DebugRegion.NL_MODEL_CONSTRUCTION, "Added hot signal", element);
    }
  }

  private void addInstanceChildren(TCNode tcNode) {
    if (tcNode == null) {
      return;
    }

    for (TCNode child : tcNode.getChildren()) {
      if (child.type == TCNodeType.INSTANCE && child.hasOperations()) {
        addGate(NLFactory.createGateForSource(child, this, null));
      }
    }
  }

  private void addBlockChildren(TCNode tcNode) {
    if (tcNode == null) {
      return;
    }

    for (TCNode child : tcNode.getChildren()) {
      if (child.type == TCNodeType.BLOCK) {
        addGate(NLFactory.createGateForSource(child, this, null));
      }
    }
  }

  /*
   * If the user data is a TCNode, we can still offer the named element
   * stored inside it (to identify the type of gate we're dealing with).
   */
  @Override
  public <T> T getUserDataAs(Class<T> clazz) {
    Object data = getUserData();

    // The stored data itself takes priority; the TCNode's element is only offered when the data
    // does not match the requested class.
    if (clazz.isInstance(data)) {
      return clazz.cast(data);
    }

    if (data instanceof TCNode) {
      TCNode tcNode = (TCNode) data;

      IRfNamedElement element = tcNode.element;
      if (clazz.isInstance(element)) {
        return clazz.cast(element);
      }
    }

    return null;
  }

  /*
   * Get (or find) the design that belongs to this gate.
   */
  @Override
  public IRfDesignElement getDesign() {
    // The design is cached after the first successful lookup. A null result is not cached, so the
    // lookup runs again on the next call.
    if (design != null) {
      return design;
    }

    TCNode tcNode = getUserDataAs(TCNode.class);
    if (tcNode == null) {
      return null;
    }

    design = DesignUtils.getDesign(tcNode.getDesignRequest());
    return design;
  }

  @Override
  public boolean hasInstances() {
    return false;
  }

  @Override
  public boolean isExpandable() {
    return false;
  }

  public NLTCInstanceGate expandUnlessHidden(Set<Object> hiddenGates) {
    if (getExpandState() != NLInstanceGateExpandState.COLLAPSED) {
      return this;
    }

    // Only instance and bundle gates can be expanded. The other kinds already show their contents.
    if (getKind2() != NLGateKind.INSTANCE && getKind2() != NLGateKind.BUNDLE) {
      return this;
    }

    IRfDesignElement design = getDesign();
    if (design == null) {
      return this;
    }

    // The hidden set is checked against the design element, not against the gate itself.
    if (hiddenGates != null && hiddenGates.contains(design)) {
      return this;
    }

    return attachInnerNode(getUserDataAs(TCNode.class));
  }

  @Override
  public NLInstanceGate expand() {
    // Returns unchanged when the gate is collapsed; otherwise it reattaches the outer ports
    // through attachOuterNode.
    if (getExpandState() == NLInstanceGateExpandState.COLLAPSED) {
      return this;
    }

    if (getKind2() != NLGateKind.INSTANCE && getKind2() != NLGateKind.BUNDLE) {
      return this;
    }

    return attachOuterNode(getUserDataAs(TCNode.class));
  }

  /**
   * Hash and equality use only kind and userData, so two gates built from the same TCNode are
   * equal even when their name or parent differ.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((kind == null) ? 0 : kind.hashCode());
    result = prime * result + ((userData == null) ? 0 : userData.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    NLTCInstanceGate other = (NLTCInstanceGate) obj;
    if (kind != other.kind)
      return false;
    if (userData == null) {
      if (other.userData != null)
        return false;
    } else if (!userData.equals(other.userData))
      return false;
    return true;
  }

  @Override
  public NLGate copyWithParent(NLInstanceGate newParent) {
    // The copy shares the memory accessor, and its user data is the same object reference. The
    // ports, connections and child gates are not carried over.
    NLGate copy = new NLTCInstanceGate(getName(), newParent, memoryAccessor);

    copy.setParameters(getParameters().copy());
    copy.setViewLabel(getViewLabel());
    copy.setKind(getKind2());
    copy.setUserData(getUserData());

    return copy;
  }

  @Override
  protected NLInstanceGate resolveGate(Object userData) {
    return connectNode(userData);
  }

  @Override
  protected NLGate copyFor(Object userData) {
    return connectNode(userData);
  }

  @Override
  public NLInstanceGate collapse(Set hiddenDesigns) {
    // This delegates to expandUnlessHidden, so it adds inner contents instead of removing them.
    return expandUnlessHidden(hiddenDesigns);
  }
}
