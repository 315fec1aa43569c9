/*
 * Finds functions and action blocks whose random behaviour is unstable, and reports them together
 * with the call chain leading to the cause. runCheck analyzes either every non-constructor
 * function in the project or the blocks returned by getCheckedBlocks. analyzeElement goes through
 * callees depth first, storing its results by full name in shared maps. An element becomes
 * unstable when the subclass's computeReason gives a reason for its direct calls, or when a callee
 * or virtual override is unstable. Its call stack then runs from the element down to the root
 * cause. Reporting is done either per unstable element, or per root cause only. unregisterCache
 * clears the maps so that a later run starts fresh.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.parser.ReparseInfo;

public abstract class AbstractRandomStabilityCheck extends OVMComplianceCheck {
    @CheckParameter(name = "enableRootCauseMode", type = CheckParameterType.BOOLEAN, defaultValue = "false", required = CheckParameterRequired.OPTIONAL, description = "When true, only root functions causing random instability are shown.")
    protected boolean enableRootCauseMode;
    @CheckParameter(name = "checkVirtualFunctionOverrides", type = CheckParameterType.BOOLEAN, defaultValue = "false", required = CheckParameterRequired.OPTIONAL, description = "When true, the check for random instability goes through all virtual function implementations.")
    protected boolean checkVirtualOverrides;
    @CheckParameter(name = "skipMethods", type = CheckParameterType.CSL_STRING, defaultValue = "", required = CheckParameterRequired.OPTIONAL, description = "Comma separated list of method full names for which the check for random instability will be skipped." +
            "To skip methods only when called from certain methods specify them like this: my_class.skipped_method/my_class.method_that_calls_skipped_method")
    protected Set<String> skipMethods;
    protected AbstractRandomStabilityCheck(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    /**
     * runCheck relies on the two skip collections filled here. An entry "m/c" maps the skipped
     * method m to the caller c, so m is skipped only when called from c. Entries with any other
     * number of parts, such as "a/b/c" or "a/", are ignored. Because a map is used, each method
     * keeps only the last caller listed for it. Entries without a slash skip the method
     * everywhere.
     */
    @Override
    public void initParameters(){
        super.initParameters();

        if(skipMethods == null ||skipMethods.isEmpty())
            return;

        for(String methodName:skipMethods){
            if(methodName.contains("/")){
                String[] methods = methodName.split("/");
                if(methods != null && methods.length==2){
                    skippedCallers.put(methods[0], methods[1]);
                }
            }else{
                skippedMethods.add(methodName);
            }
        }
    }

    /**
     * Maps a skipped method's full name to the one caller from which it is skipped.
     */
    protected Map<String, String> skippedCallers = new HashMap();
    protected Set<String> skippedMethods = new HashSet<>();
    /**
     * Holds every element already entered, keyed by full name. It stops repeated work and also
     * ends recursion through call cycles.
     */
    private HashMap<String, RfNamedElement> visitedElements = new HashMap();
    /**
     * Insertion-ordered, so hits come out in the order elements were found unstable.
     */
    private LinkedHashMap<String, RfNamedElement> unstableElements = new LinkedHashMap();
    /**
     * Maps a non-pure virtual function to its first unstable override. The function is not
     * reported itself, but its callers are marked unstable through this map.
     */
    private LinkedHashMap<String, RfNamedElement> impureForwards = new LinkedHashMap();
    /**
     * Maps a full name to its chain: the element at index 0, then each callee, down to the root
     * cause as the last entry. A chain of size 1 means the element is unstable by itself.
     */
    private HashMap<String, java.util.ArrayList<RfNamedElement>> callStacks = new HashMap<>();
    /**
     * The reason is computeReason's result for a root cause, the unstable override for a virtual
     * function, or the call HID through which the instability was inherited.
     */
    protected HashMap<String, Object> unstableReasons = new HashMap<>();
    @Override
    public void runCheck() {
        RfProject rfProject = project.getRfProject();
        if (rfProject == null) return;

        Set<RfActionBlock> vicinity = getCheckedBlocks();

        // A null or empty vicinity means the whole project is analyzed.
        if (vicinity == null || vicinity.isEmpty()) {

            rfProject.accept(object -> {
                checkTimeout();
                if (object instanceof RfFunction) {
                    RfFunction fn = (RfFunction) object;
                    if (!fn.isConstructor()) {
                        analyzeElement(fn);
                    }
                }
                return true;
            });
        } else {
            for (RfActionBlock ab : vicinity) {
                analyzeElement(ab);
            }
        }

        // With g unstable by itself and f calling g, callStacks holds g=[g] and f=[f, g]. Only g
        // gets a hit, and the log lists f's chain because it ends at g.
        if(enableRootCauseMode){
            //print errors for root functions only
            for(Map.Entry<String, RfNamedElement> entry:unstableElements.entrySet()){
                String unstableCaller = entry.getKey();
                RfNamedElement _unstableElement = entry.getValue();
                //check if caller is in vicinity
                if(!isCheckedElement(_unstableElement, vicinity))
                    continue;
                //only elements with a call stack of size 1 are unstable by themselves (root causes)
                java.util.ArrayList<RfNamedElement> _rootCallStack = callStacks.get(unstableCaller);
                if(_rootCallStack == null || _rootCallStack.size() != 1 )
                    continue;

                // For a chain of size 1 this is the root element itself.
                RfNamedElement unstableCallee = _rootCallStack.get(_rootCallStack.size()-1);
                if(unstableCallee == null)
                    continue;

                StringBuilder callStacksLog = new StringBuilder();
                for(String __unstableCallees:unstableElements.keySet()){
                    java.util.ArrayList<RfNamedElement> _unstableCallStack = callStacks.get(__unstableCallees);
                    // Chains of size 1 are skipped, since they are root causes themselves and not
                    // paths that lead to this root.
                    if(_unstableCallStack == null || _unstableCallStack.isEmpty() || _unstableCallStack.size()==1)
                        continue;

                    RfNamedElement unstableCallee2 = _unstableCallStack.get(_unstableCallStack.size()-1);
                    if(unstableCallee2 == unstableCallee){
                        callStacksLog.append("\n\n  ");
                        int stackSize1 = _unstableCallStack.size();
                        for (int stackIndex1 = 0; stackIndex1 < stackSize1; stackIndex1++) {
                            RfNamedElement stackElement1 = _unstableCallStack.get(stackIndex1);
                            if (stackElement1 instanceof RfActionBlock) {
                                callStacksLog.append("\n  ").append(stackIndex1).append(": if(")
                                        .append(getActionBlockLink((RfActionBlock) stackElement1)).append(") - ").append(describeCall(stackElement1, stackIndex1 == (stackSize1 - 1)));
                            } else {
                                callStacksLog.append("\n").append(stackIndex1).append(": ").append(getElementLink(stackElement1))
                                        .append("()").append(" ").append(describeCall(stackElement1, stackIndex1 == (stackSize1 - 1)));
                            }
                        }
                    }
                }
                String qualifiedCallerName = "";
                if (unstableCallee instanceof RfActionBlock){
                    qualifiedCallerName = "if(" + ((RfActionBlock) unstableCallee).getExpression() + ")";
                }else{
                    qualifiedCallerName += unstableCaller + "()";
                }
                // The hit is placed at the declaration of the unstable element.
                ParserPath path = _unstableElement.getDeclaration().getParserPath();
                ReparseInfo reparseInfo = _unstableElement.getDeclaration().getReparseInfo();

                String desc = "'" + qualifiedCallerName + "' is random unstable! - " +
                        describeCall(unstableCallee, true) + "!" + (callStacksLog.isEmpty() ? "" : " Call stacks: " + callStacksLog);
                addHit(path, unstableCallee.getLine(), desc, reparseInfo, true, new VerissimoAutofixAdditionalInfo(unstableCallee));
            }
        }else{
            // Without root cause mode, every unstable element in the vicinity is reported with its
            // full chain.
            for (Map.Entry<String, RfNamedElement> entry : unstableElements.entrySet()) {
                String unstableCaller = entry.getKey();
                RfNamedElement _unstableElement = entry.getValue();
                //check if caller is in vicinity
                if(!isCheckedElement(_unstableElement, vicinity))
                    continue;

                java.util.ArrayList<RfNamedElement> callStack = callStacks.get(unstableCaller);
                if (callStack == null || callStack.isEmpty()) continue;

                StringBuilder callStacksLog = new StringBuilder();
                int stackSize = callStack.size();
                for (int stackIndex = 0; stackIndex < stackSize; stackIndex++) {
                    RfNamedElement stackElement = callStack.get(stackIndex);

                    if (stackElement instanceof RfActionBlock) {
                        callStacksLog.append("\n  ").append(stackIndex).append(": if(")
                                .append(getActionBlockLink((RfActionBlock) stackElement))
                                .append(") - ").append(describeCall(stackElement, stackIndex == (stackSize - 1)));
                    } else {
                        callStacksLog.append("\n  ").append(stackIndex).append(": ").append(getElementLink(stackElement))
                                .append("()").append(" - ").append(describeCall(stackElement, stackIndex == (stackSize - 1)));
                    }
                }

                String qualifiedCallerName = "";
                if (_unstableElement instanceof RfActionBlock){
                    qualifiedCallerName = "if(" + ((RfActionBlock) _unstableElement).getExpression() + ")";
                }else{
                    qualifiedCallerName += unstableCaller + "()";
                }
                ParserPath path = _unstableElement.getDeclaration().getParserPath();
                ReparseInfo reparseInfo = _unstableElement.getDeclaration().getReparseInfo();

                String desc = "'" + qualifiedCallerName + "' is random unstable! Call stack: " + callStacksLog;

                // The autofix target is the last chain entry, which is the root cause.
                addHit(path, _unstableElement.getLine(), desc, reparseInfo, true, new VerissimoAutofixAdditionalInfo(callStack.get(callStack.size()-1)));
            }
        }
    }

    /**
     * Subclass hook that limits analysis and reporting to specific action blocks. A null return
     * means no limit.
     */
    protected Set<RfActionBlock> getCheckedBlocks() {
        //the vicinity is not limited by default
        return null;
    }

    /**
     * Results are stored, not returned: on exit the element is either in unstableElements with a
     * chain, in impureForwards, or neither. An element is marked visited before any recursion, so
     * a cycle member reached a second time counts as stable for that pass.
     */
    private void analyzeElement(RfNamedElement element) {
        checkTimeout();
        if (element == null) return;
        if (element.getFile() != null && isSkippedPath(element.getFile().getParserPath())) return;
        if (visitedElements.containsKey(element.getFullName())) return;

        visitedElements.put(element.getFullName(), element);

        // Skipped methods stay marked visited, so they are never analyzed and never become
        // unstable.
        if (element instanceof RfFunction && skippedMethods.contains(element.getFullName())) return;

        java.util.ArrayList<RfNamedElement> callStack = new java.util.ArrayList();
        callStack.add(element);

        // With override checking on, a virtual function is judged by the overrides found in its
        // direct subclasses.
        if (checkVirtualOverrides && element.isVirtual()) {
            RfFunction function = (RfFunction) element;

            Collection<RfClass> derivates = ((RfClass) function.getEnclosingScope()).getChildren();

            if (derivates != null) {
                for (RfClass c : derivates) {
                    RfFunction overrideFn = c.getFunctionWithPrefix(function.getName(), 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
                    if (overrideFn == null) {
                        // When a subclass has no override of a pure function, the whole function
                        // is left stable and its body is not analyzed.
                        if (element.isPure()) {
                            return;
                        } else {
                            continue;
                        }
                    }
                    // An override skipped for calls from this function is ignored.
                    if ((skippedCallers.containsKey(overrideFn.getFullName()) && skippedCallers.get(overrideFn.getFullName()).equals(element.getFullName())))
                        continue;

                    analyzeElement(overrideFn);
                    // The first unstable override decides the result. A pure function becomes
                    // unstable itself, while a non-pure one is only recorded as an impure forward.
                    // Either way its own body is not analyzed.
                    if (unstableElements.containsKey(overrideFn.getFullName())) {
                        callStack.addAll(callStacks.get(overrideFn.getFullName()));
                        callStacks.put(element.getFullName(), callStack);
                        unstableReasons.put(element.getFullName(), overrideFn);
                        if (element.isPure()) {
                            unstableElements.put(element.getFullName(), element);
                        } else {
                            impureForwards.put(element.getFullName(), overrideFn);
                        }
                        return;
                    }
                }
            }
        }

        //get all method calls
        Set<LintUtils.HidVisitorContext> calls = new LinkedHashSet();
        // Collects the method calls made directly in the element, in source order and without
        // duplicates.
        element.visitHidObject(null, new CallVisitor(calls));

        // Any call that resolves to a function named get_randstate ends the analysis, so the
        // element and its callees are left stable.
        for (LintUtils.HidVisitorContext ctx : calls) {
            RfHid callHid = ctx.getHid();
            if ("get_randstate".equals(callHid.getName())) {
                IRfNamedElement _called = callHid.getElement();
                if (_called != null && _called instanceof RfFunction) {
                    //elements calling get_randstate are not analyzed further
                    return;
                }
            }
        }

        //call the reason computation
        Object reason = computeReason(element, calls, element);
        if (reason != null) {
            unstableElements.put(element.getFullName(), element);
            callStacks.put(element.getFullName(), callStack);
            unstableReasons.put(element.getFullName(), reason);
            return;
        }

        // Otherwise callees are analyzed in call order, and the first unstable one found settles
        // the result.
        for (LintUtils.HidVisitorContext ctx : calls) {
            RfHid callHid = ctx.getHid();
            IRfNamedElement _calledEl = callHid.getElement();
            if (_calledEl == null || !(_calledEl instanceof RfFunction)) continue;
            if (isFieldOfScope(callHid)) continue;

            RfFunction calledEl = (RfFunction) _calledEl;
            if (calledEl != null) {
                // Calls into a specialized scope are redirected to the generic definition, so each
                // function is analyzed and stored under one name.
                RfNamedElement genericEl = calledEl.getElementInGenericScope();
                if (genericEl instanceof RfFunction) calledEl = (RfFunction) genericEl;
            }
            if ((skippedCallers.containsKey(calledEl.getFullName()) && skippedCallers.get(calledEl.getFullName()).equals(element.getFullName())))
                continue;
            analyzeElement(calledEl);

            if (unstableElements.containsKey(calledEl.getFullName())) {
                unstableElements.put(element.getFullName(), element);
                callStack.addAll(callStacks.get(calledEl.getFullName()));
                callStacks.put(element.getFullName(), callStack);
                unstableReasons.put(element.getFullName(), callHid);
                return;
            } else if (impureForwards.containsKey(calledEl.getFullName())) {
                unstableElements.put(element.getFullName(), element);
                RfNamedElement impureForward = impureForwards.get(calledEl.getFullName());
                callStack.addAll(callStacks.get(impureForward.getFullName()));
                callStacks.put(element.getFullName(), callStack);
                unstableReasons.put(element.getFullName(), callHid);
                return;
            }
        }
    }

    /*** HELPER METHODS ***/
    private boolean isSkippedPath(ParserPath path) {
        return getProject().getProjectWaivers().isPathWaived(path, this);
    }

    /**
     * Returns true when the call's access chain begins with a field declared inside the very
     * function being called. Such calls are skipped in analyzeElement.
     */
    private boolean isFieldOfScope(RfHid hid) {
        HidAccess mainAccess = hid.getFirstAccess();
        if (mainAccess == null || mainAccess.getFirstHid() == null) return false;
        IRfNamedElement accessed = mainAccess.getFirstHid().getElement();
        if (accessed != null && (accessed instanceof RfField) && hid.getElement().equals(accessed.getEnclosingScope(RfFunction.class))) {
            return true;
        }
        return false;
    }

    /**
     * Gathers each HID that resolves to a method call, together with its parser path and scope,
     * into the shared set.
     */
    private class CallVisitor implements IHidVisitor {

        RfNamedElement scope;
        ParserPath parserPath;
        Set<LintUtils.HidVisitorContext> contexts;

        public CallVisitor(Set<LintUtils.HidVisitorContext> contexts) {
            this.contexts = contexts;
        }

        public boolean collectCall(RfHid potentialCall) {
            RfHid hid = potentialCall;

            //resolve the HID (only if necessary)
            if (hid.getElement() == null
                    && hid.getParametricDependencyValue() != 1) {
                hid = hid.upwardsCopy(false);
                RfTypesResolver resolver = RfTypesResolver.forProject(scope, scope.getRfProject(), 2);
                resolver.resolveHidInContext(hid, ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, scope, null, true, getProject().getRfProject().getNonELManager()), null, false);
            }

            // Non-call HIDs are ignored, but the traversal goes on.
            if (!hid.isMethodCall(false)) return true;
            AbstractRandomStabilityCheck.this.checkTimeout();

            contexts.add(new LintUtils.HidVisitorContext(hid, parserPath, scope));

            return true;
        }

        @Override
        public void setParserPath(ParserPath path) {
            this.parserPath = path;
        }

        @Override
        public Class<RfHid> getType() {
            return RfHid.class;
        }

        @Override
        public boolean visit(IHidObject object) {
            return collectCall((RfHid) object);
        }

        @Override
        public void setHolder(IHidHolder holder) {
            RfHidHolder hidHolder = (RfHidHolder) holder;
            // The scope stored here is used for resolution in collectCall, so setHolder must come
            // before visit.
            this.scope = (RfNamedElement) hidHolder.getScope();
        }
    }

    /**
     * Determines what makes this element random unstable.
     *
     * @param element           the element whose randomness is analyzed
     * @param elementCalls      the potentially random unstable calls performed directly from this element
     * @param reportableElement the element to report
     * @return extra information describing the randomness unstability reason
     */
    protected abstract Object computeReason(RfNamedElement element, Collection<LintUtils.HidVisitorContext> elementCalls, RfNamedElement reportableElement);

    /**
     * @param element the element performing the call
     * @param isLast  flag is this is the last call in a call stack
     * @return the description of the given element in the call stack
     */
    protected abstract String describeCall(RfNamedElement element, boolean isLast);

    /**
     * Returns true if the caller is contained into checked set.
     */
    protected abstract boolean isCheckedElement(RfNamedElement caller, Set<RfActionBlock> checkedCallersBlocks);

    /**
     * Without clearing visitedElements, a later run would treat every element as already analyzed
     * and report nothing new. The skip collections are kept because they come from the parameters.
     */
    @Override
    public void unregisterCache() {
        super.unregisterCache();

        visitedElements.clear();
        unstableElements.clear();
        impureForwards.clear();
        callStacks.clear();
        unstableReasons.clear();
    }

}
