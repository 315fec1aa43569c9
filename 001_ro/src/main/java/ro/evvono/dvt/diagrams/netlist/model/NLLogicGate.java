/*
 * Builds a netlist gate for one logic statement: the statement is kept as user data, and ports are
 * made for the signals it drives and reads, then bound to the gates of those signals' enclosing
 * scopes. Resolution branches on the statement kind. Assignments and port connections connect one
 * output and its source hids per program, aliases connect every fan-in as inout, and always blocks
 * build a map from each driven element to its drivers. When that map has more than one entry,
 * internal connections are added and one nested internal gate per entry is created through the
 * factory, whose ports bind to those connections. Each connecting path ends in finishGate, which
 * tears the gate down and returns null when no output port was made.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.model.LFResolvedFanIn;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;

/**
 * Represents a logic gate of the design, resolved according to the LogicForm model.
 *
 * <p>When a statement drives several signals, internal logic gates are created to show the details of the gate.</p>
 * <p>
 * Generic class, representing a logic gate. The gate can be resolved into one or more detailed logic gates.<br>
 * <br>
 * The nested class {@link NLInternalLogicGate} is used as detailed gate.
 * A {@link NLImplicitGate} can be found as child of this logic gate.
 */
public class NLLogicGate extends NLInstanceGate {


  protected NLLogicGate(String name, NLInstanceGate parent) {
    super(name, parent);
  }

  /**
   * Resolution runs at most once per gate: a gate that already has a kind is returned unchanged,
   * and a source that is not an NLLogicStatement yields null without touching the gate's state.
   */
  protected NLLogicGate resolveStatementGate(Object source) {
    if (hasKind()) {
      return this;
    } else if (!(source instanceof NLLogicStatement)) {
      return null;
    }
    // Kind and user data are set before any port is made, so a later call returns at the hasKind
    // check and the is* queries can already read the statement.
    setKind(NLGateKind.LOGIC);
    setUserData(source);

    NLLogicStatement nlStatement = (NLLogicStatement) source;
    // The EMPTY statement gets kind and data but no ports, and it skips finishGate, so it is never
    // reset or logged as missing drivers or loads.
    if (NLLogicStatement.EMPTY.equals(source)) {
      return asLogicGate();
    }

    return connectStatement(nlStatement);
  }

  private NLLogicGate asLogicGate() { return this; }

  /**
   * Builds the design request from the parent's user data. An NLELInstanceGate parent supplies a
   * wrapper giving both the instance and its element path; any other parent supplies a named
   * element and no path. If neither type matches, the request is built with a null instance.
   */
  protected NLLogicGate connectStatement(NLLogicStatement nlStatement) {
    final NLInstanceGate parent = getParentGate();
    Object elemAndPath = parent instanceof NLELInstanceGate ? parent.getUserDataAs(DiagramInstanceWrapper.class) : parent.getUserDataAs(IRfNamedElement.class);
    IRfNamedElement inst = null;
    ElementPath elemPath = null;
    if (elemAndPath instanceof DiagramInstanceWrapper) {
      inst = ((DiagramInstanceWrapper) elemAndPath).getInstanceElement();
      elemPath = ((DiagramInstanceWrapper) elemAndPath).getElementPath();
    } else if (elemAndPath instanceof IRfNamedElement) {
      inst = (IRfNamedElement) elemAndPath;
    }

    DesignUtils.DesignRequest request = DesignUtils.DesignRequest.of(inst, elemPath, null, true, getMemoryAccessor());
    // Statement kinds not listed here return null, leaving the gate with kind and user data set
    // but with no ports.
    switch (nlStatement.statement.kind) {
      case PORT_CONNECTION:
      case ASSIGN:
      case PORT_EXPRESSION:
        return connectCombinational(nlStatement, parent, request);
      case ALIAS:
        return connectInOut(nlStatement, parent, request);
      case CONCURRENT_ALWAYS_BLOCK:
      case SEQUENTIAL_ALWAYS_BLOCK:
        return connectForKind(nlStatement, parent, request);
    }
    return null;
  }

