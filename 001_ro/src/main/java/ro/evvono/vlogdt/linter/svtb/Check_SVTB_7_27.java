/*
 * Reports SystemVerilog class handles that are used before anything assigns them, checking one
 * function or task at a time. For each element, a first visitor walks its hids and builds, per
 * variable, a position-ordered map of INITIALIZED or NULL states. These states come from
 * assignments, declaration assignments, initializing call arguments and implicit elements. A
 * second visitor then walks the same hids and, for every member access or read argument, looks up
 * the nearest state at or before that position. Both visitors share one map, which runCheck clears
 * after each element, so recording must run before checking and states never carry over between
 * elements. Four boolean parameters decide whether inout and ref arguments may be null and whether
 * passing a handle to them counts as initializing it.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * The annotations register the check with the linter under ID SVTB.7.27 and supply its labels,
 * title and description text.
 */
@CheckVersion("16.1.17")
@CheckID("SVTB.7.27")
@CheckName("SVTB.7.27")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.INITIALIZATION, RuleLabel.VERIFICATION })
@CheckTitle("Do not use a class handle without initializing it")
@CheckDescription("Do not use a class handle without initializing it.\n\n" +
        "Implementation Notes:\n" +

        "Only method variables are checked.\n\n" +

        "Examples:\n\n" +

        "class parent;\n\tinteger a;\n\tfunction new(); endfunction\nendclass\n\n" +
        "class child extends parent\n\tfunction void foo();\n\t\tmy_class obj = new();\n\t\tobj.a = 10; // allowed\n\tendfunction\n\n" +
        "\tfunction void foo();\n\t\tmy_class obj;\n\t\tobj.a = 5; // not allowed\n\tendfunction\nendclass\n\n" +

        "Check supports pre-waiving.")
@CheckReapplyDisable()
public class Check_SVTB_7_27 extends OVMComplianceCheck {
    // Read only by CheckHandleClass: when true, a handle passed to an inout parameter is skipped
    // there instead of being required to be initialized.
    @CheckParameter(description = "When true, non-initialized handles can be passed as inout arguments.", required = CheckParameterRequired.OPTIONAL, defaultValue = "true", type = CheckParameterType.BOOLEAN, name = "allowNullInoutArguments")
    boolean allowNullInoutArguments;


    // Read only by CheckHandleClass and applied only to non-const ref parameters; handles passed
    // to const ref parameters are checked whatever this says.
    @CheckParameter(description = "When true, non-initialized handles can be passed as ref arguments.", required = CheckParameterRequired.OPTIONAL, defaultValue = "true", type = CheckParameterType.BOOLEAN, name = "allowNullRefArguments")
    boolean allowNullRefArguments;


    // Read only by CheckForInitializations: when true, a class handle passed to an inout parameter
    // gets an INITIALIZED state recorded near its argument position.
    @CheckParameter(description = "When true, handles passed as inout arguments will be considered initialized after that method call.", required = CheckParameterRequired.OPTIONAL, defaultValue = "true", type = CheckParameterType.BOOLEAN, name = "initializeInoutArguments")
    boolean initializeInoutArguments;


    // Works like initializeInoutArguments, but for ref parameters; const ref parameters never
    // initialize, because the isConstRef test rejects them first.
    @CheckParameter(description = "When true, handles passed as ref arguments will be considered initialized after that method call.", required = CheckParameterRequired.OPTIONAL, defaultValue = "true", type = CheckParameterType.BOOLEAN, name = "initializeRefArguments")
    boolean initializeRefArguments;

    /**
     * The state of a class handle at a given point in the code.
     */
    private enum VariableState {
        /**
         * Recorded for implicit elements, for non-null assignments, and for handles passed to
         * initializing call arguments.
         */
        INITIALIZED,
        /**
         * Recorded only for assignments whose first right-hand value is the implicit null.
         */
        NULL;
    }

    // Position of a state in the source, ordered by offset first and by virtual offset as the
    // tie-breaker; as a TreeMap key, two Offsets with both values equal denote the same entry.
    static class Offsets implements Comparable {
        private int offset;
        private int virtualOffset;

        public Offsets(int offset, int virtualOffset) {
            this.offset = offset;
            this.virtualOffset = virtualOffset;
        }

        public int getOffset() {
            return offset;
        }

