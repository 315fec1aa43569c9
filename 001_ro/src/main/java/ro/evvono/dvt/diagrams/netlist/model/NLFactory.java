/*
 * Builds the netlist model trees that diagrams draw: gates nested inside parent gates, ports on
 * gates, and connections held by a gate that join ports, with links kept in both directions. One
 * path turns arbitrary user data (trace nodes, design elements, elaborated instance wrappers,
 * logic statements, fan-ins, implicit signals) into a gate subclass picked by runtime type, then
 * runs initGate to copy the data and compute a label. A second path turns a power-format model
 * into a top gate whose domain and switch children are joined by supply-net connections. A third
 * rebuilds a refactoring preview hierarchy from breadcrumb paths or wrapper values, then wires,
 * re-kinds and prunes it in a fixed order. The connect helpers at the end attach ports to signals
 * inside a parent gate, creating the child gates, ports and connections they need.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ro.evvono.dvt.DVTRefactorConnectWizardInput;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.design.DRefactoringConnectDiagram;
import ro.evvono.dvt.diagrams.design.DRefactoringDiagram;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.utils.NLBusUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLFiltersProcessors;
import ro.evvono.dvt.diagrams.netlist.utils.NLProcessors;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.model.LFResolvedFanIn;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.GoToInfoWithBreadcrumbElement;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;
import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFPowerSwitchInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplyPortInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.refactor.rename.PreviewDiagramInstanceInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameConflictType;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;

/**
 * The static utility class responsible for creating the NL model elements:
 * gates, ports, connections and their parameters.
 */
public class NLFactory {

    /**
     * Prefix for the name given to a newly created implicit gate; it is joined to the port's gate
     * object by string concatenation, so the result depends on that gate's toString.
     */
    private static final String CONSTANTS_OF_PREFIX = "CONSTANTS_OF_";

    /**
     * Creates a new default parameters instance.
     */
    public static NLParameters createParameters() {
        // Default used for most ports, connections and gates built here; createVisibleParameters
        // starts from the same value and only drops IS_VISIBLE.
        return NLParameters.ofVisible();
    }

    /**
     * Creates a new default parameters instance with the given flags added.
     */
    public static NLParameters createParametersWithFlags(Set<NLParameters.NLParametersFlag> flags) {
        final NLParameters r = NLParameters.ofVisible();
        // A null set gives the same result as createParameters.
        if (flags == null) {
            return r;
        }
        // Each flag is added on top of the defaults; none of the defaults is removed.
        for (final NLParameters.NLParametersFlag f : flags) {
            r.addFlag(f);
        }
        return r;
    }

    /**
     * Creates a new parameters instance for the given element access path.
     */
    public static NLParameters createParametersForPath(ElementPath elp) {
        // setElementPath returns the parameters, so the call can be chained and returned directly.
        return NLParameters.ofVisible().setElementPath(elp);
    }

    /**
     * Creates a new default parameters instance with the visible flag removed.
     */
    public static NLParameters createVisibleParameters() {
        // The result lacks IS_VISIBLE; it is given to trace-connection gates, and to ports and
        // connections whose gate is an NLTCInstanceGate.
        return NLParameters.ofVisible().removeFlag(NLParameters.NLParametersFlag.IS_VISIBLE);
    }

    /**
     * Factory method that creates fully initialized top-level instance gates for
     * the supported diagram variants.
     * <p>
     * Accepts (as user data) {@link TCNode}, {@link IRfNamedElement} and
     * {@link DiagramInstanceWrapper}.
     *
     * @param elm        the user data used to initialize the gate
     * @param params     the model parameters to be associated to the gate
     * @param outerdma   the outer memory accessor for the top of the hierarchy
     * @return the new top gate or <code>null</code> if it could not be derived
     *         from the specified user data
     */
    public static NLInstanceGate createInstanceGate(final Object elm, NLParameters params,
            final DMemoryAccessor outerdma) {
        // A null display string ends creation before any gate object exists.
        final String uname = NLUtils.toDisplayString(elm);
        if (uname == null) {
            return null;
        }

        NLInstanceGate g = null;
        // TCNode is tested first, then IRfNamedElement, then DiagramInstanceWrapper; any other
        // type leaves g null. Only the trace and elaborated variants receive outerdma, so it is
        // ignored for plain named elements.
        if (elm instanceof TCNode) {
            g = new NLTCInstanceGate(uname, null, outerdma);
        } else if (elm instanceof IRfNamedElement) {
            g = isInterfaceBundle(elm) ? //
                    new NLBundleGate(uname, null) // bundle
                    : new NLInstanceGate(uname, null) // normal gate
            ;
        } else if (elm instanceof DiagramInstanceWrapper) {
            g = isInterfaceBundle(elm) ? //
                    new NLELBundleGate(uname, null, outerdma) // bundle
                    : new NLELInstanceGate(uname, null, outerdma) // normal gate
            ;
        }
        // Reached for user data of an unhandled type.
        if (g == null) {
            return null;
        }
        // A null params falls back to the defaults; initGate returns null when copying the user
        // data fails, and the gate is then dropped.
        if (initGate(g, elm, params != null ? params : createParameters()) == null) {
            KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not init top gate");
            return null;
        }
        return g;
    }

    /**
     * Decides whether user data is drawn as a bundle gate: a wrapper counts when it is an
     * interface instance, a named element when it is an interface port, an interface instance or a
     * composite signal; any other object gives false.
     */
    private static boolean isInterfaceBundle(Object elm) {
        if (elm instanceof DiagramInstanceWrapper) {
            final DiagramInstanceWrapper w = (DiagramInstanceWrapper) elm;
            return DesignUtils.isInterfaceInstance(w);
        } else if (elm instanceof IRfNamedElement) {
            IRfNamedElement e = (IRfNamedElement) elm;
            // The negated ternary is the same as interface port OR interface instance OR composite
            // signal.
            return !DesignUtils.isInterfacePort(e) && !DesignUtils.isInterfaceInstance(e)
                    && !DesignUtils.isCompositeSignal(e) ? false : true;
        }
        return false;
    }

    /**
     * Factory method that builds power data model
     */
    public static NLInstanceGate buildPowerGate(final DVTPFModel pmodel, final Set<String> focusedGates) {
        // With no power domains nothing is built and the caller gets null.
        final Collection<DVTPFInfo> instanceInfos = pmodel.getPowerDomains();
        if (instanceInfos == null || instanceInfos.isEmpty()) {
            return null;
        }

        // Order matters: domain and switch gates must exist before connectSupplyNets looks them up
        // by name, and pruning runs last so it sees every connection made.
        final NLInstanceGate g = createPowerTopGate(pmodel);

        // create auxiliary gates
        addPowerInstances(focusedGates, instanceInfos, g);
        addPowerSwitches(pmodel, g);
        // connect auxiliary gates and remove the unused
        connectSupplyNets(pmodel, g);
        // Only the top gate's own ports are pruned; ports on child gates stay even when no net
        // reached them.
        removeUnconnectedPorts(g);

        return g;
    }

    /**
     * Drops the ports of g that ended up with no connection, for example a top-level supply port
     * that no supply net referenced through its connected port name.
     */
    private static void removeUnconnectedPorts(final NLInstanceGate g) {
        final Collection<NLPort> ports = g.getPorts();
        if (ports == null) {
            return;
        }

        for (final Iterator<NLPort> it = ports.iterator(); it.hasNext();) {
            final NLPort port = it.next();
            final Collection<NLConnection> conns = port.getConnections();
            if (conns == null || conns.isEmpty()) {
                // Removal goes through the iterator, which keeps the loop valid while entries are
                // deleted.
                it.remove();
            }
        }
    }

