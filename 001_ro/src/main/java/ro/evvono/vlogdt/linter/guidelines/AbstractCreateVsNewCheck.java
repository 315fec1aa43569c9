package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Abstract check definition useful for checks that 
 * look for use of new() instead of create().
 * 
 * This check looks for instantiations that are done using the new constructor instead of the create() method expected by UVM and OVM:
 *
 * <pre> class component_type extends vlog_component;
 * 
 *     other_component foo;
 *     
 *     function vlog_build_phase(vlog_phase phase);
 *         foo = new("foo", this); // not good
 *     endfunction
 * 
 * endclass
 * </pre>
 * 
 * These instantiation should use the create() method:
 * 
 * <pre> class component_type extends vlog_component;
 * 
 *     other_component foo;
 * 
 *     function vlog_build_phase(vlog_phase phase);
 *         foo = other_component::type_id::create("foo", this); // good
 *     endfunction
 * </pre>
 */
public abstract class AbstractCreateVsNewCheck extends OVMComplianceCheck {

    /**
     * Methodology value 1 selects the OVM macro names; every other value falls back to the UVM
     * names.
     */
    final boolean useOvm = project.getLibraryKind() == 1;
    final String componentUtilsMacro = useOvm ? "`ovm_component_utils" : "`uvm_component_utils";
    final String componentUtilsBeginMacro = useOvm ? "`ovm_component_utils_begin" : "`uvm_component_utils_begin";
    final String componentParamUtilsMacro = useOvm ? "`ovm_component_param_utils" : "`uvm_component_param_utils";
    final String objectUtilsMacro = useOvm ? "`ovm_object_utils" : "`uvm_object_utils";
    final String objectUtilsBeginMacro = useOvm ? "`ovm_object_utils_begin" : "`uvm_object_utils_begin";
    final String objectParamUtilsMacro = useOvm ? "`ovm_object_param_utils" : "`uvm_object_param_utils";
    /**
     * Full registry class names are formed as prefix "_pkg::" followed by prefix
     * "_object_registry", for example "uvm_pkg::uvm_object_registry" when the prefix is "uvm".
     */
    final String objectRegistryName = OVMUtils.withPrefix(project.getLibraryKind(), "_pkg::") + OVMUtils.withPrefix(project.getLibraryKind(), "_object_registry");
    final String componentRegistryName = OVMUtils.withPrefix(project.getLibraryKind(), "_pkg::") + OVMUtils.withPrefix(project.getLibraryKind(), "_component_registry");
    final Set<String> utilsMacros = new HashSet<String>();

    /**
     * Builds this abstract check and initializes the list of used macros.
     * 
     * @param project the project where the error was detected
     * @param category the category of this check
     */
    protected AbstractCreateVsNewCheck(OVMProject project, OVMComplianceCategory category) {
        // The macro names are fixed when the fields are initialized, so utilsMacros reflects the
        // methodology current at construction time only.
        super(project, category);
        utilsMacros.add(componentUtilsMacro);
        utilsMacros.add(componentUtilsBeginMacro);
        utilsMacros.add(componentParamUtilsMacro);
        utilsMacros.add(objectUtilsMacro);
        utilsMacros.add(objectUtilsBeginMacro);
        utilsMacros.add(objectParamUtilsMacro);
    }

    /**
     * Custom DVT Parser visitor that is called every time when
     * a Hid operator is encountered in the code base.
     */
    protected final class InstantiationVisitor extends HidOperatorVisitor {

        private boolean useCreateMethod;

        /**
         * Builds this visitor checking the instantiations that use or not the create() method.
         * 
         * @param useCreateMethod <code>true</code> to look for create() calls, <code>false</code> to look for new() calls
         */
        public InstantiationVisitor(boolean useCreateMethod) {
            // The visitor is created without a scope; parserPath and scope are expected to be set
            // by the base visitor before visit is called.
            super(null, false);

            this.useCreateMethod = useCreateMethod;
        }

