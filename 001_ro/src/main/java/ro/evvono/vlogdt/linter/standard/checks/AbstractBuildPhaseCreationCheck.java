package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Checks on build phase for creations of objects.
  *  object_name = reg_type::type_id::create("object_name", this);
 */
public abstract class AbstractBuildPhaseCreationCheck extends AbstractNamePatternParametersCheck {
    @CheckParameter(
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            name = "allowIndirectCallInstantiation",
            defaultValue = "false",
            description = "When true, the create call is allowed in a function called from the build phase."
    )
    private boolean allowIndirectCall;

    /**
     * Visitor that finds <code>push_back()</code> and <code>push_front()</code> methods calls
     */
    private final static class PushMethodsVisitor extends RfHidVisitor {
        /**
         * The bond Args - Field are added here
         */
        private Map<RfHidAccessArgs, RfField> argsToFields;

        /**
         * The functions already visited by other visitors. Used to avoid cyclic hierarchies.
         */
        private Set<RfFunction> visitedFunctions;
        /**
         * The rf class.
         */
        private RfClass rfClass;


        /**
         * Instantiates a new PushMethodsVisitor class.
         *
         * @param argsToFields     the map of Args - bound Fields.
         * @param visitedFunctions a set of functions to be skipped as they were already visited
         * @param rfClass          The Reflected Class.
         */
        public PushMethodsVisitor(Map<RfHidAccessArgs, RfField> argsToFields, Set<RfFunction> visitedFunctions,
                                  RfClass rfClass) {
            super();
            this.argsToFields = argsToFields;
            this.visitedFunctions = visitedFunctions;
            this.rfClass = rfClass;
        }

        /**
         * Visits a hid, following method calls into the called functions.
         *
         * @param hid the hid
         * @return always true, to continue the visit
         */
        public boolean visitHid(RfHid hid) {

            // Only method calls can be push_back/push_front or lead into a called function;
            // anything else is skipped but the visit goes on.
            if (!hid.isMethodCall(false))
                return true;
            if (hid.getElement() instanceof RfPredefinedFunction) {
                RfPredefinedFunction rfpf = (RfPredefinedFunction) hid.getElement();
                if (rfpf.getName().equals("push_back") || rfpf.getName().equals("push_front")) {
                    List<MethodCall> list = MethodCallUtils.getMethodCalls(hid);
                    for (MethodCall method : list) {
                        if (method.argumentValuesMapRaw != null) {
                            // we don't support the case of multiple args
                            if (method.argumentValuesMap.entrySet().size() > 1) {
                                continue;
                            }
                            // Exactly one argument is present here, so the first raw entry is the
                            // pushed value; its key is not used.
                            Map.Entry<?, ?> next = (Map.Entry<?, ?>) method.argumentValuesMapRaw.entrySet().iterator().next();
                            // The pushed value must itself be an argument list, so that it can
                            // later be matched by identity against the args of a create()
                            // assignment.
                            if (next != null && next.getValue() instanceof RfHidAccessArgs) {
                                RfHidAccessArgs args = (RfHidAccessArgs) next.getValue();
                                // the argument should belong to a create() call
                                if (!(args.getParentHid() instanceof RfHid))
                                    continue;
                                RfHid componentCreationHid = (RfHid) args.getParentHid();
                                // Only arguments of a create() call are bound; pushing any other
                                // call's arguments leaves the map untouched.
                                if (!componentCreationHid.isMethodCall(false) || !componentCreationHid.getName().equals("create"))
                                    continue;
                                // the push method is called on a field
                                if (!(hid.getParentAccess() instanceof RfHidAccess))
                                    continue;
                                // The pushed-into object is found two steps up: the access holding
                                // the push call, then the hid owning that access, which must
                                // resolve to a field.
                                RfHidAccess ha = (RfHidAccess) hid.getParentAccess();
                                if (!(ha.getParentHid() instanceof RfHid))
                                    continue;
                                RfHid compHid = (RfHid) ha.getParentHid();
                                if (compHid.getElement() instanceof RfField) {
                                    // Keyed by the args object itself, so checkAssignment can
                                    // later match the same create() arguments and treat that field
                                    // as created.
                                    argsToFields.put(args, (RfField) compHid.getElement());
                                }

                            }
                        }
                    }
                }
                // A predefined function is never descended into, whether or not it was a push
                // call.
                return true;
            }

            if (hid.getElement() instanceof RfFunction) {
                RfFunction rfFunction = (RfFunction) hid.getElement();

                if (rfFunction.isVirtual()) {
                    // A virtual call is followed into the override for rfClass when one is
                    // resolved, otherwise into the declared function.
                    RfFunction rfOverride = LintUtils.findInheritedFunction(rfFunction, hid, rfClass);
                    if (rfOverride != null)
                        rfFunction = rfOverride;
                }

                // The shared set stops recursion through cyclic or repeated calls; each function
                // body is scanned at most once per visitor tree.
                if (visitedFunctions.contains(rfFunction)) {
                    return true;
                }
                visitedFunctions.add(rfFunction);

                // traverse inside function
                rfFunction.visitHidObject(null, new PushMethodsVisitor(argsToFields, visitedFunctions, rfClass));

            }

            return true;
        }

