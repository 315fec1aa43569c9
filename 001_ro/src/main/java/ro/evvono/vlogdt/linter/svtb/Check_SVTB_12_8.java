/*
 * Reports functions and tasks whose longest chain of nested method calls is deeper than a
 * configured limit. runCheck starts a depth-first walk from every function and task whose file is
 * not waived. collectCallStack stores in a shared map the longest call chain below each method,
 * using findFunctionCalls to list the direct calls a method body makes once the ignore filters
 * have run. Each map entry is then measured, including callees reached from any starting method,
 * and an entry that is too deep is reported with its whole chain and the line of each call.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * IDs: 12.8
 *
 * @date 2016-07-12
 */
@CheckDate("2016-07-12")
@CheckID("SVTB.12.8")
@CheckName("SVTB.12.8")
@CheckTitle("Maximum method call stack size")
@CheckDescription("Method call stack size must not exceed <maxStackSize>.\n\nCheck supports pre-waiving.")
@CheckReapplyDisable
public class Check_SVTB_12_8 extends OVMComplianceCheck {

    /**
     * One call site: the called method and where the call appears. Equality and hash use only the
     * called element, so two calls to the same method from different lines compare equal; the
     * occurrence only supplies the line printed in the report.
     */
    private static class FunctionCallInfo {

        private RfNamedElement element;
        private HidOccurrence occurrence;

        public FunctionCallInfo(RfNamedElement element, HidOccurrence occurrence) {
            this.element = element;
            this.occurrence = occurrence;
        }