        @Override
        public boolean visit(HidOperator operator) {
            // Excluded paths are skipped but still return true so traversal continues into other
            // operators.
            if (visitPath(parserPath)) {
                return true;
            }
            // Called on each operator so a long lint run can be canceled between nodes.
            checkTimeout();

            if (operator instanceof RfHidOperator) {
                RfHidOperator rfOperator = (RfHidOperator) operator;
                // Only assignments are checked; a create() or new() call used outside an
                // assignment is never reported.
                if (!rfOperator.isAssignment()) {
                    return true;
                }

                IHidObject rhPart = rfOperator.getFirstRHValue();
                RfHid creationHid = null;
                if (useCreateMethod) {
                    creationHid = findCreateCall(rhPart);
                } else {
                    creationHid = findConstructorCall(rhPart);
                }

                // The right-hand value did not match the requested form (create or new), so
                // nothing is reported.
                if (creationHid == null)
                    return true;

                IHidObject lhPart = rfOperator.getLHValue();

                // We dealt with the LH part as well so we need to handle the SV
                // auto create part for the declaration case
                if (rfOperator.hasOccurrence(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER)) {
                    // Only an SDataVariable carries the declared variable; for any other resolved
                    // type lhPart is left as the operator's own left value.
                    ISDataAbstract type = rfOperator.getOperatorResolvedType();
                    if (type instanceof SDataVariable) {
                        SDataVariable varData = (SDataVariable) type;
                        if (varData.getVariable() != null) {
                            lhPart = STransformer.makeStandInHid(varData.getVariable().getName(), varData.getVariable(),
                                    new HidOccurrence(rfOperator.getOccurrence().getOffset(), rfOperator.getOccurrence()
                                            .getVirtualOffset(), rfOperator.getOccurrence().getLine(), 0L, null), 0L);
                        }
                    }
                }
                RfNamedElement resolvedType = resolveCreatedElement(parserPath, lhPart, creationHid, scope);
                if (resolvedType != null) {
                    // The message always says new(), even when this visitor was built to look for
                    // create() calls.
                    addHits(parserPath, creationHid, "'" + resolvedType.getName() + "' is created using new()!");
                }
                return true;
            }
            return true;
        }

        /**
         * Finds out if the right hand side of an assignment is a UVM factory call.
         * 
         * @param node the RHS node to be checked against the create(ID) method call
         * @return the HID occurrence of the create(ID) method call statement or <code>null</code> if it is not a create call
         */
        private RfHid findCreateCall(IHidObject node) {
            RfHidAccessArgs argsNode;
            // The assignment inside the condition only binds the cast; the comparison with node is
            // always true once the instanceof test passes.
            if ((node instanceof RfHidAccessArgs) && (argsNode = (RfHidAccessArgs) node) == node) {
                Hid parent = argsNode.getParentHid();
                RfHid parentNode;
                if ((parent instanceof RfHid) && (parentNode = (RfHid) parent) == parent) {
                    if (!parentNode.isMethodCall(false)) {
                        return null;
                    }

                    IRfNamedElement resolvedElement = parentNode.getElement();
                    RfFunction resolvedFunction;
                    if ((resolvedElement instanceof RfFunction) && (resolvedFunction = (RfFunction) resolvedElement) == resolvedElement) {
                        if (!"create".equals(resolvedFunction.getName())) // Not a create() call
                            return null;
                        RfClass parentClass = resolvedFunction.getEnclosingScope(RfClass.class);
                        // Both registry names are built from the methodology prefix, so a create()
                        // defined on any other class, including a user-defined one named create,
                        // is not treated as a factory call.
                        if (parentClass == null || (!objectRegistryName.equals(parentClass.getFullName()) && !componentRegistryName.equals(parentClass.getFullName()))) {
                            return null;
                        }
                        return parentNode;
                    }
                    return null;
                }
                return null;
            }
            return null;
        }