        @Override
        public boolean visit(IHidObject node) {
            return visitHid((RfHid) node);
        }
    }

    /**
     * The type Function visitor.
     */
    private final class FunctionVisitor implements IHidVisitor<IHidObject> {
        /**
         * The fields.
         */
        private Set<RfField> fields;

        /**
         * The rf class.
         */
        private RfClass rfClass;

        /**
         * The Holder.
         */
        private IHidHolder holder;

        /**
         * The Path.
         */
        private ParserPath path;
        /**
         * The args used in indirect function calls
         */
        private Set<RfHidAccessArgs> argsSet;

        /**
         * Instantiates a new Function visitor.
         *
         * @param fields   the fields
         * @param rfClass  The rf class.
         * @param argsSet  the args set
         */
        public FunctionVisitor(Set<RfField> fields, RfClass rfClass, Set<RfHidAccessArgs> argsSet) {
            super();
            this.fields = fields;
            this.rfClass = rfClass;
            this.argsSet = argsSet;
        }


        @Override
        public boolean visit(IHidObject node) {
            // Nodes under a waived path are ignored entirely.
            if (isExcludedPath(path)) {
                return true;
            }

            if (node instanceof RfHidOperator) {
                RfHidOperator rfOp = (RfHidOperator) node;

                if (rfOp.getRHValues() != null) {
                    ListContainer<IHidObject> rHValues = rfOp.getRHValues();
                    // prevent the argument from being checked again,
                    // if the function called in the build-phase has other function calls that push back some
                    // field creation
                    if (!rHValues.isEmpty() && argsToFields.keySet().contains(rHValues.get(0))) {
                        AbstractBuildPhaseCreationCheck.this.checkAssignment(rfOp, fields, rfClass, path, holder, argsSet);
                        return true;
                    }
                }

                if (!rfOp.isAssignment())
                    return true;
                AbstractBuildPhaseCreationCheck.this.checkAssignment(rfOp, fields, rfClass, path, holder, argsSet);
                return true;
            }

            // look for fields marked in push_back
            if (node instanceof RfHidAccessArgs) {
                RfHidAccessArgs rfha = (RfHidAccessArgs) node;
                Hid parentHid = rfha.getParentHid();
                if (parentHid == null) {
                    return true;
                }
                // if the parent Hid is not a function return
                if (!(parentHid.getElement() instanceof RfFunction)) {
                    return true;
                }
                RfFunction rff = (RfFunction) parentHid.getElement();
                // function is push_back or push_front
                if (rff.getName().equals("push_back") || rff.getName().equals("push_front")) {
                    // found a push call, check the creation assignments among its arguments
                    HidUtils.flattenToObjects(innerObject -> {
                        if (innerObject instanceof RfHidOperator) {
                            RfHidOperator op = (RfHidOperator) innerObject;
                            AbstractBuildPhaseCreationCheck.this.checkAssignment(op, fields, rfClass, path, holder, argsSet);
                            ListContainer<IHidObject> rHVal = op.getRHValues();
                            if (rHVal != null && !rHVal.isEmpty()) {
                                if (rHVal.get(0) instanceof RfHidAccessArgs) {
                                    // save the arg for future reference
                                    argsSet.add((RfHidAccessArgs) rHVal.get(0));
                                }
                            }
                        }
                        return true;
                    }, node, HidFlatteningOption.IMPLICITS_EXCLUDED);
                }
            }
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setHolder(IHidHolder holder) {
            this.holder = holder;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setParserPath(ParserPath path) {
            this.path = path;
        }
    }

    /**
     * Indirect Function Visitor class
     */
    private final class IndirectFunctionVisitor implements IHidVisitor<IHidObject> {
        /**
         * The fields.
         */
        private Set<RfField> fields;

        /**
         * The rf class.
         */
        private RfClass rfClass;

        /**
         * The functions already visited
         */
        private Set<RfFunction> visitedFunctions;

        /**
         * The Path.
         */
        private ParserPath path;

        /**
         * The Holder.
         */
        private IHidHolder holder;

        /**
         * The args used in indirect function calls
         */
        private Set<RfHidAccessArgs> argsSet;

        /**
         * Instantiates a new Indirect function visitor.
         *
         * @param fields           the fields
         * @param rfClass          The rf class.
         * @param visitedFunctions the set of functions already visited
         * @param argsSet          the set of args used in indirect function calls
         */
        public IndirectFunctionVisitor(Set<RfField> fields, RfClass rfClass, Set<RfFunction> visitedFunctions,
                                       Set<RfHidAccessArgs> argsSet) {
            super();
            this.fields = fields;
            this.rfClass = rfClass;
            this.visitedFunctions = visitedFunctions;
            this.argsSet = argsSet;
        }

        @Override
        public boolean visit(IHidObject node) {
            if (isExcludedPath(path)) {
                return true;
            }

            // look for indirect function call with RfHid
            if (node instanceof RfHid) {
                RfHid rfHid = (RfHid) node;

                if (!rfHid.isMethodCall(false))
                    return true;

                // check that we have a reference to a function
                if (!(rfHid.getElement() instanceof RfFunction)) {
                    return true;
                }
                RfFunction rfFunction = (RfFunction) rfHid.getElement();

                // exclude predefined functions
                if (rfFunction.isPredefined())
                    return true;

                if (rfFunction.isVirtual()) {
                    RfFunction rfOverriden = LintUtils.findInheritedFunction(rfFunction, rfHid, rfClass);
                    if (rfOverriden != null)
                        rfFunction = rfOverriden;
                }

                // The hook sees every non-predefined call, including repeated calls to functions
                // already scanned.
                onFunctionCall(rfHid, rfFunction);

                // The visited set is seeded with the build phase, so recursion back into it or
                // through cycles stops here.
                if (visitedFunctions.contains(rfFunction))
                    return true;
                visitedFunctions.add(rfFunction);

                // traverse inside function
                rfFunction.visitHidObject(null, new IndirectFunctionVisitor(fields, rfClass, visitedFunctions, argsSet));
            } else if (node instanceof RfHidAccessArgs) {
                // look for fields marked in push_back
                RfHidAccessArgs rfha = (RfHidAccessArgs) node;
                Hid parentHid = rfha.getParentHid();
                if (parentHid == null) {
                    return true;
                }
                // if the parent Hid is not a function return
                if (!(parentHid.getElement() instanceof RfFunction)) {
                    return true;
                }
                RfFunction rff = (RfFunction) parentHid.getElement();
                // function is push_back or push_front
                if (rff.getName().equals("push_back") || rff.getName().equals("push_front")) {
                    // found a push call, check the creation assignments among its arguments
                    HidUtils.flattenToObjects(innerObject -> {
                        if (innerObject instanceof RfHidOperator) {
                            RfHidOperator op = (RfHidOperator) innerObject;
                            AbstractBuildPhaseCreationCheck.this.checkAssignment(op, fields, rfClass, path, holder, argsSet);
                            ListContainer<IHidObject> rHVal = op.getRHValues();
                            if (rHVal != null && !rHVal.isEmpty()) {
                                if (rHVal.get(0) instanceof RfHidAccessArgs) {
                                    // save the arg for future reference
                                    argsSet.add((RfHidAccessArgs) rHVal.get(0));
                                }
                            }
                        }
                        return true;
                    }, node, HidFlatteningOption.IMPLICITS_EXCLUDED);
                }
            } else if (node instanceof RfHidOperator) {
                RfHidOperator op = (RfHidOperator) node;

                if (!op.isAssignment())
                    return true;
                // Checked before recording the args, so this same assignment is still evaluated
                // once; later passes skip it through argsSet.
                AbstractBuildPhaseCreationCheck.this.checkAssignment(op, fields, rfClass, path, holder, argsSet);

                ListContainer<IHidObject> rHValues = op.getRHValues();
                if (rHValues != null && !rHValues.isEmpty()) {
                    if (rHValues.get(0) instanceof RfHidAccessArgs) {
                        // save the arg for future reference
                        argsSet.add((RfHidAccessArgs) rHValues.get(0));
                    }
                }

            }
            return true;
        }

        @Override
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }

        @Override
        public void setHolder(IHidHolder holder) {
            this.holder = holder;
        }

        @Override
        public void setParserPath(ParserPath path) {
            this.path = path;
        }

        /**
         * Getter for the set of args used in indirect function calls
         *
         * @return the set of args used in indirect function calls
         */
        public Set<RfHidAccessArgs> getIndirectArgs() {
            return this.argsSet;
        }
    }