        public RfNamedElement getElement() {
            return element;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((element == null) ? 0 : element.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            FunctionCallInfo other = (FunctionCallInfo) obj;
            if (element == null) {
                if (other.element != null) {
                    return false;
                }
            } else if (!element.equals(other.element)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Limit on the chain length counting the reported method itself, so with the default of 4 a
     * method may call down at most three levels.
     */
    @CheckParameter(name = "maxStackSize", defaultValue = "4", type = CheckParameterType.INTEGER,
            description = "Maximum call stack size.", required = CheckParameterRequired.OPTIONAL)
    private Integer maxStackSize;

    /**
     * When true, findFunctionCalls drops calls nested in any block with a fork, up to the
     * enclosing function.
     */
    @CheckParameter(name = "ignoreForks", defaultValue = "false", type = CheckParameterType.BOOLEAN,
            description = "Ignore calls inside fork.", required = CheckParameterRequired.OPTIONAL)
    private boolean ignoreForks;

    /**
     * Callees whose declaration carries one of these reparse macro prefixes are left out of every
     * chain.
     */
    @CheckParameter(name = "ignoreCallsToMethodsDeclaredInsideMacrosWithPrefixes",
            defaultValue = "uvm",
            description = "Comma separated list of macro prefixes. The methods declared inside specified macros are not checked.",
            type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL)
    private HashSet<String> macroPrefixesToIgnoreCalls;

    /**
     * Callees whose enclosing package matches one of these prefixes are left out.
     */
    @CheckParameter(name = "ignoreCallsToMethodsDeclaredInsidePackagesWithPrefixes",
            defaultValue = "uvm",
            description = "Comma separated list of package prefixes. The methods declared inside specified packages are not checked.",
            type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL)
    private HashSet<String> packagePrefixesToIgnoreCalls;

    /**
     * Exact full names as returned by getFullName; a callee listed here is dropped.
     */
    @CheckParameter(name = "ignoreCallsTo", defaultValue = "",
            description = "Comma separated list of method full names. Ignore calls to specified methods.",
            type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL)
    private HashSet<String> ignoredCallNames;

    /**
     * Unlike the macro prefixes above, these filter by where the call is written, not where the
     * callee is declared.
     */
    @CheckParameter(name = "ignoreCallsInsideMacrosWithPrefixes", defaultValue = "",
            description = "Comma separated list of macro prefixes. Don't check calls inside specified macros.",
            type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL)
    private HashSet<String> macroPrefixesToSkipCallSites;

    @CheckParameter(name = "ignoreCallsToPredefinedMethods", defaultValue = "true",
            description = "When true, ignore calls to predefined methods.",
            type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL)
    private boolean ignorePredefinedMethods;

    public Check_SVTB_12_8(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        ArrayList<RfNamedElement> topLevelContainers = new ArrayList<RfNamedElement>();
        topLevelContainers.addAll(project.getAllFunctions());
        topLevelContainers.addAll(project.getAllTasks());

        // Memo of the longest call chain per method, shared by all starting methods so each method
        // is expanded at most once.
        HashMap<RfNamedElement, List<FunctionCallInfo>> map = new HashMap<>();
        for (RfNamedElement container : topLevelContainers) {
            RfFileDef file = container.getFile();
            // A starting method whose file is waived is skipped here, though it may still enter
            // the map as a callee of another method and be reported from there.
            if (file != null && project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
                continue;
            }
            collectCallStack(container, map, ignoreForks);
        }

        for (Map.Entry<RfNamedElement, List<FunctionCallInfo>> e : map.entrySet()) {
            RfNamedElement rfElem = e.getKey();
            List<FunctionCallInfo> callStack = e.getValue();
            // The chain holds only callees, so one is added for the method itself. With
            // maxStackSize 4, the chain A→B→C→D→E gives A a list of four calls, size 5, and a hit.
            if (callStack.size() + 1 > maxStackSize) {
                StringBuilder sb = new StringBuilder();
                sb.append("Method '").append(rfElem.getFullName()).
                        append("' has call stack size ").append(callStack.size() + 1).
                        append(". It exceeds max size ").append(maxStackSize).append("! Call stack:").append('\n');
                sb.append('\n');
                // Entry 0 is the reported method; entry i+1 is the i-th callee, followed by the
                // caller it was called from and the line of that call.
                sb.append(0).append(": ").append(getElementLink(rfElem)).append("()");
                for (int i = 0; i < callStack.size(); i++) {
                    FunctionCallInfo fInfo = callStack.get(i);
                    sb.append('\n');
                    sb.append(i + 1).append(": ").append(getElementLink(fInfo.getElement())).append("()");
                    // The first callee is called from the reported method; every later one is
                    // called from the callee listed just before it.
                    if (i == 0) {
                        sb.append(" - in ").append(getElementLink(rfElem)).
                                append(":").append(fInfo.occurrence.getLine());
                    } else {
                        if (i > 0) {
                            FunctionCallInfo fi = callStack.get(i - 1);
                            sb.append(" - in ").append(getElementLink(fi.element)).
                                    append(":").append(fInfo.occurrence.getLine());
                        }
                    }
                }
                sb.append('\n');
                // The hit is attached to the method element, not to a call site.
                addHit(rfElem, sb.toString());
            }
        }

    }

    /**
     * Returns the longest chain of calls starting below container: the chosen direct call, then
     * that callee's own chain. The result is built in place in the list stored in the map, so
     * every caller of a finished method gets the same list object.
     */
    private List<FunctionCallInfo> collectCallStack(RfNamedElement container, HashMap<RfNamedElement, List<FunctionCallInfo>> map, boolean ignoreForks) {
        List<FunctionCallInfo> entry = map.get(container);
        if (entry != null) {
            return entry;
        }
        checkTimeout();
        FunctionCallInfo maxCalls = null;
        List<FunctionCallInfo> maxCallStack = null;
        List<FunctionCallInfo> scopeCallStack = new ArrayList<FunctionCallInfo>();
        // The empty list is stored before recursing so that recursion through a cycle finds this
        // entry and stops. If A calls B and B calls A, starting at A: B sees A's list still empty
        // and gets [A], then A gets [B, A]. The result for a cycle depends on which method is
        // reached first.
        map.put(container, scopeCallStack);
        List<FunctionCallInfo> functionCalls = findFunctionCalls(container, ignoreForks);
        for (FunctionCallInfo fInfo : functionCalls) {
            RfNamedElement fCall = fInfo.getElement();
            List<FunctionCallInfo> callStack2 = collectCallStack(fCall, map, ignoreForks);
            // The first call is taken unconditionally; a later one replaces it only when its chain
            // is strictly longer, so ties keep the earlier call in visit order.
            if (maxCallStack == null
                    || (callStack2 != null && callStack2.size() > maxCallStack.size())) {
                maxCalls = fInfo;
                maxCallStack = callStack2;
            }
        }
        // A method with no kept calls leaves its list empty, which counts as a stack size of 1.
        if (maxCallStack != null) {
            scopeCallStack.add(maxCalls);
            scopeCallStack.addAll(maxCallStack);
        }
        return scopeCallStack;
    }

    /**
     * Collects the direct method calls in container's body that pass every ignore filter, in visit
     * order, keeping one entry for each repeated call.
     */
    private List<FunctionCallInfo> findFunctionCalls(RfNamedElement container, boolean ignoreForks) {
        final ArrayList<FunctionCallInfo> functionCalls = new ArrayList<FunctionCallInfo>();
        RfHidVisitor hidVisitor = new RfHidVisitor() {

            // Only resolved method-call identifiers are examined. The filters run in order, and
            // each drop returns true so the visit continues with the next identifier.
            public boolean visitHid(RfHid hid) {
                if (hid != null && hid.isMethodCall(false)
                        && HidUtils.isResolved(hid)) {
                    IRfNamedElement fCall = hid.getElement();
                    if (ignorePredefinedMethods && fCall.isPredefined()) {
                        return true;
                    }
                    if (LintUtils.hasReparseMacroPrefix((RfNamedElement) fCall, macroPrefixesToIgnoreCalls)) {
                        return true;
                    }
                    if (LintUtils.enclosingPackageMatches((RfNamedElement) fCall, packagePrefixesToIgnoreCalls)) {
                        return true;
                    }
                    // Callees that are not RfFunction are dropped, so chains only pass through
                    // RfFunction elements.
                    if (!(fCall instanceof RfFunction)) {
                        return true;
                    }
                    if (ignoreForks) {
                        // The scope walk needs an RfHidHolder; with any other holder the call is
                        // dropped rather than kept.
                        if (!(holder instanceof RfHidHolder)) {
                            return true;
                        }
                        // Walks out from the call's scope up to the enclosing function; a call
                        // under any block with a fork is skipped. The walk also stops when the
                        // scope chain ends without reaching an RfFunction.
                        IRfScopeElement si = ((RfHidHolder) holder).getScope();
                        while (si != null && !(si instanceof RfFunction)) {
                            if (si instanceof RfActionBlock && ((RfActionBlock) si).hasForkJoin()) {
                                return true;
                            }
                            si = si.getEnclosingScope();
                        }
                    }
                    String fCallFullName = ((RfNamedElement) fCall).getFullName();
                    if (ignoredCallNames.contains(fCallFullName)) {
                        return true;
                    }
                    HidOccurrence occurrence = hid.getOccurrence();
                    HidOccurrence occurrenceWithMacroCheck = null;
                    // A call with no occurrence has no line to report and is dropped; a call
                    // written inside a macro from macroPrefixesToSkipCallSites is dropped as well.
                    if (occurrence == null) {
                        return true;
                    }
                    boolean ignoreCall = false;
                    if (LintUtils.occurrenceHasMacroPrefix(occurrence, macroPrefixesToSkipCallSites)) {
                        ignoreCall = true;
                    } else {
                        occurrenceWithMacroCheck = occurrence;
                    }
                    if (!ignoreCall && occurrenceWithMacroCheck != null) {
                        functionCalls.add(new FunctionCallInfo((RfNamedElement) fCall, occurrenceWithMacroCheck));
                    }
                    return true;
                }
                return true;
            }

            @Override
            public boolean visit(IHidObject hidObject) {
                // Every visited object is treated as an RfHid.
                return visitHid((RfHid) hidObject);
            }
        };
        // functionCalls is filled by the visitor during this walk and returned once it ends.
        container.visitHidObject(null, hidVisitor);
        return functionCalls;
    }

}