        /**
         * @param lhPart the RHS node to be checked against new() call
         * @return the occurrence of the new() call from the RHS
         */
        private RfHid findConstructorCall(IHidObject lhPart) {
            IHidObject parent = lhPart;
            RfHidAccessArgs parentNode;
            // The right-hand value of "x = new(args)" arrives as the argument-access node, so this
            // step moves up one level to the HID that names the call. A bare "new" without
            // arguments is already an RfHid and is used as is.
            if ((parent instanceof RfHidAccessArgs) && (parentNode = (RfHidAccessArgs) parent) == parent) {
                parent = parentNode.getParentHid();
            }

            RfHid paramHid;
            if ((parent instanceof RfHid) && (paramHid = (RfHid) parent) == parent) {
                if (!paramHid.isMethodCall(false)) {
                    return null;
                }

                IRfNamedElement resolvedElement = paramHid.getElement();
                RfFunction resolvedFunction;

                if ((resolvedElement instanceof RfFunction) && (resolvedFunction = (RfFunction) resolvedElement) == resolvedElement) {
                    if (!resolvedFunction.isConstructor()) {
                        return null;
                    }

                    // Only constructors whose enclosing scope is a class are reported, so a new()
                    // that does not resolve to a class member never produces a hit.
                    if (!(resolvedFunction.getEnclosingScope() instanceof RfClass)) {
                        return null;
                    }
                    return paramHid;
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Tries to resolve a class data member of the given <code>rfClass</code> specialization as it
     * would be seen by the given <code>lhs</code> node.
     * 
     * @param lhs the node that refers to the class member
     * @param rfClass the element whose enclosing class gives the specialization
     * @return the element described by the left hand <code>lhs</code> node in terms of the given <code>rfClass</code> specialization
     */
    protected RfNamedElement resolveFieldType(IHidObject lhs, IRfNamedElement rfClass) {
        // Walk up to the root of the access chain
        IHidObject parent = lhs;
        RfHidAccess parentNode;
        // Climbs through every access level, so for "a.b.c" the root "a" is resolved, not the last
        // member "c".
        while ((parent instanceof RfHidAccess) && (parentNode = (RfHidAccess) parent) == parent) {
            parent = parentNode.getParentHid();
        }

        RfHid paramHid;
        if ((parent instanceof RfHid) && (paramHid = (RfHid) parent) == parent) {
            IRfNamedElement resolvedElement = paramHid.getElement();
            RfField paramValue;

            if ((resolvedElement instanceof RfField) && (paramValue = (RfField) resolvedElement) == resolvedElement) {
                // The field type is resolved against the default specialization of the class that
                // encloses rfClass, so parameterized fields get the default parameter values
                // rather than a particular instantiation.
                RfNamedElement parentClass = rfClass.getEnclosingScope(RfClass.class);
                if (parentClass instanceof RfClass) {
                    parentClass = ((RfClass) parentClass).getDefaultSpecialization(null);
                }
                // The cast to IRfAssociatedTypeElement assumes every RfField carries an associated
                // type.
                RfNamedElement scopedField = LintUtils.resolveAssociatedType((IRfAssociatedTypeElement) paramValue,
                        RfTypesResolver.forProject(parentClass, project.getRfProject(), 6));

                return scopedField;
            }

            return null;

        }
        return null;
    }

    /**
     * Finds who is going to be created in this case.
     * 
     * @param lhsNode the HID occurrence from the left hand side of the assignment statement
     * @param paramHid the resolved HID occurrence of the call of the new() constructor 
     * @param scope the scope of the assignment statement
     */
    protected abstract RfNamedElement resolveCreatedElement(ParserPath path, IHidObject lhsNode, RfHid paramHid, IRfNamedElement scope);

    /**
     * Checks if the given class has a OVM/UVM_XX_UTILS macro.
     * 
     * @param rfClass the class to be tested against the macro presence
     * @return <code>true</code> if the class body has the indicated utils macro
     */
    protected boolean hasUtilsMacro(RfClass rfClass) {
        MacroDefVisitor lintVisitor = new MacroDefVisitor();

        try {
            // Any failure while walking the declaration is logged and the method falls through
            // with whatever was found so far, usually false, instead of aborting the whole check.
            rfClass.getDeclaration().visit(lintVisitor);
        } catch (Exception e) {
            project.notifyCheckException(this, e);
            DVTLogger.INSTANCE.logError(e);
        }

        // False when the declaration contains none of the six utils macros, or when visiting
        // failed before one was seen.
        return lintVisitor.foundUtilsMacro;
    }

    private class MacroDefVisitor extends LintUtils.MacroCallDefVisitor {
        private boolean foundUtilsMacro;

        @Override
        protected void onStep() {
            checkTimeout();
        }

        @Override
        protected boolean isSkippedPath(ParserPath path) {
            return false;
        }

        @Override
        protected void visitMacroCall(RfDefElement token, ReparseInfo reparseInfo, RfNamedElement scope) {
            // Once a utils macro is found, later macro calls are ignored; the visit itself still
            // walks the whole class declaration.
            if (foundUtilsMacro)
                return;
            // Only the outermost macro of the reparse stack is compared, so a utils macro reached
            // only through another user macro is not matched. The backtick is prepended because
            // the stored names in utilsMacros include it.
            ReparseInfo.ReparseElement firstMacro = reparseInfo.getReparseStack()[0];

            String targetMacroName = "`" + firstMacro.getReparseMacroName();
            if (utilsMacros.contains(targetMacroName)) {
                foundUtilsMacro = true;
                return;
            }
        }
    }

    /**
     * Checks if the given path has to be analyzed.
     * 
     * @param path the path to be tested against the current scope
     * @return <code>true</code> if the path doesn't have to be considered for analysis 
     */
    private boolean visitPath(ParserPath path) {
        // True means excluded, so callers skip the path when this returns true despite the method
        // name.
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