    // fields whose creation was found in the build phase
    protected Set<RfField> pushedFields = new HashSet<>();

    // Map of args to field
    protected Map<RfHidAccessArgs, RfField> argsToFields = new HashMap<>();

    // variable to check if we are in a indirect lookup or not; used for not checking for build() prefix as they
    // can go out of the build chain
    private boolean inIndirectScan = false;

    // when true, the push_back/push_front calls of the build phase are not collected
    protected boolean skipPushMethods = false;

    /**
     * Instantiates a new Abstract build phase creation check.
     *
     * @param project  the project
     * @param category the category
     */
    protected AbstractBuildPhaseCreationCheck(final OVMProject project, final OVMComplianceCategory category) {
        super(project, category);
    }

    /**
     * Gets the reflected classes we are interested in.
     * Null or empty allowed.
     *
     * @return the on element
     */
    protected abstract Collection<RfClass> onElement();

    /**
     * Gets the fields whose creation is checked in the given class.
     *
     * @param rfClass the class where to search
     * @return the set
     */
    protected abstract Set<RfField> findCreationFields(RfClass rfClass);

    /**
     * Indicates when to report the field creation.
     *
     * @param rfClass The rf class
     * @return true if the class can be instantiated
     */
    protected abstract boolean isInstantiableClass(RfClass rfClass);

