/*
 * Runs the unused-signal and multiple-driver analysis for one VHDL architecture, and makes the
 * architecture act as an extension of its entity for member, port, parameter and package lookups.
 * In checkUnused, an identity map from element to UnusedCheck is filled by up to three passes:
 * SignalReadWriteVisitor classifies assignment operators, a loop over sub-instance port maps
 * classifies port connections, and SignalReadVisitor records plain references and call arguments.
 * reportVariable then turns each collected signal's final state into warnings. The passes must run
 * in that order, because later ones only add or upgrade entries and read the drivers and kinds
 * left by earlier ones. Elaboration-time HID resolution is guarded by an elaboration flag so it
 * runs once, with the entity resolved before the architecture.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCLogic;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidUtils;

/**
 * An architecture is a block whose real enclosing scope is its entity, so most port, parameter and
 * name queries fall through to that entity when the architecture itself has no answer.
 */
public class RfArchitecture extends RfBlock implements IRfEntityComplement {

    /** For java serialization */
    private static final long serialVersionUID = 1L;

    /**
     * First analysis pass, over operators. For assignment-like operators it splits the flattened
     * HIDs into drivers and loads, marks loads as reads, and marks drivers as drives tagged with a
     * driver identity so that competing drivers can be detected. Port-connection operators are
     * left to the instance pass, and any other operator marks both sides as reads.
     */
    static class SignalReadWriteVisitor implements IHidVisitor {

        /**
         * Declaration and every assignment form combined into one qualifier mask, so a single
         * hasOccurrence call tells whether the operator is one whose left side is driven.
         */
        private static final long QUALIFIERS_MASK = HidUtils.toQualifiersSet(
                HidOperatorQualifier.IS_DECLARATION_EXPRESSION,
                HidOperatorQualifier.IS_CONTINUOUS_ASSIGN,
                HidOperatorQualifier.IS_NONBLOCKING_ASSIGN,
                HidOperatorQualifier.IS_BLOCKING_ASSIGN,
                HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN,
                HidOperatorQualifier.IS_SELECT_BLOCKING_ASSIGN,
                HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN
                );

        /**
         * Map shared with checkUnused and the later passes. Entries written here are read and
         * upgraded by the instance loop and by SignalReadVisitor.
         */
        private Map<IRfNamedElement, UnusedCheck> checks;
        private ParserPath parserPath;
        private RfNamedElement architecture;
        /**
         * Process enclosing the current holder's scope, or null. Outside generate blocks it serves
         * as the driver identity for non-continuous assignments.
         */
        private RfProcess process;
        /**
         * When true, drives are recorded without a driver identity, so code replicated by a
         * generate cannot freeze a signal as multiply driven.
         */
        private boolean inGenerate;
        private RfProject project;

        public SignalReadWriteVisitor(RfProject project, Map<IRfNamedElement, UnusedCheck> map, RfNamedElement architecture) {
            this.checks = map;
            this.architecture = architecture;
            this.project = project;
        }

        /**
         * Called once per holder before its operators are visited, so process and inGenerate
         * always describe the holder whose operators follow. If the scope is itself a process, it
         * is used directly; otherwise the nearest enclosing process is used.
         */
        @Override
        public void setHolder(IHidHolder holder) {
            IRfNamedElement scope = ((RfHidHolder)holder).getScope();
            IRfNamedElement scope2 = scope;
            if (scope instanceof RfProcess) {
                process = (RfProcess)scope;
            } else {
                process = scope.getEnclosingScope(RfProcess.class);
            }

            // The original scope is passed separately because the process may be null while the
            // scope is still a generate block.
            inGenerate = isInGenerate(process, scope2);
        }

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.parserPath = parserPath;
        }

        /**
         * True when scope2 is a generate block, or when enclosingScope or any ancestor of it is
         * one. For example, a process nested in a generate block returns true at the second
         * ancestor step. With a null enclosingScope, only scope2 is tested.
         */
        private static final boolean isInGenerate(IRfScopeElement enclosingScope, IRfScopeElement scope2) {

            if (scope2 instanceof RfBlock && ((RfBlock)scope2).isGenerate()) {
                return true;
            }

            if (enclosingScope == null) {
                return false;
            }

            // Climbs until getEnclosingScope returns null, testing each ancestor, including the
            // starting scope.
            for (IRfScopeElement ancestor = enclosingScope;;) {
                if ((ancestor instanceof RfBlock) && ((RfBlock)ancestor).isGenerate())
                    return true;
                IRfScopeElement tmp = ancestor.getEnclosingScope();
                if (tmp == null) {
                    break;
                }
                ancestor = tmp;
            }

            return false;
        }

        /**
         * Always returns true, so the HID traversal continues through every operator. Incomplete
         * operators are skipped without changing any check.
         */
        public final boolean checkOperator(RfHidOperator operator) {
            if (!operator.isComplete()) {
                return true;
            }

            boolean qualified = operator.hasOccurrence(QUALIFIERS_MASK);
            boolean continuousAssign = operator.hasOccurrence(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN);
            boolean portConnection = operator.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION);

