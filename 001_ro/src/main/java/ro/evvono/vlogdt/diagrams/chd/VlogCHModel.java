/*
 * Builds the connection diagram model for a node picked in a hierarchy view, in one of two modes.
 * For components it builds containers from the component tree, links ports through port
 * components' children, and ties virtual interface fields to config database set calls. For
 * objects it builds containers from the object tree and scans each object's code for connect, put
 * and get calls. It then spreads connections along port and export chains and lifts interface
 * links out through enclosing object containers. Each createRoot call owns one Bundle, whose
 * dotted name keys tie the passes together, so tree building must run before any connection pass.
 */
package ro.evvono.vlogdt.diagrams.chd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.ICHModel;
import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHDesign;
import ro.evvono.dvt.diagrams.ch.model.CHInterface;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.model.CHUVMPort;
import ro.evvono.dvt.diagrams.ch.model.CHVif;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.exceptions.DMessageException;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.config.db.ConfigDBViewFilters;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.chs.XXVMConfigDBSetValueHolderCallInfo;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XCustomPortComponent;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMComponent;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMPortComponent;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.views.VHViewUtil;
import ro.evvono.vlogdt.model.reflection.views.VHViewVirtualInterfaceProcessor;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmField;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmPort;

/**
 * Holds no per-diagram fields; each createRoot call keeps its state in a fresh Bundle, so calls do
 * not share results through the instance.
 */
public class VlogCHModel implements ICHModel {

    // Matches index selections such as [0] or [idx] inside hierarchical names
    private static final Pattern BRACKETED_WORD = Pattern.compile("\\[\\w+\\]");

    /**
     * Walks the accesses in one object's code. A put or get call changes the state of the port it
     * is made on, and a connect call becomes a CHConnection between two ports already in
     * bundle.ports. Ports are found by prefix plus the expression text with index selections
     * removed.
     */
    class ConnectionVisitor implements IHidVisitor {
        /**
         * Qualified name of the container whose code is visited; every key is built as prefix +
         * "." + expression, matching the keys made by buildObjectTree.
         */
        private String prefix;
        private Set<CHConnection> connections;
        Bundle bundle;
        /**
         * Taken from the holder passed to setHolder; visitAccess reads its declaration whenever it
         * records a connection, so the holder has to be set before any access is visited.
         */
        private IRfNamedElement scope;

        public ConnectionVisitor(String prefix, Set<CHConnection> connections, Bundle bundle) {
            super();
            this.prefix = prefix;
            this.connections = connections;
            this.bundle = bundle;
        }

        @Override
        public void setHolder(IHidHolder holder) {
            // Assumes the holder is a HidHolder; any other implementation fails this cast.
            this.scope = ((HidHolder) holder).getScope();
        }

        /**
         * Returns true on every path, so the walk is never cut short. Skipped cases simply add
         * nothing.
         */
        public boolean visitAccess(RfHidAccess access) {
            // Only accesses that carry arguments, that is method calls, can be put, get or
            // connect.
            if (!(access instanceof RfHidAccessArgs)) {
                return true;
            }

            Hid host = access.getParentHid();
            if (host == null) {
                return true;
            }

            // For put and get, the called method's parent expression names the port, and
            // markHidPort handles it without making a connection.
            if ("put".equals(host.getName()) || "get".equals(host.getName())) {
                markHidPort(host);

                return true;
            }

            if (!"connect".equals(host.getName())) {
                return true;
            }

            // The connect method's declaration must sit inside a port class according to
            // RfXvmFactory.checkPort, so a connect on anything else is ignored.
            IRfNamedElement targetElement = host.getElement();
            if (targetElement == null) {
                return true;
            }

            if (!RfXvmFactory.checkPort(targetElement.getEnclosingScope())) {
                return true;
            }

            // The expression the connect call is made on is the source end of the connection.
            Hid targetHost = host.getParentHid();
            if (targetHost == null) {
                return true;
            }

            // When that expression is a FIFO member, step up one level so the key names the
            // element that holds the FIFO member.
            if (RfXvmFactory.checkPortFIFO(targetHost)) {
                targetHost = targetHost.getParentHid();
            }
            String sourceIds = prefix + "." + describeHid(targetHost);
            if (sourceIds.equals(prefix)) {
                return true;
            }

            String targetIds = null;
            // The first argument value that names something becomes the target end; a call with no
            // argument map, or an empty one, yields no connection.
            MethodCall methodCall = ((RfHidAccessArgs) access).getMethodCall();
            if (methodCall != null && methodCall.argumentValuesMapRaw != null) {
                if (methodCall.argumentValuesMapRaw.isEmpty() == true) {
                    return true;
                }
                for (Map.Entry<IRfFieldElement, IHidObject> argVal : methodCall.argumentValuesMapRaw.entrySet()) {
                    IHidObject targetHid = argVal.getValue();

                    if (targetHid == null) {
                        continue;
                    }

                    // An operator expression does not name a single element, so it cannot be a
                    // port end.
                    if (HidUtils.isOperator(targetHid)) {
                        continue;
                    }

                    if (targetHid instanceof Hid && RfXvmFactory.checkPortFIFO((Hid) targetHid)) {
                        targetHid = ((Hid) targetHid).getParentHid();
                    }

                    // An argument that is itself an access is replaced by the ancestor of its
                    // parent expression before it is described.
                    if (targetHid instanceof RfHidAccess) {
                        Hid targetHidParent = ((RfHidAccess) targetHid).getParentHid();
                        if (targetHidParent != null) {
                            targetHid = targetHidParent.getAncestorHid();
                        }
                    }

                    targetIds = prefix + "." + describeHid((Hid) targetHid);

                    // Only the first usable argument counts; any later arguments are not looked
                    // at.
                    break;
                }

                if (targetIds == null || targetIds.equals(prefix)) {
                    return true;
                }
            } else {
                return true;
            }

            // Index selections are dropped so that, for example, "top.env.agents[i].mon.ap"
            // becomes "top.env.agents.mon.ap". Port keys are built from names without indices.
            sourceIds = DVTStringUtil.replaceAll2(BRACKETED_WORD, sourceIds, "");
            targetIds = DVTStringUtil.replaceAll2(BRACKETED_WORD, targetIds, "");

            // Both ends must already be ports made by buildObjectTree; if either end is missing,
            // the call adds nothing.
            CHPort sourcePort = this.bundle.ports.get(sourceIds);
            CHPort targetPort = this.bundle.ports.get(targetIds);
            if (sourcePort == null || targetPort == null) {
                return true;
            }

            // The marks are set here so that propagateConnections can later choose where to start
            // walking and in which direction.
            markPortActive(sourcePort);
            markPortActive(targetPort);

            // The receiver of connect is the source and its argument is the target; the connection
            // is attached to both ports.
            CHConnection connection = new CHConnection(sourcePort, targetPort, getLanguageKind(), bundle.project);
            sourcePort.addConnection(connection);
            targetPort.addConnection(connection);
            HidOccurrence occurrence = ((RfHidAccessArgs) access).getOccurrence();
            IRfDefElement defEl = scope.getDeclaration();
            GoToInfo goTo = null;
            // The go-to target is the call's offset and line in the file that declares the visited
            // scope, so clicking the connection opens the connect call.
            if (occurrence != null && defEl != null) {
                goTo = GoToInfo.of(defEl.getParserPath().path, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), "", getLanguageKind());
            }

            if (goTo != null) {
                connection.setTargetGoTo(goTo);
            }

            this.connections.add(connection);
            sourcePort.getParent().markProcessed();
            targetPort.getParent().markProcessed();
            return true;
        }