        public int getVirtualOffset() {
            return virtualOffset;
        }


        /**
         * Example: (10,2) against (10,5) gives -1, (11,0) against (10,9) gives 1, and (10,5)
         * against (10,5) gives 0.
         */
        public int compareOffsets(Offsets o) {
            if (offset < o.offset) {
                return -1;
            } else if (this.offset > o.offset) {
                return 1;
            } else if (this.virtualOffset > o.virtualOffset) {
                return 1;
            } else if (this.virtualOffset < o.virtualOffset) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compareTo(Object o) {
            // The raw Comparable casts its argument, so comparing with anything other than an
            // Offsets throws ClassCastException.
            return compareOffsets((Offsets) o);
        }
    }


    public Check_SVTB_7_27(OVMProject _project, OVMComplianceCategory _category) {
        super(_project, _category);
    }

    // Each function and then each task is checked on its own. Predefined elements and
    // elements in excluded files are skipped.
    @Override
    public void runCheck() {
        // Records the state of a variable per offset basis
        HashMap<RfNamedElement, TreeMap<Offsets, VariableState>> variableStates = new HashMap<RfNamedElement, TreeMap<Offsets, VariableState>>();

        // Both visitors hold the same map instance, so whatever checkObject records is exactly
        // what checkHandle reads; the scope-member cache inside checkObject, unlike this map,
        // lives across all functions and tasks of the run.
        CheckForInitializations checkObject = new CheckForInitializations(variableStates);
        CheckHandleClass checkHandle = new CheckHandleClass(variableStates);

        for (RfNamedElement element : project.getAllFunctions()) {
            if (element.isPredefined() || isFileExcluded(element.getFile())) {
                continue;
            }
            // The recording pass must finish before the checking pass, because CheckHandleClass
            // finds states by position with floorEntry and would report every use as uninitialized
            // against an empty map.
            element.visitHidObject(null, checkObject);
            element.visitHidObject(null, checkHandle);
            // Clearing after each element keeps the states of one function from answering lookups
            // in the next; a handle with no state recorded in the current element is reported on
            // its first checked use.
            variableStates.clear();
        }

        // Tasks go through the same two passes and the same clearing as functions.
        for (RfNamedElement element : project.getAllTasks()) {
            if (element.isPredefined() || isFileExcluded(element.getFile())) {
                continue;
            }
            element.visitHidObject(null, checkObject);
            element.visitHidObject(null, checkHandle);
            variableStates.clear();
        }

    }


    // Second pass: reports uses of class handles whose nearest recorded state before the use is
    // missing or NULL. A call hid has each argument the call reads checked against the state at
    // the call's position. A plain reference with member accesses has each accessed hid checked
    // against the state at that hid's own position.
    class CheckHandleClass implements IHidVisitor<IHidObject> {

        private HashMap<RfNamedElement, TreeMap<Offsets, VariableState>> variableStates;
        protected IHidHolder holder = null;
        /**
         * Passed to every addHit, so each report is placed in the file the visited hid belongs to.
         */
        protected ParserPath parserPath = null;


        public CheckHandleClass(HashMap<RfNamedElement, TreeMap<Offsets, VariableState>> variableStates) {
            this.variableStates = variableStates;
        }

