/*
 * Reports calls made inside selected SystemVerilog macro expansions that change a class field,
 * either directly or through a chain of called methods. A first pass with MacroVisitor walks the
 * project's hids. Assignments and queue-changing method calls produced by a listed macro are
 * reported at once, while other method calls are grouped per macro expansion. A second pass,
 * checkMacroCalls, follows each grouped call into its function body with FunctionVisitor, which
 * recurses into callees and resolves virtual overrides until a field change is found. The shared
 * sets and maps on the check are cleared before each grouped call, so every report carries its own
 * call stack.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * SVTB 7.38 - Do not modify class variables in print macros.
 * <p>
 * Verifies that macros with a specific name do not modify class field variables during the macro call.
 */
@CheckVersion("21.1.9")

@CheckID("SVTB.7.38")
@CheckName("SVTB.7.38")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.MACRO, RuleLabel.FIELD, RuleLabel.VERIFICATION})
@CheckTitle("Do not modify class variables in print macros")
@CheckDescription(value = "Inside print macros, class fields should not be modified as this is not their purpose.\n" +
        "The rule checks all the methods called directly or indirectly from within the macros.\n\n"
        + "Examples:\n\n"
        + "`define singleton_macro(obj) \\\n\tobj.get_inst();\n\n"
        + "class singleton_class;\n\tstatic singleton_class inst;\n\n"
        + "\tstatic function singleton_class get_inst();\n\t\tif (inst == null)\n\t\t\tinst = new();\n\t\treturn inst;\n"
        +
        "\tendfunction\nendclass\n\nclass test_class;\n\tsingleton_class sg;\n\n\tfunction foo();\n\t\t`singleton_macro(sg); // not allowed\n"
        +
        "\tendfunction\nendclass\n\n"
        + "Check supports pre-waiving.")
public class Check_SVTB_7_38 extends OVMComplianceCheck {
    // Empty by default, in which case runCheck returns before any traversal; membership is tested
    // against the names recorded in each hid's reparse stack.
    @CheckParameter(name = "macroNames", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL,
            defaultValue = "", description = "Comma separated list of macro names for which the rule is checked.")
    private Set<String> macroNames;

    // Chooses whether the whole reparse stack of a hid or only its first entry decides that the
    // hid belongs to a checked macro.
    @CheckParameter(name = "checkAllNestedMacroNames", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL,
            defaultValue = "true",
            description = "When true the check is applied when at least one of the nested macro call names is listed in macroNames. When false the check is applied only when the topmost macro name is listed in macroNames.")
    private boolean checkAllNestedMacroNames;

    // Read only by findModifiedField, where it drops assignments whose right-hand side passes
    // LintUtils.isGuardedNullCheck against the assigned field.
    @CheckParameter(name = "skipSingletonObjects", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false",
            description = "Skip checking calls that generate singleton objects.")
    private boolean skipSingletonObjects;
    // Queue method names treated as changing their receiver. Calls with these names are judged as
    // field changes instead of being followed into a function body, and they only count when the
    // receiver is a queue.
    private final Set<String> modifyingMethodNames = new HashSet<>(
            Arrays.asList("push_front", "pop_front", "push_back", "pop_back", "insert", "delete"));
    // Functions already entered during the current search; stops recursion on cycles and repeated
    // calls. Cleared per grouped macro call together with the three maps below.
    private Set<RfFunction> visitedFunctions = new HashSet<>();
    // Functions found to change a field, either in their own body or through a callee.
    private Set<RfFunction> modifyingFunctions = new HashSet<>();
    // For each changing function, the call chain from it down to the change: index 0 holds the
    // deepest function, and later entries move outward toward the macro call.
    private Map<RfFunction, ArrayList<CallInfo>> callStacks = new HashMap<>();
    // For each changing function, the field and the file position where the change happens; copied
    // from callee to caller as the search unwinds.
    private Map<RfFunction, CallInfo> modifyingCalls = new HashMap<>();