        /**
         * Maps a port's kind and direction to a mark. An analysis port becomes ignored. An
         * implementation becomes ignored for get and resolved for put or analysis. Every other
         * combination keeps its current mark.
         */
        private void markPortActive(CHPort port) {
            if (port.getKind() == CHPort.Kind.PORT && port.getDirection() == CHPort.DirectionKind.ANALYSIS) {
                port.markIgnored();
            }

            if (port.getKind() == CHPort.Kind.IMPLEMENTATION) {
                if (port.getDirection() == CHPort.DirectionKind.GET) {
                    port.markIgnored();
                }
                if (port.getDirection() == CHPort.DirectionKind.PUT || port.getDirection() == CHPort.DirectionKind.ANALYSIS) {
                    port.markResolved();
                }
            }
        }

        /**
         * Resolves the port on which put or get is called, with the same steps as connect. A get
         * on a GET-direction port marks it resolved, and a put on a PUT-direction port marks it
         * ignored. Ports of any other kind or direction are left alone.
         */
        private void markHidPort(Hid targetHid) {
            IRfNamedElement targetElement = targetHid.getElement();
            if (targetElement == null) {
                return;
            }

            if (!RfXvmFactory.checkPort(targetElement.getEnclosingScope())) {
                return;
            }

            Hid targetHost = targetHid.getParentHid();
            if (targetHost == null) {
                return;
            }

            if (RfXvmFactory.checkPortFIFO(targetHost)) {
                targetHost = targetHost.getParentHid();
            }

            String targetIds = prefix + "." + describeHid(targetHost);
            if (targetIds.equals(prefix)) {
                return;
            }

            targetIds = DVTStringUtil.replaceAll2(BRACKETED_WORD, targetIds, "");

            CHPort port = this.bundle.ports.get(targetIds);
            // Only kind PORT takes part; exports and implementations found here are not changed.
            if (port == null || port.getKind() != CHPort.Kind.PORT) {
                return;
            }

            if (port.getDirection() == CHPort.DirectionKind.GET && "get".equals(targetHid.getName())) {
                port.markResolved();
            }
            if (port.getDirection() == CHPort.DirectionKind.PUT && "put".equals(targetHid.getName())) {
                port.markIgnored();
            }
        }

        /**
         * Strips a leading "this." so the text is relative to prefix; for example "this.env.ap"
         * becomes "env.ap".
         */
        private String describeHid(Hid sourceHid) {
            String sourceString = HidUtils.toNiceString(sourceHid);
            if (sourceString.startsWith("this.")) {
                sourceString = sourceString.substring("this.".length());
            }
            return sourceString;
        }

        /**
         * Limits the walk to RfHidAccess objects, which is why visit can cast without checking.
         */
        @Override
        public Class<RfHidAccess> getType() { return RfHidAccess.class; }