    /**
     * On no fields.
     *
     * @param rfClass the rf class
     */
    public abstract void onNoFields(RfClass rfClass);

    /**
     * Check field.
     *
     * @param rfClass the rf class
     * @param field   the field
     */
    public abstract void checkField(RfClass rfClass, RfField field);

    /**
     * report field creation
     *
     * @param path        the rf class path
     * @param iRfNamedElm the element  being created
     * @param hid         the reference to  element
     */
    public abstract void reportFieldCreation(ParserPath path, IRfNamedElement iRfNamedElm, RfHid hid);

    /**
     * report other creation; called if the call stack is not inside a  build phase
     *
     * @param path        the rf class path
     * @param iRfNamedElm the element  being created
     * @param hid         the reference to  element
     */
    public abstract void reportOtherCreation(ParserPath path, IRfNamedElement iRfNamedElm, RfHid hid);


    @Override
    public void runCheck() {
        Collection<RfClass> rfClassList = onElement();
        if (rfClassList == null || rfClassList.isEmpty()) {
            return;
        }
        for (RfClass rfClass : rfClassList) {

            if (rfClass.hasVirtualQualifier())
                continue;

            checkTimeout();
            if (rfClass.getFile() != null && isExcludedPath(rfClass.getFile().getParserPath())) {
                continue;
            }
            Set<RfField> creationFields = findCreationFields(rfClass);

            // if no field found ignore class
            if (creationFields.isEmpty()) {
                onNoFields(rfClass);
                continue;
            }

            // Reset per class so onClassChecked and checkField see only the fields handled for
            // this class.
            pushedFields.clear();

            checkClass(rfClass, creationFields);

            if (!creationFields.isEmpty()) {
                for (RfField rfField : new HashSet<>(creationFields)) {
                    RfNamedElement enclosingScope = rfField.getEnclosingScope();
                    // A field declared in a base class may be created in that class's own build
                    // phase, so the declaring class is scanned too with the same pending set.
                    if (enclosingScope instanceof RfClass && !rfClass.equals(enclosingScope)) {
                        // check elements of this extended class
                        checkClass((RfClass) enclosingScope, creationFields);
                    }
                }
            }
            // Fields still in creationFields are the ones with no creation found in a build phase.
            for (RfField field : creationFields) {
                checkField(rfClass, field);
            }

            onClassChecked(rfClass);
        }
    }