            // A port connection without an assignment qualifier leaves the map untouched here,
            // because the instance loop in checkUnused classifies those connections from the port
            // directions.
            if (qualified || portConnection) {
                if (qualified) {
                    TCLogic logic = new TCLogic();
                    // TCLogic is filled with the concurrent drivers, the loads, and a map from
                    // each driver to the loads it depends on. Constants are excluded by
                    // flatteningOptions.
                    DesignUtils.collectConcurrentDriversAndLoads(operator, logic, flatteningOptions);
                    Collection<IHid> loads = logic.getLoads();
                    Map<IHid, Collection<IHid>> map = logic.getDriversToLoads();

                    Object driver = null;
                    // Loads carry no driver identity (item null), so reads never freeze a check.
                    markHids(this.project, null, null, architecture, checks, loads, KIND_READ, false, parserPath);
                    if (map != null && !map.isEmpty()) {
                        Set<IHid> drivers = map.keySet();
                        HidAccess select = null;

                        // Inside a generate, driver and select stay null. markHids then records
                        // only kinds for these drivers, and no multiple-driver freezing can
                        // happen.
                        if (!inGenerate) {
                            // A select access on the left side replaces the individual driver HIDs
                            // as the connection object recorded for the drivers. Any other
                            // left-side value leaves select null.
                            if (HidUtils.isHidAccess(operator.getLHValue())) {
                                select = (HidAccess)operator.getLHValue();
                                if (!select.isSelect())
                                    select = null;
                            }

                            // A continuous assign uses its own occurrence as the driver, so each
                            // concurrent statement is a separate driver. Other assigns use the
                            // enclosing process, so several assignments in one process count as
                            // one driver.
                            driver = continuousAssign?operator.getOccurrence(): process;
                        }

                        // checkInputPort is true for drives, so generic parameters are skipped and
                        // driving a local input port is reported as an error.
                        markHids(this.project, driver, select, architecture, checks, drivers, KIND_DRIVE, true, parserPath);
                        // Loads that feed each driver, such as index or condition expressions, are
                        // also counted as reads.
                        for (IHid driverHid : drivers) {
                            Collection<IHid> driverLoads = map.get(driverHid);
                            markHids(this.project, null, null, architecture, checks, driverLoads, KIND_READ, false, parserPath);
                        }
                        return true;
                    }
                }

                return true;
            }

            // Operators that drive nothing, for example expressions and conditions, count both
            // sides as reads.
            Set<IHid> targets = operator.getLHHids(flatteningOptions);
            markHids(this.project, null, null, architecture, checks, targets, KIND_READ, false, parserPath);

            Set<IHid> sources = operator.getRHHids(flatteningOptions);
            markHids(this.project, null, null, architecture, checks, sources, KIND_READ, false, parserPath);