        @Override
        public boolean visit(IHidObject hid) {
            // Only HID-kind objects are examined; every return in this method is true, so one
            // finding never stops the walk over other hids.
            if (hid.getHidKind() != IHidObject.HidKind.HID) return true;

            RfHid hidObject = (RfHid) hid;

            // For a call hid, the arguments are judged by the state at the call's occurrence, not
            // at the argument's.
            if (hidObject.isMethodCall(false)) {
                if (!(hidObject.getElement() instanceof RfFunction)) {
                    return true;
                }

                // make sure there is at least one method call
                List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hidObject);
                if (methodCalls.isEmpty()) {
                    return true;
                }


                // go through all the method calls and their arguments
                for (MethodCall methodCall : methodCalls) {
                    // skip calls without an arguments map
                    if (methodCall.argumentValuesMap == null) {
                        continue;
                    }
                    /* every argument read by the call (not output, and not an allowed inout/ref argument) must be an
                    initialized class handle */
                    int position = -1;
                    for (Entry argumentValuesMapEntry : methodCall.argumentValuesMap.entrySet()) {
                        position++;

                        if (!(argumentValuesMapEntry.getKey() instanceof RfField)) {
                            continue;
                        }
                        // the first argument of $cast is the destination handle, so it does not need to be initialized
                        if ((position == 0) && ("$cast".equals(methodCall.getMethodName()))) {
                            continue;
                        }

                        RfField rfField = (RfField) argumentValuesMapEntry.getKey();
                        Set<IHid> rfHids = (Set<IHid>) argumentValuesMapEntry.getValue();

                        if (rfHids == null || rfHids.isEmpty()) {
                            continue;
                        }


                        // An argument is checked when the call reads it. It must not be an output,
                        // not an inout while allowNullInoutArguments is true, and not a non-const
                        // ref while allowNullRefArguments is true.
                        if (!rfField.isOutput() && !(rfField.isInout() && allowNullInoutArguments) && !((rfField.isRef() && !rfField.isConstRef()) && allowNullRefArguments)) {
                            // Only the first hid of the argument expression is examined.
                            IHid hidObj = rfHids.iterator().next();

                            if (!(hidObj.getElement() instanceof RfNamedElement)) {
                                continue;
                            }

                            RfNamedElement rfNamedElement = (RfNamedElement) hidObj.getElement();


                            // The implicit this handle and non-variable fields such as parameters
                            // of other kinds are not tracked.
                            if (!(rfNamedElement instanceof RfField) || !((RfField) rfNamedElement).isVariable() || rfNamedElement.getName().equals("this")) {
                                continue;
                            }

                            RfField rfFieldElement = (RfField) rfNamedElement;

                            IRfNamedElement rntype = rfFieldElement.getAssociatedType();
                            // Type aliases are unwrapped until a non-alias type is reached, so a
                            // typedef of a list type is skipped just like the list type itself.
                            while (rntype instanceof RfTypeAlias) {
                                rntype = ((RfTypeAlias) rntype).getAssociatedType();
                            }

                            if (rntype instanceof RfListType) {
                                continue;
                            }

                            // Whether the handle is a class is decided from
                            // LintUtils.resolveAssociatedElement, not from the unwrapped rntype
                            // above.
                            RfNamedElement assocType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) rfFieldElement);
                            if (!(assocType instanceof RfClass)) {
                                continue;
                            }

                            // A handle with no recorded state in this element is reported at the
                            // argument's occurrence, and the return ends processing of all
                            // remaining arguments and calls of this hid.
                            if (!variableStates.containsKey(rfNamedElement)) {
                                addHit(parserPath, hidObj.getOccurrence(), "Class handle '" + rfNamedElement.getName() + "' not initialized before use!");
                                return true;
                            }

                            TreeMap<Offsets, VariableState> offMap = variableStates.get(rfNamedElement);
                            Entry<Offsets, VariableState> offMapEntry = null;

                            Offsets ioffs = new Offsets(methodCall.occurrence.getOffset(), methodCall.occurrence.getVirtualOffset());

                            // floorEntry gives the last state at or before the call. Example: with
                            // NULL at (40,0) and INITIALIZED at (55,0), a call at (60,0) finds
                            // INITIALIZED and passes, while a call at (50,0) finds NULL and is
                            // reported.
                            offMapEntry = offMap.floorEntry(ioffs);
                            // Null means every recorded state for the handle lies after the call,
                            // for example an assignment further down the body.
                            if (offMapEntry == null) {
                                addHit(parserPath, methodCall.occurrence, "Class handle '" + rfNamedElement.getName() + "' not initialized before use!");
                                continue;
                            } else {
                                // Because floorEntry never returns a key after ioffs, this holds
                                // only when the entry sits exactly at the call's offset and
                                // virtual offset; a state recorded at the call itself is not
                                // treated as preceding it.
                                if (offMapEntry.getKey().getOffset() == methodCall.occurrence.getOffset() &&
                                        (offMapEntry.getKey().getVirtualOffset() >= methodCall.occurrence.getVirtualOffset())) {
                                    addHit(parserPath, methodCall.occurrence, "Class handle '" + rfNamedElement.getName() + "' not initialized before use!");
                                    continue;
                                } else {
                                    if (offMapEntry.getValue() == VariableState.INITIALIZED) {
                                        continue;
                                    } else {
                                        // A NULL state is reported with the argument hid's name;
                                        // break stops checking the remaining arguments of this
                                        // call, but later calls of the hid are still checked.
                                        addHit(parserPath, methodCall.occurrence, "Class handle '" + hidObj.getName() + "' not initialized before use!");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                // For a non-call reference, only handles followed by accesses are checked, so a
                // bare mention of a handle is never reported here.
                IRfNamedElement element = hidObject.getElement();

                if (!(element instanceof RfNamedElement)) {
                    return true;
                }

                // super, this and new do not name a local handle whose state is tracked.
                if (element.getName().equals("super") || element.getName().equals("this") || element.getName().equals("new")) {
                    return true;
                }

                RfNamedElement rfNamedElement = (RfNamedElement) element;

                if (!(rfNamedElement instanceof RfField)) {
                    return true;
                }

                RfField rfField = (RfField) rfNamedElement;
                if (!rfField.isVariable()) {
                    return true;
                }

                IRfNamedElement rntype = rfField.getAssociatedType();
                while (rntype instanceof RfTypeAlias) {
                    rntype = ((RfTypeAlias) rntype).getAssociatedType();
                }

                if (rntype instanceof RfListType) {
                    return true;
                }

                // check if the resolved type of the variable is a class
                if (!(rntype instanceof RfClass)) {
                    return true;
                }

                // Without accesses there is nothing dereferenced through the handle to check.
                if (!hidObject.hasAccesses()) {
                    return true;
                }

                ListContainer accessesContainer = hidObject.getAccesses();
                // offMap is null when the variable has no states; the containsKey test below
                // reports and continues before offMap would be dereferenced.
                TreeMap<Offsets, VariableState> offMap = variableStates.get(rfNamedElement);

                for (Object accessObject : accessesContainer) {
                    HidAccess access = (HidAccess) accessObject;
                    ListContainer hidsContainer = access.getHids();

                    // An access with no hids ends the visit of this hid, so any later accesses of
                    // it are not checked.
                    if (hidsContainer == null || hidsContainer.isEmpty()) {
                        return true;
                    }

                    for (Object hisObject : hidsContainer) {
                        Hid accessHid = (Hid) hisObject;
                        // Hids named new are not treated as uses of the handle.
                        if ("new".equals(accessHid.getName())) {
                            continue;
                        }

                        // Unlike the call branch, a missing state reports and continues, so each
                        // accessed hid of the variable gets its own hit.
                        if (!variableStates.containsKey(rfNamedElement)) {
                            addHit(parserPath, accessHid.getOccurrence(), "Class handle '" + rfNamedElement.getName() + "' not initialized before use!");
                            continue;
                        }

                        HidOccurrence occurrence = accessHid.getOccurrence();
                        if (occurrence != null) {
                            boolean initialized = true;

                            Entry<Offsets, VariableState> offMapEntry = offMap.floorEntry(new Offsets(occurrence.getOffset(), occurrence.getVirtualOffset()));
                            if (offMapEntry == null) {
                                initialized = false;
                            } else {
                                // When the nearest entry shares the access's offset, only the
                                // virtual offsets are compared and the recorded state is not
                                // consulted; an entry at a smaller offset is judged by its state
                                // alone.
                                if (offMapEntry.getKey().getOffset() == occurrence.getOffset()) {
                                    if (offMapEntry.getKey().getVirtualOffset() > occurrence.getVirtualOffset()) {
                                        initialized = false;
                                    }
                                } else {
                                    if (offMapEntry.getValue() != VariableState.INITIALIZED) {
                                        initialized = false;
                                    }
                                }
                            }

                            if (initialized == true) continue;

                            // A failed check is still waived when the access lies inside a
                            // function for which isLet() is true. That function is found by asking
                            // the variable's declaring file for the scope at the access's line and
                            // offset; with no declaration or no file, the hit is reported.
                            RfFileDef file = null;
                            if (rfNamedElement.getDeclaration() != null) {
                                file = rfNamedElement.getDeclaration().getDefFile();
                            }

                            if (file != null) {
                                IRfScopeElement scope = file.getScope(occurrence.getLine(), occurrence.getOffset());
                                if (scope instanceof RfFunctionDef && ((RfFunctionDef) scope).getNamedElement() instanceof RfFunction &&
                                        ((RfFunction) ((RfFunctionDef) scope).getNamedElement()).isLet()) {
                                    continue;
                                }
                            }

                            addHit(parserPath, occurrence, "Class handle '" + rfNamedElement.getName() + "' not initialized before use!");
                        }
                    }
                }
            }

            return true;
        }


        @Override
        public void setHolder(IHidHolder holder) {
            this.holder = holder;

        }

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.parserPath = parserPath;

        }

        @Override
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }
    }