    public Check_SVTB_7_38(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Runs in two passes. MacroVisitor first collects hids inside macro expansions and reports
    // direct changes, then checkMacroCalls follows the collected method calls. The order matters
    // because the second pass consumes the map filled by the first.
    @Override
    public void runCheck() {
        if (macroNames.isEmpty()) {
            // nothing to check, exit
            return;
        }
        MacroVisitor macroVisitor = new MacroVisitor();
        // need to visit macro calls
        project.getRfProject().visitHidObject(project.getRfProject(), macroVisitor);
        // One FunctionVisitor is reused for every grouped call; checkMacroCalls resets its flag
        // and its starting function before each use.
        FunctionVisitor functionVisitor = new FunctionVisitor();
        checkMacroCalls(functionVisitor, macroVisitor.getMacroHids());
    }

    // A null path counts as excluded, so hids with no parser path are skipped; otherwise the
    // project's waivers decide.
    public boolean isExcludedPath(ParserPath path) {
        if (path == null) {
            return true;
        }
        return project.getProjectWaivers().isPathWaived(path, this);
    }

    // Collects hids that come from listed macros. Its state carries across visit calls: lastLine
    // and currentMacro group consecutive hids of one expansion, and parserPath and scope are set
    // by the traversal before the hids they apply to are visited.
    private class MacroVisitor implements IHidVisitor<IHidObject> {
        private int lastLine = -1;
        private MacroInfo currentMacro;
        /**
         * MacroInfo has no equals or hashCode, so each new MacroInfo is a separate key. Hids of
         * one expansion share a key only while they arrive consecutively on one line of one file.
         */
        private Map<MacroInfo, List<RfHid>> macroHids = new HashMap<>();
        private ParserPath parserPath;
        private IRfNamedElement scope;

        public MacroVisitor() {
        }

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.parserPath = parserPath;
        }

        @Override
        public void setHolder(IHidHolder holder) {
            // Holders of other types leave the previous scope in place.
            if (holder instanceof HidHolder) {
                scope = ((HidHolder) holder).getScope();
            }
        }

        @Override
        public boolean visit(IHidObject hid) {
            // Only plain hids and operator hids matter; returning true keeps the traversal going
            // into children.
            if (!(hid instanceof RfHid) && !(hid instanceof RfHidOperator)) {
                return true;
            }
            if (isExcludedPath(parserPath)) {
                return true;
            }
            checkTimeout();
            if (hid instanceof RfHid) {
                RfHid rfHID = (RfHid) hid;
                // Hids without a ReparseInfo carry no macro stack and are skipped.
                if (!(rfHID.getReparseInfo() instanceof ReparseInfo)) {
                    return true;
                }
                // Only method calls are of interest in this branch; other references are passed
                // over.
                if (!rfHID.isMethodCall(false)) {
                    return true;
                }
                boolean found = false;
                ReparseInfo macroStack = (ReparseInfo) rfHID.getReparseInfo();
                String macroName = "";
                // Example: for a stack whose entries are named outer and print, with macroNames
                // {print}, the loop matches at index 1. With the option false, only outer at index
                // 0 is tested, so the hid is skipped.
                if (checkAllNestedMacroNames) {
                    for (int i = 0;
                         i < macroStack.getReparseStack().length && !found;
                         i++) {
                        if (macroNames.contains(macroStack.getReparseStack()[i].getReparseMacroName())) {
                            found = true;
                        }
                    }
                } else {
                    if (macroNames
                            .contains(macroStack.getReparseStack()[0].getReparseMacroName())) {
                        found = true;
                    }
                }
                if (!found) {
                    return true;
                }
                // The reported name is always the first stack entry, even when the match was on a
                // nested entry.
                macroName = macroStack.getReparseStack()[0].getReparseMacroName();
                int line = rfHID.getOccurrence().getLine();
                // Starts a new group when the line or the file differs from the previous hid's. On
                // the first match lastLine is -1, so the left test is true and the still-null
                // currentMacro is not read. Files are compared by reference.
                if (line != lastLine || currentMacro.getPath() != parserPath) {
                    // create a new MacroInfo
                    currentMacro = new MacroInfo(parserPath, macroName);
                    lastLine = line;
                }
                // Queue-changing calls are judged here and never added to macroHids, so
                // checkMacroCalls does not follow them.
                if (modifyingMethodNames.contains(rfHID.getName())) {
                    RfField rf = findModifiedFieldOfHid(rfHID);
                    if (rf != null) {
                        addHit(
                                currentMacro.getPath(),
                                rfHID.getOccurrence(),
                                "Macro call '`" + currentMacro.getMacroName() + "' modifies class variable at call " +
                                        rfHID.getName() + "()!"
                                        + "\nModified variable: " + rf.getFullName(),
                                true);
                    }
                } else {
                    // Every other method call is kept for the second pass under the current
                    // expansion's key.
                    macroHids.putIfAbsent(currentMacro, new LinkedList<>());
                    macroHids.get(currentMacro).add(rfHID);
                }
            } else {
                // This branch mirrors the method-call branch above, except that it makes no
                // method-call test and checks the assignment itself.
                RfHidOperator operatorHid = (RfHidOperator) hid;
                if (!(operatorHid.getReparseInfo() instanceof ReparseInfo)) {
                    return true;
                }
                boolean found = false;
                ReparseInfo macroStack = (ReparseInfo) operatorHid.getReparseInfo();
                String macroName = "";
                if (checkAllNestedMacroNames) {
                    for (int i = 0;
                         i < macroStack.getReparseStack().length && !found;
                         i++) {
                        if (macroNames.contains(macroStack.getReparseStack()[i].getReparseMacroName())) {
                            found = true;
                        }
                    }
                } else {
                    if (macroNames
                            .contains(macroStack.getReparseStack()[0].getReparseMacroName())) {
                        found = true;
                    }
                }
                if (!found) {
                    return true;
                }
                macroName = macroStack.getReparseStack()[0].getReparseMacroName();
                int line = operatorHid.getOccurrence().getLine();
                if (line != lastLine || currentMacro.getPath() != parserPath) {
                    // create a new MacroInfo
                    currentMacro = new MacroInfo(parserPath, macroName);
                    lastLine = line;
                }
                // scope is the value last set by setHolder and is passed on for the singleton
                // test.
                RfField rf = findModifiedField(operatorHid, scope);
                if (rf != null) {
                    addHit(
                            currentMacro.getPath(),
                            operatorHid.getOccurrence(),
                            "Macro call '`" + currentMacro.getMacroName()
                                    + "' modifies class variable " + rf.getFullName() + "!",
                            true);
                }
            }
            // Always true, so the whole project is walked; findings are stored or reported rather
            // than used to stop.
            return true;
        }

        public Map<MacroInfo, List<RfHid>> getMacroHids() {
            return macroHids;
        }

        @Override
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }
    }

    // Identifies one macro expansion: the file it is in and the name reported for it.
    private static class MacroInfo {
        private ParserPath path;
        private String macroName;

        public MacroInfo(ParserPath path, String macroName) {
            this.path = path;
            this.macroName = macroName;
        }

        public ParserPath getPath() {
            return path;
        }

        public String getMacroName() {
            return macroName;
        }
    }

    // One step of a reported chain: the element (function or field) plus the file and line where
    // the step occurs.
    private static class CallInfo {
        RfNamedElement element;
        ParserPath path;
        int line;

        public CallInfo(RfNamedElement element, ParserPath path, int line) {
            this.element = element;
            this.path = path;
            this.line = line;
        }

        public RfNamedElement getElement() {
            return element;
        }

        public ParserPath getPath() {
            return path;
        }

        public int getLine() {
            return line;
        }
    }

    // Searches a function body for a field change, recursing into called functions through the
    // same instance. Results go into the check's shared sets and maps. Once modified is set, every
    // later visit returns false, so traversal of the current body stops.
    private class FunctionVisitor implements IHidVisitor<IHidObject> {
        /**
         * Maps each callee being entered to the function that called it, so currentFunction can be
         * restored when the nested visit returns.
         */
        private Map<RfFunction, RfFunction> callers = new HashMap<>();
        private RfFunction currentFunction;
        /**
         * Class used to resolve virtual calls whose receiver class cannot be found;
         * checkMacroCalls sets it to the class of the macro call's receiver.
         */
        private RfClass currentClass;
        private boolean modified;
        private ParserPath path;
        private IRfNamedElement scope;

        @Override
        public void setParserPath(ParserPath path) {
            this.path = path;
        }

        @Override
        public void setHolder(IHidHolder holder) {
            if (holder instanceof HidHolder) {
                scope = ((HidHolder) holder).getScope();
            }
        }

        /**
         * Clears only the flag; checkMacroCalls clears the shared maps.
         */
        public void reset() {
            modified = false;
        }

        public void setCurrentFunction(RfFunction currentFunction) {
            this.currentFunction = currentFunction;
        }

        public void setCurrentClass(RfClass currentClass) {
            this.currentClass = currentClass;
        }

        public boolean isModified() {
            return modified;
        }

        @Override
        public boolean visit(IHidObject hid) {
            // Once a change is found, stop descending.
            if (modified) {
                return false;
            }
            checkTimeout();
            if (hid instanceof RfHidOperator) {
                // see if it is modified
                RfHidOperator operatorHid = (RfHidOperator) hid;
                // An assignment to a class field marks the current function and records the change
                // site. putIfAbsent keeps the first site found for that function.
                RfField rf = findModifiedField(operatorHid, scope);
                if (rf != null) {
                    modified = true;
                    modifyingFunctions.add(currentFunction);
                    modifyingCalls.putIfAbsent(
                            currentFunction,
                            new CallInfo(
                                    rf,
                                    path,
                                    operatorHid.getOccurrence().getLine()));
                }
            } else if (hid instanceof RfHid) {
                RfHid rfHID = (RfHid) hid;
                if (!rfHID.isMethodCall(false)) {
                    return true;
                }
                // Copy-constructor and clone calls are not followed.
                if (LintUtils.isCopyConstructorCall(rfHID)) {
                    return true;
                }
                if (LintUtils.isCloneCall(rfHID)) {
                    return true;
                }
                // Queue changes are recorded like assignments, without entering the queue method.
                if (modifyingMethodNames.contains(rfHID.getName())) {
                    // mark this as a modifying call
                    RfField rf = findModifiedFieldOfHid(rfHID);
                    if (rf != null) {
                        modified = true;
                        modifyingFunctions.add(currentFunction);
                        modifyingCalls.putIfAbsent(
                                currentFunction,
                                new CallInfo(
                                        rf,
                                        path,
                                        rfHID.getOccurrence().getLine()));
                    }
                } else {
                    // Calls whose element is not a function cannot be followed into a body.
                    if (!(rfHID.getElement() instanceof RfFunction)) {
                        return true;
                    }
                    // resolve the class of the call's receiver, falling back to the current class
                    RfClass refClass = findAssociatedClass((RfHid) hid);
                    if (refClass == null) {
                        refClass = currentClass;
                    }
                    RfFunction methodCallHID = (RfFunction) rfHID.getElement();
                    // For a virtual method outside the OVM library, look for the override in the
                    // receiver's class, falling back to the declared function if none is found.
                    // Example: if refClass child overrides base's virtual run, the call is
                    // followed into child's run.
                    if (!project.isOVMElement((RfNamedElement) methodCallHID)
                            && methodCallHID.isVirtual()) {
                        RfFunction myVirtualCall =
                                LintUtils.findInheritedFunction(methodCallHID, (RfHid) hid, refClass);
                        if (myVirtualCall != null) {
                            methodCallHID = myVirtualCall;
                        }
                    }
                    // Captured before recursion, because the nested visitHidObject can call
                    // setParserPath and change path.
                    ParserPath currentPath = path;
                    // Each function is entered at most once per grouped macro call. A repeated or
                    // recursive call skips the visit and relies on the results already stored.
                    if (!visitedFunctions.contains(methodCallHID)) {
                        visitedFunctions.add(methodCallHID);
                        // process the function to see if it modifies
                        callers.put(methodCallHID, currentFunction);
                        currentFunction = methodCallHID;
                        // Visits the callee with this same visitor; its findings come back through
                        // the shared sets and maps.
                        methodCallHID.visitHidObject(null, this);
                        currentFunction = callers.get(methodCallHID);
                        // A changing callee gets a chain entry for this call site; the block below
                        // then replaces that entry with an identical one.
                        if (modifyingFunctions.contains(methodCallHID)) {
                            callStacks.putIfAbsent(methodCallHID, new ArrayList<>());
                            callStacks.get(methodCallHID)
                                    .add(new CallInfo(methodCallHID, currentPath,
                                            rfHID.getOccurrence().getLine()));
                        }
                    }
                    // need to inform parents that something was found
                    if (modifyingFunctions.contains(methodCallHID)) {
                        callStacks.get(methodCallHID)
                                .remove(callStacks.get(methodCallHID).size() - 1);
                        callStacks.get(methodCallHID)
                                .add(new CallInfo(methodCallHID, currentPath,
                                        rfHID.getOccurrence().getLine()));
                        callStacks.putIfAbsent(currentFunction, new ArrayList<>());
                        callStacks.get(currentFunction).addAll(callStacks.get(methodCallHID));
                        // The caller takes the callee's change site, overwriting any earlier one,
                        // so the report names the deepest change.
                        if (modifyingCalls.containsKey(methodCallHID)) {
                            modifyingCalls.put(currentFunction, modifyingCalls.get(methodCallHID));
                        }
                        // Marking the caller and setting modified makes the return below false.
                        // That ends the caller's traversal and passes the finding up one more
                        // level.
                        modifyingFunctions.add(currentFunction);
                        modified = true;
                    }
                }
            }
            // True lets traversal continue into children and siblings only while no change has
            // been found.
            return !modified;
        }

        @Override
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }
    }

    // Second pass: for each grouped call, start a fresh search from the called function. If the
    // search leads to a field change, report it at the macro call with the full chain.
    private void checkMacroCalls(
            FunctionVisitor functionVisitor, Map<MacroInfo, List<RfHid>> macroHids) {
        for (Map.Entry<MacroInfo, List<RfHid>> entry : macroHids.entrySet()) {
            final MacroInfo currentMacro = entry.getKey();
            for (RfHid rfHID : entry.getValue()) {
                // reset functions to start traversing
                visitedFunctions.clear();
                modifyingFunctions.clear();
                callStacks.clear();
                modifyingCalls.clear();
                RfClass refClass = null;
                if (rfHID.getParentAccess() == null) {// only continue if the call has a receiver
                    continue;
                }
                // The receiver must be a field access such as obj.method(); calls on anything
                // other than a field are skipped.
                if (!(rfHID.getParentAccess() instanceof RfHidAccess)) {
                    continue;
                }
                if (!(rfHID.getParentAccess().getParentHid() instanceof RfHid)) {
                    continue;
                }
                RfHid prevHID = (RfHid) rfHID.getParentAccess().getParentHid();
                if (!(prevHID.getElement() instanceof RfField)) {
                    continue;
                }
                RfField myField = (RfField) prevHID.getElement();
                IRfNamedElement elem = myField.getAssociatedType();
                // Only receivers whose declared type is a class are followed.
                if (!(elem instanceof RfClass)) {
                    continue;
                }
                refClass = (RfClass) elem;
                if (!(rfHID.getElement() instanceof RfFunction)) {
                    continue;
                }
                // prefer the class resolved from the receiver's associated type
                if (prevHID.getElement() instanceof RfAssociatedType) {
                    RfAssociatedType e = (RfAssociatedType) prevHID.getElement();
                    RfNamedElement el = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) e);
                    if (el instanceof RfClass) {
                        refClass = (RfClass) el;
                    }
                }
                RfFunction methodCallHID = (RfFunction) rfHID.getElement();
                // Same virtual override lookup as in FunctionVisitor, using the receiver's class.
                if (!project.isOVMElement((RfNamedElement) methodCallHID)
                        && methodCallHID.isVirtual()) {
                    RfFunction myVirtualCall = LintUtils.findInheritedFunction(methodCallHID, rfHID, refClass);
                    if (myVirtualCall != null) {
                        methodCallHID = myVirtualCall;
                    }
                }
                // Prepares the shared visitor: clears modified and sets the starting function and
                // the fallback class for nested virtual calls.
                functionVisitor.reset();
                functionVisitor.setCurrentFunction(methodCallHID);
                functionVisitor.setCurrentClass(refClass);
                // move down recursively
                if (!visitedFunctions.contains(methodCallHID)) {
                    visitedFunctions.add(methodCallHID);
                    methodCallHID.visitHidObject(null, functionVisitor);
                    // On a change, the macro call itself becomes the outermost chain entry, at the
                    // macro's file and line.
                    if (functionVisitor.isModified()) {
                        callStacks.putIfAbsent(methodCallHID, new ArrayList<>());
                        callStacks.get(methodCallHID)
                                .add(new CallInfo(methodCallHID, currentMacro.getPath(),
                                        rfHID.getOccurrence().getLine()));
                        modifyingFunctions.add(methodCallHID);
                    }
                } else {
                    // update call stack
                    if (modifyingFunctions.contains(methodCallHID)) {
                        callStacks.get(methodCallHID)
                                .remove(callStacks.get(methodCallHID).size() - 1);
                        callStacks.get(methodCallHID)
                                .add(new CallInfo(methodCallHID, currentMacro.getPath(),
                                        rfHID.getOccurrence().getLine()));
                    }
                }
                if (modifyingFunctions.contains(methodCallHID)) {
                    ArrayList<CallInfo> callStack = callStacks.get(methodCallHID);
                    StringBuilder stack = new StringBuilder();
                    // print call stack
                    int s = callStack.size();
                    // Walks from the outermost entry inward. Each line pairs a function with the
                    // callee in the entry below it and links to where that call occurs.
                    for (int i = s - 1; i >= 1; i--) {
                        RfNamedElement currentElement = callStack.get(i).getElement();
                        CallInfo info = callStack.get(i - 1);
                        RfNamedElement nextElement = info.getElement();
                        stack.append("\n" + (s - i - 1) + ". " + getElementLink(currentElement) + "() - calls " + nextElement.getName()
                                + "() in "
                                + createLink(LintUtils.getFileName(info.getPath().path) + ":" + info.getLine(),
                                info.getPath().path, info.getLine()));
                    }
                    // print the last element that modifies the class variable
                    RfNamedElement lastElem = callStack.get(0).getElement();
                    stack.append("\n" + (s - 1) + ". " + getElementLink(lastElem) + "() - modifies class variable");
                    // report at the macro call, in the file where the macro was called
                    String errorMsg;
                    errorMsg = "Macro call '`" + currentMacro.getMacroName()
                            + "' modifies class variable at call " + rfHID.getName()
                            + "()!";
                    String modifyingCallAsString;
                    // The change site stored for the starting function, propagated upward by
                    // FunctionVisitor, names the field and where it is written.
                    CallInfo info = modifyingCalls.get(methodCallHID);
                    modifyingCallAsString = getElementLink(info.getElement()) + " - " + createLink(LintUtils.getFileName(info.getPath().path) + ":"
                            + info.getLine(), info.getPath().path, info.getLine());
                    // The hit is placed at the macro call in the macro's file; the change site
                    // appears only in the message.
                    addHit(
                            currentMacro.getPath(),
                            rfHID.getOccurrence(),
                            errorMsg + "\nCall stack:" + stack.toString() + "\n"
                                    + "Modified class variable: "
                                    + modifyingCallAsString,
                            true);
                }
            }
        }
    }

    // Returns the class field an assignment writes, or null. Example: for a.b = x, the left side
    // is walked up to a, so a is returned; for this.c = x, the walk stops at c because its parent
    // is named this. Fields from the OVM library and fields not enclosed by a class give null.
    private RfField findModifiedField(RfHidOperator hid, IRfNamedElement scope) {
        if (!hid.isAssignment()) {
            return null;
        }
        IHidObject lhs = hid.getLHValue();
        if (hid.getRHValues() == null) {
            return null;
        }
        if (hid.getRHValues().size() != 1) {
            // ignore assignments with other than one right-hand value
            return null;
        }
        // An access node stands for a member selection; its parent hid is the start of the chain
        // to walk.
        if (lhs instanceof RfHidAccess) {
            if (((RfHidAccess) lhs).getParentHid() != null) {
                lhs = ((RfHidAccess) lhs).getParentHid();
            }
        }
        if (!(lhs instanceof RfHid)) {
            return null;
        }
        RfHid rhs = (RfHid) lhs;
        // Climbs parent hids until it reaches the root or a this qualifier.
        while ((rhs.getParentAccess() != null)
                && (rhs.getParentHid() instanceof RfHid)
                && (!rhs.getParentHid().getName().equals("this"))) {
            rhs = (RfHid) rhs.getParentHid();
        }
        if (!(rhs.getElement() instanceof RfField)) {
            return null;
        }
        if (skipSingletonObjects) {
            // if any right-hand value is a singleton get, ignore this
            Set<IHid> hids = hid.getRHHids(HidFlatteningOption.NONE_EXCLUDED);
            // Any matching right-hand hid drops the whole assignment.
            if ((hids != null) && (!hids.isEmpty())) {
                for (IHid h : hids) {
                    if (h instanceof RfHid) {
                        RfHid rh = (RfHid) h;
                        if (LintUtils.isGuardedNullCheck(rhs, rh, scope, true, true)) {
                            return null;
                        }
                    }
                }
            }
        }
        RfField myField = (RfField) rhs.getElement();
        if (project.isOVMElement(myField)) {
            return null;
        }
        // isField together with an enclosing class excludes locals and variables outside classes.
        if (myField.isField()) {
            // make sure that the field is part of a class
            if (myField.getEnclosingScope(RfClass.class) != null) {
                return myField;
            }
        }
        return null;
    }

    // Like findModifiedField, but for a queue method call. It requires a queue receiver, climbs to
    // the root of the receiver chain, and returns that root if it is a non-OVM class field, else
    // null. Example: obj.q.push_back(x) returns obj.
    private RfField findModifiedFieldOfHid(RfHid hid) {
        if (hid.getParentAccess() == null) {
            return null;
        }
        if (!RfListType.isQueue(hid.getParentAccess().getAssociatedType())) {
            return null;
        }
        RfHid myHid = hid;
        while ((myHid.getParentAccess() != null)
                && (myHid.getParentHid() instanceof RfHid)
                && (!myHid.getParentHid().getName().equals("this"))) {
            myHid = (RfHid) myHid.getParentHid();
        }
        if (!(myHid.getElement() instanceof RfField)) {
            return null;
        }
        RfField myField = (RfField) myHid.getElement();
        if (project.isOVMElement(myField)) {
            return null;
        }
        if (myField.isField()) {
            if (myField.getEnclosingScope(RfClass.class) != null) {
                return myField;
            }
        }
        return null;
    }

    // Resolves the class of a call's receiver for the virtual lookup. It returns null for static
    // calls, for calls with no receiver and for receivers whose resolved type is not a class,
    // leaving the caller to fall back to currentClass.
    private RfClass findAssociatedClass(RfHid hid) {
        if (LintUtils.isStaticMethodCall(hid)) {
            return null;
        }
        if (hid.getParentAccess() == null) {
            return null;
        }
        HidAccess access = hid.getParentAccess();
        if (access.getParentHid() == null) {
            return null;
        }
        Hid parent = access.getParentHid();
        if (!(parent instanceof RfHid)) {
            return null;
        }
        RfHid rfHID = (RfHid) parent;
        IRfNamedElement elem = rfHID.getElement();
        if (!(elem instanceof RfAssociatedType)) {
            return null;
        }
        RfNamedElement e = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfAssociatedType) elem);
        if (e instanceof RfClass) {
            return (RfClass) e;
        }
        return null;
    }
}