            return true;
        }

        @Override
        public Class<RfHidOperator> getType() {
            return RfHidOperator.class;
        }

        @Override
        public boolean visit(IHidObject iHidObject) {
            return checkOperator((RfHidOperator)iHidObject);
        }
    }

    /**
     * Second analysis pass, over individual HIDs. It only creates read or inout entries for
     * variables that no earlier pass recorded, adjusts constants, and classifies subprogram call
     * arguments by the mode of each formal.
     */
    static class SignalReadVisitor implements IHidVisitor {
        private Map<IRfNamedElement, UnusedCheck> checks;
        private ParserPath parserPath;
        private IRfNamedElement scope;
        private RfProject project;
        /**
         * Receives each formal of a call together with the actual's HIDs. out formals drive (with
         * input-port checking), inout formals give INOUT, and anything else reads. None of these
         * carries a driver identity, so calls never freeze a check. Non-variable formals are
         * ignored.
         */
        private BiConsumer<IRfNamedElement, Collection<IHid>> argumentConsumer = (e, hids) -> {
            if (!(e instanceof RfVariable))
                return;
            if (((RfVariable)e).isOutput()) {
                markHids(project, null, null, null, checks, hids, KIND_DRIVE, true, parserPath);
            } else if (((RfVariable)e).isInout()) {
                markHids(project, null, null, null, checks, hids, KIND_INOUT, false, parserPath);
            } else {
                markHids(project, null, null, null, checks, hids, KIND_READ, false, parserPath);
            }
        };

        public SignalReadVisitor(RfProject project, Map<IRfNamedElement, UnusedCheck> map) {
            this.checks = map;
            this.project = project;
        }

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.parserPath = parserPath;
        }

        @Override
        public void setHolder(IHidHolder holder) {
            // Only HidHolder instances expose a scope; for other holders the scope is null.
            scope =  holder instanceof HidHolder ? ((HidHolder)holder).getScope() : null;
        }

        /**
         * Always returns true to continue the traversal. The HID is first climbed to its outermost
         * parent that has an element and is not an instance, so a record field or slice reference
         * is attributed to the whole object.
         */
        public boolean checkHid(RfHid hid) {
            IHid parent;
            IHid unused;

            IHid tmp = hid;

            unused = null;
            boolean someParentIsVariable = false;

            // someParentIsVariable becomes true as soon as one climb step succeeds, meaning only
            // part of the object was referenced. Such partial references are recorded as INOUT
            // instead of READ.
            while ((parent = tmp.getParentHid()) != null && parent.getElement() != null &&
                    !(parent.getElement() instanceof RfInstance)) {
                someParentIsVariable = true;
                tmp = parent;
            }
                
            IRfNamedElement element = tmp.getElement();
            if (element == null) {
                return true;
            }

            final UnusedCheck currentCheck;
            currentCheck = null;

            UnusedCheck check = checks.get(element);

            if (check == null) {
                // actual parts of an association list are only counted for generics; only variables are tracked
                if (!tmp.hasOccurrence(HidQualifier.HID_IS_ACTUAL_PART)
                        || ((element instanceof RfVariable) && ((RfVariable)element).isParameter())) {
                    if (element instanceof RfVariable) {
                        if (someParentIsVariable)
                            checks.put(element, new UnusedCheck(KIND_INOUT));
                        else
                            checks.put(element, new UnusedCheck(KIND_READ));
                    }
                }
            } else {
                // A constant that an earlier pass marked as driven (its declaration initialiser)
                // is moved to INOUT, so it is not reported as never read.
                if (check.getKind3() == KIND_DRIVE && (element instanceof RfVariable) && ((RfVariable)element).isConstant())
                    check.setKind(KIND_INOUT);
            }

            // A method call through a sub-element path turns the whole object into INOUT, because
            // the call may both read and modify it. The arguments are then classified through
            // argumentConsumer.
            if (hid.isMethodCall(false)) {
                if (someParentIsVariable) {
                    if (check == null)
                        checks.put(element, new UnusedCheck(KIND_INOUT));
                    else
                        check.setKind(KIND_INOUT);
                }
                RfHidUtils.consumeMethodCallArguments(hid, argumentConsumer, false);
            }
            return true;
        }

        @Override
        public Class<RfHid> getType() {
            return RfHid.class;
        }

        @Override
        public boolean visit(IHidObject iHidObject) {
            return checkHid((RfHid)iHidObject);
        }
    }

    /**
     * Shared by both visitors: constants are dropped when operators are flattened into HIDs, so
     * constants do not appear as drivers or loads.
     */
    private static final Set<HidFlatteningOption> flatteningOptions =  Collections.unmodifiableSet(
            EnumSet.of(HidFlatteningOption.IGNORE_CONSTANTS));
    /**
     * Usage kinds stored in UnusedCheck. DRIVE plus READ combine into INOUT, following the rules
     * in markHids.
     */
    private static final int KIND_DRIVE = 1;
    private static final int KIND_READ = 2;
    private static final int KIND_INOUT = 3;

    /**
     * Marks an element that already received a port-direction error. reportVariable emits
     * never-read or never-written warnings only for DRIVE and READ, so this kind suppresses those
     * warnings for the element.
     */
    private static final int KIND_PORT_ERROR = 4;

    /**
     * Usage state of one element: its kind, the latest driver identity, the connection objects
     * that drivers used, a frozen flag that means multiple drivers were detected, and flags that
     * add a note about sub-instance ports to warnings.
     */
    private static class UnusedCheck {
        private int kind;
        private Object driver;
        private Set<IHidObject> connections;
        private boolean frozen = false;
        private boolean connectedToOutputPort;
        private boolean connectedToInputPort;

        /**
         * Starts unfrozen, so the driver and the connection are always stored.
         */
        public UnusedCheck(int kind, Object driver, IHidObject connection) {
            setKindAndDriver(kind, driver, connection);
        }

        public UnusedCheck(int kind) {
            this(kind, null, null);
        }

        /**
         * Fields start false, so OR-ing here simply sets the port flags given by the caller.
         */
        public UnusedCheck(int kind, Object driver, IHidObject connection, boolean connectedToOutputPort, boolean connectedToInputPort) {
            this(kind, driver, connection);
            this.connectedToOutputPort |= connectedToOutputPort;
            this.connectedToInputPort |= connectedToInputPort;
        }

        public boolean isConnectedToOutputPort() {
            return connectedToOutputPort;
        }

        public boolean isConnectedToInputPort() {
            return connectedToInputPort;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        /**
         * The kind is updated even after freezing, but once frozen the driver and the connection
         * set are never changed again. Before freezing, the driver is overwritten by the latest
         * one, while connections accumulate across drivers.
         */
        public void setKindAndDriver(int kind, Object driver, IHidObject connection) {
            this.kind = kind;

            if (frozen) {
                return;
            }

            this.driver = driver;
            if (connection != null) {
                if (connections == null) {
                    connections = new HashSet<>();
                }
                connections.add(connection);
            }
        }

        public int getKind3() {
            return kind;
        }

        public Object getDriver() {
            return driver;
        }

        /**
         * Membership uses the HashSet's equals/hashCode, so two distinct connection objects match
         * only if their equals says so.
         */
        public boolean hasConnection(IHidObject connection) {
            if (connections != null && connections.contains(connection)) {
                return true;
            }
            return false;
        }

        /**
         * One-way switch. reportVariable reports a frozen signal as having multiple drivers, and
         * markHids stops assigning drivers to it.
         */
        public void freeze() {
            frozen = true;
        }

        public boolean isFrozen() {
            return frozen;
        }
    }

    /**
     * ASSOC_ENTITY makes associated-type resolution look for the entity this architecture
     * implements.
     */
    public RfArchitecture(String name, DataType ident) {
        super(name, ident, IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY, 0, null, false, 0);
    }

    /**
     * Reinitialises with the same fixed arguments as the constructor.
     */
    public void init(String name, DataType ident) {
        super.init(name, ident, IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY, 0, null, false, 0);
    }

    /**
     * With architecture rtl, library work and entity top, this yields "rtl of work.top". With no
     * enclosing scope it yields an empty string, before any library or entity lookup is made.
     */
    @Override
    public String getQualifiedName() {
        if (getEnclosingScope() == null) {
            return "";
        }
        return getName() + " of " + getEnclosingLibrary().getName() + "." + getEntityName();
    }

    @Override
    public String getSignature() {
        return "architecture " + getQualifiedName();
    }
    /**
     * Uses the overridden getEnclosingScope, so it can return the resolved entity's name when the
     * parsed parent is implicit.
     */
    @Override
    public String getEntityName() {
        return getEnclosingScope().getName();
    }
    /**
     * The cast requires the enclosing scope, when present, to be an RfEntity. A null scope gives
     * null, which callers below test for.
     */
    @Override
    public RfEntity getEntity() {
        return (RfEntity)getEnclosingScope();
    }
    @Override
    public Image getImage() {
        return DVTImages.imageCache.get(DVTImages.OUTLINE_ARCHITECTURE);
    }

    @Override
    public ElementKind getKind() {
        return ElementKind.VHDL_ARCHITECTURE;
    }

    /**
     * Collects the architecture's own members first and then the entity's into the same
     * collection. Callers therefore see both, architecture members first. If there is no entity,
     * only the architecture's own members are returned.
     */
    @Override
    public <T extends IRfNamedElement> void getLocalMembers(Collection<T> members, Class<T> kind, String name,
            List<String> primePkgNames, int flags, boolean tryImplicits, AccessModifier inAccessRights,
            IRfElementFilter additionalFilter) throws MaxSizeReachedException {

        getSuperLocalMembers(members, kind, name, primePkgNames, flags, tryImplicits, inAccessRights, additionalFilter);

        RfEntity entity = getEntity();
        if (entity == null)
            return;

        entity.getSuperLocalMembers(members, kind, name, primePkgNames, flags, tryImplicits, inAccessRights,
                additionalFilter);
    }

    /**
     * Exposes the inherited lookup so that calling it on an architecture skips the entity merge
     * done by the override above.
     */
    protected <T extends IRfNamedElement> void getSuperLocalMembers(Collection<T> members, Class<T> kind, String name,
            List<String> primePkgNames, int flags, boolean tryImplicits, AccessModifier inAccessRights,
            IRfElementFilter additionalFilter) throws MaxSizeReachedException {
        super.getLocalMembers(members, kind, name, primePkgNames, flags, tryImplicits, inAccessRights,
                additionalFilter);
    }

    /**
     * A match in the architecture hides one with the same name in the entity. Null is returned
     * only when neither has it or there is no entity.
     */
    @Override
    public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classes, String name,
            IRfNamedElement inProject) {
        RfNamedElement localMember = getSuperLocalMember(classes, name, inProject);

        if (localMember != null)
            return localMember;

        RfEntity entity = getEntity();
        if (entity == null)
            return null;

        return entity.getSuperLocalMember(classes, name, inProject);
    }

    /**
     * Inherited single-member lookup without the entity fallback.
     */
    protected RfNamedElement getSuperLocalMember(Set<Class<? extends IRfNamedElement>> classes, String name,
            IRfNamedElement inProject) {
        return super.getLocalMember(classes, name, inProject);
    }

    /**
     * The architecture has no ports of its own. All port queries here are answered by the entity,
     * and return null without one.
     */
    @Override
    public List<? extends IRfPortElement> getLocalPorts() {
        RfEntity entity = getEntity();
        return (entity != null) ? entity.getLocalPorts() : null;
    }

    @Override
    public List<RfPort> getPortsWithPrefix(String name, int hint, boolean withParameters) {
        RfEntity entity = getEntity();
        return (entity != null) ? entity.getPortsWithPrefix(name, hint, withParameters) : null;
    }

    /**
     * Default query includes generic parameters (withParameters true).
     */
    @Override
    public List<? extends IRfPortElement> getPortsWithPrefix(String name, int hint) {
        return getPortsWithPrefix(name, hint, true);
    }

    @Override
    public RfPort getPortWithPrefix(String name, int existsAndNotInline, boolean checkQualifiedName) {
        RfEntity entity = getEntity();
        return (entity != null) ? entity.getPortWithPrefix(name, existsAndNotInline, checkQualifiedName) : null;
    }

    /**
     * Generic lookup is also delegated to the entity.
     */
    @Override
    public IRfNamedElement getParameterWithPrefix(String name, int existsAndNotInline) {
        RfEntity entity = getEntity();
        return (entity != null) ? entity.getParameterWithPrefix(name, existsAndNotInline) : null;
    }

    /**
     * A real, non-implicit parent wins. When the parent is implicit or missing, the associated
     * type (normally the entity resolved by name) is used if it is a named element. Otherwise the
     * possibly implicit or null parent is returned unchanged.
     */
    @Override
    public RfNamedElement getEnclosingScope() {
        RfNamedElement tmp = super.getEnclosingScope();
        if (tmp != null && !tmp.isImplicit()) {
            return tmp;
        }

        IRfNamedElement type = getAssociatedType();
        if (type instanceof RfNamedElement) {
            return (RfNamedElement)type;
        }

        return tmp;
    }

    /**
     * When the enclosing entity is a real one with definitions, it is the associated type
     * directly. An implicit entity, or one without definitions, falls back to the generic lookup
     * by identRef.
     */
    @Override
    protected IRfNamedElement internalComputeAssociatedType(DataType identRef, AssocTypeKind hint, boolean weakHint) {
        RfEntity entity = getEntity();

        if (entity.isImplicit() || entity.hasNoDefs(false)) {
            return super.internalComputeAssociatedType (identRef, hint, weakHint);
        }

        return entity;
    }

    /**
     * MessageFormat-style pattern: {0} is the architecture name, {1} the earlier line number, {2}
     * where it was declared, and ''{0}'' prints the name in single quotes.
     */
    @Override
    public String getSemanticErrorCodeForDuplicate() {
        return "DUPLICATE_ARCHITECTURE: Duplicate architecture ''{0}'', already declared\n    at line {1,number,#######} in {2}";
    }

    /**
     * Severity value used for duplicate architectures. The unused-signal warnings below use this
     * same value, and the port errors use 1.
     */
    @Override
    public int getSemanticErrorSeverityForDuplicate() {
        return 2;
    }

    /**
     * Central classification step shared by all passes. item is the driver identity (null means no
     * driver tracking), connectionHid optionally replaces each HID as the connection object, and
     * searchFromMediator resolves implicit identifier HIDs by name. When checkInputPort is true,
     * generics are skipped and driving a local input port produces an error. Null or empty hids
     * leave the map unchanged.
     */
    private static final void markHids(
            RfProject project,
            Object item,
            HidAccess connectionHid,
            RfNamedElement searchFromMediator,
            Map<IRfNamedElement, UnusedCheck> connections,
            Collection<IHid> hids, int kind,
            boolean checkInputPort, ParserPath parserPath) {
        if (hids == null || hids.isEmpty()) {
            return;
        }

        for (IHid hid : hids) {
            // reads through implicit HIDs are ignored
            if (kind == KIND_READ && hid.getHidKind() == IHidObject.HidKind.IMPLICIT) {
                continue;
            }

            IHid parent;
            // The connection is taken before the climb below, so it is the HID actually
            // referenced, not its outermost parent.
            IHidObject connection = (connectionHid != null) ? connectionHid : hid;
            IHid oldHid = null;
            oldHid = null;
            boolean someParentIsVariable = false;

            // Same climb as in SignalReadVisitor: a field or slice is attributed to its enclosing
            // object, and the access is flagged as partial.
            while ((parent = hid.getParentHid()) != null && parent.getElement() != null &&
                    !(parent.getElement() instanceof RfInstance)) {
                someParentIsVariable = true;
                hid = parent;
            }

            IRfNamedElement element = null;
            // Resolved HIDs give their element directly. Implicit identifier HIDs are looked up as
            // variables by name in the architecture, which only happens when searchFromMediator is
            // given.
            if (hid instanceof RfHid) {
                element = hid.getElement();
            } else if (hid instanceof RfHidImplicit && ((RfHidImplicit)hid).isID() && searchFromMediator != null) {
                element = searchFromMediator.getLocalMember(RfVariable.class, hid.getName());
            }

            if (element instanceof RfAlias) {
                // follow in one step
                IRfNamedElement translatedType = ((RfAlias)element).getTranslatedType();
                if (translatedType instanceof IRfFieldElement && !(translatedType instanceof RfDummyVariable)) {
                    element = translatedType;
                } else if (translatedType instanceof RfDummyVariable) {
                    // dummy variables are followed to their original variable
                    element = ((RfDummyVariable)translatedType).getOriginalVar();
                } else {
                    element = null;
                }
            }

            if (element == null || checkInputPort && (element instanceof RfVariable) && ((RfVariable)element).isParameter()) {
                // skip unresolved elements and, when driving, parameters
                continue;
            }

            UnusedCheck check;
            check = connections.get(element);

            // Freezing needs a drive or inout carrying a driver identity, an earlier driver that
            // differs from it, and the same connection already recorded. For example, process P1
            // records connection c for signal s, then process P2 drives s through an equal
            // connection: s is frozen and later reported as multiply driven.
            if (check != null && !check.isFrozen()) {
                if ((kind == KIND_INOUT || kind == KIND_DRIVE) && item != null) {
                    Object otherItem = check.getDriver();
                    if (otherItem != null) {
                        if (!item.equals(otherItem) && check.hasConnection(connection)) {
                            check.freeze();
                        }
                    }
                }
            }

            // Decision table. A partial access gives INOUT. A first sight, or an INOUT request,
            // takes the requested kind. READ after DRIVE gives INOUT without a driver, and DRIVE
            // after READ gives INOUT with a driver. DRIVE after DRIVE or INOUT only keeps its kind
            // and takes a driver if none is stored. READ after READ, and DRIVE after an existing
            // driver, leave newKind -1.
            int newKind = -1;
            boolean assign = false;
            if (someParentIsVariable) {
                newKind = KIND_INOUT;
                // For a partial access, only a non-read may set the driver, and only while no
                // driver is stored yet.
                if (kind != KIND_READ && (check == null || check.getDriver() == null)) {
                    assign = true;
                }
            } else if (check == null || kind == KIND_INOUT) {
                assign = true;
                newKind = kind;
            } else {
                if (check.getKind3() == (kind==KIND_READ? KIND_DRIVE: KIND_READ)) {
                    newKind = KIND_INOUT;
                    if (kind == KIND_DRIVE) {
                        assign = true;
                    }
                } else if ((check.getKind3() == KIND_DRIVE || check.getKind3() == KIND_INOUT) && kind == KIND_DRIVE) {
                    if (check.getDriver() == null) {
                        newKind = check.getKind3();
                        assign = true;
                    }
                }
            }

            // newKind -1 leaves the map as it was. When the driver may not be assigned (no item,
            // or frozen), only the kind changes.
            if (newKind != -1) {
                UnusedCheck newCheck = check;
                if (newCheck == null) {
                    newCheck = new UnusedCheck(newKind);
                    connections.put(element, newCheck);
                }
                if (assign && item != null && !newCheck.isFrozen()) {
                    newCheck.setKindAndDriver(newKind, item, connection);
                } else {
                    newCheck.setKind(newKind);
                }
            }

            // Only actual input ports are checked, not generics. The error needs a parser path to
            // place it, and it spans the name's length from the occurrence offset.
            if (element instanceof RfPort && ((RfPort)element).isInput() && !((RfPort)element).isParameter() && kind == KIND_DRIVE && parserPath != null) {
                HidOccurrence occurrence = hid.getOccurrence();
                if (occurrence != null) {
                    int line = occurrence.getLine();
                    String name = element.getName();
                    int offset = occurrence.getOffset();
                    int endOffset = offset + name.length();
                    project.addSemanticError(1, "PORT_CONNECTION: Cannot drive input port ''{0}''",
                            element.getLibPkgScope(), offset, endOffset, null, line, parserPath, name);
                }
            }
        }
    }

	/**
	 * Double-checked flag 1: the first test avoids the lock once resolution is done, and the
	 * second, inside synchronized(this), stops two threads from both resolving. The flag is set
	 * only after the entity and then the architecture finish, so a BuildCancelException leaves it
	 * unset and a later call retries.
	 */
	@Override
	public void resolveHidsFromElaboration(ELWidthCheckContext elabelerContext, boolean forceResolve, boolean skipInstances,
			byte skippedMemberFlags) throws BuildCancelException {

        if (hasElaborationFlag((byte) 1)) {
            // already resolved
            return;
        }
        
        // With semantic checks disabled, nothing is resolved and the flag stays unset.
        if(!getSemanticEnable())
            return;

		synchronized(this){
		    if (hasElaborationFlag((byte) 1)) {
		        // already resolved
		        return;
		    }
			getEntity().internalResolveHidsFromElaboration(
					elabelerContext, skipInstances);
			internalResolveHidsFromElaboration(elabelerContext, skipInstances);
			setElaborationFlag((byte) 1);

		}
	}

	/**
	 * Resolves this architecture's HIDs for elaboration, within the library filter from the
	 * full-checks configuration. A missing project returns at once. A BuildCancelException
	 * propagates, and any other exception is logged and swallowed.
	 */
	public void internalResolveHidsFromElaboration(ELWidthCheckContext context, boolean skipInstances) throws BuildCancelException {
		RfProject project = getRfProject();
		if (project == null) {
			return;
		}
		try {
			ConfigInfo configInfo = new ConfigInfo(false, project, getEnclosingLibrary(), false, project.getToolCompat()); 
		    configInfo.setElabContext(context);

		    FullChecksAndLibs fullChecksAndLibs = context
					.getManager().getFullChecks();
		    Map<String, Set<String>> libraries = fullChecksAndLibs
					.getLibraryAndPackageNames(false);
			FullChecksKind fullChecksKind = fullChecksAndLibs
					.getFullChecksKind(false);
			RfLibrary library = getEnclosingLibrary();
			// The filter needs a library map and a non-predefined library. LIBS resolves only
			// libraries listed in the map, NOT_LIBS resolves only libraries absent from it, and
			// predefined libraries are always resolved.
			if (libraries != null && !library.isPredefined()) {
				if (fullChecksKind == FullChecksKind.LIBS
						&& libraries.containsKey(library.getName()) != true) {
					return;
				}
				if (fullChecksKind == FullChecksKind.NOT_LIBS
						&& libraries.containsKey(library.getName()) == true) {
					return;
				}
			}
			resolveHids (configInfo, skipInstances, false, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);

		} catch(BuildCancelException bcex){
			throw bcex;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * The cancellation check sits outside the try, so cancellation can propagate before any work
	 * starts. Nothing is analysed when there is no declaration, or when a non-null set of parser
	 * paths does not contain the declaration's path.
	 */
	@Override
    protected void checkUnused(RfProject project, boolean libraryScope, boolean supportUnconstrainedPorts, Set<ParserPath> set) throws BuildCancelException {
        project.checkBuildCanceled();

        try {
            RfDefElement declaration = getDeclaration();
            if (declaration == null) {
                return;
            }

            ParserPath parserPath = declaration.getParserPath();
            if (set != null && !set.contains(parserPath)) {
                return;
            }

            RfEntity entity = getEntity();

            // Entity ports are analysed and reported together with the architecture's signals.
            List<RfPort> ports = (entity == null)? null: entity.getLocalMembers(RfPort.class);

            List<RfVariable> signals = new ArrayList<>();
            collectSignals(signals);

            List<RfInstance> instances = new ArrayList<>();
            collectInstances(this, instances);

            // Identity keys make each element object one entry, whatever its equals does.
            Map<IRfNamedElement, UnusedCheck> checks = new IdentityHashMap<>();

            // The operator pass is skipped when there is nothing to report on. Instances and reads
            // are still processed below.
            if ((signals != null) && !signals.isEmpty() || ((ports != null) && !ports.isEmpty())) {
                SignalReadWriteVisitor visitor = new SignalReadWriteVisitor(project, checks, this);
                visitHidObject(project, visitor);
            }

            LibraryPackageScope mediatorScope = getLibPkgScope();
            // Errors about ports are attributed to the entity's scope when a real entity exists;
            // otherwise both scopes are the architecture's.
            LibraryPackageScope portScope = (entity != null) && !entity.isImplicit() ? entity.getLibPkgScope(): mediatorScope;

            // process instances
            if (!instances.isEmpty()) {
                for (RfInstance instance : instances) {
                    // Each instance's ports are mapped to the local signals connected to them,
                    // flattened with the port-connection options.
                    DesignUtils.DesignRequest designRequest = DesignUtils.DesignRequest.of(instance);
                    Map<IRfPortElement, Set<TCConnSignal>> portMap = DesignUtils.mapInstancePortConnections(
                            designRequest, new HashMap<>(), DesignUtils.PORT_CONNECTION_HID_FLATTENING, true, false, null);

                    if (portMap == null || portMap.isEmpty()) {
                        continue;
                    }

                    RfBlock tmp = instance.getEnclosingScope(RfBlock.class);
                    // Only the nearest enclosing block is tested. Instances directly in a generate
                    // block record no driver identity and so never freeze a check.
                    boolean inGenerate = (tmp != null) && tmp.isGenerate();

                    for (Map.Entry<IRfPortElement, Set<TCConnSignal>> entry: portMap.entrySet()) {
                        IRfPortElement port = entry.getKey();
                        Set<TCConnSignal> connections = entry.getValue();
                        if ((connections == null) || connections.isEmpty()) {
                            continue;
                        }

                        for (TCConnSignal connectionSignal: connections) {
                            boolean someParentIsVariable = false;
                            IHid hid = connectionSignal.getHid();
                            if (hid == null) {
                                continue;
                            }

                            IHid oldHid = null;
                            oldHid = null;
                            IHid parent;
                            while ((parent = hid.getParentHid()) != null && parent.getElement() != null &&
                                    !(parent.getElement() instanceof RfInstance)) {
                                someParentIsVariable = true;
                                hid = parent;
                            }

                            IRfNamedElement element = hid.getElement();
                            if (element == null) {
                                continue;
                            }

                            IHidObject connection = connectionSignal.object;

                            UnusedCheck check = checks.get(element);
                            // An element already known as INOUT learns nothing more from an input
                            // or inout port, so only output-side connections go on to the
                            // multiple-driver logic.
                            if ((check != null) && (check.getKind3() == KIND_INOUT) && !port.isOutput()) {
                                continue;
                            }

                            // A field or slice connected to any port makes the whole object INOUT,
                            // and no driver is tracked for it.
                            if (someParentIsVariable) {
                                if (check == null) {
                                    checks.put(element, new UnusedCheck(KIND_INOUT));
                                } else {
                                    check.setKind(KIND_INOUT);
                                }
                                continue;
                            }

                            // A sub-instance input port reads the local signal. Feeding it from a
                            // local output port is an error unless the declaration uses VHDL-2008
                            // syntax, where output ports may be read. Otherwise the element
                            // becomes READ, flagged as feeding an input port, and an existing
                            // DRIVE becomes INOUT.
                            if (port.isInput()) {
                                if ((element instanceof RfPort) && ((RfPort)element).isOutput()) {
                                    if (declaration.getLanguageSyntax() != IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2008) {
                                        if (check == null) {
                                            checks.put(element, new UnusedCheck(KIND_PORT_ERROR));
                                        } else {
                                            check.setKind(KIND_PORT_ERROR);
                                        }

                                        HidOccurrence occurrence = hid.getOccurrence();
                                        if (occurrence != null) {
                                            int line = occurrence.getLine();
                                            String name = element.getName();
                                            int offset = occurrence.getOffset();
                                            int endOffset = offset + name.length();
                                            project.addSemanticError(1,
                                                    "PORT_CONNECTION: Output port ''{0}'' connected to an input port",
                                                    portScope, offset, endOffset, null, line,
                                                    declaration.getParserPath(), name);
                                        }
                                    }
                                } else {
                                    if (check == null) {
                                        checks.put(element, new UnusedCheck(KIND_READ, null, null, false, true));
                                    } else {
                                        if (check.getKind3() == KIND_DRIVE) {
                                            check.setKind(KIND_INOUT);
                                        }
                                    }
                                }
                                continue;
                            } else if (port.isInout()) {
                                if (check == null) {
                                    checks.put(element,  new UnusedCheck(KIND_INOUT));
                                } else {
                                    check.setKind(KIND_INOUT);
                                }
                                continue;
                            }

                            // Past this point the instance port drives the local element. A
                            // connection that is an operator (an expression) is dropped, so it
                            // never matches in hasConnection.
                            if (HidUtils.isOperator(connectionSignal.object)) {
                                connection = null;
                            }

                            // A local input port cannot be driven by a sub-instance output. It is
                            // marked with the port-error kind and reported, and no drive is
                            // recorded.
                            if ((element instanceof RfPort) && ((RfPort)element).isInput()) {
                                if (check == null) {
                                    checks.put(element, new UnusedCheck(KIND_PORT_ERROR));
                                } else {
                                    check.setKind(KIND_PORT_ERROR);
                                }


                                HidOccurrence occurrence = hid.getOccurrence();
                                if (occurrence != null) {
                                    int line = occurrence.getLine();
                                    String name = element.getName();
                                    int offset = occurrence.getOffset();
                                    int endOffset = offset + name.length();
                                    project.addSemanticError(1,
                                            "PORT_CONNECTION: Input port ''{0}'' connected to an output port",
                                            portScope, offset, endOffset, null, line,
                                            declaration.getParserPath(), name);
                                }

                                continue;
                            }

                            // The instance becomes the driver. For example, a local signal first
                            // seen here gets DRIVE with this instance as driver and is flagged as
                            // connected to an output port.
                            if (check == null) {
                                // no other check performed ever, previously, on this hid
                                checks.put(element, new UnusedCheck(KIND_DRIVE, instance, connection, true, false));
                            } else if (check.getKind3() == KIND_READ) {
                                // A READ entry is replaced by a new INOUT entry driven by this
                                // instance. The new entry keeps the earlier input-port flag and
                                // sets the output-port flag.
                                checks.put(element, new UnusedCheck(KIND_INOUT, instance, connection, true, check.connectedToInputPort));
                            } else if (check.getKind3() == KIND_DRIVE || check.getKind3() == KIND_INOUT) {
                                // Outside generates, an existing driver that already used this
                                // same connection freezes the check, whichever instance it was.
                                // Otherwise this instance replaces the stored driver and its
                                // connection is added.
                                if (!check.isFrozen() && !inGenerate) {
                                    if (check.driver != null && check.hasConnection(connection)) {
                                        // someone is connected to the same connection, freeze this one
                                        check.freeze();
                                        continue;
                                    }
                                    check.setKindAndDriver(check.getKind3(), instance, connection);
                                }
                            }
                        }
                    }
                }
            }

            // Run after the drive passes because it only creates entries for elements still
            // missing, plus the constant and method-call adjustments, so the drive information
            // recorded earlier is kept.
            SignalReadVisitor visitor = new SignalReadVisitor(project, checks);
            visitHidObject(project, visitor);

            List<? extends RfNamedElement> parameters;
            parameters = (entity == null)? null: entity.getLocalParameters();

            // actual generic values can use architecture signals
            if (entity != null && (parameters != null) && !parameters.isEmpty()) {
                visitor = new SignalReadVisitor(project, checks);
                entity.visitHidObject(project, visitor);
            }

            // process report messages
            if ((signals != null) && !signals.isEmpty()) {
                // Signals are reported under the architecture's scope and ports under portScope.
                // Each element gets at most one usage warning plus an optional multiple-driver
                // warning.
                for (RfVariable variable : signals) {
                    reportVariable(project, variable, checks, mediatorScope);
                }
            }

            if ((ports != null) && !ports.isEmpty()) {
                for (RfPort port : ports) {
                    reportVariable(project, port, checks, portScope);
                }
            }
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Entity generics come first, then the variables of the architecture and of every nested
     * block, with the same exclusions applied to both.
     */
    private void collectSignals(List<RfVariable> signals) {
        RfEntity entity = getEntity();

        List<? extends RfNamedElement> parameters;
        parameters = (entity == null)? null: entity.getLocalParameters();

        if (parameters != null && !parameters.isEmpty()) {
            for (RfNamedElement param : parameters) {
                if (param instanceof RfVariable && !isSkippedVariable((RfVariable)param)) {
                    signals.add((RfVariable)param);
                }
            }
        }

        collectVariables(this, signals);
    }

    /**
     * Depth-first over nested blocks, so variables declared in blocks and generates are also
     * reported.
     */
    private static void collectVariables(RfNamedElement blockOrArchitecture, List<RfVariable> variables) {

        List<RfVariable> nestedVariables = blockOrArchitecture.getLocalMembers(RfVariable.class);

        if (nestedVariables != null && !nestedVariables.isEmpty()) {
            for (RfVariable variable : nestedVariables) {
                if (isSkippedVariable(variable)) {
                    continue;
                }
                variables.add(variable);
            }
        }

        List<RfBlock> nestedBlocks = blockOrArchitecture.getLocalMembers(RfBlock.class);

        if (nestedBlocks != null && !nestedBlocks.isEmpty()) {
            for (RfBlock block : nestedBlocks) {
                collectVariables(block, variables);
            }
        }
    }

    /**
     * Aliases are excluded, and so are two specific field-kind values. markHids follows aliases to
     * their target instead.
     */
    private static boolean isSkippedVariable(RfVariable variable) {
        int kind = variable.getFieldKind();

        if ((kind == 524288) || (kind == 1048576) ||
                (variable instanceof RfAlias)) {
            return true;
        }
        return false;
    }

    /**
     * Gathers instances from the architecture and, recursively, from every nested block.
     */
    private static void collectInstances(RfNamedElement blockOrArchitecture, List<RfInstance> instances) {

        List<RfInstance> localInstances = blockOrArchitecture.getLocalMembers(RfInstance.class);

        if ((localInstances != null) && !localInstances.isEmpty()) {
            instances.addAll(localInstances);
        }

        List<RfBlock> nestedBlocks = blockOrArchitecture.getLocalMembers(RfBlock.class);

        if ((nestedBlocks != null) && !nestedBlocks.isEmpty()) {
            for (RfBlock block : nestedBlocks) {
                collectInstances(block, instances);
            }
        }
    }

    /**
     * Emits at most one of three usage warnings, chosen from the final kind, and then a separate
     * multiple-driver warning. The highlighted range runs from the declaration's start offset for
     * the length of the name.
     */
    private void reportVariable(RfProject project, RfVariable variable, Map<IRfNamedElement, UnusedCheck> checks, LibraryPackageScope libPkgScope) {
        RfDefElement declaration = variable.getDeclaration();

        String name = variable.getName();
        int offset = declaration.getStartOffset();
        int endOffset = offset + name.length();


        Map<String, Object> data = new HashMap<>(4);
        data.put("QUICKFIX_ELEMENT_NAME", name);

        String message = "";
        UnusedCheck check = checks.get(variable);

        // No entry at all means the element never appeared in any pass. Generics and signals get
        // different messages, and the quick-fix kind is attached only to real signals.
        if (check == null) {
            if (variable.isParameter()) {
                message = "GENERIC_NEVER_USED: Generic ''{0}'' is never used";
            } else {
                message = "SIGNAL_NEVER_USED: Signal ''{0}'' is never used";
                if (variable.isSignal()) {
                    data.put("QUICKFIX_KIND", 48);
                }
            }
            project.addSemanticError(2, message, libPkgScope, offset, endOffset, data,
                    declaration.getStartLine(),  declaration.getParserPath(), name);

        } else if ((check.getKind3() == KIND_DRIVE) && (! (variable instanceof RfPort) || !((RfPort)variable).isOutput())) {
            message = "SIGNAL_NEVER_READ: Signal ''{0}'' is never read";
            if (check.isConnectedToOutputPort()) {
                message += " (connected to sub-instance output port)";
            }
            project.addSemanticError(2, message, libPkgScope, offset, endOffset, data,
                    declaration.getStartLine(),  declaration.getParserPath(), name);

        } else if ((check.getKind3() == KIND_READ) && ((! (variable instanceof RfPort) || !((RfPort)variable).isInput())) && !variable.isConstant()) {
            message = "SIGNAL_NEVER_WRITTEN: Signal ''{0}'' is never written";
            if (check.isConnectedToInputPort()) {
                message += " (connected to sub-instance input port)";
            }

            project.addSemanticError(2, message, libPkgScope, offset, endOffset, data,
                    declaration.getStartLine(),  declaration.getParserPath(), name);
        }

        // Output ports and non-shared, non-port signals are reported when frozen. Input and inout
        // ports and shared variables are never reported as multiply driven.
        if ((check != null) && check.isFrozen() && ((variable instanceof RfPort) && ((RfPort)variable).isOutput()
                || ! (variable instanceof RfPort) && !variable.isSharedVariable())) {
            message = "SIGNAL_MULTIPLE_DRIVERS: Signal ''{0}'' has multiple drivers";

            project.addSemanticError(2, message, libPkgScope, offset, endOffset, data,
                    declaration.getStartLine(),  declaration.getParserPath(), name);
        }
    }

    /**
     * Component declarations with a matching prefix take precedence over the inherited design
     * lookup.
     */
    @Override
    public IRfDesignElement getDesignWithPrefix(String prefix, int existsAndNotInline) {

        RfComponent instanceOf = getComponentWithPrefix(prefix, 9, true);
        if (instanceOf != null) {
            return instanceOf;
        }

        return super.getDesignWithPrefix(prefix, existsAndNotInline);
    }

    @Override
    public String getAssociatedTypeName() {
        return getName();
    }
    /**
     * The entity's imported packages are combined with the architecture's. When the entity has
     * none, the architecture's set is returned as is.
     */
    @Override
    public Set<IRfNamedElement> elabGetAllImportedPackages() {
        // start with the imported packages specified in the entity
        Set<IRfNamedElement> entityImportedPackages = getEntity().elabGetAllImportedPackages();
        if (entityImportedPackages.isEmpty()) {
            return super.elabGetAllImportedPackages();
        }

        // add packages specified in the architecture, too
        entityImportedPackages.addAll(super.elabGetAllImportedPackages());
        return entityImportedPackages;
    }

    /**
     * Package uses declared on the entity also apply to the architecture, so they are added after
     * the architecture's own.
     */
    @Override
    protected List<RfPackage> getPackageUses() {
        List<RfPackage> uses = super.getPackageUses();
        RfEntity entity = getEntity();
        if (entity != null) {
            uses.addAll(entity.getPackageUses());
        }
        return uses;
    }

    /**
     * For entity top and architecture rtl, gives top's name-and-enclosing text followed by
     * "(rtl)". This needs a non-null entity.
     */
    @Override
    public String getNameAndEnclosing() {
        RfEntity entity = getEntity();
        String result = entity.getNameAndEnclosing();
        result += "(" + getName() + ")";
        return result;
    }

    @Override
    public String elementPathName() {
        return getName();
    }

    @Override
    public String getCustomName() {
        return getName();
    }
    /**
     * In report mode this returns null without collecting anything. Otherwise it returns a new
     * list holding the architecture's local action blocks, or null when there are none.
     */
    @Override
    public List<IRfActionBlockElement> xGetExecBlocks(HidOperator context, HidOperator callingOperator,
                boolean report, XInstValueHolder holder, IHidEvaluationGuardian guardian) {
        if (report) {
            return null;
        }

        Collection<? extends IRfActionBlockElement> blocks = this.getLocalActionBlocks();
        if (blocks == null || blocks.isEmpty()) {
            return null;
        }
        List<IRfActionBlockElement> actionBlocks = new ArrayList<IRfActionBlockElement>();
        for (IRfActionBlockElement actionBlock : blocks) {
            actionBlocks.add(actionBlock);
        }
        return actionBlocks;
    }
}