    // First pass: builds, per variable, a TreeMap from position to state. Assignments record NULL
    // or INITIALIZED at the operator's position. Calls record INITIALIZED for class handles passed
    // to output, or enabled inout or ref, parameters, and for the first argument of predefined
    // functions. Implicit elements are marked INITIALIZED at (0,0).
    class CheckForInitializations implements IHidVisitor<IHidObject> {

        /* map which caches the scope members for each scope; this will be used for optimization
         * so we don't call getLocalMembers() too often */
        private Map<IRfScopeElement, DVTLinkedHashMap<String, RfNamedElement>> scopeMembers;

        /**
         * The same map instance that CheckHandleClass reads; this visitor only writes to it,
         * through recordState.
         */
        private Map<RfNamedElement, TreeMap<Offsets, VariableState>> variableStates;
        protected IHidHolder holder = null;
        protected ParserPath parserPath = null;


        public CheckForInitializations(HashMap<RfNamedElement, TreeMap<Offsets, VariableState>> variableStates) {
            this.variableStates = variableStates;
            this.scopeMembers = new HashMap<IRfScopeElement, DVTLinkedHashMap<String, RfNamedElement>>();
        }


        @Override
        public boolean visit(IHidObject hid) {
            // Pick up HID and OPERATOR hids
            switch (hid.getHidKind()) {
                case HID: {
                    RfHid hidObject = (RfHid) hid;
                    IRfNamedElement element = hidObject.getElement();

                    Check_SVTB_7_27.this.checkTimeout();

                    if ((element instanceof RfNamedElement) && ((RfNamedElement) element).isImplicit()) {
                        // (0,0) sorts before any position with a positive offset, so floorEntry
                        // finds this entry for later lookups in the element unless a nearer state
                        // exists.
                        recordState(variableStates, (RfNamedElement) element, new Offsets(0, 0), VariableState.INITIALIZED);
                    } else {
                        // Non-call hids record nothing here; assignments to them arrive through
                        // the OPERATOR case.
                        if (!hidObject.isMethodCall(false)) {
                            break;
                        }

                        if (!(element instanceof RfFunction)) {
                            break;
                        }
                        // make sure there is at least one method call
                        List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hidObject);
                        if (methodCalls.isEmpty()) {
                            break;
                        }
                        // go through all the method calls and their arguments
                        for (MethodCall methodCall : methodCalls) {
                            // skip calls without an arguments map
                            if (methodCall.argumentValuesMap == null) {
                                continue;
                            }
                            // for predefined functions the occurrence of the first argument is used
                            if (((RfFunction) element).isPredefined()) {
                                // Predefined functions mark their first argument as initialized.
                                // Calls with an empty argument map are skipped.
                                if (methodCall.argumentValuesMap.isEmpty()) {
                                    continue;
                                }
                                // Only the first map entry is used: its key is the parameter and
                                // its value the hids of the passed expression. The first hid's
                                // element is marked INITIALIZED at that hid's own position, with
                                // no check of parameter direction or class type.
                                IRfNamedElement predefinedMethodCallFieldName = (IRfNamedElement) ((Entry) methodCall.argumentValuesMap.entrySet().iterator().next()).getKey();
                                Set<IHid> predefinedMethodCallFieldHids = (Set<IHid>) ((Entry) methodCall.argumentValuesMap.entrySet().iterator().next()).getValue();
                                if (predefinedMethodCallFieldHids != null && !predefinedMethodCallFieldHids.isEmpty() && (predefinedMethodCallFieldName instanceof IRfFieldElement)) {
                                    IHid firstHid = predefinedMethodCallFieldHids.iterator().next();
                                    if (firstHid.getElement() instanceof RfNamedElement) {
                                        HidOccurrence hidOccurrence = firstHid.getOccurrence();
                                        Offsets offsets = new Offsets(hidOccurrence.getOffset(), hidOccurrence.getVirtualOffset());
                                        recordState(variableStates, (RfNamedElement) firstHid.getElement(), offsets, VariableState.INITIALIZED);
                                    }
                                }

                            } else {

                                /* class handles passed as output arguments (or as inout/ref arguments, when enabled)
                                are considered initialized by the call */

                                for (Entry argumentEntry : methodCall.argumentValuesMap.entrySet()) {
                                    if (!(argumentEntry.getKey() instanceof RfField)) {
                                        continue;
                                    }

                                    RfField rfField = (RfField) argumentEntry.getKey();
                                    Set<IHid> rfHids = (Set<IHid>) argumentEntry.getValue();
                                    if (rfHids == null || rfHids.isEmpty()) {
                                        continue;
                                    }

                                    IHid hidObj = rfHids.iterator().next();

                                    IRfNamedElement rfNamedElement = hidObj.getElement();
                                    // Input and const ref parameters never initialize; inout and
                                    // ref ones do so only when their parameter is true; outputs
                                    // always do. A const ref is caught by the isConstRef test
                                    // before the isRef test.
                                    if (rfField.isInput() || rfField.isConstRef() ||
                                            (rfField.isInout() && !initializeInoutArguments) ||
                                            (rfField.isRef() && !initializeRefArguments)) {
                                        continue;
                                    }

                                    if (!(rfNamedElement instanceof RfField)) {
                                        continue;
                                    }
                                    if (!((RfField) rfNamedElement).isVariable()) {
                                        continue;
                                    }

                                    // get the static type of the variable and check if we have a class

                                    RfNamedElement assocType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) ((RfField) rfNamedElement));
                                    if (!(assocType instanceof RfClass)) {
                                        continue;
                                    }

                                    HidOccurrence hidOccurrence = hidObj.getOccurrence();
                                    if (hidOccurrence != null) {
                                        Offsets offsets = null;
                                        // The recorded position depends on the argument's line
                                        // relative to the call. On the call's line, the argument's
                                        // own offsets are used. On a later line both are lowered
                                        // by one, so an argument at (120,3) is recorded at
                                        // (119,2). On an earlier line nothing is recorded.
                                        if (hidOccurrence.getLine() == methodCall.occurrence.getLine()) {
                                            offsets = new Offsets(hidOccurrence.getOffset(), hidOccurrence.getVirtualOffset());
                                        } else if (hidOccurrence.getLine() > methodCall.occurrence.getLine()) {
                                            offsets = new Offsets(hidOccurrence.getOffset() - 1, (hidOccurrence.getVirtualOffset() - 1));
                                        }
                                        if (offsets != null) {
                                            recordState(variableStates, (RfField) rfNamedElement, offsets, VariableState.INITIALIZED);
                                        }

                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case OPERATOR:
                    RfHidOperator operatorObject = (RfHidOperator) hid;
                    // Both declaration assignments and other assignment operators are handled
                    // here; the kind of left-hand value decides which branch applies.
                    if (operatorObject.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN) || operatorObject.isAssignment()) {
                        IHidObject leftHid = operatorObject.getLHValue();
                        ListContainer rightHids = operatorObject.getRHValues();

                        Check_SVTB_7_27.this.checkTimeout();

                        // An implicit left-hand value is resolved by name among the local members
                        // of the holder's scope, and, unlike the RfHid branch, its type is not
                        // required to be a class.
                        if (leftHid instanceof RfHidImplicit) {
                            if (!(this.holder instanceof RfHidHolder)) {
                                return true;
                            }

                            IRfNamedElement scope = ((RfHidHolder) this.holder).getScope();
                            if (!(scope instanceof RfNamedElement)) {
                                return true;
                            }

                            DVTLinkedHashMap<String, RfNamedElement> scopeMembers = getLocalMembersOf(scope);

                            // No state is recorded when the scope has no local members.
                            if ((scopeMembers != null) && !scopeMembers.isEmpty()) {
                                RfNamedElement fieldElement = scopeMembers.get(((RfHidImplicit) leftHid).getName());

                                if (rightHids == null) {
                                    return true;
                                }

                                // the occurrence is taken from the operator
                                HidOccurrence occurrence = operatorObject.getOccurrence();

                                // Only a first right-hand value that is the implicit null records
                                // NULL; any other right-hand value counts as initialization. For
                                // example, `h = null;` gives NULL at the operator's position.
                                if ((rightHids.get(0) instanceof RfHidImplicit) && ((RfHidImplicit) rightHids.get(0)).getName().equals("null")) {
                                    recordState(variableStates, fieldElement, new Offsets(occurrence.getOffset(), occurrence.getVirtualOffset()), VariableState.NULL);
                                } else {
                                    recordState(variableStates, fieldElement, new Offsets(occurrence.getOffset(), occurrence.getVirtualOffset()), VariableState.INITIALIZED);
                                }
                            }
                        } else if (leftHid instanceof RfHid) {
                            // we take the RfHid
                            IRfNamedElement element = ((RfHid) leftHid).getElement();

                            if (!(element instanceof RfNamedElement)) {
                                return true;
                            }

                            // it must be a RfField that is a variable
                            if (!((element instanceof RfField)) || !((RfField) element).isVariable()) {
                                return true;
                            }

                            // The handle's type is resolved through LintUtils, and only
                            // class-typed variables get states.
                            RfNamedElement rntype = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) ((RfField) element));

                            // the handle is a variable and it is associated with a RfClass object
                            if (!(rntype instanceof RfClass)) {
                                return true;
                            }

                            if (rightHids == null || (rightHids.isEmpty())) {
                                return true;
                            }

                            // NULL is recorded only for a plain assignment of null. Any other
                            // assignment operator with a null right side, and every non-null right
                            // side, records INITIALIZED at the operator's position.
                            if ((rightHids.get(0) instanceof RfHidImplicit) && ((RfHidImplicit) rightHids.get(0)).getName().equals("null") && operatorObject.isPlainAssignment()) {
                                recordState(variableStates, (RfNamedElement) element, new Offsets(operatorObject.getOccurrence().getOffset(), operatorObject.getOccurrence().getVirtualOffset()), VariableState.NULL);
                            } else {
                                recordState(variableStates, (RfNamedElement) element, new Offsets(operatorObject.getOccurrence().getOffset(), operatorObject.getOccurrence().getVirtualOffset()), VariableState.INITIALIZED);
                            }
                        }
                    }

                // The OPERATOR case falls through to here, which only breaks out of the switch.
                default:
                    break;
            }
            return true;
        }