  /**
   * Each key in the dependency map is an element the block drives, and its value holds the
   * elements that drive it. For a block assigning a from b and c, and x from y, the map has two
   * keys, so multipleConns is true and two internal gates are made. A block driving only a binds
   * its ports directly and creates no internal gate.
   */
  private NLLogicGate connectForKind(NLLogicStatement nlStatement, NLInstanceGate parent, DesignUtils.DesignRequest request) {
    boolean oProps = false, iProps = false;

    final LogicForm lf = nlStatement.form;
    final ELInstance elInstance = parent.getELInstance();
    // The resolver logs only when neither the resolution nor the hid itself yields an element.
    // Null results can therefore appear as keys or drivers, and the loops below skip them.
    Map<IRfNamedElement, Set<IRfNamedElement>> pairs = LFUtils.buildDependencyMap(lf, flatteningOptions, hid -> {
      IRfNamedElement elem = NLUtils.resolveSignalElement(hid, request, elInstance, true, null);
      if (elem == null && hid.getElement() == null) {
        KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not resolve signal", hid, nlStatement);
        return null;
      }
      return elem;
    });
    boolean multipleConns = pairs.size() > 1;

    for (Map.Entry<IRfNamedElement, Set<IRfNamedElement>> entry : pairs.entrySet()) {
      final IRfNamedElement elem = entry.getKey();
      final Set<IRfNamedElement> drivers = entry.getValue();
      if (elem == null) {
        continue;
      }

      boolean connected = false; // whether to create the details logic gate
      // When there are several entries, an HDL variable gets only a connection inside this gate
      // and no outer port. Setting connected keeps its internal gate from being skipped even
      // though oProps stays unchanged.
      if (NLUtils.isHdlVariable(elem) && multipleConns) {
        connected = true;

        if (findConnectionFor(elem) == null) {
          addConnection(NLFactory.createConnection(NLUtils.toDisplayString(elem), NLUtils.getPlainLabel(elem), this, null,
                                                   NLFactory.goToInfoOf(elem, null)));
        }
      } else {
        // Any other driven element gets an output port bound to its scope gate. With several
        // entries, that port is also made visible inside this gate and attached to an internal
        // connection named like the port, which the internal gate's ports later bind to.
        NLPort port = connectPortToScope(elem, NLPort.NLPortDirection.DIR_OUT, this, parent);
        oProps |= port != null;
        if (multipleConns && port != null) {
          port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);

          NLConnection conn = findConnection(addGenerateBlocks(elem));
          if (conn == null) {
            conn = addConnection(NLFactory.createConnection(addGenerateBlocks(elem), getSignalLabel(elem), this, null, port.getGoToInfos()));
          }
          if (!NLFactory.connectPortToConnection(port, conn)) {
            KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not connect port to internal signal", port, conn);
          }
        }
      }

      // Drivers follow the same rules as the key, but with input ports, and they set iProps
      // instead of oProps.
      for (IRfNamedElement drv : drivers) {
        if (drv == null) {
          continue;
        }

        if (NLUtils.isHdlVariable(drv) && multipleConns) {
          if (findConnectionFor(drv) == null) {
            addConnection(NLFactory.createConnection(NLUtils.toDisplayString(drv), NLUtils.getPlainLabel(drv), this, null,
                                                     NLFactory.goToInfoOf(drv, null)));
          }
        } else {
          NLPort port = connectPortToScope(drv, NLPort.NLPortDirection.DIR_IN, this, parent);
          iProps |= port != null;
          if (multipleConns && port != null) {
            port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);

            NLConnection conn = findConnectionFor(drv);
            if (conn == null) {
              conn = addConnection(NLFactory.createConnection(NLUtils.toDisplayString(drv), NLUtils.getPlainLabel(drv), this, null, port.getGoToInfos()));
            }
            if (!NLFactory.connectPortToConnection(port, conn)) {
              KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not connect port to internal signal", port, conn);
            }
          }
        }
      }
      // oProps accumulates over all entries, so this skip applies only while no earlier entry has
      // produced an output port.
      if (!oProps && !connected) {
        continue;
      }