    private void checkClass(RfClass rfClass, Set<RfField> creationFields) {
        RfFunction buildPhase;

        // look for push_back/front in all targets of RfHid Access Args
        buildPhase = rfClass.getFunctionWithPrefix(project.getBuildPhaseMethodName(), 1, 1,
                IRfNamedElement.AccessModifier.SHOW_PRIVATE);
        if (!skipPushMethods && buildPhase != null) {
            // Visit the build_phase code and create a map like this: "RfHid_Access_Args" -> "RfField"
            PushMethodsVisitor pushMethodsVisitor = new PushMethodsVisitor(argsToFields, new HashSet<>(), rfClass);
            buildPhase.visitHidObject(null, pushMethodsVisitor);
        }

        IndirectFunctionVisitor indirectFunctionVisitor = null;
        if (allowIndirectCall) {
            if (buildPhase != null) {
                // The flag makes checkAssignment accept creations in any function reached from the
                // build phase and never report them as misplaced.
                this.inIndirectScan = true;

                // the indirect visitor scans the all functions called from the build-phase
                Set<RfFunction> functions = new HashSet<>();
                functions.add(buildPhase);
                indirectFunctionVisitor = new IndirectFunctionVisitor(creationFields, rfClass, functions, new HashSet<>());
                buildPhase.visitHidObject(null, indirectFunctionVisitor);
                this.inIndirectScan = false;

                // early exit if we already have no fields to be checked
                if (creationFields.isEmpty()) {
                    return;
                }
            }
        }

        // Args seen by the indirect scan are passed on so the class-wide visit does not report
        // those creations again.
        Set<RfHidAccessArgs> indirectArgs = indirectFunctionVisitor != null ? indirectFunctionVisitor.getIndirectArgs() : new HashSet<>();

        rfClass.visitHidObject(null, new FunctionVisitor(creationFields, rfClass, indirectArgs));
    }

    public void onFunctionCall(RfHid rfHid, RfFunction rfFunction) {
        // To be overriden by the actual rule
    }