        /**
         * Caches getLocalMembers(false) per scope for the lifetime of this visitor, which spans
         * every function and task of one run. A scope whose lookup returned null is looked up
         * again on each call, since a null cache value counts as absent. Callers pass only scopes
         * already tested to be RfNamedElement, which the cast relies on.
         */
        private DVTLinkedHashMap<String, RfNamedElement> getLocalMembersOf(IRfScopeElement scope) {
            if (this.scopeMembers.get(scope) == null) {
                DVTLinkedHashMap<String, RfNamedElement> localMembers = ((RfNamedElement) scope).getLocalMembers(false);
                this.scopeMembers.put(scope, localMembers);
                return localMembers;
            }

            return this.scopeMembers.get(scope);
        }

        @Override
        public void setHolder(IHidHolder holder) {
            this.holder = holder;

        }

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.parserPath = parserPath;

        }

        @Override
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }
    }


    /**
     * Records the state of a handle at the given offset/virtual offset.
     */
    private void recordState(Map<RfNamedElement, TreeMap<Offsets, VariableState>> variableStates, RfNamedElement rfNamedElement, Offsets offsets, VariableState state) {
        // The TreeMap is created on the first state for a variable. A put with an Offsets equal to
        // an existing key, meaning the same offset and virtual offset, replaces that state, so the
        // last state recorded at a position wins. Putting the map back into variableStates also
        // covers the newly created case.
        TreeMap<Offsets, VariableState> possibleStates = variableStates.get(rfNamedElement);
        if (possibleStates == null) {
            possibleStates = new TreeMap<Offsets, VariableState>();
        }

        possibleStates.put(offsets, state);
        variableStates.put(rfNamedElement, possibleStates);
    }

    // A null file counts as not excluded, so elements without a file are still checked; otherwise
    // the project's waivers decide by the file's parser path for this check.
    private boolean isFileExcluded(RfFileDef file) {
        if (file == null) {
            return false;
        }

        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }


}