      // Marks this gate as detailed, then asks the factory for one internal gate built from this
      // entry's element and its drivers.
      if (multipleConns) {
        setFlag(NLParameters.NLParametersFlag.IS_DETAILED_LOGIC_GATE);
        LFResolvedFanIn lfRFI = LFResolvedFanIn.create(elem, drivers, null);
        NLGate gateRes = NLFactory.createGateForSource(lfRFI, this, null);
        // The factory resolves the new gate through asInternalGate, which connects its ports to
        // this gate's internal connections; the gate is then added to this gate.
        if (addGate(gateRes) == null) {
          KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not resolve internal logic gate for", lfRFI);
        }
      }
    }

    // Any statement with no output port at all is torn down by finishGate, whatever internal gates
    // were added.
    return finishGate(nlStatement.statement.goToInfo, lf, oProps, iProps);
  }

  /**
   * Logs a gate without drivers and cleans the gate if it has no loads.
   */
  protected NLLogicGate finishGate(GoToInfo goToInfo, LogicForm lf, boolean oProps, boolean iProps) {
    // A missing input only logs an error. A missing output removes the implicit gate and its
    // connections from the parent, detaches every port of this gate, resets it and returns null,
    // so the caller gets no gate.
    if (!iProps) {
      KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Logic gate is without drivers", goToInfo);
    }
    if (!oProps) {
      KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Logic gate is without loads", goToInfo);

      moveConnectionsToParent();

      for (NLPort port : getPorts()) {
        // Iterates over a copy so that disconnecting can change the port's connection list without
        // disturbing the loop.
        for (NLConnection conn : new ArrayList<>(port.getConnections())) {
          NLFactory.disconnectPortFromConnection(port, conn);
          KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Removed logic connection", port, conn);
        }
      }
      reset();
      return null;
    }

    return this;
  }

  /**
   * Aliases have no direction, so every fan-in hid of every program is connected as inout. The
   * one-element array lets the lambda accumulate its result, since a lambda cannot assign a local
   * variable. That result is passed as the output flag while inputs are passed as true, so the
   * gate is torn down only when no hid was connected.
   */
  private NLLogicGate connectInOut(NLLogicStatement nlStatement, NLInstanceGate parent, DesignUtils.DesignRequest request) {
    boolean[] iProps = new boolean[1];

    final LogicForm lf = nlStatement.form;
    for (LFProgram program : lf.programs) {
      LFUtils.testFanIn(program, in -> {
        iProps[0] |= connectHid(in.getHid(), nlStatement.statement, NLPort.NLPortDirection.DIR_INOUT, request, parent);
        return true;
      });
    }

    return finishGate(nlStatement.statement.goToInfo, lf, iProps[0], true);
  }

  /**
   * Per program, the fan-in's own hid is the target (output port) and its hids are the sources
   * (input ports). When the parent shows constants, the fixed
   * IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED option replaces the gate's flatteningOptions for this
   * fan-in.
   */
  private NLLogicGate connectCombinational(NLLogicStatement nlStatement, NLInstanceGate parent, DesignUtils.DesignRequest request) {
    boolean oProps = false, iProps = false;

    final LogicForm lf = nlStatement.form;
    for (LFProgram program : lf.programs) {
      LFFanIn in = LFUtils.getFanIn(program, NLUtils.isShowingConstants(parent) ? HidFlatteningOption.IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED : flatteningOptions);

      oProps |= connectHid(in.getHid(), nlStatement.statement, NLPort.NLPortDirection.DIR_OUT, request, parent);

      for (IHid src : in.getHids()) {
        iProps |= connectHid(src, nlStatement.statement, NLPort.NLPortDirection.DIR_IN, request, parent);
      }
    }

    return finishGate(nlStatement.statement.goToInfo, lf, oProps, iProps);
  }

  /**
   * A hid that resolves to a design element gets a real port bound to the gate of that element's
   * enclosing scope. Otherwise it is treated as an implicit value. The result says whether a port
   * was made, not whether binding worked.
   */
  private boolean connectHid(IHid source, TCStatement tcStatement, NLPort.NLPortDirection portDir, DesignUtils.DesignRequest request, NLInstanceGate parent) {
    IRfNamedElement src = NLUtils.resolveSignalElement(source, request, parent.getELInstance(), true, null);
    if (src != null) {
      return connectElementPort(NLUtils.findGateForScope(parent, src.getEnclosingScope()), src, portDir);
    }
    return connectImplicit(source, tcStatement, portDir, request, parent);
  }

  /**
   * Outputs never become implicit ports. Only a HidImplicit that is not an ID, whose name is
   * non-empty and not already an implicit-gate name, gets a port, and it is reported as connected
   * only when that port exists.
   */
  private boolean connectImplicit(IHid source, TCStatement tcStatement, NLPort.NLPortDirection portDir, DesignUtils.DesignRequest request, NLInstanceGate parent) {
    if (portDir == NLPort.NLPortDirection.DIR_OUT) {
      return false;
    }

    if (source instanceof HidImplicit && !((HidImplicit) source).isID()) {
      if (source.getName().isEmpty() || NLImplicitGate.isImplicitName(source.getName())) {
        return false;
      }
      NLPort port = createImplicitPort((HidImplicit) source, request.instanceOrDesign, portDir);
      NLFactory.connectImplicitStatement(port, parent, (HidImplicit) source, tcStatement);
      if (port != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns an existing / creates a new port to the {@link IRfNamedElement} using the specified direction.
   */
  protected NLPort getOrCreatePort(IRfNamedElement element, NLPort.NLPortDirection portDir) {
    // Ports are keyed by display name. If a signal is both read and written by one statement, say
    // q, the first call (OUT) makes port q. The IN call finds q with the other direction, so it
    // switches to the self-loop-suffixed name and makes a second port. New ports are common-signal
    // ports visible from outside.
    if (element == null) {
      return null;
    }
    String fullName = addGenerateBlocks(element);
    String label = getSignalLabel(element);
    NLConnection.NLConnectionKind signalKind = NLConnection.NLConnectionKind.COMMON_SIGNAL;

    NLPort port = getPortByName(fullName);
    if (port == null) {
      port = addPort(NLFactory.createPort(fullName, label, this, portDir, signalKind, false, NLFactory.goToInfoOf(element, null),
                                          NLParameters.NLParametersFlag.OUTER_VISIBLE));
    } else if (portDir != port.getDirection()) {
      // a port with the same name but another direction exists, so a suffixed name is used
      fullName = NLUtils.addSelfLoopSuffix(fullName);
      port = getPortByName(fullName);
      if (port == null) {
        port = addPort(NLFactory.createPort(fullName, label, this, portDir, signalKind, false, NLFactory.goToInfoOf(element, null),
                                            NLParameters.NLParametersFlag.OUTER_VISIBLE));
      }
    }

    return port;
  }

  /**
   * Wraps the implicit value in a DummyPort under the instance or design, named by
   * HidUtils.toString, so that it can go through getOrCreatePort like a real element. If either
   * input is null, the result is null.
   */
  private NLPort createImplicitPort(HidImplicit implicit, IRfNamedElement instanceOrDesign, NLPort.NLPortDirection dir) {
    if (implicit == null || instanceOrDesign == null) {
      return null;
    }
    String name = HidUtils.toString(implicit, true, true);
    return getOrCreatePort(new DummyPort(name, null, toDummyDirection(dir), instanceOrDesign, DVTImages.OUTLINE_NODIR_PORT), dir);
  }

  /**
   * For each source port that carries an implicit signal, hides the gate owning that port and
   * shows the bases of each of its connections through NLUtils. All other ports are left as they
   * are.
   */
  public void disconnectPorts() {
    for (NLPort port : collectSourcePorts()) {
      if (!port.isImplicitSignal()) {
        continue;
      }
      NLUtils.hideGate(port.getGate());

      for (NLConnection source : port.getConnections()) {
        NLUtils.showBases(source);
      }
    }
  }

  /**
   * Removes from the parent each connection attached to a port of this gate's implicit gate, then
   * removes the implicit gate itself. Both lists are copied first because the removals may change
   * them. Nothing happens when there is no implicit gate or no parent.
   */
  private void moveConnectionsToParent() {
    NLImplicitGate implicitGate = getImplicitGate();
    if (implicitGate == null) {
      return;
    }
    NLInstanceGate parent = getParentGate();
    if (parent == null) {
      return;
    }
    for (NLPort port : new ArrayList<>(implicitGate.getPorts())) {
      for (NLConnection conn : new ArrayList<>(port.getConnections())) {
        parent.removeConnection(conn);
      }
    }
    parent.removeGate(implicitGate);
  }

  /**
   * Utility used for converting to the Dummy DVT port model.
   */
  private DummyPort.DummyPortDirection toDummyDirection(NLPort.NLPortDirection dir) {
    // The trailing return covers only enum constants not listed here; a null direction throws from
    // the switch.
    switch (dir) {
      case DIR_IN:
        return DummyPort.DummyPortDirection.INPUT;
      case DIR_OUT:
        return DummyPort.DummyPortDirection.OUTPUT;
      case DIR_INOUT:
        return DummyPort.DummyPortDirection.INOUT;
    }
    return DummyPort.DummyPortDirection.INOUT;
  }

  /**
   * For hierarchical elements, names leave out hidden segments of the full path. The internal gate
   * overrides this to use the full name.
   */
  protected String addGenerateBlocks(IRfNamedElement elem) {
    return NLUtils.toDisplayString(elem instanceof HierarchicalElement ? ((HierarchicalElement) elem).getFullNameExcludingHiddenSegments() : elem);
  }

  /**
   * The label counterpart of addGenerateBlocks; it uses the same path so the two stay in step.
   */
  protected String getSignalLabel(IRfNamedElement elem) {
    return NLUtils.getPlainLabel(elem instanceof HierarchicalElement ? ((HierarchicalElement) elem).getFullNameExcludingHiddenSegments() : elem);
  }

  @Override
  public NLPort getPortByElement(IRfNamedElement fullName) {
    // Uses the same naming as getOrCreatePort, so it finds the port made for the element's first
    // direction, not the suffixed self-loop port.
    return super.getPortByName(addGenerateBlocks(fullName));
  }

  /**
   * Returns false only when no port could be made. A binding failure is logged unless the gate is
   * an NLTCInstanceGate, but it still counts as connected.
   */
  private boolean connectElementPort(NLInstanceGate gate, IRfNamedElement elem, NLPort.NLPortDirection portDir) {
    NLPort port = getOrCreatePort(elem, portDir);
    if (port == null) {
      KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not create logic port for signal", elem);
      return false;
    }
    if (!bindPort(port, gate, elem) && !(gate instanceof NLTCInstanceGate)) {
      KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not connect logic port to signal", port, elem);
    }
    return true;
  }

  public boolean isAlias() {
    NLLogicStatement nlStatement = getUserDataAs(NLLogicStatement.class);
    // Each kind query returns false when the user data is not an NLLogicStatement, as for internal
    // gates, which hold an LFResolvedFanIn.
    return nlStatement != null ? TCStatement.TCStatementKind.ALIAS == nlStatement.statement.kind : false;
  }

  public boolean isAssign() {
    NLLogicStatement nlStatement = getUserDataAs(NLLogicStatement.class);
    return nlStatement != null ? TCStatement.TCStatementKind.ASSIGN == nlStatement.statement.kind : false;
  }

  public boolean isConcurrentAlwaysBlock() {
    NLLogicStatement nlStatement = getUserDataAs(NLLogicStatement.class);
    return nlStatement != null ? TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK == nlStatement.statement.kind : false;
  }

  @Override
  public boolean isVirtual() {
    NLLogicStatement nlStatement = getUserDataAs(NLLogicStatement.class);
    // Here the virtual gates are exactly those from sequential always blocks.
    return nlStatement != null ? TCStatement.TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK == nlStatement.statement.kind : false;
  }

  public boolean isAlwaysBlock() {
    return isConcurrentAlwaysBlock() || isVirtual();
  }

  /**
   * Connects a port to the gate of the element's enclosing scope. If no such gate exists and the element is a local of an action block,
   * the port is connected directly to the logic gate.
   */
  protected NLPort connectPortToScope(IRfNamedElement element, NLPort.NLPortDirection portDir, NLLogicGate logicGate, NLInstanceGate parent) {
    if (element == null) {
      return null;
    }

    NLPort port = getOrCreatePort(element, portDir);
    IRfScopeElement scope = element.getEnclosingScope();
    NLInstanceGate scopeGate = NLUtils.findGateForScope(parent, scope);
    if (scopeGate == null) {
      if (scope instanceof IRfActionBlockElement) {
        if (!(element instanceof HierarchicalElement)) {
          if (logicGate.findConnectionFor(element) == null) {
            NLFactory.connectPortToConnection(port, logicGate.addConnection(
                NLFactory.createConnection(NLUtils.toDisplayString(element), NLUtils.getPlainLabel(element), this, null, NLFactory.goToInfoOf(element, null))));
          }
          scopeGate = logicGate;
        }
      }
    }

    if (!bindPort(port, scopeGate, element)) {
      KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not connect port to signal", port, scopeGate, element);
    }

    return port;
  }

  @Override
  protected DMemoryAccessor getMemoryAccessor() {
    // Delegates to the parent, so a gate needs a parent before a design request is built.
    return getParentGate().getMemoryAccessor();
  }

  @Override
  public NLGate copyWithParent(NLInstanceGate parent) {
    // The copy gets copied parameters and the same label, kind and user data, but no ports,
    // connections or child gates. Because it already has a kind, resolving it later returns it
    // unchanged without reconnecting.
    final NLGate myCopy = new NLLogicGate(getName(), parent);
    myCopy.setParameters(getParameters().copy());
    myCopy.setViewLabel(getViewLabel());
    myCopy.setKind(getKind2());
    myCopy.setUserData(getUserData());
    return myCopy;
  }

  @Override
  protected NLInstanceGate resolveGate(Object source) {
    // Both factory entry points route to statement resolution.
    return resolveStatementGate(source);
  }

  @Override
  protected NLGate copyFor(Object o) {
    return resolveStatementGate(o);
  }

  /**
   * Represents a detailed / internal logic gate of the design.
   */
  public static class NLInternalLogicGate extends NLLogicGate {

    /**
     * The parent must be the NLLogicGate that owns the internal connections this gate's ports bind
     * to.
     */
    protected NLInternalLogicGate(String name, NLLogicGate parent) {
      super(name, parent);
    }

    /**
     * Accepts only an LFResolvedFanIn: one driven element plus the elements that drive it. Like
     * the outer gate, it resolves only once.
     */
    protected NLInternalLogicGate asInternalGate(Object source) {
      if (hasKind()) {
        return this;
      } else if (!(source instanceof LFResolvedFanIn)) {
        return null;
      }
      setKind(NLGateKind.LOGIC);
      setUserData(source);

      LFResolvedFanIn nlStatement = (LFResolvedFanIn) source;
      return connectResolvedFanInPorts(nlStatement);
    }

    public NLLogicGate getParentLogicGate() {
      return (NLLogicGate) super.getParentGate();
    }

    /**
     * Binds ports to the gates of the elements' outer scopes instead of to the parent logic gate,
     * reporting in the same way as the statement paths.
     */
    private NLInternalLogicGate connectResolvedFanIn(LFResolvedFanIn nlStatement) {
      boolean oProps = false, iProps = false;

      final NLLogicGate logicGate = getParentLogicGate();
      NLInstanceGate parent = logicGate.getParentGate();

      oProps |= connectPortToScope(nlStatement.getElement(), NLPort.NLPortDirection.DIR_OUT, logicGate, parent) != null;
      for (IRfNamedElement src : nlStatement.getResolvedElements()) {
        iProps |= connectPortToScope(src, NLPort.NLPortDirection.DIR_IN, logicGate, parent) != null;
      }

      return (NLInternalLogicGate) finishGate(nlStatement.getGoToInfo(), null, oProps, iProps);
    }

    /**
     * Every port is bound inside the parent logic gate, whose internal connections connectForKind
     * created under the same port names. For a entry a from b and c, this makes an OUT port a and
     * IN ports b and c. If a cannot bind, finishGate tears this gate down and returns null.
     */
    private NLInternalLogicGate connectResolvedFanInPorts(LFResolvedFanIn nlStatement) {
      boolean oProps = false, iProps = false;

      final NLLogicGate logicGate = getParentLogicGate();
      IRfNamedElement dest = nlStatement.getElement();
      oProps |= bindPort(getOrCreatePort(dest, NLPort.NLPortDirection.DIR_OUT), logicGate, dest);
      for (IRfNamedElement src : nlStatement.getResolvedElements()) {
        iProps |= bindPort(getOrCreatePort(src, NLPort.NLPortDirection.DIR_IN), logicGate, src);
      }

      return (NLInternalLogicGate) finishGate(nlStatement.getGoToInfo(), null, oProps, iProps);
    }

    @Override
    protected String addGenerateBlocks(IRfNamedElement elem) {
      // Uses the full name, hidden segments included, for port and connection names.
      return NLUtils.toDisplayString(elem instanceof HierarchicalElement ? ((HierarchicalElement) elem).getFullName() : elem);
    }

    @Override
    protected String getSignalLabel(IRfNamedElement elem) {
      return NLUtils.getPlainLabel(elem instanceof HierarchicalElement ? ((HierarchicalElement) elem).getFullName() : elem);
    }

    @Override
    public NLGate copyWithParent(NLInstanceGate parent) {
      // The cast fails with ClassCastException unless the new parent is a logic gate.
      final NLGate myCopy = new NLInternalLogicGate(getName(), (NLLogicGate) parent);
      myCopy.setParameters(getParameters().copy());
      myCopy.setViewLabel(getViewLabel());
      myCopy.setKind(getKind2());
      myCopy.setUserData(getUserData());
      return myCopy;
    }

    @Override
    protected NLLogicGate resolveStatementGate(Object source) {
      // Every resolution entry point of the internal gate goes through asInternalGate, so a
      // statement source returns null here.
      return asInternalGate(source);
    }

    @Override
    protected NLGate copyFor(Object o) {
      return asInternalGate(o);
    }

    @Override
    protected NLInstanceGate resolveGate(Object source) {
      return asInternalGate(source);
    }

    @Override
    public NLInstanceGate getParentGate() {
      // Both parent queries report the owning logic gate, so internal gates stay nested inside it.
      return getParentLogicGate();
    }

    @Override
    public NLGate getGate() {
      return getParentLogicGate();
    }
  }
	
	/**
	 * Same contract as resolveStatementGate: it resolves once, rejects non-statement values with
	 * null, and gives EMPTY no ports.
	 */
	protected NLLogicGate initializeLogic(Object value) {		
		if (hasKind()) {
			return this;
		}
		
		if (!(value instanceof NLLogicStatement)) {
			return null;
		}
		
		setKind(NLGateKind.LOGIC);
		setUserData(value);
		
		return NLLogicStatement.EMPTY.equals(value) ? self() : addStatementGate((NLLogicStatement)value);
	}
	
	private NLLogicGate self() {
		return this;
	}

	/**
	 * Chooses the design request and the builder in the same way as connectStatement; unlisted
	 * kinds return null.
	 */
	protected NLLogicGate addStatementGate(NLLogicStatement statement) {
		IRfNamedElement elemToTrace = null;
		ElementPath path = null;
		
		final NLInstanceGate parent = getParentGate();
		final Object value = parent instanceof NLELInstanceGate ? parent.getUserDataAs(DiagramInstanceWrapper.class) : 
			parent.getUserDataAs(IRfNamedElement.class);
		
		if (value instanceof DiagramInstanceWrapper) {
			elemToTrace = ((DiagramInstanceWrapper) value).getInstanceElement();
			path = ((DiagramInstanceWrapper) value).getElementPath();
		}
		else if (value instanceof IRfNamedElement) {
			elemToTrace = (IRfNamedElement) value;
		}	

		
		final DesignUtils.DesignRequest req = DesignUtils.DesignRequest.of(elemToTrace, path, null, true, getMemoryAccessor());
		
		switch (statement.statement.kind) {
			case PORT_CONNECTION:
			case ASSIGN:
			case PORT_EXPRESSION:
				return buildAssignGate(statement, parent, req);
			case ALIAS:
				return buildAliasGate(statement, parent, req);
			case CONCURRENT_ALWAYS_BLOCK:
			case SEQUENTIAL_ALWAYS_BLOCK:
				return buildBlockGate(statement, parent, req);
			default:
				return null;
		}
	}

	/**
	 * Dependency-map builder for always blocks. hasDrivers counts output ports and hasLoads counts
	 * input ports, and they are passed to finishGate in that order.
	 */
	private NLLogicGate buildBlockGate(NLLogicStatement statement, NLInstanceGate parent, DesignUtils.DesignRequest req) {
		boolean hasDrivers = false;
		boolean hasLoads = false;
		
		NLPort port;
		NLConnection connection;
		
		final LogicForm form = statement.form;
		final ELInstance inst = parent.getELInstance();
		
		final Map<IRfNamedElement, Set<IRfNamedElement>> dependencyMap = LFUtils.buildDependencyMap(form, 
				flatteningOptions, 
			(IHid) -> {
				// Unlike connectForKind, this resolver returns the resolved element even after
				// logging, and that element is null there, too.
				final IRfNamedElement ele = NLUtils.resolveSignalElement(IHid, req, inst, true, null);			
				if (ele == null && IHid.getElement() == null) {
					KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not resolve signal", IHid, statement);
				}				
				
				return ele;
			});
		
		// More than one driven element means one internal gate per element, bound to connections
		// made inside this gate.
		final boolean createInternal = dependencyMap.size() > 1;
		
		factoryBlock: for (Map.Entry<IRfNamedElement, Set<IRfNamedElement>> entry : dependencyMap.entrySet()) {
			final IRfNamedElement key = entry.getKey();
			final Set<IRfNamedElement> value = entry.getValue();
			
			boolean internalSelected = false;
									
			if (key == null) {
				continue;
			}
			else if (NLUtils.isHdlVariable(key) && createInternal){
				internalSelected = true;
				if (findConnectionFor(key) == null) {
					addConnection(NLFactory.createConnection(NLUtils.toDisplayString(key),
								NLUtils.getPlainLabel(key),
								this, null, 
								NLFactory.goToInfoOf(key, null)
								));
				}				
			}
			else {
				// The connection is looked up and created under getSignalName, the same name
				// getOrCreatePort gives the port, so the internal gate's port of that name can
				// find it.
				port = createInternalPort(key, NLPort.NLPortDirection.DIR_OUT, this, parent);
				hasDrivers |= port != null;
				
				if (createInternal && port != null) {
					port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
					
					final String name = getSignalName(key);
					connection = findConnection(name);
					if (connection == null) {
						connection = addConnection(NLFactory.createConnection(
								name, 
								getSignalKey(key), 
								this, null, 
								port.getGoToInfos()));
					}
					
					if (!NLFactory.connectPortToConnection(port, connection)) {						
						KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, 
								"Could not connect port to internal signal", 
								port, connection);
					}
				}
			}
			 
			for (IRfNamedElement ele : value) {
				if (ele == null){
					continue;
				}
				
				if (NLUtils.isHdlVariable(ele) && createInternal){
					if (findConnectionFor(ele) == null) {
						
						addConnection(NLFactory.createConnection(NLUtils.toDisplayString(ele),
									NLUtils.getPlainLabel(ele),
									this, null, 
									NLFactory.goToInfoOf(ele, null)
									));						
					}				
				}
				else {
					port = createInternalPort(ele, NLPort.NLPortDirection.DIR_IN, this, parent);
					hasLoads |= port != null;
					
					if (createInternal && port != null) {
						port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
						connection = findConnectionFor(ele);
						if (connection == null) {
							connection = addConnection(NLFactory.createConnection(
									NLUtils.toDisplayString(ele), 
									NLUtils.getPlainLabel(ele), 
									this, null, 
									port.getGoToInfos()));
						}
						
						if (!NLFactory.connectPortToConnection(port, connection)) {
								KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, 
										"Could not connect port to internal signal", 
										port, connection);
						}
					}
				}
			}
			
			// hasDrivers carries over from earlier entries, so this skip applies only before any
			// output port exists.
			if (!hasDrivers && !internalSelected) {
				continue factoryBlock;
			}
			
			if (createInternal) {
				this.setFlag(NLParameters.NLParametersFlag.IS_DETAILED_LOGIC_GATE);
				LFResolvedFanIn resolvedFanIn = LFResolvedFanIn.create(key, value, null);
				if (addGate(NLFactory.createGateForSource(resolvedFanIn, this, null)) == null) {					
					KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,						
						"Could not resolve internal logic gate for", resolvedFanIn);						
				}	
			}
		}
		
		return finishGate(statement.statement.goToInfo, form, hasDrivers, hasLoads);
	}

	/**
	 * Alias builder: each fan-in hid is connected as inout, and the gate survives finishGate if at
	 * least one connected.
	 */
	private NLLogicGate buildAliasGate(NLLogicStatement statement, NLInstanceGate parent, DesignUtils.DesignRequest req) {
		final LogicForm form = statement.form;

		final boolean[] connected = new boolean[1];
		
		for (LFProgram iter : form.programs) {
			LFUtils.testFanIn(iter, (LFFanIn fanIn) -> {
				connected[0] |= connectHid(fanIn.getHid(), statement.statement, 
						NLPort.NLPortDirection.DIR_INOUT, 
						req, parent);
				return true;
			});
		}

		return finishGate(statement.statement.goToInfo, form, connected[0], true);
	}

	/**
	 * Assignment builder: per program, the target hid becomes an output and each source hid an
	 * input; constant display swaps in the fixed flattening option.
	 */
	private NLLogicGate buildAssignGate(NLLogicStatement statement, NLInstanceGate parent, DesignUtils.DesignRequest req) {
		boolean hasDrivers = false;
		boolean hasLoads = false;
		
		final LogicForm form = statement.form;
		for (LFProgram progIter : form.programs) {
			final LFFanIn fanIn = LFUtils.getFanIn(progIter, 
					NLUtils.isShowingConstants(parent) ? HidFlatteningOption.IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED : flatteningOptions);
			hasDrivers |= connectHid(fanIn.getHid(), statement.statement, 
					NLPort.NLPortDirection.DIR_OUT, 
					req, parent);
			for (IHid iter : fanIn.getHids()) {
				hasLoads |= connectHid(iter, statement.statement, NLPort.NLPortDirection.DIR_IN, 
						req, parent);
			}
		}
		
		
		return finishGate(statement.statement.goToInfo, form, hasDrivers, hasLoads);
	}

	/**
	 * Removes the connections of the implicit signal ports of this gate.
	 */
	public void clearConnections() {
		// Only ports carrying implicit signals are touched: the gate owning each is hidden, and
		// the bases of its connections are shown.
		for (NLPort port : collectSourcePorts()) {
			if (!port.isImplicitSignal()) {
				continue;
			}
			
			NLUtils.hideGate(port.getGate());
			for (NLConnection con : port.getConnections()) {
				NLUtils.showBases(new NLAbstractBase[]{con});
			}
		}
	}

	/**
	 * Takes the implicit gate and its connections out of the parent, working on copies of the
	 * lists; it does nothing without an implicit gate or parent.
	 */
	private void removeImplicitConnections() {
		final NLImplicitGate implicit = getImplicitGate();
		if (implicit == null) {
			return;
		}
		
		final NLInstanceGate parent = getParentGate();
		if (parent == null) {
			return;
		}
		
		for (NLPort port : new ArrayList<NLPort>(implicit.getPorts())) {
			for (NLConnection con : new ArrayList<NLConnection>(port.getConnections())) {
				parent.removeConnection(con);
			}
		}
		
		parent.removeGate(implicit);
	}

	/**
	 * Internal gates do not override these two, so they always drop hidden segments, even inside
	 * an internal gate.
	 */
	protected String getSignalName(IRfNamedElement elem) {
		return NLUtils.toDisplayString((elem instanceof HierarchicalElement)
				? ((HierarchicalElement) elem).getFullNameExcludingHiddenSegments() : elem);
	}

	protected String getSignalKey(IRfNamedElement elem) {
		return NLUtils.getPlainLabel((elem instanceof HierarchicalElement)
				? ((HierarchicalElement) elem).getFullNameExcludingHiddenSegments() : elem);
	}
	
	public NLPort getPort(IRfNamedElement el) {
		// Finds the port made for the element's first direction; suffixed self-loop ports are not
		// returned.
		return super.getPortByName(getSignalName(el));
	}
	
	/**
	 * Creates or reuses the logic port for the element and connects it to the signal in the given gate.
	 * @param elem - destination element
	 */
	private boolean connectLogicPort(NLInstanceGate gate, IRfNamedElement elem, NLPort.NLPortDirection direction) {
		
		// Returns false only when no port could be made; binding failures are logged unless the
		// gate is an NLTCInstanceGate.
		final NLPort port = getOrCreatePort(elem, direction);
		if (port == null) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, 
					"Could not create logic port for signal", 
					elem);
			
			return false;
		}
		
		boolean ok = bindPort(port, gate, elem);
		if (!ok && !(gate instanceof NLTCInstanceGate)) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, 
					"Could not connect logic port to signal",
					 port, elem);
		}
		
		return true;
	}
	
	public boolean isSequentialAlwaysBlock() {
		NLLogicStatement statement = getUserDataAs(NLLogicStatement.class);
		
		// Matches isVirtual: true only for statements of the sequential always block kind.
		return statement != null ? TCStatement.TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK== statement.statement.kind : false;
	}
	
	/**
	 * Creates or reuses the port for the element and connects it to the signal in the gate of the element's scope.
	 * If the element is declared inside an {@link IRfActionBlockElement}, it is connected within the 'gate' parameter.
	 * @param elem - the signal/port/variable to be connected.
	 * @param direction - direction of the port
	 * @return the port created or found
	 */
	protected NLPort createInternalPort(IRfNamedElement elem, NLPort.NLPortDirection direction, NLLogicGate gate, NLInstanceGate parent) {
		// The port is attached to a local connection only when this call creates it; if logicGate
		// already has one for the element, only the binding below runs.
		if (elem == null) {
			return null;
		}
		
		NLPort port = null; 
		
		port = getOrCreatePort(elem, direction);
		final IRfScopeElement scope = elem.getEnclosingScope();
		NLInstanceGate container = NLUtils.findGateForScope(parent, scope);
		if (container == null && 
				scope instanceof IRfActionBlockElement && 
				!(elem instanceof HierarchicalElement)) {
			
			NLConnection connection;
			if (gate.findConnectionFor(elem) == null) {	
				connection = gate.addConnection(NLFactory.createConnection(
						NLUtils.toDisplayString(elem),
						NLUtils.getPlainLabel(elem),
						this, null, 
						NLFactory.goToInfoOf(elem, null)
						));
				
				NLFactory.connectPortToConnection(port, connection);					
			}						

			container = gate;
		}		
		
		final boolean ok = bindPort(port, container, elem);
		
		if (!ok) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, 
					"Could not connect port to signal", 
					port, container, elem);
		}
		
		return port;
	}
	
	public NLGate copy(NLInstanceGate parent) {
		// Shallow copy like copyWithParent: ports and children are not copied, and the kind is
		// kept.
		NLGate copy = new NLLogicGate(getName(), parent);
		copy.setParameters(getParameters().copy());
		copy.setViewLabel(getViewLabel());
		copy.setKind(getKind2());
		copy.setUserData(getUserData());
		return copy;
	}
	
	protected NLInstanceGate initializeInstance(Object value) {
		// Both entry points defer to initializeLogic.
		return initializeLogic(value);
	}
	
	protected NLGate initialize(Object value) {
		return initializeLogic(value);
	}

}