    /**
     * Check assignment.
     *
     * @param rfOp        the rf op
     * @param fields      the fields
     * @param rf          the rf class
     * @param path        the path
     * @param holder      the holder
     * @param indirectSet the set of args used in indirect function calls
     */
    public void checkAssignment(RfHidOperator rfOp, Set<RfField> fields, RfClass rf, ParserPath path, IHidHolder holder,
                                Set<RfHidAccessArgs> indirectSet) {
        ListContainer<IHidObject> rHVal = rfOp.getRHValues();
        if (rHVal == null || rHVal.isEmpty()) {
            return;
        }
        IHidObject irfObj = rHVal.get(0);

        if (!(irfObj instanceof RfHidAccessArgs)) {
            return;
        }
        RfHidAccessArgs rfHidArg = (RfHidAccessArgs) irfObj;
        // Args already handled in an indirect scan are skipped to avoid a second report.
        if (indirectSet != null && !indirectSet.isEmpty()) {
            if (indirectSet.contains(rfHidArg)) {
                return;
            }
        }

        Hid parentHid = rfHidArg.getParentHid();
        if (!(parentHid instanceof RfHid)) {
            return;
        }

        if (!parentHid.isMethodCall(false)) {
            return;
        }
        // The right-hand side must have the shape X::type_id::create(...); each step is checked
        // from create outward.
        if (!parentHid.getName().equals("create")) {
            return;
        }
        parentHid = parentHid.getParentHid();

        if (!(parentHid instanceof RfHid)) {
            return;
        }
        if (!parentHid.getName().equals("type_id")) {
            return;
        }

        parentHid = parentHid.getParentHid();
        if (!(parentHid instanceof RfHid)) {
            return;
        }

        RfHid rfh = (RfHid) parentHid;
        IRfNamedElement rfElement = rfh.getElement();
        // if this is a field, we will get its type as we are handling the type_id
        // situation
        if (rfElement instanceof RfField) {
            // When the prefix is a field, its declared type is the class being created.
            rfElement = LintUtils.resolveAssociatedElement((RfField) rfElement);
        }

        if (!(rfElement instanceof RfClass)) {
            return;
        }

        // only creations of instantiable classes are checked
        if (!isInstantiableClass((RfClass) rfElement)) {
            return;
        }

        // at this point we are sure we have a create call for a component, now let's see if we
        // have marked it as failed
        if (argsToFields.keySet().contains(rfHidArg)) {
            RfField rff = argsToFields.get(rfHidArg);
            fields.remove(rff);
            pushedFields.add(rff);
        }

        checkTimeout();
        if (!(rfOp.getLHValue() instanceof RfHid)) {
            return;
        }
        RfHid rfHid = (RfHid) rfOp.getLHValue();

        if (!(rfHid.getElement() instanceof RfField)) {
            return;
        }
        RfField rfField = (RfField) rfHid.getElement();

        RfFunction buildPhase = null;
        // Looked up again on each assignment, so a class with no build phase gets one hit per
        // matching creation.
        buildPhase = rf.getFunctionWithPrefix(project.getBuildPhaseMethodName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
        // Build phase was not found
        if (buildPhase == null) {
            addHit(rf, project.getBuildPhaseMethodName() + "() not found in '" + rf.getFullName() + "'!");
        }

        // The holder is assumed to be an RfHidHolder here; another holder type would throw a cast
        // error.
        RfFunction scope = ((RfHidHolder) holder).getScope().getEnclosingScope(RfFunction.class);
        // report field creation explicitly if the creation is not inside any function
        if (scope == null && !inIndirectScan) {
            reportFieldCreation(path, rfElement, rfHid);
            return;
        }

        // check that we have build phase call
        if ((scope != null && scope.getName().equals(project.getBuildPhaseMethodName())) || inIndirectScan) {
            if (fields.contains(rfField)) {
                fields.remove(rfField);
                pushedFields.add(rfField);
            }
        } else {
            // we have a case of another nested function in which there is not push
            reportOtherCreation(path, rfElement, rfHid);
        }

    }

    private boolean isExcludedPath(ParserPath path) {
        return project.getProjectWaivers().isPathWaived(path, this);
    }

    public void onClassChecked(RfClass rfClass) {
        // To be overridden by the actual rule
    }

    @Override
    public void unregisterCache() {
        // Both collections outlive one runCheck, so they are emptied here along with the base
        // cache.
        super.unregisterCache();
        pushedFields.clear();
        argsToFields.clear();
    }
}