        @Override
        public boolean visit(IHidObject hidA) {
            return visitAccess((RfHidAccess) hidA);
        }
    }

    /**
     * Per-call state shared by every pass. The containers and ports maps use dotted qualified
     * names as keys and keep insertion order, and a repeated key replaces the earlier entry.
     * designPrefix is put in front of every qualified name, and project is handed to every element
     * that gets created.
     */
    static class Bundle {
        Map<String, CHContainer> containers = new LinkedHashMap<>();
        Map<String, CHPort> ports = new LinkedHashMap<>();
        CHDesign design = new CHDesign();
        String designPrefix = "";
        IProject project;
    }

    /**
     * First segment of the keys for design-level elements made from config calls and interfaces,
     * for example "design.my_if".
     */
    private static final String DESIGN_NAME = "design";


    private static final Object LOCK = new Object();
    /**
     * Shared instance, created on the first call to getInstance.
     */
    private static VlogCHModel instance;
    /**
     * Splits full names at dots when a FIFO's last name segment is trimmed.
     */
    private static final Pattern DOT_PATTERN = Pattern.compile("\\.");

    public static VlogCHModel getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                instance = new VlogCHModel();
            }
        }

        return instance;
    }

    /**
     * Returns null when there is no diagram or wrapper, when the root is a port component, a port
     * or a field, or when it is neither a component nor an xvm element. Otherwise it builds the
     * tree, then connections, then interfaces. The root's depth is levelCounter[0] - 1: for a root
     * with one level of children the counter goes {1,0} to {1,1} to {2,2}, giving depth 1.
     */
    @Override
    public CHRoot createRoot(ICHDiagram diagram, DProgressMonitor progressMonitor) throws DCanceledException {
        progressMonitor.checkCanceled();

        if (diagram == null) {
            return null;
        }
        // The diagram depth serves both as the last visible level for the builders and as the
        // index stored on the root.
        int index = diagram.getDepth();
        // Chooses how virtual interfaces are matched to config set calls in addVirtualInterface:
        // by qualified name and type, or by type alone.
        boolean showInterfaces = diagram.isActiveView();
        IDVTElementWrapper treeRoot = diagram.getWrapper();
        if (treeRoot == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.project = treeRoot.getProject();

        // Keeps everything up to and including the last dot of the root's label, for example
        // "top.env." for "top.env.agent". Labels of the rewrapped element below are prefixed with
        // it, so keys stay full names.
        String designPrefix = getElementLabel(treeRoot, "");
        if (designPrefix.contains(".")) {
            bundle.designPrefix = designPrefix.substring(0, designPrefix.lastIndexOf('.') + 1);
        }

        RfXvmBase element = treeRoot.getRfElement(RfXvmBase.class);
        // addPrefix is true only when the root's parent is a top-level node and the element is not
        // an object instance. It is passed only for the root, which then shows its type name as
        // its label.
        boolean usePrefix = treeRoot.getParent() != null && treeRoot.getParent().getParent() == null && !(element instanceof RfXvmObjectInstance);

        XXVMComponent component = treeRoot.getRfElement(XXVMComponent.class);

        if (component != null) {
            if (component instanceof XXVMPortComponent || component instanceof XCustomPortComponent) {
                return null;
            }

            RfTreeElementWrapper componentWrapper = new RfTreeElementWrapper(component);
            // Fills the new wrapper's children from the component, so the tree walk below sees its
            // subcomponents.
            VHViewUtil.addComponentNodes(new LinkedHashSet<>(), componentWrapper, component, false, false, null, null);
            // [0] holds the deepest level reached, [1] the current level
            int[] levelCounter = new int[] {1, 0};
            // Component keys use the first piece that splitLiteral gives for the component's name
            // and full name. This lets them match the full names that connectComponentPorts reads
            // from port components.
            bundle.designPrefix = DVTStringUtil.splitLiteral(component.getName(), component.getFullName())[0];
            CHContainer chComponent = buildComponentTree(componentWrapper, null, levelCounter, index, usePrefix, bundle, progressMonitor);

            Set<CHConnection> connections = new LinkedHashSet<>();
            String prefix = getElementLabel(componentWrapper, bundle.designPrefix);
            connectComponentPorts(component, connections, prefix, bundle, progressMonitor);

            CHDesign chDesign = new CHDesign();
            // Works on a copy, so removing the getters-without-setters group does not change the
            // builder's own map of calls.
            Map<String, List<IXXVMConfigDBSetGetCallInfo>> callInfo = new LinkedHashMap<>(XXVMBuilder.INSTANCE.getConfigDBCalls());
            callInfo.remove(ConfigDBViewFilters.GETTERS_WITHOUT_SETTERS.getLabel());

            collectInterfaces(componentWrapper, connections, chDesign, callInfo, showInterfaces, bundle, progressMonitor);

            // buildComponentTree returns a CHUVMComponent here, because the root wrapper holds a
            // component, so the cast holds.
            CHRoot chRoot = new CHRoot((CHUVMComponent) chComponent, chDesign, new ArrayList<>(connections), levelCounter[0] - 1, LanguageKind.VLOG);
            chRoot.setIndex(index);

            // Records which branch built the model, components here and objects below.
            diagram.setComponentMode(true);

            return chRoot;

        } else if (element != null) {
            if (element instanceof RfXvmPort || element instanceof RfXvmField) {
                return null;
            }

            RfXvmObject object = getObjectOf(treeRoot);
            RfTreeElementWrapper objectWrapper = new RfTreeElementWrapper(element);

            boolean addHistorical = false;

            // Fills the object wrapper's children from the object; historical nodes are not added.
            VHViewUtil.addObjectNodes(new LinkedHashSet<>(), objectWrapper, object, false, false, addHistorical, null, null);

            // [0] holds the deepest level reached, [1] the current level
            int[] levelCounter = new int[] {1, 0};
            CHContainer chObject = buildObjectTree(objectWrapper, null, levelCounter, index, usePrefix, bundle, progressMonitor);

            Set<CHConnection> connections = new LinkedHashSet<>();
            String prefix = getElementLabel(objectWrapper, bundle.designPrefix);
            // The visitor pass has to come before propagation, because propagation starts from the
            // ignored and resolved marks that the visitor sets.
            collectConnections(objectWrapper, connections, prefix, bundle, progressMonitor);

            propagateConnections(bundle.project, connections);

            CHDesign chDesign = new CHDesign();
            // Interface links are added after propagation, so they and their bridged copies are
            // never walked by propagateConnections.
            collectFieldInterfaces(objectWrapper, connections, chDesign, bundle, progressMonitor);

            CHRoot chRoot = new CHRoot((CHUVMComponent) chObject, chDesign, new ArrayList<>(connections), levelCounter[0] - 1, LanguageKind.VLOG);
            chRoot.setIndex(index);

            diagram.setComponentMode(false);

            return chRoot;

        }
        return null;
    }

    /**
     * Works in two phases. First, every connection with a marked end starts a walk from that end,
     * preferring the source, inward if the end is ignored. One visited set is shared, so each port
     * is walked at most once in this phase. Second, each PORT-EXPORT pair with neither end visited
     * is walked from the export inward and from the port outward, each walk with fresh sets.
     * Connections created on the way are added only at the end, since the set is being iterated.
     */
    private void propagateConnections(IProject project, Set<CHConnection> connections) {
        Set<CHPort> visited = new HashSet<>();
        Set<CHConnection> newConnections = new HashSet<>();
        for (CHConnection connection : connections) {
            CHPort source = connection.getSource();
            CHPort target = connection.getTarget();

            if (source.isIgnored() || source.isResolved()) {
                // The target is used only when the source has neither mark.
                propagateFromPort(source, source.isIgnored(), visited, new HashSet<>(), newConnections, project, null);
            } else if (target.isIgnored() || target.isResolved()) {
                propagateFromPort(target, target.isIgnored(), visited, new HashSet<>(), newConnections, project, null);
            }
        }

        for (CHConnection connection : connections) {
            CHPort port = connection.getSource();

            if (visited.contains(port)) {
                continue;
            }

            if (port.getKind() != CHPort.Kind.PORT && port.getKind() != CHPort.Kind.EXPORT) {
                continue;
            }

            CHPort port2 = connection.getTarget();

            if (visited.contains(port2)) {
                continue;
            }

            if (port2.getKind() != CHPort.Kind.PORT && port2.getKind() != CHPort.Kind.EXPORT) {
                continue;
            }

            boolean portAndExport = port.getKind() == CHPort.Kind.PORT && port2.getKind() == CHPort.Kind.EXPORT;
            boolean exportAndPort = port.getKind() == CHPort.Kind.EXPORT && port2.getKind() == CHPort.Kind.PORT;

            // base is always the PORT end and target the EXPORT end. For source EXPORT and target
            // PORT, base is port2 and the connection gets markFixed. For source PORT and target
            // EXPORT it stays unmarked.
            CHPort base = portAndExport ? port : exportAndPort ? port2 : null;
            CHPort target = portAndExport ? port2 : exportAndPort ? port : null;

            // Two ports or two exports give no pair and are skipped.
            if (base == null || target == null) {
                continue;
            }

            if (exportAndPort) {
                connection.markFixed();
            }

            // Preloading the pair's own connection makes the walks treat it as part of the current
            // chain.
            Set<CHConnection> chainedPathAddendum = new HashSet<>();
            chainedPathAddendum.add(connection);
            propagateFromPort(target, true, new HashSet<>(), chainedPathAddendum, newConnections, project, connection);
            propagateFromPort(base, false, new HashSet<>(), chainedPathAddendum, newConnections, project, connection);
        }

        connections.addAll(newConnections);
    }

    /**
     * Depth-first walk over a port's connections, skipping the one the walk came in on. With
     * fromInside, the port is the source and the far end the target; otherwise the reverse. Both
     * choices recurse into the far end. chainedPathAddendum gains and loses each connection around
     * its recursion, so it holds the current path plus any preloaded entries. New connections are
     * attached to the port only after its loop, so the collection being iterated is not changed.
     */
    private void propagateFromPort(CHPort port, boolean fromInside, Set<CHPort> visited, Set<CHConnection> chainedPathAddendum, Set<CHConnection> newConnections, IProject project, CHConnection source) {
        if (visited.contains(port)) {
            return;
        }

        visited.add(port);

        Set<CHConnection> myNewConnections = new HashSet<>();
        Collection<CHConnection> connections = port.getConnections();
        for (CHConnection connection : connections) {
            if (connection.equals(source)) {
                continue;
            }

            CHPort sourcePort = fromInside   ? port : port.equals(connection.getSource()) ? connection.getTarget() : connection.getSource();
            CHPort targetPort = fromInside ? port.equals(connection.getSource()) ? connection.getTarget() : connection.getSource() : port;

            // If either end is bidirectional, a hidden connection is created. In both branches it
            // runs from the existing connection's target to its source.
            if (sourcePort.getDirection() == CHPort.DirectionKind.BIDIRECTIONAL || targetPort.getDirection() == CHPort.DirectionKind.BIDIRECTIONAL) {
                if (sourcePort.equals(connection.getSource())) {
                    addConnectionIfNew(new CHConnection(targetPort, sourcePort, getLanguageKind(), project), connections, myNewConnections);
                } else {
                    addConnectionIfNew(new CHConnection(sourcePort, targetPort, getLanguageKind(), project), connections, myNewConnections);
                }
            } else if ((sourcePort.isResolved() && targetPort.isIgnored()) || chainedPathAddendum.contains(connection)) {
                if (sourcePort.equals(connection.getSource())) {
                    connection.markFixed();
                }
            } else {
                if (!sourcePort.equals(connection.getSource())) {
                    connection.markFixed();
                }
            }

            chainedPathAddendum.add(connection);
            propagateFromPort(fromInside ? targetPort : sourcePort, fromInside, visited, chainedPathAddendum, newConnections, project, source);
            chainedPathAddendum.remove(connection);
        }

        newConnections.addAll(myNewConnections);
        for (CHConnection connection : myNewConnections) {
            port.addConnection(connection);
        }
    }

    /**
     * Checks only against the port's current connections, using CHConnection equality. Each added
     * connection is hidden, and repeats inside myNewConnections collapse because it is a set.
     */
    private void addConnectionIfNew(CHConnection connection, Collection<CHConnection> connections, Set<CHConnection> myNewConnections) {
        if (connections.contains(connection)) {
            return;
        }

        connection.setVisible(false);
        myNewConnections.add(connection);
    }

    /**
     * For each component wrapper, finds fields of the declared class whose type is a virtual
     * interface, directly or through an alias to an interface. It gives each one a port via
     * addVirtualInterface. An early return here also skips the wrapper's children.
     */
    private void collectInterfaces(IDVTElementWrapper wrapper, Set<CHConnection> connections, CHDesign chDesign, Map<String, List<IXXVMConfigDBSetGetCallInfo>> callInfo, boolean showInterfaces, Bundle bundle, DProgressMonitor progressMonitor) throws DCanceledException {
        progressMonitor.checkCanceled();

        Object element = wrapper.getRfElement();

        // A dummy element ends the walk for its whole subtree.
        if (element instanceof RfDummyElement) {
            return;
        }

        // Only component wrappers have a declared class; any other element returns here, and its
        // children are not visited.
        RfClass componentType = (RfClass) (element instanceof XXVMComponent ? ((XXVMComponent) element).getDeclaration() : null);

        if (componentType == null) {
            return;
        }

        List<RfField> interfaceFields = componentType.getFieldsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PROTECTED);
        if (interfaceFields == null) {
            return;
        }

        String qualifiedName = getElementLabel(wrapper, bundle.designPrefix);
        // The container must have been registered by buildComponentTree under the same qualified
        // name; without it the subtree is skipped.
        CHUVMComponent container = (CHUVMComponent) bundle.containers.get(qualifiedName);
        if (container == null) {
            return;
        }

        for (RfField field : interfaceFields) {
            IRfNamedElement elementType = field.getAssociatedType();
            boolean isVirtualInterface = (field.getDataType() != null && field.getDataType().isVirtualInterface()) ? true : false;

            if (!isVirtualInterface && elementType instanceof IRfTypeAliasElement) {
                isVirtualInterface = DesignUtils.getDesignKind(((IRfTypeAliasElement) elementType).getTranslatedType()) == IRfNamedElement.ElementKind.VLOG_INTERFACE;
            }

            if (!isVirtualInterface || elementType == null) {
                continue;
            }

            addVirtualInterface(wrapper, container, field, chDesign, connections, callInfo, showInterfaces, bundle);
        }

        if (wrapper.getChildren() != null) {
            for (Iterator iter = wrapper.getChildren().iterator(); iter.hasNext();) {
                IDVTElementWrapper child = (IDVTElementWrapper) iter.next();
                collectInterfaces(child, connections, chDesign, callInfo, showInterfaces, bundle, progressMonitor);
            }
        }
    }

    /**
     * Creates a virtual interface port named "<component label>.<field>" and links it to a port
     * for each matching value-holder set call in callInfo. When showInterfaces is false, matching
     * uses the type name alone and targets one shared design interface per type. Otherwise
     * matching uses the qualified name and type, and resolveConfigPort finds the target. The port
     * is created even when nothing matches.
     */
    private void addVirtualInterface(IDVTElementWrapper wrapper, CHUVMComponent objectContainer, RfField fChpf, CHDesign chDesign, Set<CHConnection> connections, Map<String, List<IXXVMConfigDBSetGetCallInfo>> callInfo, boolean showInterfaces, Bundle bundle) {
        String fChpfName = fChpf.getName();
        IRfNamedElement chpfType = fChpf.getAssociatedType();
        chpfType = (chpfType instanceof IRfTypeAliasElement) ? ((IRfTypeAliasElement) chpfType).getTranslatedType() : chpfType;

        String componentUniqueName = getElementLabel(wrapper, bundle.designPrefix);
        String qualifiedName = componentUniqueName + "." + fChpfName;
        String typeName = chpfType.getName();

        CHVif chPortFrom = new CHVif(qualifiedName, fChpfName, typeName, objectContainer, bundle.project, getLanguageKind());
        objectContainer.addPort(chPortFrom);

        for (List<IXXVMConfigDBSetGetCallInfo> cmpCallInfo : callInfo.values()) {
            for (IXXVMConfigDBSetGetCallInfo cfgCi : cmpCallInfo) {
                // Only set calls that hold a value can name an instance; every other call info is
                // skipped.
                boolean validConfigSet = cfgCi instanceof XXVMConfigDBSetValueHolderCallInfo;
                if (!validConfigSet) {
                    continue;
                }

                CHPort chPortTo = null;

                if (!showInterfaces) {
                    if (!VHViewVirtualInterfaceProcessor.matchesConfigDbName(typeName, cfgCi)) {
                        continue;
                    }

                    chPortTo = findOrCreateInterface(chDesign, bundle, chpfType, typeName);

                } else {
                    if (!VHViewVirtualInterfaceProcessor.matchesConfigDbCall(qualifiedName, typeName, cfgCi)) {
                        continue;
                    }

                    chPortTo = resolveConfigPort(chDesign, (XXVMConfigDBSetValueHolderCallInfo) cfgCi, bundle, typeName);

                    if (chPortTo == null) {
                        continue;
                    }
                }

                CHConnection connection = new CHConnection(chPortFrom, chPortTo, getLanguageKind(), bundle.project);
                // The connection's go-to opens the config set call that produced it.
                connection.setTargetGoTo(cfgCi.getGoToInfo());
                chPortFrom.addConnection(connection);
                chPortTo.addConnection(connection);
                connections.add(connection);
                chPortFrom.getParent().markProcessed();
                chPortTo.getParent().markProcessed();
            }
        }
    }

    /**
     * Finds the elaborated path of the element the set call assigns. Its parent path names the
     * assignee container "design.<path>", which is created on demand. The call's value, cut at an
     * '@' that is not its first character, names the instance: "top.dut_if@5" gives type
     * "top.dut_if" and name "dut_if". Returns the instance container's first port, or null when
     * the path or ports are missing.
     */
    private CHPort resolveConfigPort(CHDesign chDesign, XXVMConfigDBSetValueHolderCallInfo configSet, Bundle bundle, String typeName) {
        String fieldName = configSet.getFieldName();

        IRfNamedElement assigneeElement = configSet.getNamedElement();
        if (assigneeElement == null) {
            return null;
        }

        IRfSingleLangProject pcm = assigneeElement.getRfProject();
        ElementPath instancePath = findElementPath(assigneeElement, pcm == null ? null : pcm.getELManager());

        if (instancePath == null) {
            return null;
        }

        ElementPath componentPath = instancePath.removeLastSegment();
        // Assumes the assigned element's enclosing scope is a named element.
        IRfNamedElement component = (IRfNamedElement) assigneeElement.getEnclosingScope();
        String componentName = component.getName();

        CHUVMComponent chAssigneeComponent = (CHUVMComponent) bundle.containers.get(DESIGN_NAME + "." + componentPath);

        if (chAssigneeComponent == null) {
            chAssigneeComponent = createPathComponent(chDesign, bundle, fieldName, componentPath, component, componentName);
        }

        String instanceName;
        String instanceType = configSet.getValue();

        int idx;
        // idx > 0 keeps a value that begins with '@' whole.
        if ((idx = instanceType.indexOf('@')) > 0) {
            instanceType = configSet.getValue().substring(0, idx);
        }
        instanceName = instanceType.substring(instanceType.lastIndexOf('.') + 1, instanceType.length());

        CHUVMComponent chInstance = (CHUVMComponent) bundle.containers.get(DESIGN_NAME + "." + instanceType);

        if (chInstance == null) {
            chInstance = createInstanceComponent(bundle, typeName, assigneeElement, chAssigneeComponent, instanceName, instanceType);
        }

        List<CHPort> ports = chInstance.getPorts();
        if (ports.isEmpty()) {
            return null;
        }
        return ports.get(0);
    }

    /**
     * Asks the elaboration memory for every instance of the element, with no count limit. It
     * returns the path of the first instance whose element is the very same object. Returns null
     * with no manager, for a non-instance element, or when nothing matches.
     */
    private ElementPath findElementPath(IRfNamedElement elemDecl, ELManager pcm) {
        if (pcm != null && elemDecl instanceof IRfInstanceElement) {
            List<ELInstance> eles = pcm.getMemory().findInstancesFor((IRfInstanceElement) elemDecl, Integer.MAX_VALUE);
            if (eles != null) {
                for (ELInstance ele : eles) {
                    if (ele.getElement() == elemDecl) {
                        return ele.getPath();
                    }
                }
            }
        }
        return null;
    }

    /**
     * For each port component child, links its full name to the full name of each of its
     * getChildren2 entries. A TLM FIFO end drops its last name segment, so
     * "top.env.fifo.put_export" becomes "top.env.fifo". Pairs missing from bundle.ports are
     * skipped. Recurses through getAllChildren to cover the whole component tree.
     */
    private void connectComponentPorts(IXXVMComponent component, Set<CHConnection> connections, String prefix, Bundle bundle, DProgressMonitor progressMonitor) throws DCanceledException {
        progressMonitor.checkCanceled();

        if (!(component instanceof XXVMComponent)) {
            return;
        }

        XXVMComponent verdiFCmp = (XXVMComponent) component;

        if (verdiFCmp.getChildren() != null && !verdiFCmp.getChildren().isEmpty()) {
            for (IXXVMComponent uvmFCmp : verdiFCmp.getChildren()) {
                if (!(uvmFCmp instanceof XXVMPortComponent)) {
                    continue;
                }

                XXVMPortComponent vhPortFCmp = (XXVMPortComponent) uvmFCmp;

                for (XXVMPortComponent vhControlFCmp : vhPortFCmp.getChildren2()) {
                    String portFromName = vhPortFCmp.getFullName();
                    String portToName = vhControlFCmp.getFullName();

                    if (vhPortFCmp.isTlmFifo()) {
                        String[] parts = DVTStringUtil.split2(DOT_PATTERN, portFromName);
                        DVTStringBuilder fbuffer = new DVTStringBuilder();
                        // Joins all segments but the last with dots; removeLastChar then drops the
                        // trailing dot.
                        for (int i = 0; i < parts.length - 1; i++) {
                            fbuffer.append(parts[i]).append(".");
                        }
                        fbuffer.removeLastChar();
                        portFromName = fbuffer.toString();
                    }

                    if (vhControlFCmp.isTlmFifo()) {
                        String[] parts = DVTStringUtil.split2(DOT_PATTERN, portToName);
                        DVTStringBuilder fbuffer = new DVTStringBuilder();
                        for (int i = 0; i < parts.length - 1; i++) {
                            fbuffer.append(parts[i]).append(".");
                        }
                        fbuffer.removeLastChar();
                        portToName = fbuffer.toString();
                    }

                    CHPort portFrom = bundle.ports.get(portFromName);
                    CHPort portTo = bundle.ports.get(portToName);

                    if (portFrom == null || portTo == null) {
                        continue;
                    }

                    CHConnection connection = new CHConnection(portFrom, portTo, getLanguageKind(), bundle.project);
                    portFrom.addConnection(connection);
                    portTo.addConnection(connection);
                    // The connection is already attached to both ports. It enters the diagram's
                    // set only when both ports have a parent container.
                    if (portFrom.getParent() == null || portTo.getParent() == null) {
                        continue;
                    }

                    portFrom.getParent().markProcessed();
                    portTo.getParent().markProcessed();
                    connections.add(connection);
                }
            }
        }

        for (IXXVMComponent child : verdiFCmp.getAllChildren()) {
            connectComponentPorts(child, connections, prefix, bundle, progressMonitor);
        }
    }

    /**
     * Makes one container per component wrapper and registers it under its qualified name. Each
     * child component of that component also becomes a port on the container, with kind and
     * direction parsed from its display name. The walk then recurses into the wrapper's children
     * with addPrefix false, so only the root can use its type name as its label. A wrapper without
     * a component yields null and adds nothing.
     */
    private CHContainer buildComponentTree(IDVTElementWrapper wrapper, CHUVMComponent parentComp, int[] levelCounter, int treeDepth, boolean addPrefix, Bundle bundle, DProgressMonitor progressMonitor) throws DCanceledException {
        progressMonitor.checkCanceled();
        XXVMComponent component = wrapper.getRfElement(XXVMComponent.class);
        if (component == null) {
            return null;
        }

        String label = null;
        String elementTypeName = null;
        if (addPrefix) {
            label = component.getTypeName();
        } else {
            label = component.getName();
            elementTypeName = component.getTypeName();
        }

        // Raises the current level and keeps the deepest level seen; the caller lowers the current
        // level after each child returns.
        levelCounter[0] = Math.max(levelCounter[0], ++levelCounter[1]);

        // A type name matching COMPONENT_PATTERN is replaced by the component's own type when it
        // has one.
        if (elementTypeName != null && IXXVMComponent.COMPONENT_PATTERN.matches(elementTypeName)) {
            elementTypeName = component.getType() != null ? component.getType() : elementTypeName;
        }

        String qualifiedName = getElementLabel(wrapper, bundle.designPrefix);
        CHUVMComponent newComponent = new CHUVMComponent(qualifiedName, label, elementTypeName, elementTypeName, parentComp, getLanguageKind(), null, bundle.project, wrapper);
        newComponent.setSelected(true);
        newComponent.setLevel(levelCounter[1] - 1);
        newComponent.buildNameParts();
        newComponent.buildQualifiedNames();
        // Containers below the diagram depth are built but hidden and disabled, so connections can
        // still reach them.
        if (newComponent.getDepth() > treeDepth) {
            newComponent.setVisibleIf(false, true);
            newComponent.setEnabled(false);
        }
        bundle.containers.put(qualifiedName, newComponent);
        if (parentComp != null) {
            parentComp.addChild(newComponent);
        } else {
            // A root container is always disabled.
            newComponent.setEnabled(false);
        }

        List<IXXVMComponent> subcomponents = component.getChildren();
        if (subcomponents != null && !subcomponents.isEmpty()) {
            for (IXXVMComponent subcomponent : subcomponents) {
                // Assumes every child component is an XXVMComponent; another implementation fails
                // the cast.
                XXVMComponent xvmSubcomponent = (XXVMComponent) subcomponent;
                String subcomponentType = xvmSubcomponent.getType();
                String pathName = qualifiedName + "." + xvmSubcomponent.getName();
                CHPort newPort = new CHUVMPort(pathName, xvmSubcomponent.getName(), subcomponentType,
                        subcomponentType, CHPort.Kind.fromString(null, xvmSubcomponent.getDisplayName(LanguageKind.VLOG, false)),
                        CHPort.DirectionKind.fromString(xvmSubcomponent.getDisplayName(LanguageKind.VLOG, false)), newComponent, bundle.project, getLanguageKind());
                newPort.setSelected(true);
                newPort.buildNameChain();
                newPort.buildLabelChain();
                newComponent.addPort(newPort);

                // Key "<owner qualified name>.<child name>"; with the component-mode prefix this
                // equals the full names that connectComponentPorts looks up.
                bundle.ports.put(pathName, newPort);
            }
        }

        if (wrapper.getChildren() != null) {
            for (Iterator iter = wrapper.getChildren().iterator(); iter.hasNext();) {
                IDVTElementWrapper child = (IDVTElementWrapper) iter.next();
                buildComponentTree(child, newComponent, levelCounter, treeDepth, false, bundle, progressMonitor);
                levelCounter[1]--;
            }
        }

        return newComponent;
    }

    /**
     * Object-mode version of buildComponentTree. Containers are labeled with an element label and
     * a compile state prefix. Ports come from RfXvmFactory.getAllPorts, and each port's kind and
     * direction come from its port type's name after an alias is resolved. A dummy element under a
     * parent adds no container and returns the parent. A recurrence marker also replaces the
     * parent's label.
     */
    private CHContainer buildObjectTree(IDVTElementWrapper wrapper, CHUVMComponent parentComp, int[] levelCounter, int treeDepth, boolean addPrefix, Bundle bundle, DProgressMonitor progressMonitor) throws DCanceledException {
        progressMonitor.checkCanceled();
        Object element = wrapper.getRfElement();

        if (element instanceof RfDummyElement && parentComp != null) {
            String dummyName = ((RfDummyElement) element).getName();
            if ("[...recurrence detected]".equals(dummyName)) {
                parentComp.setLabel(dummyName);
            }
            return parentComp;
        }

        String elementTypeName = objectName(element);
        String label = null;
        if (addPrefix) {
            label = elementTypeName;
            elementTypeName = null;
        } else {
            label = elementLabel(wrapper);
        }

        // Yields labels such as "[S] env" for shallow-compiled elements.
        label = compileStatePrefix(wrapper) + label;

        levelCounter[0] = Math.max(levelCounter[0], ++levelCounter[1]);

        String qualifiedName = getElementLabel(wrapper, bundle.designPrefix);
        CHUVMComponent newComponent = new CHUVMComponent(qualifiedName, label, elementTypeName, elementTypeName, parentComp, getLanguageKind(), null, bundle.project, wrapper);
        newComponent.setLevel(levelCounter[1] - 1);
        newComponent.buildNameParts();
        newComponent.buildQualifiedNames();
        if (newComponent.getDepth() > treeDepth) {
            newComponent.setVisibleIf(false, true);
            newComponent.setEnabled(false);
        }

        bundle.containers.put(qualifiedName, newComponent);
        if (parentComp != null) {
            parentComp.addChild(newComponent);
        } else {
            newComponent.setEnabled(false);
        }

        RfXvmObject object = getObjectOf(wrapper);
        List<RfXvmPort> ports = RfXvmFactory.getAllPorts(object);
        if (ports != null) {
            for (RfXvmPort port : ports) {
                // The displayed type comes from the field's type as seen from the owning object's
                // class; it may be "".
                String portTypeName = portTypeName(port, object == null ? null : object.getNamedElement());
                RfNamedElement portElement = port.getPortType();
                IRfNamedElement portType = portElement instanceof IRfTypeAliasElement ? ((IRfTypeAliasElement) portElement).getTranslatedType() : portElement;
                String name = portElement != null ? portElement.getName() : "";
                String translatedName = portType != null ? portType.getName() : "";
                String pathName = qualifiedName + "." + port.getName();
                CHPort newPort = new CHUVMPort(pathName, port.getName(), name,
                        portTypeName, CHPort.Kind.fromString(null, translatedName), CHPort.DirectionKind.fromString(translatedName), newComponent, bundle.project, getLanguageKind());
                newPort.buildNameChain();
                newPort.buildLabelChain();
                newComponent.addPort(newPort);

                bundle.ports.put(pathName, newPort);
            }
        }

        if (wrapper.getChildren() != null) {
            for (Iterator iter = wrapper.getChildren().iterator(); iter.hasNext();) {
                IDVTElementWrapper child = (IDVTElementWrapper) iter.next();
                buildObjectTree(child, newComponent, levelCounter, treeDepth, false, bundle, progressMonitor);
                levelCounter[1]--;
            }
        }

        return newComponent;
    }

    /**
     * Runs a ConnectionVisitor over each object's code, depth first. Each child wrapper is visited
     * with its own qualified name as prefix, so the expressions in its code resolve against its
     * own container. Wrappers with no object or named element stop the walk, and their children
     * are not visited.
     */
    private void collectConnections(IDVTElementWrapper wrapper, Set<CHConnection> connections, String prefix, Bundle bundle, DProgressMonitor progressMonitor) throws DCanceledException {
        progressMonitor.checkCanceled();
        RfXvmObject object = wrapper.getRfElement() instanceof RfXvmObjectInstance ? wrapper.getRfElement(RfXvmObjectInstance.class).getObject() : wrapper.getRfElement(RfXvmObject.class);
        if (object == null) {
            return;
        }
        IRfNamedElement element = object.getNamedElement();
        if (element == null) {
            return;
        }

        element.visitHidObject(null, new ConnectionVisitor(prefix, connections, bundle));

        if (wrapper.getChildren() == null) {
            return;
        }

        for (Iterator iter = wrapper.getChildren().iterator(); iter.hasNext();) {
            IDVTElementWrapper child = (IDVTElementWrapper) iter.next();

            String qualifiedName = getElementLabel(child, bundle.designPrefix);
            collectConnections(child, connections, qualifiedName, bundle, progressMonitor);
        }
    }

    /**
     * Object-mode counterpart of collectInterfaces. The class is a member field's type resolved
     * through asRfClass, or the named class itself. Each virtual interface field with a
     * non-encrypted type gets a port linked to a design-level interface "(type)" shared by every
     * field of that type. connectThroughContainers then lifts the link out of nested objects.
     */
    private void collectFieldInterfaces(IDVTElementWrapper wrapper, Set<CHConnection> connections, CHDesign chDesign, Bundle bundle, DProgressMonitor progressMonitor) throws DCanceledException {
        progressMonitor.checkCanceled();
        if (wrapper.getRfElement() instanceof RfDummyElement) {
            return;
        }

        IRfNamedElement nameElement = wrapper.getRfElement() instanceof RfXvmBase ? ((RfXvmBase) wrapper.getRfElement()).getNamedElement() : null;
        RfClass componentType = null;

        if (nameElement instanceof RfField && ((RfField) nameElement).getEnclosingScope() instanceof RfClass) {
            componentType = asRfClass(((RfField) nameElement).getAssociatedType());
        } else if (nameElement instanceof RfClass) {
            componentType = (RfClass) nameElement;
        }

        if (componentType == null) {
            return;
        }

        List<RfField> interfaceFields = componentType.getFieldsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PROTECTED);
        if (interfaceFields == null) {
            return;
        }

        String qualifiedName = getElementLabel(wrapper, bundle.designPrefix);
        CHUVMComponent container = (CHUVMComponent) bundle.containers.get(qualifiedName);
        if (container == null) {
            return;
        }

        for (RfField field : interfaceFields) {
            IRfNamedElement elementType = field.getAssociatedType();
            boolean isVirtualInterface = (field.getDataType() != null && field.getDataType().isVirtualInterface()) ? true : false;

            if (!isVirtualInterface && elementType instanceof IRfTypeAliasElement) {
                isVirtualInterface = DesignUtils.getDesignKind(((IRfTypeAliasElement) elementType).getTranslatedType()) == IRfNamedElement.ElementKind.VLOG_INTERFACE;
            }

            if (!isVirtualInterface || elementType == null) {
                continue;
            }

            elementType = elementType instanceof IRfTypeAliasElement ? ((IRfTypeAliasElement) elementType).getTranslatedType() : elementType;

            if (elementType.isInsideEncrypted()) {
                continue;
            }

            String fieldName = field.getName();
            String chpfTypeName = elementType.getName();

            CHVif chPortFrom = new CHVif(qualifiedName + "." + fieldName, fieldName, chpfTypeName, container, bundle.project, getLanguageKind());
            container.addPort(chPortFrom);

            CHPort chPortTo = null;
            // No break: if several design ports match, the last one is used. A port created here
            // is not put into bundle.ports, so later fields find it only by this scan.
            for (CHPort chDPort : chDesign.getPorts()) {
                if (chDPort.getName().equals("(" + chpfTypeName + ")")) {
                    chPortTo = chDPort;
                }
            }
            if (chPortTo == null) {
                chPortTo = new CHInterface(DESIGN_NAME + "." + chpfTypeName, "(" + chpfTypeName + ")", chpfTypeName, chDesign, bundle.project, getLanguageKind());
                GoToInfo goTo = GoToInfo.sourceOf(elementType);
                ((CHInterface) chPortTo).setGoTo(goTo);

                chDesign.addPort(chPortTo);
            }

            CHConnection connection = new CHConnection(chPortFrom, chPortTo, getLanguageKind(), bundle.project);
            chPortFrom.addConnection(connection);
            chPortTo.addConnection(connection);
            connections.add(connection);
            chPortFrom.getParent().markProcessed();
            chPortTo.getParent().markProcessed();

            connectThroughContainers(chPortFrom, chPortTo, connection, connections);
        }

        if (wrapper.getChildren() == null) {
            return;
        }

        for (Iterator iter = wrapper.getChildren().iterator(); iter.hasNext();) {
            IDVTElementWrapper child = (IDVTElementWrapper) iter.next();
            collectFieldInterfaces(child, connections, chDesign, bundle, progressMonitor);
        }
    }

    /**
     * Lifts an interface link out of nested object containers. The port gets a counterpart on the
     * container's parent, and the link is split there by bridgeConnection. The walk repeats from
     * the counterpart. It stops at a top-level or non-object container, when no outer port is
     * found, or once the counterpart sits on a component container.
     */
    private void connectThroughContainers(CHPort source, CHPort target, CHConnection connection, Set<CHConnection> connections) {
        if (source == null || target == null || connection == null) {
            return;
        }

        CHContainer sourceContainer = source.getParent();

        if (isTopLevel(sourceContainer) || !isObjectContainer(sourceContainer)) {
            return;
        }

        CHPort outerSource = findOuterPort(source);
        if (outerSource == null) {
            return;
        }

        CHConnection newConn = bridgeConnection(outerSource, target, connection, connections);

        CHContainer outerSourceContainer = outerSource.getParent();

        if (isComponentContainer(outerSourceContainer)) {
            return;
        }

        connectThroughContainers(outerSource, target, newConn, connections);
    }

    /**
     * Returns the port with the same name and qualifier on the source container's parent, creating
     * a labeled copy there when missing. The copy's id is the parent's id plus "." plus the port
     * name. Returns null when the source has no container or the parent is top-level.
     */
    private CHPort findOuterPort(CHPort source) {
        CHContainer outerSourceContainer = source.getParent();
        if (outerSourceContainer == null) {
            return null;
        }

        CHContainer outerOuterSourceContainer = outerSourceContainer.getParent();
        if (isTopLevel(outerOuterSourceContainer)) {
            return null;
        }

        CHPort outerSource = outerOuterSourceContainer.findPort(source.getName(), source.getQualifier());
        if (outerSource == null) {
            outerSource = source.copyWithLabel(outerOuterSourceContainer, outerOuterSourceContainer.getId() + "." + source.getName());
            if (outerSource != null) {
                outerOuterSourceContainer.addPort(outerSource);
            }
        }
        return outerSource;
    }

    /**
     * True when the container is null or has no parent; every other container gives false.
     */
    private boolean isTopLevel(CHContainer container) {
        return (container != null && (container == null || container.getParent() != null)) ? false : true;
    }

    /**
     * True only for a tree wrapper holding an xvm element whose factory type is OBJECT or
     * OBJECT_INSTANCE.
     */
    private boolean isObjectContainer(CHContainer container) {
        IDVTElementWrapper parentWrapper = container.getWrapper();
        if (!(parentWrapper instanceof RfTreeElementWrapper)) {
            return false;
        }

        RfTreeElementWrapper wrapper = (RfTreeElementWrapper) parentWrapper;
        if (wrapper != (RfTreeElementWrapper) parentWrapper) {
            return false;
        }

        Object uobject = wrapper.getRfElement();
        if (!(uobject instanceof RfXvmBase)) {
            return false;
        }

        RfXvmBase xuObject = (RfXvmBase) uobject;
        if (xuObject != (RfXvmBase) uobject) {
            return false;
        }

        RfXvmBase.Type subtype = RfXvmFactory.getObjectType(xuObject);
        return (RfXvmBase.Type.OBJECT == subtype || RfXvmBase.Type.OBJECT_INSTANCE == subtype) ? true : false;
    }

    /**
     * True only for a tree wrapper holding an xvm element whose factory type is COMPONENT or
     * COMPONENT_INSTANCE; it ends the lifting in connectThroughContainers.
     */
    private boolean isComponentContainer(CHContainer container) {
        IDVTElementWrapper parentWrapper = container.getWrapper();
        if (!(parentWrapper instanceof RfTreeElementWrapper)) {
            return false;
        }

        RfTreeElementWrapper wrapper = (RfTreeElementWrapper) parentWrapper;
        if (wrapper != (RfTreeElementWrapper) parentWrapper) {
            return false;
        }

        Object uobject = wrapper.getRfElement();
        if (!(uobject instanceof RfXvmBase)) {
            return false;
        }

        RfXvmBase xuObject = (RfXvmBase) uobject;
        if (xuObject != (RfXvmBase) uobject) {
            return false;
        }

        RfXvmBase.Type type = RfXvmFactory.getObjectType(xuObject);
        return (RfXvmBase.Type.COMPONENT == type || RfXvmBase.Type.COMPONENT_INSTANCE == type) ? true : false;
    }


    private CHConnection bridgeConnection(CHPort outerSource, CHPort target, CHConnection outerConnection, Set<CHConnection> connections) {
        // Create connection for the bridge
        CHConnection newConn = outerConnection.copyWith(outerSource, target);
        outerSource.addConnection(newConn);
        target.addConnection(newConn);

        // Move outer connection through the container
        target.removeConnection(outerConnection);
        outerConnection.setTarget(outerSource); // Just change target
        outerSource.addConnection(outerConnection);

        connections.add(newConn);

        outerSource.getParent().markProcessed();
        return newConn;
    }


    /**
     * Finds or creates the single design-level port for an interface type, named "(type)" with id
     * "design.type". A new port is registered under "design." plus its name, for example
     * "design.(my_if)". Its go-to opens the interface's source.
     */
    private CHPort findOrCreateInterface(CHDesign chDesign, Bundle bundle, IRfNamedElement elementType, String chpfTypeName) {
        CHPort chPortTo = null;
        for (CHPort chDPort : chDesign.getPorts()) {
            if (chDPort.getName().equals("(" + chpfTypeName + ")")) {
                chPortTo = chDPort;
                break;
            }
        }

        if (chPortTo == null) {
            chPortTo = new CHInterface(DESIGN_NAME + "." + chpfTypeName, "(" + chpfTypeName + ")", chpfTypeName, chDesign, bundle.project, getLanguageKind());
            GoToInfo goTo = GoToInfo.sourceOf(elementType);
            ((CHInterface) chPortTo).setGoTo(goTo);

            chDesign.addPort(chPortTo);
            String chPName = DESIGN_NAME + "." + chPortTo.getName();
            bundle.ports.put(chPName, chPortTo);
        }
        return chPortTo;
    }

    /**
     * Creates a visible container "design.<instanceType>" under the assignee container, with one
     * unnamed interface port. The port is registered under "design." + instanceType + typeName
     * with no separator, for example "design.top.vifmy_if". For instances the fallback go-to opens
     * the declared type, taken from the element inside an instance list.
     */
    private CHUVMComponent createInstanceComponent(Bundle bundle, String typeName, IRfNamedElement element, CHUVMComponent chAssigneeComponent, String instanceName, String instanceType) {
        CHUVMComponent chInstance;
        chInstance = new CHUVMComponent(DESIGN_NAME + "." + instanceType, instanceName, typeName, typeName, chAssigneeComponent, getLanguageKind(), "", bundle.project, new RfTreeElementWrapper(element));
        chInstance.setVisibleIf(true, true);

        CHInterface chi = new CHInterface(DESIGN_NAME + "." + instanceType + typeName, "", typeName, chInstance, bundle.project, getLanguageKind());
        chInstance.addPort(chi);

        chInstance.setGoToInfo(GoToInfo.sourceOf(element));

        if (element instanceof RfInstance) {
            IRfNamedElement instAssociatedType = ((RfInstance) element).getAssociatedType();
            if (instAssociatedType instanceof RfInstance.RfInstanceList) {
                instAssociatedType = ((RfInstance.RfInstanceList) instAssociatedType).getAssociatedType();
            }
            chInstance.setFallbackGoToInfo(GoToInfo.sourceOf(instAssociatedType.getDeclaration().getNamedElement()));
        }

        chAssigneeComponent.addChild(chInstance);
        bundle.containers.put(DESIGN_NAME + "." + instanceType, chInstance);

        String chPName = DESIGN_NAME + "." + instanceType + typeName;
        bundle.ports.put(chPName, chi);
        return chInstance;
    }

    /**
     * Names the container by the bare path string, but registers it under "design.<path>". This is
     * the key resolveConfigPort looks up, so later set calls for the same component reuse it.
     */
    private CHUVMComponent createPathComponent(CHDesign chDesign, Bundle bundle, String fieldName, ElementPath componentPath, IRfNamedElement component, String componentName) {
        CHUVMComponent chAssigneeComponent;
        chAssigneeComponent = new CHUVMComponent(componentPath.toString(), componentPath.toString(), componentName, componentName, chDesign, getLanguageKind(), fieldName, bundle.project, new RfTreeElementWrapper(component));
        chAssigneeComponent.setVisibleIf(true, true);
        chAssigneeComponent.setFallbackGoToInfo(GoToInfo.sourceOf(component));

        chDesign.addChild(chAssigneeComponent);
        bundle.containers.put(DESIGN_NAME + "." + componentPath.toString(), chAssigneeComponent);
        return chAssigneeComponent;
    }

    /**
     * Uses the xvm element's own name, or the named element's name when that is empty, and appends
     * "[]" for array fields, so "agents" becomes "agents[]". Returns "" without an xvm element or
     * named element.
     */
    private String elementLabel(IDVTElementWrapper wrapper) {
        if (wrapper == null) {
            return "";
        }

        Object object = wrapper.getRfElement();
        if (!(object instanceof RfXvmBase)) {
            return "";
        }

        IRfNamedElement namedElement = ((RfXvmBase) object).getNamedElement();
        if (namedElement == null) {
            return "";
        }

        String name = ((RfXvmBase) object).getName();
        if (name == null || name.isEmpty()) {
            name = namedElement.getName();
        }

        if (namedElement instanceof RfField) {
            DataType dt = ((RfField) namedElement).getDataType();
            if (dt != null) {
                if (dt.isArray()) {
                    name += "[]";
                }
            }
        }

        return name;
    }

    /**
     * The incremental check comes first, so an element flagged both ways gets "[iS] ".
     */
    private String compileStatePrefix(IDVTElementWrapper wrapper) {
        if (wrapper == null) {
            return "";
        }

        Object object = wrapper.getRfElement();
        if (!(object instanceof RfXvmBase)) {
            return "";
        }

        IRfNamedElement namedElement = ((RfXvmBase) object).getNamedElement();
        if (namedElement == null) {
            return "";
        }

        String prefix = "";

        if (namedElement.isIncrementalShallowCompiled()) {
            return "[iS] ";
        } else if (namedElement.isShallowCompiled()) {
            return "[S] ";
        }

        return prefix;
    }

    /**
     * An object instance yields the object it wraps; any other element yields null.
     */
    private RfXvmObject getObjectOf(IDVTElementWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }

        Object element = wrapper.getRfElement();

        if (element instanceof RfXvmObject) {
            return (RfXvmObject) element;

        } else if (element instanceof RfXvmObjectInstance) {
            return ((RfXvmObjectInstance) element).getObject();
        }

        return null;
    }

    /**
     * An instance yields its object's name unchanged. An object's name loses everything through
     * its first "::", so "pkg::cls::obj" becomes "cls::obj". Anything else gives "".
     */
    private String objectName(Object object) {
        String typeName = "";

        if (object instanceof RfXvmObjectInstance) {
            RfXvmObject parent = ((RfXvmObjectInstance) object).getObject();
            if (parent != null) {
                return parent.getName();
            }
        } else if (object instanceof RfXvmObject) {
            typeName = ((RfXvmObject) object).getName();
        }

        if (typeName.contains("::")) {
            typeName = typeName.substring(typeName.indexOf(':') + 2);
        }

        return typeName;
    }

    /**
     * Joins the names along the wrapper's path with dots and puts designName directly in front,
     * with no separator. "top." and path "env.agent" give "top.env.agent". An object instance
     * contributes its left-hand field's name when it has one, and unsupported elements contribute
     * "". Every key in Bundle comes from this method.
     */
    @Override
    public String getElementLabel(IDVTElementWrapper wrapper, String designName) {
        String suffix = ViewsUtilsCommon.joinPathNames(wrapper, ".", o -> {
            if (!(o instanceof IDVTElementWrapper)) {
                return "";
            }

            StringBuilder nameBuilder = new StringBuilder();
            Object element = ((IDVTElementWrapper) o).getRfElement();

            if (element instanceof RfXvmObjectInstance) {
                RfField chpf = ((RfXvmObjectInstance) element).getLHField();
                if (chpf != null) {
                    nameBuilder.append(chpf.getName());
                } else {
                    nameBuilder.append(((RfXvmObjectInstance) element).getName());
                }
            } else if (element instanceof RfXvmObject) {
                nameBuilder.append(((RfXvmObject) element).getName());
            } else if (element instanceof XXVMComponent) {
                nameBuilder.append(((XXVMComponent) element).getName());
            }

            return nameBuilder.toString();
        });

        return designName + suffix;
    }

    /**
     * Gives the name of an xvm element or the type of a component; anything else gives "".
     */
    @Override
    public String toLabel(Object object) {
        String typeName = "";

        if (object instanceof RfXvmBase) {
            typeName = ((RfXvmBase) object).getName();
        } else if (object instanceof XXVMComponent) {
            typeName = ((XXVMComponent) object).getType();
        }
        return typeName;
    }

    /**
     * Reads the type name from the port's field, as seen from the owner's default specialization
     * when the owner is a class. Returns "" without a port, field or name.
     */
    private String portTypeName(RfXvmPort rfp, IRfNamedElement pcmEl) {
        if (rfp == null) {
            return "";
        }

        RfField chpf = rfp.getRfField();
        IRfNamedElement type = pcmEl instanceof RfClass ? ((RfClass) pcmEl).getDefaultSpecialization(null) : pcmEl;
        String typeName = chpf != null ? chpf.getAssociatedTypeName(type, 50) : null;
        if (chpf != null && typeName != null) {
            return typeName;
        }
        return "";
    }

    /**
     * Follows list element types and alias targets until a class is reached. Names already
     * followed stop the loop, so an alias to a list to a class returns the class. Anything else
     * gives null.
     */
    private RfClass asRfClass(Object chpfType) {
        if (chpfType == null) {
            return null;
        }

        if (chpfType instanceof RfClass) {
            return (RfClass) chpfType;
        }

        // Any non-class, non-null input must be a named element, or this cast fails.
        IRfNamedElement type = (IRfNamedElement) chpfType;

        // Names already followed, so cyclic aliases do not loop forever
        Set<String> typeSet = new HashSet<>(4);
        while ((type instanceof RfListType || type instanceof RfTypeAlias) && !(typeSet.contains(type.getName()))) {
            if (type instanceof RfListType) {
                typeSet.add(type.getName());
                type = ((RfListType) type).getAssociatedType();
            }

            if (type instanceof RfTypeAlias) {
                typeSet.add(type.getName());
                type = ((RfTypeAlias) type).getTranslatedType2();
            }
        }

        return type instanceof RfClass ? (RfClass) type : null;
    }

    /**
     * Every element and connection made here is tagged with this kind.
     */
    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VLOG;
    }

    /**
     * Component elements always pass. An xvm element that has lost its named element, or any other
     * element type, throws DMessageException, so the diagram is not regenerated.
     */
    @Override
    public void onElementChanged(IDVTElementWrapper wrapper) {
        Object element = wrapper.getRfElement();

        if (element instanceof XXVMComponent) {
            return;

        }

        if (element instanceof RfXvmBase) {
            RfXvmBase xuElement = (RfXvmBase) element;
            if (xuElement.getNamedElement() == null) {
                throw new DMessageException("Could not generate diagram!\nInternal database has been changed since diagram was previously created!");
            }
        } else {
            throw new DMessageException("Could not generate diagram!");
        }
    }
}