    /**
     * Makes one connection per supply net, named and labelled by the net name and owned by the top
     * gate. Each port of the net is matched to a child gate by instance name, reusing a port of
     * the same name or creating one, and linked both ways; a top-level port whose name equals the
     * connected port name is linked as well. Entries with a null port info, a null instance name
     * or no matching gate are skipped, yet the connection is still added to g.
     */
    private static void connectSupplyNets(final DVTPFModel pmodel, final NLInstanceGate g) {
        for (final DVTPFSupplyNetInfo netInfo : pmodel.getSupplyNets()) {

            final NLConnection con = createConnection(netInfo.getName(), netInfo.getName(), g, NLConnection.NLConnectionKind.COMMON_SIGNAL, netInfo.getGoToInfos());

            for (final DVTPFSupplyPortInfo portInfo : netInfo.getPorts()) {
                if (portInfo == null) {
                    continue;
                }
                final String instanceName = portInfo.getInstanceName();
                if (instanceName == null) {
                    continue;
                }

                // Domain gates were named by their full name in addPowerInstances and switch gates
                // by the switch name, so the instance name must equal one of those to be found.
                final NLGate instGate = g.findGate(instanceName);
                if (instGate == null) {
                    continue;
                }
                // search for port with this name
                NLPort port = instGate.getPortByName(portInfo.getName());
                if (port == null) {
                    // The direction string must be exactly "out" for DIR_OUT; any other value,
                    // null included, gives DIR_IN.
                    port = new NLPort(portInfo.getName(), // port name
                            instGate, //gate
                            "out".equals(portInfo.getDirection()) ? NLPort.NLPortDirection.DIR_OUT : NLPort.NLPortDirection.DIR_IN, // port direction
                            NLConnection.NLConnectionKind.COMMON_SIGNAL // port kind
                    );
                    // Ports created here are visible from outside the gate (OUTER_VISIBLE), while
                    // the supply ports made with the gates are INNER_VISIBLE.
                    port.setParameters(createParameters());

                    port.setViewLabel(portInfo.getLabel());
                    port.setGoToInfos(portInfo.getGoToInfos());
                    port.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);

                    //add port if not found
                    instGate.addPort(port);
                }
                // A net becomes focused as soon as one of the gates it touches is focused, so
                // focus spreads from gates to their supply nets.
                if (instGate.hasFlag(NLParameters.NLParametersFlag.IS_FOCUSED)) {
                    con.setFlag(NLParameters.NLParametersFlag.IS_FOCUSED);
                }
                con.addPort(port);
                port.addConnection(con);

                // Top-level ports were created from the model's supply ports under their own
                // names; a null result only means the net has no link to the top boundary for this
                // port.
                final NLPort requestedPort = g.getPortByName(portInfo.getConnectedPortName());
                if (requestedPort != null) {
                    requestedPort.addConnection(con);
                    con.addPort(requestedPort);
                }
            }
            // Added after all ports so the connection is registered once per net, whether or not
            // any port joined it.
            g.addConnection(con);
        }
    }

    /**
     * Each power switch becomes a switch gate under g, labelled by its name, with at most one port
     * taken from its supply port; that port has no direction and is INNER_VISIBLE.
     */
    private static void addPowerSwitches(final DVTPFModel pmodel, final NLInstanceGate g) {
        for (final DVTUPFPowerSwitchInfo switc : pmodel.getPowerSwitches()) {
            final String name = switc.getName();
            final NLPDSwitchGate gate = new NLPDSwitchGate(name, g);

            gate.resolveGate(switc);
            gate.setViewLabel(name);
            final DVTUPFSupplyPortInfo port = switc.getSupplyPort();
            if (port != null) {
                final NLPort p = new NLPort(
                        port.getName(), // port name
                        gate, //gate
                        NLPort.NLPortDirection.DIR_NONE, // port direction
                        NLConnection.NLConnectionKind.COMMON_SIGNAL // port kind
                );
                p.setParameters(createParameters());
                p.setViewLabel(port.getLabel());
                p.setGoToInfos(port.getGoToInfos());
                p.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
                gate.addPort(p);
            }
            g.addGate(gate);
        }
    }

    /**
     * Each domain becomes a child gate named by its full name, which is the key used both by
     * connectSupplyNets lookups and by focus matching, while the visible label uses the display
     * name when the info has one.
     */
    private static void addPowerInstances(final Set<String> focusedGates, Collection<DVTPFInfo> instanceInfos,
            NLInstanceGate g) {
        for (final DVTPFInfo instanceInfo : instanceInfos) {

            final String fullInstanceName = instanceInfo.getName();
            final NLInstanceGate gate = new NLPDInstanceGate(fullInstanceName, g);
            gate.resolveGate(instanceInfo);
            String instanceName = fullInstanceName;
            if (instanceInfo.hasDisplayName()) {
                instanceName = instanceInfo.getDisplayName();
            }

            // The supply port gets DIR_NONE, so the layout has no side preference for it.
            if (instanceInfo.hasSupplyPort()) {
                final DVTPFSupplyPortInfo supplyInfo = instanceInfo.getSupplyPort();
                final NLPort p = new NLPort(
                        supplyInfo.getName(), // port name
                        gate, //gate
                        NLPort.NLPortDirection.DIR_NONE, // port direction
                        NLConnection.NLConnectionKind.COMMON_SIGNAL // port kind
                );
                p.setParameters(createParameters());

                p.setViewLabel(supplyInfo.getLabel());
                p.setGoToInfos(supplyInfo.getGoToInfos());
                p.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
                gate.addPort(p);
            }
            gate.setViewLabel(instanceName);

            // Focus is matched against the full name, never the display name; a null set focuses
            // nothing.
            if (focusedGates != null && focusedGates.contains(fullInstanceName)) {
                gate.setFlag(NLParameters.NLParametersFlag.IS_FOCUSED);
            }

            g.addGate(gate);
        }
    }

    /**
     * Names the top gate after the model's top design, or "" when there is none, and gives it one
     * port per model supply port. Each port is named by the supply port name but labelled with its
     * connected port name, which is the name connectSupplyNets does not use for the lookup.
     */
    private static NLInstanceGate createPowerTopGate(final DVTPFModel pmodel) {
        IRfDesignElement curInst;
        curInst = pmodel.getTopDesign();
        final String topName = curInst == null ? "" : curInst.getName();

        final NLInstanceGate g = new NLPDInstanceGate(topName, null);

        // The cast makes the null argument select the resolveGate variant taking Object.
        g.resolveGate((Object) null);
        g.setViewLabel(topName);

        //add power ports
        for (DVTPFSupplyPortInfo port : pmodel.getSupplyPorts()) {
            final NLPort p = new NLPort(
                    port.getName(), // port name
                    g, //gate
                    port.getDirection().equals("out") ? NLPort.NLPortDirection.DIR_OUT : NLPort.NLPortDirection.DIR_IN, // port direction
                    NLConnection.NLConnectionKind.COMMON_SIGNAL // port kind
            );

            p.setParameters(createParameters());

            p.setViewLabel(port.getConnectedPortName());
            p.setGoToInfos(port.getGoToInfos());
            p.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
            g.addPort(p);
        }
        return g;
    }

    /**
     * Creates and populates a new refactoring gate for the specified diagram.
     */
    public static NLInstanceGate createRefactoringGate(final DRefactoringDiagram diagram) {
        // Fixed pipeline: the top gate, then the instance hierarchy with preview ports, then
        // wiring, then kind marking, which reads the connections just made, then pruning of
        // conflict gates, which must come after wiring since it discards children and connections.
        // Any exception is logged and an empty unnamed gate is returned, so this method never
        // returns null.
        try {
            //add design
            final NLRefactoringGate g = createRefactoringTopGate(diagram);
            //add auxiliary elements
            addRefactoringInstances(diagram, g);
            //connect auxiliary elements
            connectRefactoringPorts(g);
            markRefactoringGateKinds(g, false);
            clearConflictMaps(g);

            //hide top gate if it represents the diagram root element
            if (g.getUserData() == diagram.getElement()) {
                g.setKind(NLGateKind.REFACTORING_INVISIBLE_GATE);
            }
            return g;
        } catch (final Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return new NLInstanceGate("", null);
        }
    }

    /**
     * Creates and populates a new refactoring gate for the specified connect diagram.
     */
    public static NLInstanceGate createRefactoringConnectGate(final DRefactoringConnectDiagram diagram) {
        // Fixed pipeline: top gate from the selected wrapper, then one gate branch per wrapper,
        // then normal, side-effect and child wiring in that order. A null top gate, which happens
        // without a selected wrapper, and any exception both give an empty unnamed gate.
        try {
            //add design
            final NLRefactoringGate g = createConnectTopGate(diagram);
            if (g == null) {
                return new NLInstanceGate("", null);
            }
            //add auxiliary elements
            addRefactoringInputs(diagram, g);

            //connect auxiliary elements
            connectNormalPorts(g);
            connectSideEffectPorts(g);
            connectRefactoringChildPorts(g);
            return g;
        } catch (final Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return new NLInstanceGate("", null);
        }
    }

    /**
     * Among the direct refactoring children of side-effect kind that have ports, the first port's
     * direction classifies the child: DIR_IN as input, DIR_OUT as output, a later match replacing
     * an earlier one. With both found, one connection named "<input>_<output>_side_effect" joins
     * the output's first port to the input's first port; otherwise the search moves one level down
     * into every refactoring child.
     */
    private static void connectSideEffectPorts(final NLRefactoringGate gate) {
        final Collection<? extends NLGate> childGates = gate.getGates();
        if (childGates == null || childGates.isEmpty()) {
            return;
        }

        NLRefactoringGate inputGate = null;
        NLRefactoringGate outputGate = null;

        for (final NLGate g : childGates) {
            if (!(g instanceof NLRefactoringGate)) {
                continue;
            }
            final NLRefactoringGate cg = (NLRefactoringGate) g;
            final Collection<NLPort> ports = cg.getPorts();
            //check that it is side effect
            if (cg.getKind2() != NLGateKind.REFACTORING_SIDE_EFFECT || ports == null || ports.isEmpty()) {
                continue;
            }
            final NLPort port = ports.iterator().next();
            final NLPort.NLPortDirection dir = port.getDirection();
            if (dir == NLPort.NLPortDirection.DIR_IN) {
                inputGate = cg;
            } else if (dir == NLPort.NLPortDirection.DIR_OUT) {
                outputGate = cg;
            }
        }

        // Recursion only happens when this level lacks a pair, so once a pair is joined, deeper
        // levels are not searched.
        if (inputGate == null || outputGate == null) {
            for (final NLGate g : childGates) {
                if (!(g instanceof NLRefactoringGate)) {
                    continue;
                }
                connectSideEffectPorts((NLRefactoringGate) g);
            }
            return;

        }

        // Example: input gate "a" and output gate "b" give the id "a_b_side_effect" and an empty
        // label.
        final NLConnection side = createConnection(inputGate.getName() + "_"
                + outputGate.getName() + "_side_effect", "", gate,
                NLConnection.NLConnectionKind.COMMON_SIGNAL, null);
        // createConnection already set default parameters; this replaces them with another default
        // instance.
        side.setParameters(createParameters());

        final Collection<NLPort> inpPorts = inputGate.getPorts();
        if (inpPorts == null || inpPorts.isEmpty()) {
            return;
        }
        final Collection<NLPort> outPorts = outputGate.getPorts();
        if (outPorts == null || outPorts.isEmpty()) {
            return;
        }

        NLPort port = outPorts.iterator().next();
        side.addPort(port);
        port.addConnection(side);

        port = inpPorts.iterator().next();
        side.addPort(port);
        port.addConnection(side);

        gate.addConnection(side);
    }

    /**
     * Takes the first two direct refactoring children of kind REFACTORING_OK in iteration order;
     * "input" and "output" here only mean first and second, not port direction, and any third
     * child is ignored. With a pair, their first ports are joined by "<first>_<second>_normal";
     * with only one found, the search repeats inside that one; with none, it stops.
     */
    private static void connectNormalPorts(final NLRefactoringGate gate) {
        final Collection<? extends NLGate> childGates = gate.getGates();
        if (childGates == null || childGates.isEmpty()) {
            return;
        }

        NLRefactoringGate inputGate = null;
        NLRefactoringGate outputGate = null;
        for (final NLGate g : childGates) {
            if (!(g instanceof NLRefactoringGate)) {
                continue;
            }
            final NLRefactoringGate cg = (NLRefactoringGate) g;
            if (cg.getKind2() != NLGateKind.REFACTORING_OK) {
                continue;
            }
            if (inputGate == null) {
                inputGate = cg;
                continue;
            }
            if (outputGate == null) {
                outputGate = cg;
            }
        }

        if (inputGate == null || outputGate == null) {
            if (inputGate == null) {
                return;
            }
            connectNormalPorts(inputGate);
            return;
        }

        final NLConnection con = createConnection(inputGate.getName() + "_"
                + outputGate.getName() + "_normal", "", gate,
                NLConnection.NLConnectionKind.COMMON_SIGNAL, null);
        con.setParameters(createParameters());

        // Kind alone chose these gates, so either may lack ports; the connection built above is
        // then left out of the gate.
        final Collection<NLPort> inpPorts = inputGate.getPorts();
        if (inpPorts == null || inpPorts.isEmpty()) {
            return;
        }
        final Collection<NLPort> outPorts = outputGate.getPorts();
        if (outPorts == null || outPorts.isEmpty()) {
            return;
        }

        NLPort port = inpPorts.iterator().next();
        con.addPort(port);
        port.addConnection(con);

        port = outPorts.iterator().next();
        con.addPort(port);
        port.addConnection(con);

        gate.addConnection(con);
    }

    /**
     * For each wrapper, walks its value path from the diagram's segment count onward, building or
     * reusing one gate per step under the previous one. Each step looks up the named element for
     * the prefix up to that step, minus the first value. Resolved wrappers make OK gates and
     * unresolved ones side-effect gates. Steps matching the extra paths only descend; other steps,
     * and always the last step of an unresolved wrapper, get an interface port and a conflict
     * check.
     */
    private static void addRefactoringInputs(final DRefactoringConnectDiagram diagram,
            final NLRefactoringGate gate) {
        final DVTRefactorConnectWizardInput wizard = diagram.getWizardInput();
        if (wizard == null) {
            return;
        }
        final Set<RefactorInputWrapper> inputs = diagram.getWrappers();
        if (inputs == null || inputs.isEmpty()) {
            return;
        }

        for (final RefactorInputWrapper wrapper : inputs) {
            NLRefactoringGate parent = gate;
            //traverse hierarchy
            final String[] lhHierarchy = wrapper.getValues();
            // Example: values {"top","a","b"} with segment count 1 give step 1 the prefix
            // {"top","a"}, looked up as {"a"}, and step 2 the prefix {"top","a","b"}, looked up as
            // {"a","b"}. A segment count at or past the length adds nothing for this wrapper.
            for (int i = diagram.getSegmentCount(); i < lhHierarchy.length; i++) {
                String[] currentHierarchy = Arrays.copyOfRange(lhHierarchy, 0,
                        i + 1);
                //remove top 
                currentHierarchy = Arrays.copyOfRange(currentHierarchy, 1,
                        currentHierarchy.length);
                IRfNamedElement currentElement = DVTRefactorDesignElementUtils.findNamedElement(currentHierarchy,
                        diagram.getProject2());
                // A dummy instance is replaced by its design so the gate carries that design.
                if (currentElement instanceof DummyInstance) {
                    currentElement = ((DummyInstance) currentElement).design;
                }
                // An unresolved step is skipped without moving parent, so the next step attaches
                // to the same gate.
                if (currentElement == null) {
                    continue;
                }

                final String gateName = currentElement.getName();
                //check if this gate already exist
                if (parent.findGate(gateName) != null) {
                    parent = (NLRefactoringGate) parent.findGate(gateName);
                    continue;
                }
                final NLRefactoringGate gg = new NLRefactoringGate(gateName, parent, NLGateKind.INSTANCE, currentElement);

                // Gates on the source or target path are initial gates; markRefactoringGateKinds
                // later treats their subtrees as side-effect context.
                if (Arrays.equals(diagram.getSourcePath(), currentHierarchy) || Arrays.equals(diagram.getTargetPath(), currentHierarchy)) {
                    gg.setInitialGate(true);
                }
                String viewLabel = gg.getViewLabel();
                if (currentElement != null) {
                    IRfScopeElement currentScope = currentElement.getEnclosingScope();
                    // Each enclosing block scope is prepended, innermost first, so an instance "u"
                    // inside block "b2" inside block "b1" ends up labelled "b1.b2.u".
                    while (DesignUtils.isBlock(currentScope)) {
                        viewLabel = currentScope.getName() + '.' + viewLabel;
                        currentScope = currentScope.getEnclosingScope();
                    }
                }
                gg.setViewLabel(viewLabel);

                gg.setKind(!wrapper.isResolved()
                        ? NLGateKind.REFACTORING_SIDE_EFFECT
                        : NLGateKind.REFACTORING_OK);
                parent.addGate(gg);

                // isRName holds when this prefix equals the extra paths or isDifferentPath reports
                // them as not different.
                final String[] rname = diagram.getExtraPaths();
                final boolean isRName = Arrays.equals(rname, currentHierarchy)
                        || !DVTRefactorDesignElementUtils.isDifferentPath(rname, currentHierarchy);
                //the last element of a side effect hierarchy always gets the interface port
                final boolean isSideEffectGate = !wrapper.isResolved()
                        && i == lhHierarchy.length - 1;
                if (isRName && !isSideEffectGate) {
                    parent = gg;
                    continue;
                }
                if (isSideEffectGate) {
                    final String explanation = wrapper.getPortName();
                    if (explanation != null && explanation.contains("FIXME")) {
                        gg.setKind(NLGateKind.REFACTORING_SIDE_UNCONNECTED);
                    }
                }

                //add interface port
                final String portName = DVTRefactorDesignElementUtils.OUT_PORT_TYPE.equals(wrapper.getTargetName())
                        ? wizard.getOutName()
                        : wizard.getInName();
                final NLRefactoringPort rp = new NLRefactoringPort(portName, gg,
                        DVTRefactorDesignElementUtils.OUT_PORT_TYPE.equals(wrapper.getTargetName())
                                ? NLPort.NLPortDirection.DIR_OUT
                                : NLPort.NLPortDirection.DIR_IN,
                        NLConnection.NLConnectionKind.COMMON_EDGE, false);
                rp.setParameters(createParameters());
                rp.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
                rp.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
                rp.setViewLabel(portName);
                gg.addPort(rp);
                // The conflict check runs against the design behind this gate, using the port name
                // just chosen.
                addConflictPort(diagram, wizard, wrapper, currentHierarchy,
                        currentElement, gg, portName);
                parent = gg;
            }
        }
    }

    /**
     * Checks whether the design specialised for this path already has a member with the wizard's
     * new port name. Only instance elements whose specialised design is a design element are
     * checked. A member that is neither the diagram's start nor end element is a clash, shown as
     * an extra port prefixed with '+' and labelled with a conflict suffix, and the gate is flagged
     * as a conflict.
     */
    private static void addConflictPort(final DRefactoringConnectDiagram diagram,
            final DVTRefactorConnectWizardInput wizard,
            final RefactorInputWrapper wrapper,
            final String[] currentHierarchy,
            final IRfNamedElement currentElement,
            final NLRefactoringGate parent,
            final String portName) {
        if (!(currentElement instanceof IRfInstanceElement)) {
            return;
        }
        final IRfInstanceElement ie = (IRfInstanceElement) currentElement;
        IRfNamedElement design = ie.getSpecializedDesign(ElementPath.create(currentHierarchy));
        if (!(design instanceof IRfDesignElement)) {
            return;
        }
        final String newName = DVTRefactorDesignElementUtils.OUT_PORT_TYPE.equals(wrapper.getTargetName())
                ? wizard.getOutName()
                : wizard.getInName();
        final IRfDesignElement d = (IRfDesignElement) design;
        final IRfNamedElement member = d.getMember(newName, null, null, false, false, false, false, false);
        //an existing member, other than the connected elements, is a conflict
        if (member == null || member.equals(diagram.getEndElement()) || member.equals(diagram.getStartElement())) {
            return;
        }
        // A char plus a String concatenates, so a port "clk_o" yields "+clk_o" and the label
        // "+clk_o [Conflict]".
        final String conflictPortName = '+' + portName;
        final NLRefactoringPort rp = new NLRefactoringPort(conflictPortName, parent,
                DVTRefactorDesignElementUtils.OUT_PORT_TYPE.equals(wrapper.getTargetName())
                        ? NLPort.NLPortDirection.DIR_OUT
                        : NLPort.NLPortDirection.DIR_IN,
                NLConnection.NLConnectionKind.COMMON_EDGE, true);
        rp.setParameters(createParameters());
        rp.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
        rp.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
        rp.setViewLabel(conflictPortName + " [Conflict]");
        // This flag is what clearConflictMaps tests in the other refactoring pipeline.
        parent.setFlag(NLParameters.NLParametersFlag.IS_REFACTORING_CONFLICT);
        parent.addPort(rp);
    }

    /**
     * Falls back to an unnamed gate when there is no instance info or its path is empty. Otherwise
     * the last breadcrumb of the path names a DESIGN-kind gate, which also receives the preview
     * ports, with the diagram's second label as the new name.
     */
    private static NLRefactoringGate createRefactoringTopGate(final DRefactoringDiagram diagram) {
        final PreviewDiagramInstanceInfo info = diagram.getInstanceInfo();
        if (info == null) {
            return new NLRefactoringGate("", null);
        }

        final List<? extends IRfBreadcrumbElement> hierarchy = info.getPath();
        if (hierarchy == null || hierarchy.isEmpty()) {
            return new NLRefactoringGate("", null);
        }
        final IRfBreadcrumbElement element = hierarchy.get(hierarchy.size() - 1);
        final String uniqueGateName = element == null
                ? ""
                : element.getName();
        final NLRefactoringGate g = new NLRefactoringGate(uniqueGateName, null, NLGateKind.DESIGN, element);
        addPreviewPorts(info, g, diagram.getLabel2());
        return g;
    }

    /**
     * The first wrapper value is dropped before the lookup, matching addRefactoringInputs. An
     * element that cannot be found yields an invisible "root" gate over a dummy element; otherwise
     * instances make INSTANCE gates and everything else DESIGN gates.
     */
    private static NLRefactoringGate createConnectTopGate(final DRefactoringConnectDiagram diagram) {
        final RefactorInputWrapper wrapper = diagram.getSelectedWrapper();
        if (wrapper == null) {
            return null;
        }
        final String[] hierarchy = wrapper.getValues();
        String[] rhs = Arrays.copyOfRange(hierarchy, 1, hierarchy.length);
        final IRfNamedElement element = DVTRefactorDesignElementUtils.findNamedElement(rhs,
                diagram.getProject2());
        if (element == null) {
            //it is invisible
            return new NLRefactoringGate("root", null, NLGateKind.REFACTORING_INVISIBLE_GATE, new RfDummyElement("root"));
        }

        final NLGateKind kind = element instanceof IRfInstanceElement
                ? NLGateKind.INSTANCE
                : NLGateKind.DESIGN;
        final NLRefactoringGate g = new NLRefactoringGate(element.getName(), null, kind, element);
        // A resolved selection marks the top as an initial gate.
        if (wrapper.isResolved()) {
            g.setInitialGate(true);
        }
        return g;
    }

    /**
     * Places each preview instance under the top gate by walking its breadcrumb path from the
     * diagram depth onward, reusing gates of the same name and creating labelled INSTANCE gates
     * for new names. The gate reached at the end receives the preview ports unless it is virtual.
     */
    private static void addRefactoringInstances(final DRefactoringDiagram diagram, final NLRefactoringGate group) {
        final List<PreviewDiagramInstanceInfo> instances = diagram.getInstances();
        if (instances == null) {
            return;
        }

        for (final PreviewDiagramInstanceInfo info : instances) {
            //find parent
            NLInstanceGate parent = group;
            final List<? extends IRfBreadcrumbElement> hierarchy = info.getPath();
            if (hierarchy == null || hierarchy.isEmpty()) {
                continue;
            }
            // When the depth is at or past the path length, parent stays the top gate and the
            // preview ports land on it.
            for (int i = diagram.getDepth(); i < hierarchy.size(); i++) {
                IRfBreadcrumbElement breadCrumbElement = hierarchy.get(i);
                if (breadCrumbElement instanceof DummyInstance) {
                    breadCrumbElement = ((DummyInstance) breadCrumbElement).design;
                }
                // A null breadcrumb still yields a gate, named "", which markRefactoringGateKinds
                // later uses to make its INSTANCE children side effects.
                final String uniqueGateName = breadCrumbElement == null
                        ? ""
                        : breadCrumbElement.getName();
                //check if this gate already exist
                if (parent.findGate(uniqueGateName) != null) {
                    //this gate already exists; do not create a new one
                    parent = (NLInstanceGate) parent.findGate(uniqueGateName);
                } else {
                    //create 
                    final NLRefactoringGate g = new NLRefactoringGate(uniqueGateName, parent, NLGateKind.INSTANCE, breadCrumbElement);
                    //add label, prefixed with the enclosing block scopes
                    String viewLabel = g.getViewLabel();
                    if (breadCrumbElement != null) {
                        IRfScopeElement currentScope = breadCrumbElement.getEnclosingScope();
                        while (DesignUtils.isBlock(currentScope)) {
                            viewLabel = currentScope.getName() + '.'
                                    + viewLabel;
                            currentScope = currentScope.getEnclosingScope();
                        }
                    }
                    g.setViewLabel(viewLabel);
                    parent.addGate(g);
                    parent = g;
                }
            }
            if (!parent.isVirtual()) {
                //add ports - especially for rename preview diagram
                addPreviewPorts(info, parent, diagram.getLabel2());
            }
        }
    }

    /**
     * Sets the gate's operators and kind from the preview info and adds ports for the affected
     * elements. Ambiguity conflicts give one conflict port per port element; otherwise exactly one
     * element is required, and a duplicate conflict also gets the new-name port next to a conflict
     * port. The casts to NLRefactoringGate throw for other gate types, which the calling pipeline
     * catches.
     */
    private static void addPreviewPorts(final PreviewDiagramInstanceInfo info,
            NLGate parent,
            final String newName) {
        //set elements info
        ((NLRefactoringGate) parent).setHidOperators(info.getOperators());
        ((NLRefactoringGate) parent).setOperators(info.getOperators());
        //mark side effect
        if (!info.isComplete()) {
            parent.setKind(NLGateKind.REFACTORING_SIDE_EFFECT);
        } else {
            parent.setKind(NLGateKind.REFACTORING_OK);
        }
        // Any conflict type other than NO_CONFLICT flags the gate, which later lets
        // clearConflictMaps discard its children and connections.
        if (info.getConflictType() != RenameConflictType.NO_CONFLICT) {
            parent.setFlag(NLParameters.NLParametersFlag.IS_REFACTORING_CONFLICT);
        }

        final Map<IRfNamedElement, Boolean> elements = info.getElementFlags();
        if (elements == null) {
            return;
        }
        final Map<IRfNamedElement, Boolean> newElements;
        // In test mode the elements are copied into a map ordered by name, with null elements and
        // null names placed last, so ports are created in name order. Elements sharing a name
        // compare as equal, so only one of them is kept.
        if (TestHelper.isTestMode()) {
            newElements = new TreeMap<>((e1, e2) -> {
                if (e1 == null) {
                    return 1;
                }
                if (e2 == null) {
                    return -1;
                }
                if (e1.getName() == null) {
                    return 1;
                }
                if (e2.getName() == null) {
                    return -1;
                }
                return e1.getName().compareTo(e2.getName());
            });
            newElements.putAll(elements);
        } else {
            newElements = elements;
        }

        // Each port element gets a conflict port, reusing one of the same name. Non-port elements
        // are ignored, and a true flag value disables go-to on the port. The method returns
        // afterwards, so no plain port is added.
        if (info.getConflictType() == RenameConflictType.AMBIGUITY_CONFLICT) {
            //add ambiguity ports 
            for (final Map.Entry<IRfNamedElement, Boolean> entry : newElements.entrySet()) {
                final IRfNamedElement element = entry.getKey();
                if (!(element instanceof IRfPortElement)) {
                    continue;
                }
                final String portName = element.getName();
                NLRefactoringPort port;
                if (parent.getPortByName(portName) != null) {
                    port = (NLRefactoringPort) parent.getPortByName(portName);
                } else {
                    port = new NLRefactoringPort(element.getName(), parent, ((IRfPortElement) element).getDirectionString().equalsIgnoreCase("out")
                            ? NLPort.NLPortDirection.DIR_OUT
                            : NLPort.NLPortDirection.DIR_IN,
                            NLConnection.NLConnectionKind.COMMON_SIGNAL, true);
                    port.setParameters(createParameters());
                    port.setViewLabel(portName + " ->X " + newName + " [CONFLICT]");
                    port.setElement(element);
                    parent.addPort(port);
                }
                if (entry.getValue()) {
                    port.disableGoTo();
                }
                port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
                port.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
            }
            return;
        }

        // Zero or several elements outside the ambiguity case produce no ports.
        if (newElements.size() != 1) {
            return;
        }
        //obtain direction
        final IRfNamedElement element = newElements.keySet().iterator().next();
        final String portName = element.getName();
        //default direction is input
        NLPort.NLPortDirection direction = NLPort.NLPortDirection.DIR_IN;
        if (element instanceof IRfPortElement) {
            direction = ((IRfPortElement) element).getDirectionString().equalsIgnoreCase("out")
                    ? NLPort.NLPortDirection.DIR_OUT
                    : NLPort.NLPortDirection.DIR_IN;
        } else if (element instanceof IRfFieldElement) {
            direction = ((IRfFieldElement) element).isOutput()
                    ? NLPort.NLPortDirection.DIR_OUT
                    : NLPort.NLPortDirection.DIR_IN;
        }

        // A reused port is relabelled and added again here, unlike the other branches, which only
        // flag a port they find. The kind is COMMON_SIGNAL for port elements and BUNDLE_EDGE
        // otherwise.
        if (info.getConflictType() == RenameConflictType.DUPLICATE_CONFLICT) {
            NLRefactoringPort port;
            if (parent.getPortByName(portName) != null) {
                port = (NLRefactoringPort) parent.getPortByName(portName);
            } else {
                port = new NLRefactoringPort(element.getName(), parent, direction,
                        element instanceof IRfPortElement
                                ? NLConnection.NLConnectionKind.COMMON_SIGNAL
                                : NLConnection.NLConnectionKind.BUNDLE_EDGE, true);
            }
            port.setParameters(createParameters());
            port.setViewLabel(portName + " ->X " + newName + " [CONFLICT]");
            port.setElement(element);
            parent.addPort(port);
            port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
            port.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);

            // The new name is looked up locally: in an instance's associated type when that is a
            // design, else in the element itself. A missing member leaves DIR_IN, BUNDLE_EDGE and
            // no element on the new-name port.
            if (parent.getUserData() instanceof IRfNamedElement) {
                final IRfNamedElement parentElement = (IRfNamedElement) parent.getUserData();
                IRfNamedElement newElement = null;
                if (parentElement instanceof IRfInstanceElement) {
                    final IRfInstanceElement inst = (IRfInstanceElement) parentElement;
                    final IRfNamedElement type = inst.getAssociatedType();
                    if (type instanceof IRfDesignElement) {
                        newElement = type.getLocalMember(null, newName, null);
                    } else {
                        newElement = parentElement.getLocalMember(null, newName, null);
                    }
                } else {
                    newElement = parentElement.getLocalMember(null, newName, null);
                }
                final NLPort.NLPortDirection newDirection = newElement instanceof IRfPortElement
                        ? ((IRfPortElement) newElement).getDirectionString().equalsIgnoreCase("out")
                                ? NLPort.NLPortDirection.DIR_OUT
                                : NLPort.NLPortDirection.DIR_IN
                        : newElement instanceof IRfFieldElement
                                ? ((IRfFieldElement) newElement).isOutput()
                                        ? NLPort.NLPortDirection.DIR_OUT
                                        : NLPort.NLPortDirection.DIR_IN
                                : NLPort.NLPortDirection.DIR_IN;
                final NLRefactoringPort outerNewPort = new NLRefactoringPort(newName, parent, newDirection,
                        newElement instanceof IRfPortElement
                                ? NLConnection.NLConnectionKind.COMMON_SIGNAL
                                : NLConnection.NLConnectionKind.BUNDLE_EDGE, false);
                outerNewPort.setParameters(createParameters());
                outerNewPort.setViewLabel(newName);
                parent.addPort(outerNewPort);
                if (newElement != null) {
                    outerNewPort.setElement(newElement);
                }
                outerNewPort.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
                outerNewPort.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
            }
        }
        // If getPortByName finds a port with the old name, including the conflict port added in
        // the duplicate branch, it is reused and only gets the visibility flags.
        NLRefactoringPort port;
        if (parent.getPortByName(portName) != null) {
            port = (NLRefactoringPort) parent.getPortByName(portName);
        } else {
            port = new NLRefactoringPort(element.getName(), parent, direction,
                    element instanceof IRfPortElement
                            ? NLConnection.NLConnectionKind.COMMON_SIGNAL
                            : NLConnection.NLConnectionKind.BUNDLE_EDGE, false);
            port.setParameters(createParameters());
            // An enabled preview shows the rename as "old -> new"; a disabled one shows just the
            // old name.
            port.setViewLabel(info.isEnabled()
                    ? element.getName() + " -> " + newName
                    : element.getName());
            port.setElement(element);
            parent.addPort(port);
        }
        port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
        port.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
    }

    /**
     * For each gate flagged as a conflict, empties its child gate and connection maps, then
     * descends into every child of g. The raw Map cast selects the Map-typed setter for a null
     * argument. Every child is cast to NLRefactoringGate.
     */
    private static void clearConflictMaps(final NLRefactoringGate g) {
        if (g.hasFlag(NLParameters.NLParametersFlag.IS_REFACTORING_CONFLICT)) {
            g.setGates((Map) null);
            g.setConnections((Map) null);
        }
        for (final NLGate gg : g.getGates()) {
            clearConflictMaps((NLRefactoringGate) gg);
        }
    }

    /**
     * Rewrites gate kinds top-down. isSideEffect becomes true below any initial gate and stays
     * true for the whole subtree. A virtual gate keeps its kind but its children are still
     * visited. The parent's kind is read before this gate changes, and since parents are handled
     * first, it is already final.
     */
    private static void markRefactoringGateKinds(final NLRefactoringGate g, final boolean isSideEffect) {
        //skip dummy gates
        if (!g.isVirtual()) {
            final NLGateKind gg = g.getParentGate().getKind2();
            // Inside an initial gate's subtree, a named OK gate with no connections becomes a side
            // effect, which is why this pass runs after connectRefactoringPorts.
            if (isSideEffect && g.getKind2() == NLGateKind.REFACTORING_OK
                    && !g.getName().isEmpty()
                    && g.getConnections().isEmpty()) {
                g.setKind(NLGateKind.REFACTORING_SIDE_EFFECT);
            }
            //a side effect parent marks its non-initial children as side effects
            if (gg == NLGateKind.REFACTORING_SIDE_EFFECT && !g.initialGate) {
                g.setKind(NLGateKind.REFACTORING_SIDE_EFFECT);
            }

            //an instance whose parent has no name is marked as side effect
            if (g.getKind2() == NLGateKind.INSTANCE
                    && g.getParentGate().getName().isEmpty()) {
                g.setKind(NLGateKind.REFACTORING_SIDE_EFFECT);
            }
        }
        for (final NLGate gg : g.getGates()) {
            if (gg instanceof NLRefactoringGate) {
                markRefactoringGateKinds((NLRefactoringGate) gg, isSideEffect
                        || g.isInitialGate());
            }
        }
    }

    /**
     * Builds one shared connection per gate and links every refactoring port of that gate to it.
     * Ports of direct refactoring children also join: tracked ones when active. Untracked ones
     * join when a child operator is a dot-star or implicit named connection. They also join when
     * the port's element is among an operator's left-hand hids and the outer port's element
     * matches one of its right-hand hids. The connection is added to the gate once per outer port.
     * Then every refactoring child is processed the same way.
     */
    private static void connectRefactoringPorts(final NLRefactoringGate g) {
        final Collection<NLPort> ports = g.getPorts();
        //connect via common port
        if (ports != null) {
            //connect this connection to everything that is through it
            final NLConnection common = createConnection("", "", g,
                    NLConnection.NLConnectionKind.COMMON_SIGNAL, null);
            for (final NLPort p : ports) {
                if (!(p instanceof NLRefactoringPort)) {
                    continue;
                }
                common.setParameters(createParameters());
                common.addPort(p);
                p.addConnection(common);
                for (final NLGate gg : g.getGates()) {
                    if (!(gg instanceof NLRefactoringGate)) {
                        continue;
                    }
                    final Collection<NLPort> ggPorts = gg.getPorts();
                    for (final NLPort pp : ggPorts) {
                        if (!(pp instanceof NLRefactoringPort)) {
                            continue;
                        }
                        final NLRefactoringPort refactoringPort = (NLRefactoringPort) pp;
                        // Tracked ports skip the operator checks entirely; an inactive tracked
                        // port is left unconnected.
                        if (refactoringPort.isTracked()) {
                            if (refactoringPort.isActive()) {
                                common.addPort(refactoringPort);
                                refactoringPort.addConnection(common);
                            }
                            continue;
                        }
                        //check whether a statement relates the port as hid
                        final List<? extends IHidOperator> subHids = ((NLRefactoringGate) gg).getHidOperators();
                        if (subHids == null || subHids.isEmpty()) {
                            continue;
                        }
                        for (final IHidOperator subHid : subHids) {
                            if (subHid == null) {
                                continue;
                            }
                            // A wildcard or implicit named connection links the child port without
                            // looking at its hids.
                            if (PortConnectionUtils.isDotStarConnected(subHid)
                                    || PortConnectionUtils.isImplicitNamedConnected(subHid)) {
                                common.addPort(refactoringPort);
                                refactoringPort.addConnection(common);
                                continue;
                            }
                            //check for IHidOperators
                            final Set<IHid> lhSubHids = subHid.getLHHids(HidFlatteningOption.NONE_EXCLUDED);
                            if (lhSubHids == null || lhSubHids.isEmpty()) {
                                continue;
                            }

                            for (final IHid lhSubHid : lhSubHids) {

                                final IRfNamedElement element = lhSubHid.getElement();

                                // Only operators whose left-hand side names this child port's
                                // element are considered further.
                                if (element == null || !element.equals(refactoringPort.getElement())) {
                                    continue;
                                }

                                //refactoring port was found in lhHids of op
                                final Set<IHid> rhSubHids = subHid.getRHHids(HidFlatteningOption.NONE_EXCLUDED);
                                if (rhSubHids == null || rhSubHids.isEmpty()) {
                                    continue;
                                }
                                for (final IHid rhSubHid : rhSubHids) {
                                    final IRfNamedElement rhElement = rhSubHid.getElement();
                                    // Example: a child port for element X joins when some child
                                    // operator has X among its left-hand hids and the outer port's
                                    // element among its right-hand hids.
                                    if (rhElement != null && rhElement.checkEquals(((NLRefactoringPort) p).getElement())) {
                                        common.addPort(pp);
                                        pp.addConnection(common);
                                    }
                                }
                            }
                        }
                    }
                }
                g.addConnection(common);
            }
        }
        for (final NLGate gg : g.getGates()) {
            if (gg instanceof NLRefactoringGate) {
                connectRefactoringPorts((NLRefactoringGate) gg);
            }
        }
    }

    /**
     * Like connectRefactoringPorts, but each untracked refactoring port of a child joins the
     * gate's shared connection with no operator check. Only the first refactoring child is looked
     * at, because of the break. Gates directly under an invisible gate get no connection of their
     * own, yet recursion still reaches all children.
     */
    private static void connectRefactoringChildPorts(final NLRefactoringGate g) {
        final Collection<NLPort> ports = g.getPorts();
        //connect via common port
        final boolean invisible = g.getParentGate() != null
                && g.getParentGate().getKind2() == NLGateKind.REFACTORING_INVISIBLE_GATE;
        if (!invisible && ports != null) {
            //connect this connection to everything that is through it
            final NLConnection common = createConnection("", "", g,
                    NLConnection.NLConnectionKind.COMMON_SIGNAL, null);
            for (final NLPort p : ports) {
                if (!(p instanceof NLRefactoringPort)) {
                    continue;
                }
                common.setParameters(createParameters());
                common.addPort(p);
                p.addConnection(common);
                for (final NLGate gg : g.getGates()) {
                    if (!(gg instanceof NLRefactoringGate)) {
                        continue;
                    }
                    final Collection<NLPort> ggPorts = gg.getPorts();
                    for (final NLPort pp : ggPorts) {
                        if (!(pp instanceof NLRefactoringPort)) {
                            continue;
                        }
                        final NLRefactoringPort refactoringPort = (NLRefactoringPort) pp;
                        if (refactoringPort.isTracked()) {
                            continue;
                        }
                        common.addPort(refactoringPort);
                        refactoringPort.addConnection(common);
                    }
                    // The break ends the child loop after the first child that passed the type
                    // check; children skipped by continue do not count.
                    break;
                }
                g.addConnection(common);
            }
        }
        for (final NLGate gg : g.getGates()) {
            if (gg instanceof NLRefactoringGate) {
                connectRefactoringChildPorts((NLRefactoringGate) gg);
            }
        }
    }

    /**
     * Creates a component gate representing the given element and
     * initializing it as a child of the given parent gate
     *
     * @param element the user data for the new gate
     * @param uniqueGateName the unique name of the new gate 
     * @param parent the parent gate who will get this gate as a child 
     * @param outerdma the memory accessor to be forwarded to the new gate
     * 
     * @return a new, fully-initialized component gate
     */
    private static NLInstanceGate createElementGate(final Object element, final String uniqueGateName,
            final NLGate parent, final DMemoryAccessor outerdma) {
        // Only wrapper user data gets the elaborated variant with the memory accessor; for other
        // elements outerdma is not passed on.
        NLInstanceGate g = null;
        if (element instanceof DiagramInstanceWrapper) {
            g = new NLELInstanceGate(uniqueGateName, (NLInstanceGate) parent, outerdma);
        } else {
            g = new NLInstanceGate(uniqueGateName, (NLInstanceGate) parent);
        }
        // The show-constants setting is inherited from the parent gate. The cast passes through a
        // null from initGate when the user data could not be copied.
        return (NLInstanceGate) initGate(
                g,
                element,
                NLUtils.isShowingConstants((NLAbstractBase) parent)
                        ? createParametersWithFlags(Collections.singleton(NLParameters.NLParametersFlag.SCHEMATIC_SHOW_CONSTANTS))
                        : createParameters());
    }

    /**
     * Creates a trace connections component gate representing the given element and
     * initializing it as a child of the given parent gate
     *
     * @param element the user data for the new gate
     * @param uniqueGateName the unique name of the new gate 
     * @param parent the parent gate who will get this gate as a child 
     * @param outerdma the memory accessor to be forwarded to the new gate
     * 
     * @return a new, fully-initialized component gate
     */
    private static NLTCInstanceGate createTCInstanceGate(final Object element, final String uniqueGateName,
            final NLGate parent, final DMemoryAccessor outerdma) {
        // Trace gates start without IS_VISIBLE, unlike the other child gates created here.
        return (NLTCInstanceGate) initGate(
                new NLTCInstanceGate(uniqueGateName, (NLInstanceGate) parent, outerdma),
                element,
                createVisibleParameters());
    }

    /**
     * Creates a trace connections bundle gate representing the given element and
     * initializing it as a child of the given parent gate
     *
     * @param element the user data for the new gate
     * @param uniqueGateName the unique name of the new gate 
     * @param parent the parent gate who will get this gate as a child 
     * @param outerdma the memory accessor to be forwarded to the new gate
     * 
     * @return a new, fully-initialized bundle gate
     */
    private static NLTCBundleGate createTCBundleGate(final Object element, final String uniqueGateName,
            final NLGate parent, final DMemoryAccessor outerdma) {
        return (NLTCBundleGate) initGate(
                new NLTCBundleGate(uniqueGateName, (NLInstanceGate) parent, outerdma),
                element,
                createVisibleParameters());
    }

    /**
     * Creates a port gate
     * initializing it as a child of the given parent gate
     *
     * @param element the user data for the new gate
     * @param uniqueGateName the unique name of the new gate 
     * @param parent the parent gate who will get this gate as a child 
     * 
     * @return a new, fully-initialized port gate
     */
    private static NLPortGate createPortGate(final Object element, final String uniqueGateName, final NLGate parent) {
        // Unlike the element and bundle helpers, no memory accessor is involved.
        return (NLPortGate) initGate(
                new NLPortGate(uniqueGateName, (NLInstanceGate) parent),
                element,
                createParameters());
    }

    /**
     * Creates a gate representing a sequential flow logic
     * and initializing it as a child of the given parent gate
     *
     * @param element the user data for the new gate
     * @param parent the parent gate who will get this gate as a child 
     * 
     * @return a new, fully-initialized component gate
     */
    private static NLFlowSequentialLogicGate createFlowLogicGate(final Object element, final NLGate parent) {
        // The gate is named after its parent through getFlowLogicGateName rather than the display
        // string of the statement.
        return (NLFlowSequentialLogicGate) initGate(
                new NLFlowSequentialLogicGate(NLUtils.getFlowLogicGateName(parent), (NLInstanceGate) parent),
                element,
                createParameters());
    }

    /**
     * Creates a gate representing a logic and initializing it as a child of the given parent gate
     *
     * @param element the user data for the new gate
     * @param uniqueGateName the unique name of the new gate 
     * @param parent the parent gate who will get this gate as a child 
     * 
     * @return a new, fully-initialized component gate
     */
    private static NLLogicGate createLogicGate(final Object element, final String uniqueGateName, final NLGate parent) {
        return (NLLogicGate) initGate(
                new NLLogicGate(uniqueGateName, (NLInstanceGate) parent),
                element,
                createParameters());
    }

    /**
     * Creates an inner gate representing a logic and initializing it as a child of the given parent gate
     *
     * @param element the user data for the gate
     * @param uniqueGateName the name of the gate 
     * @param parent the parent {@link NLLogicGate} that will get this gate as a child 
     * 
     * @return a new, fully-initialized inner logic gate
     */
    private static NLLogicGate.NLInternalLogicGate createInternalLogicGate(final Object element, final String uniqueGateName, final NLGate parent) {
        // The parent must be an NLLogicGate; any other gate fails the cast.
        return (NLLogicGate.NLInternalLogicGate) initGate(
                new NLLogicGate.NLInternalLogicGate(uniqueGateName, (NLLogicGate) parent),
                element,
                createParameters());
    }

    /**
     * Creates a bundle gate 
     * representing the given element and
     * initializing it as a child of the given parent gate
     *
     * @param element the user data for the new gate
     * @param uniqueGateName the unique name of the new gate 
     * @param parent the parent gate who will get this gate as a child 
     * @param outerdma the memory accessor to be forwarded to the new gate
     * 
     * @return a new, fully-initialized bundle gate
     */
    private static NLGate createBundleGate(final Object element, final String uniqueGateName,
            final NLGate parent, final DMemoryAccessor outerdma) {
        // Same selection as createElementGate: only wrapper user data gets the elaborated bundle
        // variant with the accessor.
        NLInstanceGate g = null;
        if (element instanceof DiagramInstanceWrapper) {
            g = new NLELBundleGate(uniqueGateName, (NLInstanceGate) parent, outerdma);
        } else {
            g = new NLBundleGate(uniqueGateName, (NLInstanceGate) parent);
        }
        return initGate(
                g,
                element,
                createParameters());
    }

    /**
     * Connects the given port to an output port of the implicit gate of the
     * port's gate, creating the implicit gate if it does not exist yet.
     */
    protected static void connectImplicitSignal(final NLPort port, final NLInstanceGate diagparent,
            final TCConnSignal connsignal) {
        // Links a port to a new output port of an implicit gate that stands for the constant or
        // implicit signal. This happens only when the parent shows constants and the port's gate
        // is an instance gate. The implicit gate of the port's gate is reused when present. The
        // new port and connection share one identity string, and the connection and implicit gate
        // are both added to diagparent.
        if (diagparent == null || port == null || connsignal == null) {
            return;
        }
        final NLGate lhGate = port.getGate();
        if (!(lhGate instanceof NLInstanceGate)) {
            return;
        }
        if (!NLUtils.isShowingConstants((NLAbstractBase) diagparent)) {
            return;
        }
        NLImplicitGate implicitGate = ((NLInstanceGate) lhGate).getImplicitGate();
        if (implicitGate == null) {
            // createGateFor returns null unless the signal's subject is an implicit hid. Gates
            // made that way go through createImplicitGate, which skips initGate, so flags are
            // copied by hand below.
            implicitGate = (NLImplicitGate) createGateFor(connsignal, diagparent);
            if (implicitGate == null) {
                return;
            }
            implicitGate.copyFlagsFrom(lhGate);
            // The name is the prefix joined with the port's gate object, not with that gate's
            // name.
            implicitGate.setName(CONSTANTS_OF_PREFIX + lhGate);
        }

        // add the port to connect
        final String portidentity = implicitGate.getName() + "." + port.getName() + "." + NLUtils.toDisplayString(connsignal);
        final NLPort outPort = createPort(portidentity, // name
                "", // text
                implicitGate, // gate
                NLPort.NLPortDirection.DIR_OUT, // direction
                NLConnection.NLConnectionKind.IMPLICIT_SIGNAL, // properties
                false, // isUnknown
                null, // goToInfos
                NLParameters.NLParametersFlag.OUTER_VISIBLE // parameters flags 
        );
        implicitGate.addPort(outPort);

        // create connection
        final Collection<GoToInfo> gotoinfos = connsignal.statement != null
                ? Collections.singletonList(connsignal.statement.goToInfo)
                : null;
        final NLConnection conn = createConnection(portidentity, // name
                NLUtils.toDisplayString(connsignal), // text
                diagparent, // gate
                NLConnection.NLConnectionKind.IMPLICIT_SIGNAL, // properties
                gotoinfos);

        connectPortToConnection(outPort, conn);
        connectPortToConnection(port, conn);

        diagparent.addConnection(conn);
        // Called on every call, even when the implicit gate was reused from the port's gate.
        diagparent.addGate(implicitGate);
    }
    
    /**
     * Connects the given port to the implicit gate, for the given implicit hid
     * and statement.
     */
    protected static void connectImplicitStatement(final NLPort port, final NLInstanceGate diagparent,
            final HidImplicit subject, final TCStatement subjctStmt) {
        // Wraps the hid and its statement into a trace signal with no context, then follows the
        // signal path.
        final TCConnSignal connsignal = TCConnSignal.ofHid(subject, null, subjctStmt, null, null); // null context
        connectImplicitSignal(port, diagparent, connsignal);
    }

    /**
     * Unlike the other create helpers, this one does not run initGate, so no parameters, user data
     * or label are set here.
     */
    private static NLGate createImplicitGate(final TCConnSignal connsignal, final String uniqueGateName, final NLGate parent) {
        if (connsignal == null || !(connsignal.subject instanceof HidImplicit)) {
            return null;
        }
        return new NLImplicitGate(uniqueGateName, (NLInstanceGate) parent);
    }

    /**
     * Creates an appropriate <code>NLGate</code> for the user data, as a
     * sub-gate of the parent gate, without a memory accessor.
     */
    public static NLGate createGateFor(final Object userData, final NLGate parent) {
        // Same as createGateForSource with no memory accessor, so elaborated gates made this way
        // get a null accessor.
        return createGateForSource(userData, parent, null);
    }

    /**
     * Main factory method that creates an appropriate <code>NLGate</code>
     * subclass to represent the user data, initializing it as a sub-gate of the
     * parent component gate.
     *
     * @param userData the user data for the new
     *                 instance/logic/bundle/implicit gate.
     * @param parent   the parent gate that contains this gate as a child
     * @param dma      the accessor for inner elements
     * @return a new gate or <code>null</code> if the user data is not supported
     */
    public static NLGate createGateForSource(final Object userData, final NLGate parent, final DMemoryAccessor dma) {
        // Dispatch order matters. Logic statements and resolved fan-ins are tested first, then
        // trace nodes, which become bundles when their element is an interface instance.
        // isInterfaceBundle comes before the port test, so interface ports and composite signals
        // become bundle gates. Other named elements and wrappers become element gates, and
        // implicit signals come last. The parent must be an instance gate, and an unmatched type
        // or a null display string gives null.
        final String uniqueGateName = NLUtils.toDisplayString(userData);
        if (uniqueGateName == null || !(parent instanceof NLInstanceGate)) {
            return null;
        }

        if (userData instanceof NLLogicStatement) {
            // The shared EMPTY statement marker gets a sequential flow gate named after its parent;
            // every other statement becomes an ordinary logic gate.
            return NLLogicStatement.EMPTY.equals(userData)
                    ? createFlowLogicGate(userData, parent)
                    : createLogicGate(userData, uniqueGateName, parent);
        } else if (userData instanceof LFResolvedFanIn) {
            return createInternalLogicGate(userData, uniqueGateName, parent);
        } else if (userData instanceof TCNode) {
            return DesignUtils.isInterfaceInstance(((TCNode) userData).element)
                    ? createTCBundleGate(userData, uniqueGateName, parent, dma)
                    : createTCInstanceGate(userData, uniqueGateName, parent, dma);
        } else if (isInterfaceBundle(userData)) {
            return createBundleGate(userData, uniqueGateName, parent, dma);
        } else if (userData instanceof IRfPortElement) {
            return createPortGate(userData, uniqueGateName, parent);
        } else if (userData instanceof IRfNamedElement
                || userData instanceof DiagramInstanceWrapper) {
            return createElementGate(userData, uniqueGateName, parent, dma);
        } else if (userData instanceof TCConnSignal
                && ((TCConnSignal) userData).subject instanceof HidImplicit) {
            return createImplicitGate((TCConnSignal) userData, uniqueGateName, parent);
        }

        return null;
    }

    /**
     * handle complex initialization of gate objects
     */
    private static NLGate initGate(final NLGate g, final Object userData,
            final NLParameters params) {
        // Parameters are set before copying so the copy can already see them.
        g.setParameters(params);

        KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "\nInit gate for source ", userData);
        // A null from copyFor means the user data could not be taken over; the gate is reset and
        // discarded.
        final boolean b = g.copyFor(userData) != null;
        if (!b) {
            g.reset(); // reset the partially copied user data
            KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not init gate", userData);
            return null;
        }
        final IRfNamedElement targetHint = NLUtils.resolveDesignElement(userData);
        // Three arguments are passed so createLabel can use its bundle branch when g is a bundle
        // gate.
        g.setViewLabel(createLabel(userData, targetHint, g));
        return g;
    }

    /**
     * Creates a new signal port with the given name and label hooked to the given gate.
     */
    public static NLPort createPort(final String name, final String label, NLGate gate,
            final NLPort.NLPortDirection dir, final NLConnection.NLConnectionKind kind,
            final boolean isUnknownDesignPort,
            final Collection<GoToInfo> gotoinfo, final NLParameters.NLParametersFlag... flags) {
        // A null name or gate gives null; a null direction or kind falls back to DIR_NONE or
        // COMMON_SIGNAL. The port is not added to the gate, so callers must call addPort
        // themselves.
        if (name == null || gate == null) {
            return null;
        }
        final NLPort port = new NLPort(name, gate,
                dir != null ? dir : NLPort.NLPortDirection.DIR_NONE,
                kind != null ? kind : NLConnection.NLConnectionKind.COMMON_SIGNAL);

        // Ports on trace instance gates start without IS_VISIBLE, matching their gates.
        final NLParameters portParams = gate instanceof NLTCInstanceGate
                ? createVisibleParameters()
                : createParameters();
        // The unknown-port flag is always set explicitly, to true or false, before the extra flags
        // are added.
        portParams.setFlag(NLParameters.NLParametersFlag.IS_UNKNOWN_DESIGN_PORT, isUnknownDesignPort);
        if (flags != null) {
            for (final NLParameters.NLParametersFlag f : flags) {
                portParams.addFlag(f);
            }
        }
        port.setParameters(portParams);
        port.setGoToInfos(gotoinfo);
        port.setViewLabel(label);
        applyIsolationLabel(name, gate, port);
        return port;
    }

    /**
     * Shows the port's isolation strategy as width text when the gate's instance path maps to a
     * power domain that has a strategy for that port path. Any missing piece leaves the port
     * unchanged. Example: strategy "iso1" with control "en" gives "[iso1:en]".
     */
    private static void applyIsolationLabel(final String name, NLGate gate, final NLPort port) {
        if (!(gate instanceof NLInstanceGate)) {
            return;
        }
        final NLInstanceGate instanceGate = (NLInstanceGate) gate;
        final DVTPFModel pma = NLUtils.getPowerFormatModel((Object) instanceGate);
        if (pma == null) {
            return;
        }
        final ElementPath path = NLUtils.getInstancePath(instanceGate);
        final String domainName = pma.getDomainName(path);
        if (domainName == null) {
            return;
        }
        final DVTPFInfo domainInfo = pma.getDomainInfo(domainName);
        if (domainInfo == null) {
            return;
        }
        // The strategy is looked up by the instance path extended with the port name.
        final String strategyName = domainInfo.getIsolationStrategyName(ElementPath.join(path, name));
        final DVTPFIsolationStrategyInfo isolation = strategyName != null
                ? domainInfo.getIsolationStrategy(strategyName)
                : null;
        if (isolation != null) {
            port.setWidthText("[" + strategyName + ":" + isolation.getControlName() + "]");
        }
    }

    /**
     * Creates, unhooked, a new (signal) connection with the specified uniqueId and view label.
     */
    public static NLConnection createConnection(final String uniqueId, final String label, final NLGate g,
            final NLConnection.NLConnectionKind kind, final Collection<GoToInfo> gotoInfo) {
        // A null id or gate gives null. The gate is passed to the constructor but the connection
        // is not added to it, so callers such as getOrCreateConnection hand the result to
        // addConnection.
        if (uniqueId == null || g == null) {
            return null;
        }
        final NLConnection c = new NLConnection(uniqueId, g,
                kind != null ? kind : NLConnection.NLConnectionKind.COMMON_SIGNAL);
        final NLParameters params = g instanceof NLTCInstanceGate
                ? createVisibleParameters()
                : createParameters();
        c.setParameters(params);
        c.setGoToInfos(gotoInfo);
        c.setViewLabel(label);
        return c;
    }

    // ----- connection helpers

    /**
     * A port is connected to an element (signal or instance) inside its parent gate.
     *
     * @return success result
     */
    public static boolean connectElement(final NLPort lhPort, final NLInstanceGate diagparent,
            final IRfNamedElement rhSource) {
        // Hierarchical elements are routed by parent type, logic gates to connectHierarchicalLogic
        // and others to connectHierarchical. Any other element only finds an existing connection
        // in the parent, and when none exists, connectPortToConnection returns false.
        if (lhPort == null || diagparent == null || rhSource == null) {
            return false;
        }

        final HierarchicalElement hr = rhSource instanceof HierarchicalElement
                ? (HierarchicalElement) rhSource
                : null;
        if (hr != null) {
            if (diagparent instanceof NLLogicGate) {
                return connectHierarchicalLogic(lhPort, diagparent, hr);
            } else {
                return connectHierarchical(lhPort, diagparent, hr);
            }
        }

        final NLConnection conn = diagparent.findConnectionFor(rhSource);
        return connectPortToConnection(lhPort, conn);
    }

    /**
     * Links the port and the connection to each other.
     *
     * @return true if both are non-null and are now linked
     */
    public static boolean connectPortToConnection(final NLPort port, final NLConnection conn) {
        if (port == null || conn == null) {
            return false;
        }
        // Linking twice is harmless: an existing link returns true without adding anything. The
        // test looks only at the connection side.
        if (conn.containsPort(port)) {
            KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
                    "Signal is already connected to port", conn, port);
            return true;
        }
        conn.addPort(port);
        port.addConnection(conn);
        return true;
    }

    /**
     * Links the port to the connection for the whole element in the parent, creating it if needed.
     * It then links the first segment's child gate and port, and, for hidden segments, the visible
     * part through its surrogate gate.
     */
    private static final boolean connectHierarchicalLogic(final NLPort port, final NLInstanceGate parent,
            final HierarchicalElement rhElm) {
        if (port == null || parent == null || rhElm == null) {
            return false;
        }
        final NLConnection hierarchicalConn = getOrCreateConnection(parent, rhElm);
        final boolean portconn = connectPortToConnection(port, hierarchicalConn);
        if (!portconn) {
            return false;
        }
        boolean success = portconn;
        // The non-short-circuit &= runs every step even after an earlier one fails, and reports
        // false if any failed.
        success &= connectSegmentPort(parent, rhElm, hierarchicalConn);

        // also connect invisible segments
        if (rhElm.hasHiddenSegments() && parent instanceof NLLogicGate) {
            success &= connectHiddenSegments(parent, rhElm);
        }
        return success;
    }

    /**
     * With hidden segments, the visible part stands in for the element. If that part is not itself
     * hierarchical, the port is linked to an existing connection for it and nothing else is
     * created.
     */
    private static final boolean connectHierarchical(final NLPort port, final NLInstanceGate parent,
            final HierarchicalElement rhElm) {
        if (port == null || parent == null || rhElm == null) {
            return false;
        }

        HierarchicalElement resolvedRhElm = rhElm;
        // anchor to hidden segments
        if (rhElm.hasHiddenSegments()) {
            final IRfNamedElement visiblesegment = rhElm.getSegmentsWithoutHidden();
            if (!(visiblesegment instanceof HierarchicalElement)) {
                return connectPortToConnection(port, parent.findConnectionFor(visiblesegment));
            }
            resolvedRhElm = (HierarchicalElement) visiblesegment;
        }

        final NLConnection rhConn = getOrCreateConnection(parent, resolvedRhElm);
        final boolean portconn = connectPortToConnection(port, rhConn);
        if (!portconn) {
            return false;
        }
        boolean success = portconn;
        success &= connectSegmentPort(parent, resolvedRhElm, rhConn);
        return success;
    }

    /**
     * The connection is keyed by the element's display string, labelled with its plain label, and
     * carries the element's go-to info.
     */
    private static NLConnection getOrCreateConnection(final NLInstanceGate parent, final HierarchicalElement rhElm) {
        NLConnection hierarchicalConn = parent.findConnectionFor(rhElm);
        if (hierarchicalConn == null) {
            hierarchicalConn = parent.addConnection(createConnection(
                    NLUtils.toDisplayString(rhElm), // name
                    NLUtils.getPlainLabel(rhElm), // text
                    parent, // parent
                    NLConnection.NLConnectionKind.COMMON_SIGNAL, // properties
                    goToInfoOf(rhElm, null // element breadcrumb
                    )));
        }
        return hierarchicalConn;
    }

    /**
     * Finds or creates, inside the parent, the gate for the element's first segment, then a port
     * on it named after the sub-part from index 1 to length. It links that port to the given
     * connection. A new port is INOUT and visible from outside the gate, and is labelled with the
     * parent's label options.
     */
    private static final boolean connectSegmentPort(final NLInstanceGate parent, final HierarchicalElement rhElm,
            final NLConnection hierarchicalConn) {
        Object childSource = resolveFirstSegment(parent, rhElm);
        NLGate childGate = parent.findGateFor(childSource);
        if (childGate == null) {
            // A new child gate inherits the parent's outer memory accessor, so elaborated parents
            // produce elaborated children.
            childGate = parent.addGate(createGateForSource(
                    childSource,
                    parent, parent.getOuterMemoryAccessor()));
        }
        if (childGate == null) {
            return false;
        }

        // find the port...
        final IRfNamedElement childSignalOrInstance = rhElm.getSubPart(1, rhElm.length());
        NLPort childPort = childGate.getPortByName(NLUtils.toDisplayString(childSignalOrInstance));

        if (childPort == null) {
            // create the first-level port if not found
            final NLPortLabelOptions labelOptions = NLPortLabelOptions.fromParameters(parent.getParameters());

            childPort = createPort(
                    NLUtils.toDisplayString(childSignalOrInstance), // name
                    NLUtils.getLabelWithOptions(childSignalOrInstance, labelOptions),
                    childGate, // parent
                    NLPort.NLPortDirection.DIR_INOUT, // properties
                    NLConnection.NLConnectionKind.COMMON_SIGNAL,
                    false, // isUnknown
                    goToInfoOf(childSignalOrInstance, null // element breadcrumb
                    ),
                    NLParameters.NLParametersFlag.OUTER_VISIBLE);
            // With the fully qualified type option set, field ports also record their qualified
            // type name.
            if (childPort != null && labelOptions
                    .hasFlag(NLPortLabelOptions.NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE)) {
                final IRfNamedElement portElement = childSignalOrInstance;
                if (portElement instanceof IRfFieldElement) {
                    final IRfFieldElement portField = (IRfFieldElement) portElement;
                    final String typeName = portField.getQualifiedNameForDiagram(null // anchorScope
                    );
                    childPort.setQualifiedName(typeName);
                }
            }
            // The port returned by addPort is the one linked.
            childPort = childGate.addPort(childPort);
        }
        return connectPortToConnection(childPort, hierarchicalConn);
    }

    /**
     * Uses the first segment's gate as a surrogate and links a port for the visible part of the
     * element to a parent connection for that part, creating the port and connection when missing.
     * The surrogate gate must already exist, which connectSegmentPort ensures when called first;
     * otherwise false.
     */
    private static final boolean connectHiddenSegments(final NLInstanceGate parent, final HierarchicalElement rhElm) {
        final IRfNamedElement vsegment = rhElm.getSegmentsWithoutHidden();

        Object surrsource = resolveFirstSegment(parent, rhElm);
        NLGate surrogate = parent.findGateFor(surrsource);
        if (surrogate == null) {
            return false;
        }
        // This is an identity test; a first segment wrapped into a new instance wrapper by
        // resolveFirstSegment can never equal vsegment, so the element lookup is used then.
        NLPort port = vsegment == surrsource ? surrogate.getSameNamedPort() : surrogate.getPortByElement(vsegment);
        if (port == null) {
            final NLPortLabelOptions labelOptions = NLPortLabelOptions.fromParameters(parent.getParameters());
            port = createPort(// add input port on its parent gate
                    NLUtils.toDisplayString(vsegment), // name
                    NLUtils.getLabelWithOptions(vsegment, labelOptions), // label
                    surrogate, // gate
                    NLPort.NLPortDirection.DIR_INOUT, // direction
                    NLConnection.NLConnectionKind.COMMON_SIGNAL, false, // isUnknown
                    goToInfoOf(vsegment, null), NLParameters.NLParametersFlag.OUTER_VISIBLE // flags
            );
            surrogate.addPort(port);
        }
        NLConnection conn = parent.findConnectionFor(vsegment);
        if (conn == null) {
            conn = parent.addConnection(createConnection(
                    NLUtils.toDisplayString(vsegment), // name
                    NLUtils.getPlainLabel(vsegment), // text
                    parent, // gate
                    NLConnection.NLConnectionKind.COMMON_SIGNAL, // properties
                    goToInfoOf(vsegment, null // element breadcrumb
                    )));
        }
        return connectPortToConnection(port, conn);
    }

    /**
     * Returns the plain first segment unless the parent is an elaborated gate with an accessor,
     * wrapper user data and a non-empty path. In that case it looks up the child instance at the
     * parent's path extended by the segment name and wraps it. Any missing piece falls back to the
     * plain segment.
     */
    private static Object resolveFirstSegment(final NLInstanceGate parent, HierarchicalElement rhElm) {
        final IRfNamedElement segment = rhElm.getFirstSegment();
        if (!(parent instanceof NLELInstanceGate)) {
            return segment;
        }
        final DMemoryAccessor elcrossdma = ((NLELInstanceGate) parent).getOuterMemoryAccessor();
        if (elcrossdma == null) {
            return segment;
        }
        if (!(parent.getUserData() instanceof DiagramInstanceWrapper)) {
            return segment;
        }
        final DiagramInstanceWrapper diagparent = (DiagramInstanceWrapper) parent.getUserData();
        final ElementPath currentPath = diagparent.getElementPath();
        if (currentPath == null || currentPath.isEmpty()) {
            return segment;
        }
        final ElementPath elementPath = ElementPath.join(currentPath, segment.getName());
        final ELInstance childInstance = elcrossdma.findInstance(elementPath);
        if (childInstance == null) {
            return segment;
        }
        return new DiagramInstanceWrapper(childInstance);
    }

    /**
     *  Finds or creates, in the parent gate, the connection for the dummy port
     *  targeted by the logic form.
     */
    public static NLConnection connectLogicForm(final LogicForm logicform,
            final TCStatement subjctStmt,
            final NLInstanceGate parent,
            final boolean inport) {
        // Only the first program is examined and it must be atomic. For an in-port the first hid
        // of the fan-in list is used, otherwise the fan-in's own hid. The resolved element must be
        // a dummy port, or the result is null.
        if (logicform == null || subjctStmt == null || parent == null) {
            return null;
        }
        final LFProgram prog = logicform.programs.get(0);
        if (!(prog instanceof LFProgram.LFAtomicProgram)) {
            return null;
        }
        final LFFanIn fanin = ((LFProgram.LFAtomicProgram) prog).fanIn;
        final IHid lhhid = inport ? fanin.getHids().get(0) : fanin.getHid();
        final IRfNamedElement elm = NLUtils.resolveSignalElement(lhhid, null, null, false, null);

        if (!(elm instanceof DummyPort)) {
            return null;
        }
        final DummyPort dummyport = (DummyPort) elm;
        // find the connection establish a new one if does not exist yet
        NLConnection conn = parent.findConnectionFor(dummyport);
        if (conn == null) {
            conn = parent.addConnection(createConnection(
                    NLUtils.toDisplayString(dummyport), // name
                    NLUtils.getPlainLabel(dummyport), // text
                    parent, // gate
                    NLConnection.NLConnectionKind.COMMON_SIGNAL, // properties
                    Collections.singleton(subjctStmt.goToInfo) // goto info of the statement
            ));
        }
        return conn;
    }

    /**
     * Unlinks the port and the connection from each other.
     *
     * @return true if both the connection and the port were unlinked
     */
    public static boolean disconnectPortFromConnection(final NLPort port, final NLConnection conn) {
        // The connection side is removed first; when that succeeds but removing from the port
        // fails, false is returned with the connection already unlinked from the port.
        if (port == null || conn == null) {
            return false;
        }
        if (!conn.removePort(port)) {
            return false;
        }
        if (!port.removeConnection(conn)) {
            return false;
        }
        return true;
    }

    // --------- helpers

    /**
     * @return goToInfo collection for an Object regarding NetList diagram. Return will be null
     *         if there is no information for source code.
     */
    public static Collection<GoToInfo> goToInfoOf(Object userData, IRfBreadcrumbElement displayNameElement) {
        // Logic statements use their statement's go-to info directly. Trace nodes and resolved
        // fan-ins are unwrapped to their element in that order, so a trace node holding a fan-in
        // is unwrapped twice. Named elements and wrappers then give one breadcrumb-aware source
        // location, and anything else null.
        if (userData instanceof NLLogicStatement) {
            return Collections.singleton(((NLLogicStatement) userData).statement.goToInfo);
        }
        if (userData instanceof TCNode) {
            userData = ((TCNode) userData).element;
        }
        if (userData instanceof LFResolvedFanIn) {
            userData = ((LFResolvedFanIn) userData).getElement();
        }
        if (userData instanceof IRfNamedElement) {
            return Collections.singleton(GoToInfoWithBreadcrumbElement.sourceOf((IRfNamedElement) userData, displayNameElement));
        }
        if (userData instanceof DiagramInstanceWrapper) {
            final DiagramInstanceWrapper wrapper = (DiagramInstanceWrapper) userData;
            return Collections.singleton(GoToInfoWithBreadcrumbElement.sourceOf(wrapper.getInstanceElement(), displayNameElement));
        }
        return null;
    }

    /**
     * Creates a label for the given user data.
     * Note: if only 1 element is given, only its plain label is computed.
     *
     * @param userData the user data the display name will be computed for,
     *                 optionally followed by its context element and its bundle gate.
     * @return the display name
     */
    public static String createLabel(final Object... userData) {
        if (userData == null) {
            return "";
        }
        // With a single argument only the plain label is computed, whatever its type.
        if (userData.length == 1) {
            return NLUtils.getPlainLabel(userData[0]);
        }
        String prefix = "";
        // A trace node with memory contributes its own label as a prefix, and array instances are
        // described by name right away. Otherwise the node is replaced by its element in the
        // argument array itself, so the remaining branches see the element.
        if (userData[0] instanceof TCNode) {
            final TCNode n = (TCNode) userData[0];
            if (TCUtils.memoryOf(n) != null) {
                if (n.label != null) {
                    prefix = n.label;
                }
                if (n.element instanceof IRfInstanceElement && ((IRfInstanceElement) n.element).isArray()) {
                    final IRfInstanceElement ie = (IRfInstanceElement) n.element;
                    return prefix + NLUtils.describeInstanceName(n.getDisplayName(), ie, ((IRfNamedElement) userData[1]), n.getElementPath());
                }
            }
            userData[0] = n.element;
        }
        // A bundle gate in the third slot adds a "[]" marker for composite list-typed fields and
        // then the bus label after the element description.
        if (userData.length >= 3 && userData[2] instanceof NLBundleGate) {
            final NLBundleGate bundle = (NLBundleGate) userData[2];

            final StringBuilder sb = new StringBuilder()
                    .append(NLUtils.describeElement((IRfNamedElement) userData[0], (IRfNamedElement) userData[1], null // goParentInstance
                    ));
            final IRfNamedElement io = bundle.getUserDataAs(IRfNamedElement.class);
            if (bundle.isCompositeSignal()) {
                if (io instanceof IRfFieldElement && ((IRfFieldElement) io).getAssociatedType() instanceof IRfListType) {
                    sb.append("[]");
                }
            }
            NLBusUtils.appendBusLabel(bundle, sb);
            return prefix + sb;
        }
        if (userData[0] instanceof IRfNamedElement && (userData[1] == null || userData[1] instanceof IRfNamedElement)) {
            return prefix + NLUtils.describeElement((IRfNamedElement) userData[0], (IRfNamedElement) userData[1], null // goParentInstance
            );
        } else if (userData[0] instanceof DiagramInstanceWrapper && (userData[1] == null || userData[1] instanceof IRfNamedElement)) {
            // The wrapper branch returns its description without the trace prefix.
            return NLUtils.describeInstance((DiagramInstanceWrapper) userData[0], (IRfNamedElement) userData[1]);
        }
        return "";
    }

    /**
     * Builds an instance gate for the user data and flags ports whose name equals the sequence
     * item's diagram name. If testE is not the unwrapped user data, children one level deep are
     * collected and filtered first, and matching ports are flagged only on child gates titled with
     * testE's name. Otherwise the top gate's own ports are flagged. dma is dereferenced, so it
     * must not be null here.
     */
    public static NLInstanceGate createActionGate(Object userData, IRfNamedElement testE, IRfPortElement seqItem, NLParameters params, DMemoryAccessor dma, DProgressMonitor monitor) throws DCanceledException {
        NLInstanceGate g = createInstanceGate(userData, params, dma);
        if (g == null) {
            return null;
        }
        // Identity comparison against the element the accessor unwraps from the user data.
        if (testE != dma.unwrapElement(userData)) {
            // Child gates exist only after this expansion; createInstanceGate alone does not add
            // them.
            NLProcessors.collectGatesToDepth(g, 1, new HashSet<>(), monitor);
            NLFiltersProcessors.processGate(g, monitor);
            Collection<? extends NLGate> gates = g.getGates();
            for (NLGate gate : gates) {
                String gateTitle = gate.getTitle();
                // Children are matched by title against the element's name, not by user data.
                if (!gateTitle.equals(testE.getName())) {
                    continue;
                }
                for (NLPort port : gate.getPorts()) {
                    if (port.getName().equals(seqItem.getNameForDiagram())) {
                        port.setFlag(NLParameters.NLParametersFlag.IS_ACTION_SELECTED);
                    }
                }
            }
            return g;
        }
        // Here the tested element is the gate itself, so its own ports are searched.
        for (NLPort port : g.getPorts()) {
            if (port.getName().equals(seqItem.getNameForDiagram())) {
                port.setFlag(NLParameters.NLParametersFlag.IS_ACTION_SELECTED);
            }
        }
        return g;

    }
}
